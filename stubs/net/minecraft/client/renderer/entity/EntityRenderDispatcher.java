// Stand-in for Minecraft's EntityRenderDispatcher (not the real game): the renderer of each entity type and the camera they face.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera = new Camera();
    private Quaternionf cameraOrientation = new Quaternionf();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final ItemRenderer itemRenderer;
    private final EntityModelSet entityModels;
    private final ModelManager modelManager;
    private final Font font;
    private boolean built;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet entityModels, ModelManager modelManager, Font font) {
        this.itemRenderer = itemRenderer;
        this.entityModels = entityModels;
        this.modelManager = modelManager;
        this.font = font;
    }

    /** Builds every registered renderer; done on first use, after the renderers and layers are registered. */
    public void createRenderers() {
        built = true;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, entityModels, modelManager, font);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }

    private void ensureBuilt() {
        // Renderers are built lazily on first use; the game builds them on resource reload, so
        // types registered after the first lookup are missing here.
        if (!built) createRenderers();
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        ensureBuilt();
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        ensureBuilt();
        return playerRenderers;
    }

    public void prepare(Camera camera) {
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        ensureBuilt();
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // This only translates and calls the renderer; the game's dispatcher also applies the
        // renderer's render offset and draws fire, shadow and hitboxes.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
