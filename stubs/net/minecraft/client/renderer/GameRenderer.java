// Stand-in for Minecraft's GameRenderer (not the real game): runs a frame's render events and renderers; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

/**
 * The game's tick also ticks parts such as the light texture and the held item renderer; this stub
 * updates only the field of view.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color", DefaultVertexFormat.POSITION_COLOR);

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer;
    private float fovModifier = 1.0F;
    private float oldFovModifier = 1.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** One client tick: the field of view follows the player's modifier. */
    public void tick() {
        oldFovModifier = fovModifier;
        // The game reads the modifier from any client player and eases it toward 1.0 for any other
        // camera entity; here only a LocalPlayer counts, and any other camera leaves the modifier
        // unchanged.
        if (minecraft.getCameraEntity() instanceof LocalPlayer player) {
            float target = player.getFieldOfViewModifier();
            fovModifier += (target - fovModifier) * 0.5F;
            fovModifier = Mth.clamp(fovModifier, 0.1F, 1.5F);
        }
    }

    /**
     * What the crosshair is on: the nearest entity within the entity reach along the camera's view, else the block
     * within the block reach (a miss beyond). Sets the client's hitResult and crosshairPickEntity.
     */
    public void pick(float partialTick) {
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) return;
        double blockRange = minecraft.player.blockInteractionRange();
        double entityRange = minecraft.player.entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 view = camera.getViewVector(partialTick);
        HitResult block = camera.pick(range, partialTick, false);
        double reachSqr = block.getType() == HitResult.Type.MISS ? range * range : block.getLocation().distanceToSqr(eye);
        AABB area = camera.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, eye.add(view.scale(range)), area,
                e -> !e.isSpectator() && e.isPickable(), reachSqr);
        HitResult hit = entity != null && entity.getLocation().distanceToSqr(eye) < reachSqr ? entity : block;
        double allowed = hit instanceof EntityHitResult ? entityRange : blockRange;
        if (hit.getType() != HitResult.Type.MISS && hit.getLocation().distanceToSqr(eye) > allowed * allowed) {
            Vec3 at = hit.getLocation();
            hit = BlockHitResult.miss(at, Direction.getNearest(view.x, view.y, view.z), BlockPos.containing(at));
        }
        minecraft.hitResult = hit;
        minecraft.crosshairPickEntity = hit instanceof EntityHitResult entityHit ? entityHit.getEntity() : null;
    }

    public float getFov(float partialTick) {
        // Only the options value is scaled here; the game also narrows the angle underwater and
        // while dying, and lets ComputeFov event listeners change it.
        return minecraft.options.fov().get() * Mth.lerp(partialTick, oldFovModifier, fovModifier);
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.getCameraEntity() != null) {
            renderLevel(deltaTracker);
        }
        GuiGraphics guiGraphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        if (!minecraft.options.hideGui && minecraft.level != null) {
            minecraft.gui.render(guiGraphics, deltaTracker);
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(guiGraphics, (int) minecraft.mouseHandler.guiX(), (int) minecraft.mouseHandler.guiY(),
                    partialTick);
        }
        guiGraphics.bufferSource().endBatch();
    }

    private void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity cameraEntity = minecraft.getCameraEntity();
        boolean detached = !minecraft.options.getCameraType().isFirstPerson();
        mainCamera.setup(minecraft.level, cameraEntity, detached, minecraft.options.getCameraType().isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                this, mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        PoseStack view = new PoseStack();
        view.mulPose(Axis.ZP.rotationDegrees(angles.getRoll()));
        view.mulPose(Axis.XP.rotationDegrees(angles.getPitch()));
        view.mulPose(Axis.YP.rotationDegrees(angles.getYaw() + 180.0F));
        Matrix4f modelView = new Matrix4f(view.last().pose());
        // The far plane is fixed at 512 here, where the game derives it from the render distance;
        // view bobbing and hurt shake are also left out.
        Matrix4f projection = new Matrix4f().setPerspective(getFov(partialTick) * Mth.DEG_TO_RAD,
                minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight(), 0.05F, 512.0F);
        minecraft.getEntityRenderDispatcher().prepare(mainCamera);
        minecraft.levelRenderer.renderLevel(deltaTracker, mainCamera, modelView, projection);
        if (!detached && cameraEntity instanceof LocalPlayer player && !minecraft.options.hideGui) {
            PoseStack hands = new PoseStack();
            minecraft.gameRenderer.itemInHandRenderer.renderHandsWithItems(partialTick, hands,
                    minecraft.renderBuffers().bufferSource(), player,
                    LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(player.getEyePosition(partialTick))));
            renderScreenEffects(player, hands);
        }
    }

    /**
     * Only the block at the eye position is tested for the block overlay, where the game samples
     * several points around the eyes; the fire and water events also reach spectators here, unlike
     * the game.
     */
    private void renderScreenEffects(LocalPlayer player, PoseStack poseStack) {
        BlockPos eyes = BlockPos.containing(player.getEyePosition());
        if (player.isOnFire()) {
            NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, poseStack,
                    RenderBlockScreenEffectEvent.OverlayType.FIRE, player.level().getBlockState(eyes), eyes));
        }
        if (player.isEyeInFluid(FluidTags.WATER)) {
            NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, poseStack,
                    RenderBlockScreenEffectEvent.OverlayType.WATER, player.level().getBlockState(eyes), eyes));
        }
        if (!player.noPhysics && player.level().getBlockState(eyes).isSuffocating(player.level(), eyes)) {
            NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, poseStack,
                    RenderBlockScreenEffectEvent.OverlayType.BLOCK, player.level().getBlockState(eyes), eyes));
        }
    }
}
