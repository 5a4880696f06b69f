// Stand-in for Minecraft's LevelRenderer (not the real game): renders the level's entities and posts the stage events; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private int ticks;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static int getLightColor(Level level, BlockPos pos) {
        // The game gives full brightness to block states with emissive rendering; this stub always
        // packs the sky and block light.
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
        return sky << 20 | block << 4;
    }

    public void tick() {
        ticks++;
    }

    public void renderLevel(DeltaTracker deltaTracker, Camera camera, Matrix4f modelView, Matrix4f projection) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(modelView, projection);
        PoseStack poseStack = new PoseStack();
        poseStack.last().pose().mul(modelView);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (Entity entity : level.entitiesForRendering()) {
            // The game also draws the camera entity while it sleeps; here only a detached camera
            // draws it.
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            var renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            // A glowing entity is outlined in its team colour (an outline the stand-in does not draw).
            if (minecraft.shouldEntityAppearGlowing(entity)) entity.getTeamColor();
            double x = Mth.lerp(partialTick, entity.xo, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yo, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zo, entity.getZ()) - cam.z;
            float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
            minecraft.getEntityRenderDispatcher().render(entity, x, y, z, yaw, partialTick, poseStack, buffers,
                    getLightColor(level, entity.blockPosition()));
        }
        buffers.endBatch();
        post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, modelView, projection, deltaTracker, camera, frustum);
        // Every block entity is rendered here, with no visibility check as in the game.
        for (BlockEntity blockEntity : level.blockEntities()) {
            BlockPos pos = blockEntity.getBlockPos();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            minecraft.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, poseStack, buffers,
                    getLightColor(level, pos));
            poseStack.popPose();
        }
        buffers.endBatch();
        // The game posts more stages, such as after the sky, solid blocks and block entities; this
        // stub posts only these three.
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, modelView, projection, deltaTracker, camera, frustum);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection, deltaTracker, camera, frustum);
    }

    private void post(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f modelView, Matrix4f projection,
                      DeltaTracker deltaTracker, Camera camera, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, modelView, projection, ticks,
                deltaTracker, camera, frustum));
    }
}
