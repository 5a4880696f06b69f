// Stand-in for Minecraft's RenderType (not the real game): a named render type with its vertex format, mode and state.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entityType(String name, ResourceLocation texture, TransparencyStateShard transparency,
                                         CullStateShard cull) {
        // These types carry only texture, transparency, cull and default depth shards; the game's
        // entity types also set shader, lightmap and overlay states.
        return CACHE.computeIfAbsent(name + "[" + texture + "]", key -> create(name, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, transparency != NO_TRANSPARENCY, CompositeState.builder()
                        .setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency)
                        .setCullState(cull)
                        .createCompositeState(true)));
    }

    private static RenderType plainType(String name, VertexFormat format, VertexFormat.Mode mode) {
        return CACHE.computeIfAbsent(name, key -> create(name, format, mode, 1536, false, false,
                CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).createCompositeState(false)));
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return entityType("entity_solid", texture, NO_TRANSPARENCY, CULL);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entityType("entity_cutout", texture, NO_TRANSPARENCY, CULL);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entityType("entity_cutout_no_cull", texture, NO_TRANSPARENCY, NO_CULL);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entityType("entity_translucent", texture, TRANSLUCENT_TRANSPARENCY, NO_CULL);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return entityType("armor_cutout_no_cull", texture, NO_TRANSPARENCY, NO_CULL);
    }

    public static RenderType eyes(ResourceLocation texture) {
        // The game's eyes type blends additively; this stub uses translucent blending.
        return entityType("eyes", texture, TRANSLUCENT_TRANSPARENCY, CULL);
    }

    /**
     * u and v are ignored here; the game offsets the texture by them.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return create("energy_swirl", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(false));
    }

    public static RenderType lightning() {
        return plainType("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType debugQuads() {
        return plainType("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return plainType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType lineStrip() {
        // The game draws this type in line strip mode; this stub uses plain lines.
        return plainType("line_strip", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** The texture the type binds, or null when it draws untextured. */
    @Nullable
    public ResourceLocation texture() {
        return null;
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.shards().forEach(RenderStateShard::setupRenderState),
                    () -> state.shards().forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public ResourceLocation texture() {
            return state.textureState == null ? null : state.textureState.texture();
        }
    }

    public static final class CompositeState {
        @Nullable
        private final ShaderStateShard shaderState;
        @Nullable
        private final TextureStateShard textureState;
        private final TransparencyStateShard transparencyState;
        private final DepthTestStateShard depthTestState;
        private final CullStateShard cullState;

        /**
         * The outline flag is ignored here; the game keeps it as the type's outline property.
         */
        private CompositeState(CompositeStateBuilder builder, boolean outline) {
            this.shaderState = builder.shaderState;
            this.textureState = builder.textureState;
            this.transparencyState = builder.transparencyState;
            this.depthTestState = builder.depthTestState;
            this.cullState = builder.cullState;
        }

        /**
         * The game's composite state also holds lightmap, overlay, layering, output, texturing,
         * write mask and line width shards; this stub keeps only five.
         */
        java.util.List<RenderStateShard> shards() {
            java.util.List<RenderStateShard> shards = new java.util.ArrayList<>();
            if (shaderState != null) shards.add(shaderState);
            if (textureState != null) shards.add(textureState);
            shards.add(transparencyState);
            shards.add(depthTestState);
            shards.add(cullState);
            return shards;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private ShaderStateShard shaderState;
            private TextureStateShard textureState;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
            private CullStateShard cullState = CULL;

            public CompositeStateBuilder setShaderState(ShaderStateShard shaderState) {
                this.shaderState = shaderState;
                return this;
            }

            public CompositeStateBuilder setTextureState(TextureStateShard textureState) {
                this.textureState = textureState;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
                this.transparencyState = transparencyState;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTestState) {
                this.depthTestState = depthTestState;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cullState) {
                this.cullState = cullState;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
