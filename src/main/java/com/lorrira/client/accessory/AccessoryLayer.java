package com.lorrira.client.accessory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lorrira.accessory.Accessories;
import com.lorrira.client.spider.SpiderSuitModels;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Draws the worn accessories on players, reading the {@link Accessories#worn} list.
 *
 * <p>All styles are 3D boxes rigged to the player's own body parts, so they move with the player:
 * <ul>
 *   <li><b>necklace</b> — drawn on the body, each further necklace hanging a little lower;</li>
 *   <li><b>bracelet</b> — alternating between the arms by index; the Colantotte bracelets dress both arms at once;</li>
 *   <li><b>ring</b> — alternating between the arms by index, starting on the right.</li>
 * </ul>
 */
public class AccessoryLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Registered under this same location in Registration.registerLayer; the constructor bakes it,
     * so the two must stay in step.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("lorrira", "accessories"), "main");

    /** texture of the Panther necklace model. */
    private static final ResourceLocation PANTHER_TEXTURE = ResourceLocation.fromNamespaceAndPath("lorrira", "textures/models/armor/black_panther_necklace.png");

    /**
     * Root of the baked LAYER mesh. The getChild names used in render must match the names added
     * in registerLayer.
     */
    private final ModelPart parts;

    /** the Panther necklace draws on its own humanoid, its body posed like the wearer's (see below). */
    private final HumanoidModel<AbstractClientPlayer> panther;

    /** texture path per style, so we build each {@link ResourceLocation} once rather than every frame. */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    /**
     * Only the four styles from style() ever reach here, so the cache stays at four entries.
     */
    private static ResourceLocation texture(String style) {
        return TEXTURES.computeIfAbsent(style, s ->
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/accessory/" + s + ".png"));
    }

    /** An item's texture style: a few items have their own, everything else is gold. */
    private static String style(ItemStack stack) {
        // Any item not listed here falls back to "gold".
        if (stack.is(ModItems.COLANTOTTE_BRACELETS.get())) return "arc";
        if (stack.is(ModItems.SLING_RING.get())) return "sling";
        if (stack.is(ModItems.EYE_OF_AGAMOTTO.get())) return "agamotto";
        return "gold";
    }

    public AccessoryLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet models) {
        super(parent);
        this.parts = models.bakeLayer(LAYER);
        // HumanoidModel looks up the standard humanoid part names, so the NECKLACE layer must
        // define them.
        this.panther = new HumanoidModel<>(models.bakeLayer(SpiderSuitModels.NECKLACE));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingSpeed, float partialTick, float bob, float yRot, float xRot) {
        // Invisible players and spectators show no accessories.
        if (player.isInvisible() || player.isSpectator()) return;
        List<Accessories.Worn> worn = Accessories.worn(player);
        if (worn.isEmpty()) return;
        // nothing is drawn while an armour chestpiece is worn
        if (player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ArmorItem) return;

        // The parent model already holds this frame's pose, so its arms and body move the boxes
        // with the player.
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // slim and wide arms each have their own bracelet and ring boxes
        String size = player.getSkin().model() == PlayerSkin.Model.SLIM ? "slim" : "wide";
        // each necklace hangs a little lower than the one before, so they don't sit on top of each other
        int necklaces = 0;

        // the Colantotte bracelets dress both arms, once, however many are worn
        boolean armsDressed = false;

        for (Accessories.Worn w : worn) {
            ItemStack stack = w.stack();
            switch (w.slot()) {
                case "necklace" -> {
                    pose.pushPose();
                    model.body.translateAndRotate(pose);
                    // One model pixel is 1/16 block and +y points down, so each earlier necklace
                    // drops this one 1.5 px. For example, the third necklace moves 3/16 = 0.1875
                    // down.
                    pose.translate(0.0F, necklaces * 1.5F / 16.0F, 0.0F);
                    if (stack.is(ModItems.PANTHER_CHESTPLATE.get())) {
                        // the Panther necklace renders its own model, with its body copied from the wearer's
                        pose.popPose();
                        // Only the body's position and rotation are copied; the panther model's
                        // other parts keep their own pose.
                        panther.body.copyFrom(model.body);
                        // This push balances the shared popPose below.
                        pose.pushPose();
                        pose.translate(0.0F, necklaces * 1.5F / 16.0F, 0.0F);
                        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(PANTHER_TEXTURE));
                        panther.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                    } else {
                        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(texture(style(stack))));
                        parts.getChild("necklace").render(pose, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                    }
                    // Pops the one push left open by either branch, keeping the stack balanced for
                    // the next item.
                    pose.popPose();
                    // Counts Panther and plain necklaces alike, so both kinds keep stacking lower.
                    necklaces++;
                }
                case "bracelet" -> {
                    if (stack.is(ModItems.COLANTOTTE_BRACELETS.get())) {
                        // A second Colantotte entry is skipped rather than drawn again over the
                        // first.
                        if (!armsDressed) {
                            armsDressed = true;
                            arm(pose, buffer, light, model.leftArm, parts.getChild("bracelet_l_" + size), style(stack));
                            arm(pose, buffer, light, model.rightArm, parts.getChild("bracelet_r_" + size), style(stack));
                        }
                    } else if (w.index() % 2 == 0) {
                        arm(pose, buffer, light, model.leftArm, parts.getChild("bracelet_l_" + size), style(stack));
                    } else {
                        arm(pose, buffer, light, model.rightArm, parts.getChild("bracelet_r_" + size), style(stack));
                    }
                }
                case "ring" -> {
                    // Rings run the other way: even index goes right and odd goes left.
                    if (w.index() % 2 == 0) arm(pose, buffer, light, model.rightArm, parts.getChild("ring_r_" + size), style(stack));
                    else arm(pose, buffer, light, model.leftArm, parts.getChild("ring_l_" + size), style(stack));
                }
                // Slots other than these three are ignored.
                default -> { }
            }
        }
    }

    /**
     * Draws child in the arm's own space. Arm boxes use PartPose.ZERO, so all their placement
     * comes from armModel's transform.
     */
    private static void arm(PoseStack pose, MultiBufferSource buffer, int light, ModelPart armModel,
                            ModelPart child, String style) {
        pose.pushPose();
        armModel.translateAndRotate(pose);
        child.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(texture(style))), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
    }

    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // getChild throws for an unknown name. Every "bracelet_"/"ring_" plus "l"/"r" plus
            // "slim"/"wide" name used in render must be created here.
            event.registerLayerDefinition(LAYER, () -> {
                MeshDefinition mesh = new MeshDefinition();
                PartDefinition root = mesh.getRoot();

                // Body-space boxes: z = -3 sits just in front of the chest, and the 8-wide strip
                // at z = 2 runs behind the neck.
                root.addOrReplaceChild("necklace", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 1.0F, 1.0F)
                        .texOffs(12, 0).addBox(2.0F, 2.0F, -3.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(18, 0).addBox(-3.0F, 2.0F, -3.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(0, 4).addBox(3.0F, 0.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(6, 4).addBox(-4.0F, 0.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(12, 4).addBox(-1.0F, 4.0F, -3.0F, 2.0F, 2.0F, 1.0F)
                        .texOffs(0, 8).addBox(-4.0F, 0.0F, 2.0F, 8.0F, 1.0F, 1.0F),
                        PartPose.ZERO);

                // Inflating beyond the 0.25 the player's sleeve layer uses keeps bands and rings
                // visible over sleeves.
                CubeDeformation band = new CubeDeformation(0.4F);
                CubeDeformation ring = new CubeDeformation(0.3F);
                // x and width follow the vanilla arm boxes. Wide arms are 4 px (right -3..1, left
                // -1..3) and slim arms are 3 px (right -2..1, left -1..2).
                addArmSet(root, "r_wide", -3.0F, 4.0F, band, ring);
                addArmSet(root, "l_wide", -1.0F, 4.0F, band, ring);
                addArmSet(root, "r_slim", -2.0F, 3.0F, band, ring);
                addArmSet(root, "l_slim", -1.0F, 3.0F, band, ring);
                // All texOffs above must fit this 32x32 sheet. For example, the bracelet's 4x3x4
                // box at (0,12) uses 16x7 texels, rows 12 to 18.
                return LayerDefinition.create(mesh, 32, 32);
            });
        }

        /** One arm's bracelet + ring, positioned relative to the arm. */
        private static void addArmSet(PartDefinition root, String suffix, float x, float w, CubeDeformation band, CubeDeformation ring) {
            // Bands sit at y 5 to 8 and rings at y 9 to 10, measured down the arm from the
            // shoulder pivot.
            root.addOrReplaceChild("bracelet_" + suffix, CubeListBuilder.create()
                    .texOffs(0, 12).addBox(x, 5.0F, -2.0F, w, 3.0F, 4.0F, band),
                    PartPose.ZERO);
            root.addOrReplaceChild("ring_" + suffix, CubeListBuilder.create()
                    .texOffs(0, 20).addBox(x, 9.0F, -2.0F, w, 1.0F, 4.0F, ring),
                    PartPose.ZERO);
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model skin : event.getSkins()) {
                // Adds the layer to every player skin renderer, so both slim and wide players draw
                // accessories.
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new AccessoryLayer(renderer, event.getEntityModels()));
                }
            }
        }
    }
}
