package com.lorrira.client.spider;

import com.lorrira.panther.PantherChestItem;
import com.lorrira.registry.ModItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Serves the custom suit armor models to the client.
 *
 * <p>A NeoForge {@link IClientItemExtensions} returning our baked {@link HumanoidModel}
 * decides how each armor piece renders. The leggings slot uses the inner model, every
 * other slot the outer one; extra head and body parts are switched per item.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SpiderSuitModels {

    /** Outer shell — body, head, arms, legs. */
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_suit_outer"), "main");
    /** Inset under-layer, used for the leggings slot. */
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_suit_inner"), "main");

    // Baked lazily on first use, once the entity model set is available.
    private static @Nullable HumanoidModel<LivingEntity> outer, inner;

    /** The outer armor shell, baked on first use. */
    public static HumanoidModel<LivingEntity> outerModel() { bake(); return outer; }

    /** The inner under-layer, baked on first use. */
    public static HumanoidModel<LivingEntity> innerModel() { bake(); return inner; }

    private static void bake() {
        // Both models are baked together, so a non-null outer means inner is set too. The first
        // call must come after the layers below are registered and the entity model set is loaded.
        if (outer == null) {
            outer = new HumanoidModel<>(net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(OUTER));
            inner = new HumanoidModel<>(net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(INNER));
        }
    }

    /** The Panther Necklace — a collar rendered on the chest slot with no torso. */
    public static final ModelLayerLocation NECKLACE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lorrira", "panther_necklace"), "main");
    /**
     * Set on first use in getHumanoidArmorModel, never in bake().
     */
    private static @Nullable HumanoidModel<LivingEntity> necklace;

    /** A fully-empty model, used while the venom head is detached. */
    public static final ModelLayerLocation EMPTY =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_suit_empty"), "main");
    /**
     * Set on first use in getHumanoidArmorModel, never in bake().
     */
    private static @Nullable HumanoidModel<LivingEntity> empty;

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OUTER, () -> {
            // 0.40 inflate over the player skin.
            var mesh = HumanoidModel.createMesh(new CubeDeformation(0.4F), 0.0F);
            // The head is replaced below, so the mesh's 0.4 inflate only holds for the body and
            // the right limbs.
            var root = mesh.getRoot();

            // Mask: an extra shell over the head.
            var head = root.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.62F)),
                    PartPose.ZERO);

            // Ears, the ant-man discs and the wolverine fins ride on `head`, so they move
            // with it. Ears and fins share the texture region at 56x0 and are shown one
            // set at a time.
            // Batman's pointed ears, set on top of the cowl.
            head.addOrReplaceChild("bat_ear_left", CubeListBuilder.create()
                    .texOffs(56, 0).addBox(-1.0F, -3.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                    .texOffs(56, 8).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                    PartPose.offsetAndRotation(2.6F, -8.3F, 0.0F, 0.0F, 0.0F, -0.2F));
            // mirror() stays on for the builder's later boxes, so the tip at 56x8 is mirrored as
            // well as the base.
            head.addOrReplaceChild("bat_ear_right", CubeListBuilder.create()
                    .texOffs(56, 0).mirror().addBox(-1.0F, -3.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                    .texOffs(56, 8).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                    PartPose.offsetAndRotation(-2.6F, -8.3F, 0.0F, 0.0F, 0.0F, 0.2F));
            // Ant-Man's discs sit on the sides of the helmet.
            head.addOrReplaceChild("ant_disc_left", CubeListBuilder.create()
                    .texOffs(56, 16).addBox(0.0F, -5.5F, -1.5F, 1.0F, 3.0F, 3.0F),
                    PartPose.offset(4.55F, 0.0F, 0.0F));
            head.addOrReplaceChild("ant_disc_right", CubeListBuilder.create()
                    .texOffs(56, 16).mirror().addBox(-1.0F, -5.5F, -1.5F, 1.0F, 3.0F, 3.0F),
                    PartPose.offset(-4.55F, 0.0F, 0.0F));
            // Wolverine's fins, raked outward from the sides of the cowl.
            head.addOrReplaceChild("wolverine_fin_right", CubeListBuilder.create()
                    .texOffs(56, 0).addBox(-0.5F, -5.0F, -1.5F, 1.0F, 5.0F, 3.0F),
                    PartPose.offsetAndRotation(-4.0F, -6.0F, 0.6F, -0.3F, 0.0F, -0.42F));
            head.addOrReplaceChild("wolverine_fin_left", CubeListBuilder.create()
                    .texOffs(56, 0).mirror().addBox(-0.5F, -5.0F, -1.5F, 1.0F, 5.0F, 3.0F),
                    PartPose.offsetAndRotation(4.0F, -6.0F, 0.6F, -0.3F, 0.0F, 0.42F));

            // Two crossed katanas across Deadpool's back — drawn on the chest and shown
            // only when the wearer is not holding one in that hand.
            var body = root.getChild("body");
            body.addOrReplaceChild("katana_right", CubeListBuilder.create()
                    .texOffs(56, 16).addBox(-0.5F, -8.0F, -0.5F, 1.0F, 14.0F, 1.0F),
                    PartPose.offsetAndRotation(0.0F, 6.0F, 2.9F, 0.0F, 0.0F, 0.62F));
            // Set slightly further back than the right katana.
            body.addOrReplaceChild("katana_left", CubeListBuilder.create()
                    .texOffs(56, 16).mirror().addBox(-0.5F, -8.0F, -0.5F, 1.0F, 14.0F, 1.0F),
                    PartPose.offsetAndRotation(0.0F, 6.0F, 3.0F, 0.0F, 0.0F, -0.62F));
            // Second head shell, a little larger than the mask.
            root.addOrReplaceChild("hat", CubeListBuilder.create()
                    .texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.67F)),
                    PartPose.ZERO);

            // This runs after the extra parts are added and uses the same 0.4 inflate as the mesh,
            // so the rebuilt limbs line up with the rest of the shell. The offsets 5.0 and 1.9
            // match the right limbs' -5.0 and -1.9.
            fixLeftLimbs(root, new CubeDeformation(0.4F));
            // The texture is 64x32, so every texOffs above must fit it. A box w x h x d at (u, v)
            // covers 2(w+d) by d+h texels. The fins (1x5x3 at 56,0) fill 56-64 by 0-8, and the
            // katanas (1x14x1 at 56,16) reach row 31.
            return LayerDefinition.create(mesh, 64, 32);
        });

        // The necklace: a collar around the neck with a pendant at the front.
        // Every other part of the model is replaced with an empty one, so only the
        // collar draws.
        event.registerLayerDefinition(NECKLACE, () -> {
            var mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
            var root = mesh.getRoot();
            // The mesh uses no inflate because the body is replaced here. Each collar cube carries
            // its own: 0.3 on the bars, 0.15 on the pendant.
            root.addOrReplaceChild("body", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.3F))
                    .texOffs(0, 4).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.3F).extend(0.0F, -0.1F, 0.0F))
                    .texOffs(0, 12).addBox(2.0F, 0.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.3F).extend(0.0F, -0.1F, 0.0F))
                    .texOffs(16, 0).addBox(-1.5F, 1.0F, -2.0F, 3.0F, 3.0F, 1.0F, new CubeDeformation(0.15F)),
                    PartPose.ZERO);
            // These parts are replaced with cube-less ones, since the stock meshes would draw
            // them.
            for (String part : new String[] {"head", "hat", "right_arm", "left_arm", "right_leg", "left_leg"}) {
                root.addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
            }
            return LayerDefinition.create(mesh, 64, 32);
        });

        // Fully-empty model: used on the head slot once the venom suit's head has
        // detached (see VenomHead).
        event.registerLayerDefinition(EMPTY, () -> {
            var mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
            var root = mesh.getRoot();
            // Unlike the necklace, the body is emptied too, so this model draws nothing in any
            // slot.
            for (String part : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
                root.addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
            }
            return LayerDefinition.create(mesh, 64, 32);
        });

        event.registerLayerDefinition(INNER, () -> {
            // 0.34 inflate, just under the outer shell's 0.40.
            var mesh = HumanoidModel.createMesh(new CubeDeformation(0.34F), 0.0F);
            // Same limb rebuild as the outer shell, with this layer's 0.34 inflate. The inner
            // layer carries no extras, and only the leggings slot draws it.
            fixLeftLimbs(mesh.getRoot(), new CubeDeformation(0.34F));
            return LayerDefinition.create(mesh, 64, 32);
        });
    }

    /** Points the left limbs at the mirrored right-limb UVs of the 64x32 texture. */
    private static void fixLeftLimbs(PartDefinition root, CubeDeformation def) {
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, def),
                PartPose.offset(1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, def),
                PartPose.offset(5.0F, 2.0F, 0.0F));
    }

    /**
     * Supplies the suit models for the listed armor pieces, switching the per-suit
     * extras on and off for the piece being drawn.
     */
    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                                    EquipmentSlot slot,
                                                                    HumanoidModel<?> original) {
                // The code below writes to outer's parts, so the shared models must exist before
                // any branch runs.
                bake();
                // The necklace has no torso: on the chest slot it draws only the collar.
                if (slot == EquipmentSlot.CHEST && PantherChestItem.isNecklace(stack)) {
                    // The necklace is baked separately from bake(), only when a necklace is first
                    // drawn on the chest slot.
                    if (necklace == null) {
                        necklace = new HumanoidModel<>(net.minecraft.client.Minecraft.getInstance()
                                .getEntityModels().bakeLayer(NECKLACE));
                    }
                    necklace.young = false; // clear any baby scale left over from entity renders
                    return necklace;
                }
                // Once the venom suit's head has detached (see VenomHead), the head slot
                // draws nothing.
                if (slot == EquipmentSlot.HEAD
                        && stack.getItem() instanceof com.lorrira.venom.VenomSuitItem
                        && com.lorrira.client.venom.VenomHead.detached(entity.getId(),
                                net.minecraft.client.Minecraft.getInstance().getTimer()
                                        .getGameTimeDeltaPartialTick(false))) {
                    // Baked only the first time a detached venom head is drawn.
                    if (empty == null) {
                        empty = new HumanoidModel<>(net.minecraft.client.Minecraft.getInstance()
                                .getEntityModels().bakeLayer(EMPTY));
                    }
                    empty.young = false; // clear any baby scale left over from entity renders
                    return empty;
                }
                // The katanas ride the chest model and hide while the wearer holds one.
                if (slot == EquipmentSlot.CHEST) {
                    // Only the deadpool suit shows the katanas. Each blade hides on its own,
                    // depending on whether that hand holds a katana.
                    boolean deadpool = stack.is(com.lorrira.registry.ModItems.DEADPOOL_SUIT.get());
                    // Visibility persists on the shared outer model, so each chest call rewrites
                    // both katanas. Any chest piece other than the deadpool suit turns them off,
                    // and the necklace has already returned above.
                    outer.body.getChild("katana_right").visible = deadpool
                            && !entity.getMainHandItem().is(com.lorrira.registry.ModItems.DEADPOOL_KATANA.get());
                    outer.body.getChild("katana_left").visible = deadpool
                            && !entity.getOffhandItem().is(com.lorrira.registry.ModItems.DEADPOOL_KATANA.get());
                }
                if (slot == EquipmentSlot.HEAD) {
                    // The hero cowls share this model, so their extra bits are switched per
                    // piece: the wolverine fins, the batman ears, the ant-man discs.
                    boolean fins = stack.is(com.lorrira.registry.ModItems.WOLVERINE_COWL.get());
                    // Every listed helmet sets all three pairs, true or false. A cowl drawn after
                    // another one never keeps the previous cowl's ears, fins or discs.
                    outer.head.getChild("wolverine_fin_right").visible = fins;
                    outer.head.getChild("wolverine_fin_left").visible = fins;
                    boolean ears = stack.is(com.lorrira.registry.ModItems.BATMAN_COWL.get());
                    outer.head.getChild("bat_ear_left").visible = ears;
                    outer.head.getChild("bat_ear_right").visible = ears;
                    boolean discs = stack.is(com.lorrira.registry.ModItems.ANT_MAN_HELMET.get());
                    outer.head.getChild("ant_disc_left").visible = discs;
                    outer.head.getChild("ant_disc_right").visible = discs;
                }
                // The leggings take the inset layer so they sit under the chest piece's 0.40
                // shell. Boots, helmet and chest all use outer.
                return slot == EquipmentSlot.LEGS ? inner : outer;
            }
        },
                ModItems.SPIDER_SUIT_HELMET.get(), ModItems.SPIDER_SUIT_CHESTPLATE.get(),
                ModItems.SPIDER_SUIT_LEGGINGS.get(), ModItems.SPIDER_SUIT_BOOTS.get(),
                ModItems.IRON_SPIDER_HELMET.get(), ModItems.IRON_SPIDER_CHESTPLATE.get(),
                ModItems.IRON_SPIDER_LEGGINGS.get(), ModItems.IRON_SPIDER_BOOTS.get(),
                ModItems.VENOM_PIECES.get(ArmorItem.Type.HELMET).get(),
                ModItems.VENOM_PIECES.get(ArmorItem.Type.CHESTPLATE).get(),
                ModItems.VENOM_PIECES.get(ArmorItem.Type.LEGGINGS).get(),
                ModItems.VENOM_PIECES.get(ArmorItem.Type.BOOTS).get(),
                ModItems.PUNISHER_HELMET.get(), ModItems.PUNISHER_VEST.get(),
                ModItems.PUNISHER_TROUSERS.get(), ModItems.PUNISHER_BOOTS.get(),
                ModItems.CAP_HELMET.get(), ModItems.CAP_CHESTPLATE.get(),
                ModItems.CAP_LEGGINGS.get(), ModItems.CAP_BOOTS.get(),
                ModItems.BANNER_GLASSES.get(), ModItems.BANNER_LAB_COAT.get(),
                ModItems.BANNER_TROUSERS.get(), ModItems.BANNER_SHOES.get(),
                ModItems.SORCERER_HOOD.get(), ModItems.SORCERER_TUNIC.get(),
                ModItems.SORCERER_TROUSERS.get(), ModItems.SORCERER_BOOTS.get(),
                ModItems.THOR_HELMET.get(), ModItems.THOR_CHESTPLATE.get(),
                ModItems.THOR_LEGGINGS.get(), ModItems.THOR_BOOTS.get(),
                // The batman cowl shows the bat ears.
                ModItems.BATMAN_COWL.get(), ModItems.BATMAN_CHESTPLATE.get(),
                ModItems.BATMAN_LEGGINGS.get(), ModItems.BATMAN_BOOTS.get(),
                ModItems.PANTHER_HELMET.get(), ModItems.PANTHER_CHESTPLATE.get(),
                ModItems.PANTHER_LEGGINGS.get(), ModItems.PANTHER_BOOTS.get(),
                // The ant-man helmet shows the side discs.
                ModItems.ANT_MAN_HELMET.get(), ModItems.ANT_MAN_CHESTPLATE.get(),
                ModItems.ANT_MAN_LEGGINGS.get(), ModItems.ANT_MAN_BOOTS.get(),
                ModItems.FLASH_HELMET.get(), ModItems.FLASH_CHESTPLATE.get(),
                ModItems.FLASH_LEGGINGS.get(), ModItems.FLASH_BOOTS.get(),
                // The katanas hide while the wearer is holding one.
                ModItems.DEADPOOL_MASK.get(), ModItems.DEADPOOL_SUIT.get(),
                ModItems.DEADPOOL_TROUSERS.get(), ModItems.DEADPOOL_BOOTS.get(),
                // The wolverine cowl shows the fins.
                ModItems.WOLVERINE_COWL.get(), ModItems.WOLVERINE_SUIT.get(),
                ModItems.WOLVERINE_TROUSERS.get(), ModItems.WOLVERINE_BOOTS.get()
        );
    }
    /** Hero suit pieces draw the shared model with every per-suit extra hidden. */
    @SubscribeEvent
    public static void registerHeroExtensions(RegisterClientExtensionsEvent event) {
        // Items from every suit in HERO_SUITS are collected into one array, so a single extension
        // covers them all.
        java.util.List<net.minecraft.world.item.Item> items = new java.util.ArrayList<>();
        for (var pieces : com.lorrira.registry.ModItems.HERO_SUITS.values()) {
            pieces.values().forEach(holder -> items.add(holder.get()));
        }
        event.registerItem(new IClientItemExtensions() {
            @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                                    EquipmentSlot slot,
                                                                    HumanoidModel<?> original) {
                bake();
                // The model is shared, so hide every extra left visible by another piece.
                for (String part : new String[] {"bat_ear_left", "bat_ear_right", "ant_disc_left",
                        "ant_disc_right", "wolverine_fin_left", "wolverine_fin_right"}) {
                    // This model instance is the same one the suit extension above switches per
                    // piece, and visibility stays on it between calls. So every extra is cleared
                    // here, or a hero piece would show ears, fins or katanas left on by an earlier
                    // draw.
                    outer.head.getChild(part).visible = false;
                }
                outer.body.getChild("katana_left").visible = false;
                outer.body.getChild("katana_right").visible = false;
                // Same slot split as the suit extension: the inner layer for leggings only.
                return slot == EquipmentSlot.LEGS ? inner : outer;
            }
        }, items.toArray(new net.minecraft.world.item.Item[0]));
    }

    private SpiderSuitModels() {}
}
