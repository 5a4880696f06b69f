// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the real game): the renderer of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private boolean built;

    public BlockEntityRenderDispatcher(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** Builds every registered renderer; done on first use, after the renderers are registered. */
    public void createRenderers() {
        built = true;
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(this, entityModels));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        // Renderers are built on the first lookup; the game builds them on resource reload
        // instead, so providers registered after this first call are not seen here.
        if (!built) createRenderers();
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null) {
            renderer.render(blockEntity, partialTick, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
    }
}
