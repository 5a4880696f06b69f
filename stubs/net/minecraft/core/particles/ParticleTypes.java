// Stand-in for Minecraft's ParticleTypes (not the real game): the vanilla particle kinds, registered under minecraft:<name>.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

import java.util.List;
import java.util.function.Function;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType COMPOSTER = register("composter", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType FLASH = register("flash", false);
    public static final SimpleParticleType GUST = register("gust", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType NOTE = register("note", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);

    private static final Codec<Vector3f> COLOR = Codec.FLOAT.listOf(3, 3).xmap(l -> new Vector3f(l.get(0), l.get(1), l.get(2)), v -> List.of(v.x(), v.y(), v.z()));
    /** Block particles carry the block; its state is sent as the block's default state. */
    private static final Codec<BlockState> BLOCK_STATE = BuiltInRegistries.BLOCK.byNameCodec().xmap(Block::defaultBlockState, BlockState::getBlock);

    public static final ParticleType<DustParticleOptions> DUST = register("dust", false,
            RecordCodecBuilder.mapCodec(i -> i.group(
                    COLOR.fieldOf("color").forGetter(DustParticleOptions::getColor),
                    Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::getScale)
            ).apply(i, DustParticleOptions::new)),
            StreamCodec.composite(ByteBufCodecs.VECTOR3F, DustParticleOptions::getColor, ByteBufCodecs.FLOAT, DustParticleOptions::getScale, DustParticleOptions::new));
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION = register("dust_color_transition", false,
            RecordCodecBuilder.mapCodec(i -> i.group(
                    COLOR.fieldOf("from_color").forGetter(DustColorTransitionOptions::getFromColor),
                    COLOR.fieldOf("to_color").forGetter(DustColorTransitionOptions::getToColor),
                    Codec.FLOAT.fieldOf("scale").forGetter(DustColorTransitionOptions::getScale)
            ).apply(i, DustColorTransitionOptions::new)),
            StreamCodec.composite(ByteBufCodecs.VECTOR3F, DustColorTransitionOptions::getFromColor, ByteBufCodecs.VECTOR3F, DustColorTransitionOptions::getToColor,
                    ByteBufCodecs.FLOAT, DustColorTransitionOptions::getScale, DustColorTransitionOptions::new));
    /**
     * Minecraft's block particle carries the full block state, properties included, in both its
     * codec and its network form, while this stub keeps only the block, so any non-default
     * property set on the state is lost when the particle is encoded and decoded.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", false,
            type -> BLOCK_STATE.fieldOf("block_state").xmap(state -> new BlockParticleOption(type, state), BlockParticleOption::getState),
            type -> ByteBufCodecs.fromCodecWithRegistries(BLOCK_STATE).map(state -> new BlockParticleOption(type, state), BlockParticleOption::getState));
    public static final ParticleType<ItemParticleOption> ITEM = register("item", false,
            type -> ItemStack.CODEC.fieldOf("item").xmap(stack -> new ItemParticleOption(type, stack), ItemParticleOption::getItem),
            type -> ItemStack.STREAM_CODEC.map(stack -> new ItemParticleOption(type, stack), ItemParticleOption::getItem));

    private ParticleTypes() {}

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, boolean overrideLimiter,
                                                                         MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return register(name, overrideLimiter, type -> codec, type -> streamCodec);
    }

    /** A particle kind whose codecs need the kind itself (options that name their type). */
    private static <T extends ParticleOptions> ParticleType<T> register(String name, boolean overrideLimiter,
                                                                         Function<ParticleType<T>, MapCodec<T>> codec,
                                                                         Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        ParticleType<T> type = new ParticleType<>(overrideLimiter) {
            private MapCodec<T> mapCodec;
            private StreamCodec<? super RegistryFriendlyByteBuf, T> stream;

            @Override public MapCodec<T> codec() {
                if (mapCodec == null) mapCodec = codec.apply(this);
                return mapCodec;
            }

            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                if (stream == null) stream = streamCodec.apply(this);
                return stream;
            }
        };
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, type);
    }
}
