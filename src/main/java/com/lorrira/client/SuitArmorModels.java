/*
 * Builds and serves the worn-armour models for the suit items on the client. Layer shapes are
 * registered as layer definitions at startup. The first armour render bakes all of them at once
 * into a shared Models tree: a normal set with nested heavy and Igor sets, plus striker, fiddler
 * and blade chestplates. Each render asks that tree for the model of a slot and tier, may swap the
 * chest model for the stack's jackhammer or blade state, and poses the shoulder guns and rocket
 * pods on the chosen model just before handing it back. Every wearer shares each model instance,
 * so that pose is the only per-wearer state and is reapplied on every call.
 */
package com.lorrira.client;

import com.lorrira.registry.ModItems;
import com.lorrira.suit.ForearmBlades;
import com.lorrira.suit.Jackhammers;
import com.lorrira.suit.ShoulderGunState;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side armour models for the suit tiers. The geometry extends the vanilla
 * HumanoidModel shape, so the vanilla animation (walk, swing, sneak) drives the
 * armour directly.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SuitArmorModels {

    /**
     * Each layer constant pairs with one definition in registerLayers and one bakeLayer call in
     * bakeAll. A layer that is baked without having been registered throws when bakeAll reaches
     * it.
     */
    public static final ModelLayerLocation HELMET =
            layer("suit_helmet");
    /**
     * Plain chestplate; bakeAll puts it in the normal set's CHEST slot, which Models.get falls
     * back to when no tier rule matches.
     */
    public static final ModelLayerLocation CHESTPLATE =
            layer("suit_chestplate");
    public static final ModelLayerLocation LEGGINGS =
            layer("suit_leggings");
    public static final ModelLayerLocation BOOTS =
            layer("suit_boots");
    /** Chestplate with rocket pods on the shoulders. */
    public static final ModelLayerLocation CHESTPLATE_ROCKETS =
            layer("suit_chestplate_rockets");

    /** Chestplate adding the two retractable shoulder guns (on top of rockets). */
    public static final ModelLayerLocation CHESTPLATE_GUNS =
            layer("suit_chestplate_guns");

    /** Heavier set for chunky tiers, every piece inflated by HEAVY. */
    public static final ModelLayerLocation HELMET_HEAVY =
            layer("suit_helmet_heavy");
    /**
     * Built from gunMesh(HEAVY), so the heavy chest carries shoulder guns and rocket pods that
     * poseGuns can move.
     */
    public static final ModelLayerLocation CHESTPLATE_HEAVY =
            layer("suit_chestplate_heavy");
    /**
     * Total inflation is INNER + HEAVY = 0.35 + 0.45 = 0.8.
     */
    public static final ModelLayerLocation LEGGINGS_HEAVY =
            layer("suit_leggings_heavy");
    /**
     * Total inflation is OUTER + HEAVY = 0.45 + 0.45 = 0.9, the same as the heavy helmet and
     * chest.
     */
    public static final ModelLayerLocation BOOTS_HEAVY =
            layer("suit_boots_heavy");

    /** Extra inflation of the heavy set. */
    private static final float HEAVY = 0.45F;

    /** Igor set, laid out on a 128x128 texture. */
    public static final ModelLayerLocation HELMET_IGOR =
            layer("suit_helmet_igor");
    /**
     * Models.get sends every slot of MARK_38 to this set, and checks it ahead of the heavy set.
     */
    public static final ModelLayerLocation CHESTPLATE_IGOR =
            layer("suit_chestplate_igor");
    public static final ModelLayerLocation LEGGINGS_IGOR =
            layer("suit_leggings_igor");
    public static final ModelLayerLocation BOOTS_IGOR =
            layer("suit_boots_igor");

    /** Striker chestplate — piston and hammer on both forearms. */
    public static final ModelLayerLocation CHESTPLATE_STRIKER =
            layer("suit_chestplate_striker");

    /** Fiddler chestplate — piston and hammer on the left forearm,
     * keeping the shoulder guns. */
    public static final ModelLayerLocation CHESTPLATE_FIDDLER =
            layer("suit_chestplate_fiddler");

    /** Chestplate with a blade along each outer forearm. */
    public static final ModelLayerLocation CHESTPLATE_BLADES =
            layer("suit_chestplate_blades");

    // Base inflation: OUTER for helmet, chestplate and boots, INNER for leggings.
    private static final float OUTER = 0.45F;
    /**
     * Leggings use the smaller INNER so that, on the leg parts they share with the boots, their
     * cubes stay inside the boot cubes grown by OUTER.
     */
    private static final float INNER = 0.35F;

    private static ModelLayerLocation layer(String name) {
        // All layers live under the "lorrira" namespace with the "main" layer name, so each one
        // is told apart only by its path.
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("lorrira", name), "main");
    }

    /**
     * Each supplier builds a fresh MeshDefinition when it is called, so variants built by the same
     * method, such as the normal and heavy helmet, never share parts.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HELMET, SuitArmorModels::helmet);
        event.registerLayerDefinition(CHESTPLATE, SuitArmorModels::chestplate);
        event.registerLayerDefinition(LEGGINGS, SuitArmorModels::leggings);
        event.registerLayerDefinition(BOOTS, SuitArmorModels::boots);
        event.registerLayerDefinition(CHESTPLATE_ROCKETS, SuitArmorModels::chestplateWithRockets);
        event.registerLayerDefinition(CHESTPLATE_GUNS, SuitArmorModels::chestplateWithGuns);
        // Lambdas pass HEAVY as the extra grow; the method references use the no-argument
        // overloads, which pass 0.
        event.registerLayerDefinition(HELMET_HEAVY, () -> helmet(HEAVY));
        event.registerLayerDefinition(CHESTPLATE_STRIKER, SuitArmorModels::chestplateStriker);
        event.registerLayerDefinition(CHESTPLATE_FIDDLER, SuitArmorModels::chestplateFiddler);
        event.registerLayerDefinition(CHESTPLATE_BLADES, SuitArmorModels::chestplateBlades);
        // heavy reuses the gun geometry so the same pose routine moves it
        event.registerLayerDefinition(CHESTPLATE_HEAVY,
                () -> LayerDefinition.create(gunMesh(HEAVY), 64, 64));
        event.registerLayerDefinition(LEGGINGS_HEAVY, () -> leggings(HEAVY));
        event.registerLayerDefinition(BOOTS_HEAVY, () -> boots(HEAVY));
        // The four Igor layers are defined on a 128x128 texture; every other layer here uses
        // 64x64.
        event.registerLayerDefinition(HELMET_IGOR, SuitArmorModels::igorHelmet);
        event.registerLayerDefinition(CHESTPLATE_IGOR, SuitArmorModels::igorChest);
        event.registerLayerDefinition(LEGGINGS_IGOR, SuitArmorModels::igorLegs);
        event.registerLayerDefinition(BOOTS_IGOR, SuitArmorModels::igorBoots);
    }

    /**
     * Registers one shared client extension for every suit armour item, so these models replace
     * the default armour model for those items.
     */
    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        List<Item> items = new ArrayList<>();
        // Tiers whose hasArmorItems() is false add no items and get no extension here.
        for (SuitTier tier : SuitTier.values()) {
            if (!tier.hasArmorItems()) continue;
            // A tier with armour items adds four entries, in helmet, chestplate, leggings, boots
            // order.
            for (ArmorItem.Type type : new ArmorItem.Type[]{
                    ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
                items.add(ModItems.suitPiece(tier, type));
            }
        }
        event.registerItem(new IClientItemExtensions() {
            // Called each time a worn piece renders; slot is the slot being drawn and original is
            // the model used when this returns it.
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // tierOf may return null; every branch below checks tier before calling its
                // methods, and Models.get accepts null and falls through to the slot default.
                SuitTier tier = SuitHelper.tierOf(stack);
                // Must run before the worn.* calls below: it bakes worn on first use, so worn is
                // set whenever those calls are reached.
                HumanoidModel<LivingEntity> model = wornModel(slot, tier);
                // Fiddler with the jackhammers detached: plain gun chestplate
                if (model != null && slot == EquipmentSlot.CHEST
                        && tier != null && tier.hasFiddlerArm()
                        && !Jackhammers.attached(stack)) {
                    // For a fiddler tier, get returned fiddlerChest because the fiddler rule is
                    // checked first, so detaching the jackhammers drops only the left-arm piston
                    // and hammer while the guns stay.
                    model = worn.plainGunChest();
                }
                // Forearm blade overlay, only while the blades are out
                if (model != null && slot == EquipmentSlot.CHEST && tier != null
                        && (tier.hasForearmBlades() || tier.isNanotech())
                        && ForearmBlades.out(stack)
                        && worn.bladesChest() != null) {
                    // Runs after the fiddler swap, so with the blades out it overrides that swap
                    // too; nanotech tiers qualify even without hasForearmBlades.
                    model = worn.bladesChest();
                }
                // Posing the shared instance right before returning it is what gives each wearer
                // its own gun state. A model with no shoulder_gun part makes poseGuns return at
                // once.
                if (model != null && slot == EquipmentSlot.CHEST
                        && tier != null && tier.hasShoulderGuns()) {
                    // The partial tick lets gun progress and recoil interpolate between game ticks
                    // instead of stepping once per tick.
                    float partial = Minecraft.getInstance().getTimer()
                            .getGameTimeDeltaPartialTick(false);
                    // The two recoil reads differ only in the boolean and feed poseGuns' right and
                    // left arguments in that order.
                    poseGuns(model,
                            ShoulderGunState.progress(entity, partial),
                            ShoulderGunState.recoil(entity, true, partial),
                            ShoulderGunState.recoil(entity, false, partial));
                }
                // Falling back to original keeps the default rendering for a slot with no suit
                // model.
                return model != null ? model : original;
            }
        }, items.toArray(new Item[0]));
    }

    /** The suit's worn models, one instance shared by every extension call. */
    private static Models worn;

    /** Baked models for one suit configuration. */
    public static final class Models {
        /**
         * Base model per slot; get returns this entry when no tier rule matches.
         */
        private final Map<EquipmentSlot, HumanoidModel<LivingEntity>> bySlot;
        private final HumanoidModel<LivingEntity> rocketChest;
        /** The chestplate with the shoulder guns, posed per frame by how far
         * the guns are out. */
        private final HumanoidModel<LivingEntity> gunChest;
        /** Heavy set for chunky tiers. */
        @Nullable
        private Models heavy;
        /**
         * The striker, fiddler and blades fields are assigned only by bakeAll on the top-level
         * set; the nested sets keep them null and skip those rules.
         */
        @Nullable
        private HumanoidModel<LivingEntity> strikerChest;
        @Nullable
        private HumanoidModel<LivingEntity> fiddlerChest;
        @Nullable
        private HumanoidModel<LivingEntity> bladesChest;
        /**
         * Set only on the top-level set. The nested sets have null heavy and igor, so get recurses
         * at most one level.
         */
        @Nullable
        private Models igor;

        /**
         * Null in the nested sets; the top-level set from bakeAll always has it.
         */
        @Nullable
        public HumanoidModel<LivingEntity> bladesChest() {
            return bladesChest;
        }

        /**
         * Returns the same instance get hands out for shoulder-gun tiers, so a pose applied
         * through either path is shared.
         */
        public HumanoidModel<LivingEntity> plainGunChest() {
            return gunChest;
        }

        /**
         * bakeAll builds each set with this constructor and assigns the nullable fields
         * afterwards.
         */
        Models(Map<EquipmentSlot, HumanoidModel<LivingEntity>> bySlot,
               HumanoidModel<LivingEntity> rocketChest, HumanoidModel<LivingEntity> gunChest) {
            this.bySlot = bySlot;
            this.rocketChest = rocketChest;
            // gunChest is assigned before the retract pose below runs. At progress 0 that pose
            // hides the guns and any rocket pods until a render deploys them.
            this.gunChest = gunChest;
            // guns start retracted
            poseGuns(gunChest, 0, 0, 0);
        }

        /** The model to render for a worn piece of a tier, or null if there is
         * none for the slot. */
        @Nullable
        public HumanoidModel<LivingEntity> get(EquipmentSlot slot, @Nullable SuitTier tier) {
            // Rules run in a fixed priority and the first match wins: fiddler or claw, striker or
            // pinchers, Igor, heavy, shoulder guns, rockets, then the slot default. A chunky tier
            // with shoulder guns therefore gets the heavy chest.
            if (slot == EquipmentSlot.CHEST && fiddlerChest != null && tier != null
                    && (tier.hasFiddlerArm() || tier.hasClawArm())) {
                // A tier with both fiddler and striker flags gets this chest, since this rule is
                // checked first.
                return fiddlerChest;
            }
            if (slot == EquipmentSlot.CHEST && strikerChest != null && tier != null
                    && (tier.hasStrikerArms() || tier.hasPinchers())) {
                return strikerChest;
            }
            // Igor tier: its own 128x128 set
            if (igor != null && tier == SuitTier.MARK_38) {
                // The nested Igor set returns its own piece for every slot, not only the chest.
                return igor.get(slot, tier);
            }
            // Checked after Igor, so MARK_38 gets the Igor set even if it is also chunky.
            if (heavy != null && tier != null && tier.isChunky()) {
                // In the nested heavy set every chest rule resolves to one model. For a chunky
                // rocket tier, heavy.get skips the null fiddler, striker, igor and heavy fields
                // and reaches hasRockets, which returns rocketChest, the same heavyChest.
                return heavy.get(slot, tier);
            }
            // Shoulder-gun tiers without a minigun use the gun chestplate
            if (slot == EquipmentSlot.CHEST && tier != null
                    && tier.hasShoulderGuns() && !tier.hasMinigun()) {
                // A tier with both shoulder guns and a minigun falls through to the rocket or
                // plain chest; neither has a shoulder_gun part, so poseGuns leaves them as they
                // are.
                return gunChest;
            }
            if (slot == EquipmentSlot.CHEST && tier != null && tier.hasRockets()) {
                // The rocket chest has no shoulder guns, so poseGuns never hides its pods and they
                // stay visible.
                return rocketChest;
            }
            // Slots that bakeAll never put, such as hand slots, return null, which the extension
            // turns into the original model.
            return bySlot.get(slot);
        }
    }

    /** The worn-armour model for a slot + tier (baked from the entity models). */
    @Nullable
    private static HumanoidModel<LivingEntity> wornModel(EquipmentSlot slot, @Nullable SuitTier tier) {
        // Baked on the first call and kept afterwards; this class assigns worn nowhere else, so
        // every later call, and chestModel, reuses the same instances.
        if (worn == null) {
            worn = bakeAll(Minecraft.getInstance().getEntityModels());
        }
        return worn.get(slot, tier);
    }

    /** The chestplate model of a tier, the same one the worn suit uses. */
    @Nullable
    public static HumanoidModel<LivingEntity> chestModel(@Nullable SuitTier tier) {
        // Returns the shared worn instance, so a caller that changes its visibility or pose
        // changes what worn suits show until the next pose.
        return wornModel(EquipmentSlot.CHEST, tier);
    }

    /**
     * Every layer baked here must have been registered in registerLayers. Each bakeLayer call
     * builds a separate part tree, so no two HumanoidModels share parts.
     */
    public static Models bakeAll(EntityModelSet models) {
        Map<EquipmentSlot, HumanoidModel<LivingEntity>> map =
                new EnumMap<>(EquipmentSlot.class);
        map.put(EquipmentSlot.HEAD, new HumanoidModel<>(models.bakeLayer(HELMET)));
        map.put(EquipmentSlot.CHEST, new HumanoidModel<>(models.bakeLayer(CHESTPLATE)));
        map.put(EquipmentSlot.LEGS, new HumanoidModel<>(models.bakeLayer(LEGGINGS)));
        map.put(EquipmentSlot.FEET, new HumanoidModel<>(models.bakeLayer(BOOTS)));
        // The rocket and gun chests stay outside the slot map; get picks them by tier rules.
        Models normal = new Models(map, new HumanoidModel<>(models.bakeLayer(CHESTPLATE_ROCKETS)),
                new HumanoidModel<>(models.bakeLayer(CHESTPLATE_GUNS)));

        // Heavy set for chunky tiers.
        Map<EquipmentSlot, HumanoidModel<LivingEntity>> heavyMap =
                new EnumMap<>(EquipmentSlot.class);
        heavyMap.put(EquipmentSlot.HEAD, new HumanoidModel<>(models.bakeLayer(HELMET_HEAVY)));
        // Kept in a variable because it fills three roles in the nested set: its CHEST entry,
        // rocketChest and gunChest.
        HumanoidModel<LivingEntity> heavyChest = new HumanoidModel<>(models.bakeLayer(CHESTPLATE_HEAVY));
        heavyMap.put(EquipmentSlot.CHEST, heavyChest);
        heavyMap.put(EquipmentSlot.LEGS, new HumanoidModel<>(models.bakeLayer(LEGGINGS_HEAVY)));
        heavyMap.put(EquipmentSlot.FEET, new HumanoidModel<>(models.bakeLayer(BOOTS_HEAVY)));
        // The Models constructor retracts heavyChest with progress 0, hiding its guns and pods
        // until a render deploys them.
        normal.heavy = new Models(heavyMap, heavyChest, heavyChest);

        // Igor set (128x128 texture).
        Map<EquipmentSlot, HumanoidModel<LivingEntity>> igorMap =
                new EnumMap<>(EquipmentSlot.class);
        igorMap.put(EquipmentSlot.HEAD, new HumanoidModel<>(models.bakeLayer(HELMET_IGOR)));
        HumanoidModel<LivingEntity> igorChest = new HumanoidModel<>(models.bakeLayer(CHESTPLATE_IGOR));
        igorMap.put(EquipmentSlot.CHEST, igorChest);
        igorMap.put(EquipmentSlot.LEGS, new HumanoidModel<>(models.bakeLayer(LEGGINGS_IGOR)));
        igorMap.put(EquipmentSlot.FEET, new HumanoidModel<>(models.bakeLayer(BOOTS_IGOR)));
        // As with the heavy set, one Igor chest fills all three chest roles.
        normal.igor = new Models(igorMap, igorChest, igorChest);

        // Striker / fiddler / blades chestplates, guns retracted.
        normal.strikerChest = new HumanoidModel<>(models.bakeLayer(CHESTPLATE_STRIKER));
        // These chests bypass the Models constructor, so each is retracted here; without it their
        // guns and pods would render visible at the gunMesh offset with no tilt.
        poseGuns(normal.strikerChest, 0, 0, 0);
        normal.fiddlerChest = new HumanoidModel<>(models.bakeLayer(CHESTPLATE_FIDDLER));
        poseGuns(normal.fiddlerChest, 0, 0, 0);

        normal.bladesChest = new HumanoidModel<>(models.bakeLayer(CHESTPLATE_BLADES));
        poseGuns(normal.bladesChest, 0, 0, 0);

        // normal is the top-level set; heavy and igor hang one level below it.
        return normal;
    }

    /** Shows only the given slot's parts. */
    public static void showOnly(HumanoidModel<?> model, EquipmentSlot slot) {
        // Hides everything first so parts left on by an earlier call do not carry over. Slots
        // without a case end with nothing visible. Added parts are children of these parts, so
        // they show and hide with them.
        model.setAllVisible(false);
        switch (slot) {
            case HEAD -> {
                model.head.visible = true;
                model.hat.visible = true;
            }
            case CHEST -> {
                model.body.visible = true;
                model.rightArm.visible = true;
                model.leftArm.visible = true;
            }
            case LEGS -> {
                // LEGS also shows body, which is where the Igor leggings hang their belt and
                // codpiece.
                model.body.visible = true;
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            case FEET -> {
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            default -> {}
        }
    }

    /**
     * Normal helmet: no extra grow on top of OUTER.
     */
    private static LayerDefinition helmet() {
        return helmet(0F);
    }

    /** hd = extra grow over the standard OUTER (HEAVY for the heavy set) */
    private static LayerDefinition helmet(float hd) {
        // createMesh builds the standard humanoid parts with every cube grown by the deformation:
        // 0.45 for the normal helmet, 0.9 with HEAVY.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(OUTER + hd), 0.0F);
        PartDefinition head = mesh.getRoot().getChild("head");
        // Ears are children of head with a zero pose, so they turn with the head; the left ear
        // mirrors the same texture patch.
        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                .texOffs(20, 32).addBox(-5.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                .texOffs(20, 32).mirror().addBox(4.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
        // The texture size sets how texOffs pixel offsets map to UVs, so it has to match the
        // texture the armour is drawn with.
        return LayerDefinition.create(mesh, 64, 64);
    }

    private static MeshDefinition chestMesh() {
        return chestMesh(0F);
    }

    /**
     * Shared base for every chest layer; the later meshes add to it, or replace its parts by name.
     */
    private static MeshDefinition chestMesh(float hd) {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(OUTER + hd), 0.0F);
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.getChild("body");
        // Body details use no deformation, so only the standard humanoid cubes grow by OUTER + hd.
        body.addOrReplaceChild("reactor", CubeListBuilder.create()
                .texOffs(28, 32).addBox(-1.0F, 3.0F, -3.0F, 2.0F, 2.0F, 1.0F), PartPose.ZERO);
        body.addOrReplaceChild("flap_right", CubeListBuilder.create()
                .texOffs(36, 32).addBox(-3.5F, 2.0F, 2.5F, 2.0F, 4.0F, 1.0F), PartPose.ZERO);
        // The left flap mirrors the right: same patch and size, with x reflected from -3.5 to -1.5
        // over to 1.5 to 3.5.
        body.addOrReplaceChild("flap_left", CubeListBuilder.create()
                .texOffs(36, 32).mirror().addBox(1.5F, 2.0F, 2.5F, 2.0F, 4.0F, 1.0F), PartPose.ZERO);
        // Shoulder plates, forearm cuffs and palm repulsors.
        PartDefinition rightArm = root.getChild("right_arm");
        // A negative deformation shrinks each face inward: this 6x3x7 shoulder loses 0.6 per side
        // and becomes 4.8x1.8x5.8.
        rightArm.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-5.0F, -4.0F, -3.5F, 6.0F, 3.0F, 7.0F,
                        new CubeDeformation(-0.6F)), PartPose.ZERO);
        // At -0.7 the 7x3x7 cuff becomes 5.6x1.6x5.6; the striker and fiddler pistons reuse its x,
        // patch and width.
        rightArm.addOrReplaceChild("cuff", CubeListBuilder.create()
                .texOffs(26, 40).addBox(-4.5F, 7.0F, -3.5F, 7.0F, 3.0F, 7.0F,
                        new CubeDeformation(-0.7F)), PartPose.ZERO);
        rightArm.addOrReplaceChild("repulsor", CubeListBuilder.create()
                .texOffs(54, 40).addBox(-2.0F, 10.5F, -1.0F, 2.0F, 1.0F, 2.0F), PartPose.ZERO);
        // Left-arm boxes are the right ones reflected through x 0: the right shoulder spans -5 to
        // 1 and the left -1 to 5.
        PartDefinition leftArm = root.getChild("left_arm");
        leftArm.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(0, 40).mirror().addBox(-1.0F, -4.0F, -3.5F, 6.0F, 3.0F, 7.0F,
                        new CubeDeformation(-0.6F)), PartPose.ZERO);
        leftArm.addOrReplaceChild("cuff", CubeListBuilder.create()
                .texOffs(26, 40).mirror().addBox(-2.5F, 7.0F, -3.5F, 7.0F, 3.0F, 7.0F,
                        new CubeDeformation(-0.7F)), PartPose.ZERO);
        leftArm.addOrReplaceChild("repulsor", CubeListBuilder.create()
                .texOffs(54, 40).mirror().addBox(0.0F, 10.5F, -1.0F, 2.0F, 1.0F, 2.0F), PartPose.ZERO);
        return mesh;
    }

    private static LayerDefinition chestplate() {
        return LayerDefinition.create(chestMesh(), 64, 64);
    }

    /**
     * Same rocket pods as gunMesh but no shoulder_gun part, so poseGuns returns early on this
     * model and the pods always show.
     */
    private static LayerDefinition chestplateWithRockets() {
        MeshDefinition mesh = chestMesh();
        PartDefinition root = mesh.getRoot();
        // The -0.2 deformation trims the 3x2x5 pod to 2.6x1.6x4.6; it sits at y -6 to -4, on top
        // of the shoulder plate at -4 to -1.
        root.getChild("right_arm").addOrReplaceChild("rocket_pod", CubeListBuilder.create()
                .texOffs(0, 50).addBox(-4.0F, -6.0F, -2.5F, 3.0F, 2.0F, 5.0F,
                        new CubeDeformation(-0.2F)), PartPose.ZERO);
        root.getChild("left_arm").addOrReplaceChild("rocket_pod", CubeListBuilder.create()
                .texOffs(0, 50).mirror().addBox(1.0F, -6.0F, -2.5F, 3.0F, 2.0F, 5.0F,
                        new CubeDeformation(-0.2F)), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The chestplate with the retractable shoulder guns and rocket pods,
     * both shown or hidden by poseGuns. */
    private static LayerDefinition chestplateWithGuns() {
        return LayerDefinition.create(gunMesh(0F), 64, 64);
    }

    /** Chest + rocket pods + shoulder guns, with extra grow hd. */
    private static MeshDefinition gunMesh(float hd) {
        // hd reaches only the standard cubes through chestMesh; the pods and guns added below keep
        // their fixed sizes.
        MeshDefinition mesh = chestMesh(hd);
        PartDefinition root = mesh.getRoot();
        root.getChild("right_arm").addOrReplaceChild("rocket_pod", CubeListBuilder.create()
                .texOffs(0, 50).addBox(-4.0F, -6.0F, -2.5F, 3.0F, 2.0F, 5.0F,
                        new CubeDeformation(-0.2F)), PartPose.ZERO);
        root.getChild("left_arm").addOrReplaceChild("rocket_pod", CubeListBuilder.create()
                .texOffs(0, 50).mirror().addBox(1.0F, -6.0F, -2.5F, 3.0F, 2.0F, 5.0F,
                        new CubeDeformation(-0.2F)), PartPose.ZERO);
        // A gun with a barrel on top of each shoulder.
        for (String arm : new String[]{"right_arm", "left_arm"}) {
            // left selects mirrored UVs and the +2 x offset; the right gun gets -2.
            boolean left = arm.equals("left_arm");
            // One part holds two boxes: a 2x2x4 housing at z -2 to 2 and a 1x1x3 barrel at z -5 to
            // -2. The offset's y of -2 equals the y poseGuns sets at progress 0.
            root.getChild(arm).addOrReplaceChild("shoulder_gun", CubeListBuilder.create()
                    .texOffs(40, 52).mirror(left).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F)
                    .texOffs(52, 52).mirror(left).addBox(-0.5F, -1.5F, -5.0F, 1.0F, 1.0F, 3.0F),
                    PartPose.offset(left ? 2.0F : -2.0F, -2.0F, 0.0F));
        }
        return mesh;
    }

    /** Gun chest + a piston and hammer head on each forearm. */
    private static LayerDefinition chestplateStriker() {
        // Starts from the normal gun mesh, so striker chests also carry shoulder guns that
        // poseGuns moves.
        MeshDefinition mesh = gunMesh(0F);
        PartDefinition root = mesh.getRoot();
        for (String arm : new String[]{"right_arm", "left_arm"}) {
            boolean left = arm.equals("left_arm");
            // Same x as the chestMesh cuffs, so the 7-wide pistons line up over them: -4.5 to 2.5
            // on the right arm, -2.5 to 4.5 on the left.
            float x = left ? -2.5F : -4.5F;
            PartDefinition part = root.getChild(arm);
            // The upper and lower pistons overlap in y (3.5 to 6.5 and 6.0 to 9.0); the upper
            // shrinks more, -0.4 against -0.1, so it sits inside the lower where they meet.
            part.addOrReplaceChild("piston_upper", CubeListBuilder.create()
                    .texOffs(26, 40).mirror(left)
                    .addBox(x, 3.5F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(-0.4F)),
                    PartPose.ZERO);
            part.addOrReplaceChild("piston_lower", CubeListBuilder.create()
                    .texOffs(26, 40).mirror(left)
                    .addBox(x, 6.0F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(-0.1F)),
                    PartPose.ZERO);
            // The hammer reuses the shoulder-plate patch. Its x of -4 or -2 centres the 6-wide
            // head on the same line as the pistons: -1 on the right, 1 on the left.
            part.addOrReplaceChild("hammer", CubeListBuilder.create()
                    .texOffs(0, 40).mirror(left)
                    .addBox(left ? -2.0F : -4.0F, 9.0F, -3.0F, 6.0F, 3.0F, 6.0F,
                            new CubeDeformation(-0.2F)), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Gun chest + a thin blade down each outer forearm. */
    private static LayerDefinition chestplateBlades() {
        MeshDefinition mesh = gunMesh(0F);
        PartDefinition root = mesh.getRoot();
        // The deformation shrinks only x, so the 1-wide blade becomes 0.5 wide while keeping its
        // length of 11 and depth of 1.
        root.getChild("right_arm").addOrReplaceChild("blade", CubeListBuilder.create()
                .texOffs(60, 43).addBox(-3.9F, 5.0F, -0.5F, 1.0F, 11.0F, 1.0F,
                        new CubeDeformation(-0.25F, 0, 0)), PartPose.ZERO);
        // The left blade spans 2.9 to 3.9, mirroring the right blade's -3.9 to -2.9.
        root.getChild("left_arm").addOrReplaceChild("blade", CubeListBuilder.create()
                .texOffs(60, 43).mirror().addBox(2.9F, 5.0F, -0.5F, 1.0F, 11.0F, 1.0F,
                        new CubeDeformation(-0.25F, 0, 0)), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Gun chest + a piston and hammer head on the left forearm only. */
    private static LayerDefinition chestplateFiddler() {
        MeshDefinition mesh = gunMesh(0F);
        PartDefinition root = mesh.getRoot();
        // only the left arm gets the piston; the right arm stays as in the gun chest
        PartDefinition left = root.getChild("left_arm");
        // Same boxes as the striker's left arm, with x fixed at the striker's left-arm value of
        // -2.5.
        left.addOrReplaceChild("piston_upper", CubeListBuilder.create()
                .texOffs(26, 40).mirror()
                .addBox(-2.5F, 3.5F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(-0.4F)),
                PartPose.ZERO);
        left.addOrReplaceChild("piston_lower", CubeListBuilder.create()
                .texOffs(26, 40).mirror()
                .addBox(-2.5F, 6.0F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(-0.1F)),
                PartPose.ZERO);
        left.addOrReplaceChild("hammer", CubeListBuilder.create()
                .texOffs(0, 40).mirror()
                .addBox(-2.0F, 9.0F, -3.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(-0.2F)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Poses the shoulder guns by deployment progress (0-1) and pushes each
     * gun back by its own recoil; rocket pods show once the guns deploy. */
    public static void poseGuns(HumanoidModel<?> model, float progress, float recoilRight, float recoilLeft) {
        // Models without a right-arm shoulder_gun are left untouched. When the right gun exists,
        // the left getChild is expected to succeed, since gunMesh adds both guns together.
        if (!model.rightArm.hasChild("shoulder_gun")) return;
        ModelPart right = model.rightArm.getChild("shoulder_gun");
        ModelPart left = model.leftArm.getChild("shoulder_gun");
        // rocket pods follow deployment
        for (ModelPart arm : new ModelPart[]{model.rightArm, model.leftArm}) {
            if (arm.hasChild("rocket_pod")) {
                // Pods use the same 0.02 threshold as the guns, so both appear and vanish
                // together; at exactly 0.02 they are still hidden.
                arm.getChild("rocket_pod").visible = progress > 0.02F;
            }
        }
        // Index 0 is the right gun with recoilRight; index 1 is the left gun with recoilLeft.
        for (int i = 0; i < 2; i++) {
            ModelPart gun = i == 0 ? right : left;
            float r = i == 0 ? recoilRight : recoilLeft;
            gun.visible = progress > 0.02F;
            // Worked values: progress 0 gives y -2 and xRot 1.5 rad; progress 0.5 gives y -4.1 and
            // xRot 0.75; progress 1 gives y -6.2 and xRot 0.
            gun.y = -2.0F - 4.2F * progress;        // up out of the shoulder
            gun.xRot = (1.0F - progress) * 1.5F;    // nose up → forward
            // z is set outright, not added to, so a recoil of 0 puts the gun back at z 0 and a
            // recoil of 1 puts it at 0.9. x is never written and keeps the ±2 from gunMesh.
            gun.z = r * 0.9F;                       // recoil punch backward
        }
    }

    private static LayerDefinition leggings() {
        return leggings(0F);
    }

    private static LayerDefinition leggings(float hd) {
        // INNER + hd gives 0.35 for the normal leggings and 0.8 for the heavy ones.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(INNER + hd), 0.0F);
        PartDefinition root = mesh.getRoot();
        // Knees are children of each leg, so they follow its walk swing. Both use the same
        // coordinates because each leg's box is centred on its own origin; only the left mirrors
        // its UVs.
        root.getChild("right_leg").addOrReplaceChild("knee", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-1.0F, 5.0F, -2.75F, 2.0F, 2.0F, 1.0F), PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("knee", CubeListBuilder.create()
                .texOffs(0, 32).mirror().addBox(-1.0F, 5.0F, -2.75F, 2.0F, 2.0F, 1.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    private static LayerDefinition boots() {
        return boots(0F);
    }

    private static LayerDefinition boots(float hd) {
        // OUTER + hd gives 0.45 for the normal boots and 0.9 for the heavy ones.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(OUTER + hd), 0.0F);
        PartDefinition root = mesh.getRoot();
        for (String leg : new String[]{"right_leg", "left_leg"}) {
            // mirror flips only the UVs; the coordinates are the same on both legs.
            boolean mirror = leg.equals("left_leg");
            PartDefinition part = root.getChild(leg);
            part.addOrReplaceChild("heel_thruster", CubeListBuilder.create()
                    .texOffs(16, 50).mirror(mirror).addBox(-1.0F, 10.0F, 2.5F, 2.0F, 2.0F, 1.0F), PartPose.ZERO);
            // The toe-cap deformation shrinks x by 0.5 and y by 0.3 per side, so the 6x2x1 box
            // becomes 5x1.4x1.
            part.addOrReplaceChild("toe_cap", CubeListBuilder.create()
                    .texOffs(22, 50).mirror(mirror).addBox(-3.0F, 11.0F, -3.0F, 6.0F, 2.0F, 1.0F,
                            new CubeDeformation(-0.5F, -0.3F, 0.0F)), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    // ---- Igor set --------------------------------------------------------
    // All pieces use a 128x128 texture.

    private static LayerDefinition igorHelmet() {
        // Same ears as helmet(), but with a fixed 0.35 grow on a 128x128 texture, so the same
        // texOffs select a different area of the larger texture.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.35F), 0.0F);
        PartDefinition head = mesh.getRoot().getChild("head");
        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                .texOffs(20, 32).addBox(-5.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                .texOffs(20, 32).mirror().addBox(4.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static LayerDefinition igorChest() {
        // Starts from gunMesh(HEAVY), so the standard cubes grow by 0.9 and the shoulder guns
        // remain for poseGuns.
        MeshDefinition mesh = gunMesh(HEAVY);
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.getChild("body");
        // empty the base chest's back flaps; the Igor chest uses its own plates
        body.addOrReplaceChild("flap_right", CubeListBuilder.create(), PartPose.ZERO);
        // Replacing a part by name with an empty builder keeps the name but draws nothing; the
        // right flap above is emptied the same way.
        body.addOrReplaceChild("flap_left", CubeListBuilder.create(), PartPose.ZERO);
        body.addOrReplaceChild("collar", CubeListBuilder.create()
                .texOffs(0, 43).addBox(-5.0F, -2.8F, -3.5F, 10.0F, 3.0F, 7.0F), PartPose.ZERO);
        body.addOrReplaceChild("pec", CubeListBuilder.create()
                .texOffs(60, 46).addBox(-5.5F, 0.6F, -4.0F, 11.0F, 6.0F, 2.0F), PartPose.ZERO);
        // reactor, shoulder, cuff and repulsor replace the chestMesh parts with the same names
        // instead of adding a second copy.
        body.addOrReplaceChild("reactor", CubeListBuilder.create()
                .texOffs(106, 17).addBox(-2.5F, 2.2F, -4.6F, 5.0F, 5.0F, 1.0F), PartPose.ZERO);
        body.addOrReplaceChild("ribs", CubeListBuilder.create()
                .texOffs(106, 28).addBox(-4.5F, 6.6F, -3.8F, 9.0F, 2.0F, 1.0F), PartPose.ZERO);
        body.addOrReplaceChild("abs", CubeListBuilder.create()
                .texOffs(8, 36).addBox(-3.5F, 8.4F, -3.6F, 7.0F, 3.0F, 1.0F), PartPose.ZERO);
        body.addOrReplaceChild("back_plate", CubeListBuilder.create()
                .texOffs(34, 43).addBox(-5.0F, 0.6F, 2.6F, 10.0F, 7.0F, 2.0F), PartPose.ZERO);
        // right arm; the rocket pods are emptied
        PartDefinition rightArm = root.getChild("right_arm");
        // Emptied rather than removed, so poseGuns still finds rocket_pod and toggles a part with
        // nothing in it.
        rightArm.addOrReplaceChild("rocket_pod", CubeListBuilder.create(), PartPose.ZERO);
        // Igor arm pieces use no deformation, so their sizes are exactly as written.
        rightArm.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-7.5F, -6.5F, -5.5F, 8.0F, 5.0F, 11.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("pauldron_low", CubeListBuilder.create()
                .texOffs(64, 16).addBox(-8.0F, -1.8F, -5.9F, 9.0F, 3.0F, 12.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("bicep", CubeListBuilder.create()
                .texOffs(102, 0).addBox(-5.5F, 1.5F, -3.6F, 6.0F, 4.0F, 7.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("elbow", CubeListBuilder.create()
                .texOffs(0, 53).addBox(-5.5F, 5.2F, -3.6F, 6.0F, 1.0F, 7.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("cuff", CubeListBuilder.create()
                .texOffs(64, 31).addBox(-6.0F, 6.2F, -4.5F, 7.0F, 6.0F, 9.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("drum_trim", CubeListBuilder.create()
                .texOffs(26, 32).addBox(-6.5F, 8.2F, -4.8F, 8.0F, 1.0F, 10.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("fist", CubeListBuilder.create()
                .texOffs(96, 44).addBox(-5.5F, 12.2F, -3.5F, 6.0F, 3.0F, 7.0F), PartPose.ZERO);
        // three fingers sharing one texture patch
        rightArm.addOrReplaceChild("finger", CubeListBuilder.create()
                .texOffs(0, 37).addBox(-5.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 37).addBox(-3.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 37).addBox(-1.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);
        // The thumb sits beside the fist at x 0.5 to 2.5, outside the fingers' span of -5.5 to
        // 0.5.
        rightArm.addOrReplaceChild("thumb", CubeListBuilder.create()
                .texOffs(0, 32).addBox(0.5F, 12.6F, -2.5F, 2.0F, 3.0F, 2.0F), PartPose.ZERO);
        rightArm.addOrReplaceChild("repulsor", CubeListBuilder.create()
                .texOffs(106, 23).addBox(-4.5F, 15.2F, -1.5F, 4.0F, 1.0F, 4.0F), PartPose.ZERO);
        // left arm, mirrored
        PartDefinition leftArm = root.getChild("left_arm");
        leftArm.addOrReplaceChild("rocket_pod", CubeListBuilder.create(), PartPose.ZERO);
        // Each left piece is the right one reflected through x 0: the right shoulder's -7.5 to 0.5
        // becomes -0.5 to 7.5.
        leftArm.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .mirror().texOffs(64, 0).addBox(-0.5F, -6.5F, -5.5F, 8.0F, 5.0F, 11.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("pauldron_low", CubeListBuilder.create()
                .mirror().texOffs(64, 16).addBox(-1.0F, -1.8F, -5.9F, 9.0F, 3.0F, 12.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("bicep", CubeListBuilder.create()
                .mirror().texOffs(102, 0).addBox(-0.5F, 1.5F, -3.6F, 6.0F, 4.0F, 7.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("elbow", CubeListBuilder.create()
                .mirror().texOffs(0, 53).addBox(-0.5F, 5.2F, -3.6F, 6.0F, 1.0F, 7.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("cuff", CubeListBuilder.create()
                .mirror().texOffs(64, 31).addBox(-1.0F, 6.2F, -4.5F, 7.0F, 6.0F, 9.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("drum_trim", CubeListBuilder.create()
                .mirror().texOffs(26, 32).addBox(-1.5F, 8.2F, -4.8F, 8.0F, 1.0F, 10.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("fist", CubeListBuilder.create()
                .mirror().texOffs(96, 44).addBox(-0.5F, 12.2F, -3.5F, 6.0F, 3.0F, 7.0F), PartPose.ZERO);
        // The single mirror() call covers all three boxes because the builder keeps the flag for
        // later boxes. The fingers start at 3.5, 1.5 and -0.5, the right hand's boxes reflected.
        leftArm.addOrReplaceChild("finger", CubeListBuilder.create()
                .mirror().texOffs(0, 37).addBox(3.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 37).addBox(1.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 37).addBox(-0.5F, 15.2F, -3.9F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);
        leftArm.addOrReplaceChild("thumb", CubeListBuilder.create()
                .mirror().texOffs(0, 32).addBox(-2.5F, 12.6F, -2.5F, 2.0F, 3.0F, 2.0F), PartPose.ZERO);
        leftArm.addOrReplaceChild("repulsor", CubeListBuilder.create()
                .mirror().texOffs(106, 23).addBox(0.5F, 15.2F, -1.5F, 4.0F, 1.0F, 4.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static LayerDefinition igorLegs() {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.79999995F), 0.0F);
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.getChild("body");
        // The belt spans y 10.2 to 13.2, across the lower edge of the standard 12-tall body.
        body.addOrReplaceChild("belt", CubeListBuilder.create()
                .texOffs(76, 0).addBox(-5.5F, 10.2F, -3.6F, 11.0F, 3.0F, 7.0F), PartPose.ZERO);
        body.addOrReplaceChild("codpiece", CubeListBuilder.create()
                .texOffs(84, 10).addBox(-2.5F, 12.6F, -4.0F, 5.0F, 3.0F, 1.0F), PartPose.ZERO);
        // right leg
        PartDefinition rightLeg = root.getChild("right_leg");
        // The left leg reflects each right-leg box through x 0; for example this thigh's -4.6 to
        // 1.4 becomes -1.4 to 4.6.
        rightLeg.addOrReplaceChild("thigh", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.6F, 0.2F, -4.5F, 6.0F, 6.0F, 9.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("thigh_plate", CubeListBuilder.create()
                .texOffs(60, 0).addBox(-5.6F, 0.8F, -3.5F, 1.0F, 5.0F, 7.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("thigh_front", CubeListBuilder.create()
                .texOffs(112, 6).addBox(-3.6F, 1.0F, -5.3F, 4.0F, 5.0F, 1.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("knee", CubeListBuilder.create()
                .texOffs(112, 0).addBox(-3.8F, 6.0F, -5.1F, 5.0F, 4.0F, 2.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("knee_disc", CubeListBuilder.create()
                .texOffs(76, 10).addBox(-5.6F, 6.8F, -1.5F, 1.0F, 3.0F, 3.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("shin", CubeListBuilder.create()
                .texOffs(30, 0).addBox(-4.6F, 8.4F, -4.5F, 6.0F, 4.0F, 9.0F), PartPose.ZERO);
        // left leg, mirrored
        PartDefinition leftLeg = root.getChild("left_leg");
        leftLeg.addOrReplaceChild("thigh", CubeListBuilder.create()
                .mirror().texOffs(0, 0).addBox(-1.4F, 0.2F, -4.5F, 6.0F, 6.0F, 9.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("thigh_plate", CubeListBuilder.create()
                .mirror().texOffs(60, 0).addBox(4.6F, 0.8F, -3.5F, 1.0F, 5.0F, 7.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("thigh_front", CubeListBuilder.create()
                .mirror().texOffs(112, 6).addBox(-0.4F, 1.0F, -5.3F, 4.0F, 5.0F, 1.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("knee", CubeListBuilder.create()
                .mirror().texOffs(112, 0).addBox(-1.2F, 6.0F, -5.1F, 5.0F, 4.0F, 2.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("knee_disc", CubeListBuilder.create()
                .mirror().texOffs(76, 10).addBox(4.6F, 6.8F, -1.5F, 1.0F, 3.0F, 3.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("shin", CubeListBuilder.create()
                .mirror().texOffs(30, 0).addBox(-1.4F, 8.4F, -4.5F, 6.0F, 4.0F, 9.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static LayerDefinition igorBoots() {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.9F), 0.0F);
        PartDefinition root = mesh.getRoot();
        // right boot
        PartDefinition rightLeg = root.getChild("right_leg");
        // The boot covers y 9.9 to 12.9, the bottom of the 12-tall leg; the toe and toe cap reach
        // forward to z -8.5 and -8.7.
        rightLeg.addOrReplaceChild("boot", CubeListBuilder.create()
                .texOffs(96, 31).addBox(-4.9F, 9.9F, -4.8F, 6.0F, 3.0F, 10.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("toe", CubeListBuilder.create()
                .texOffs(106, 11).addBox(-4.5F, 10.9F, -8.5F, 5.0F, 2.0F, 4.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("toe_cap", CubeListBuilder.create()
                .texOffs(26, 53).addBox(-4.2F, 10.5F, -8.7F, 4.0F, 1.0F, 3.0F), PartPose.ZERO);
        rightLeg.addOrReplaceChild("boot_disc", CubeListBuilder.create()
                .texOffs(118, 17).addBox(-5.9F, 10.2F, -1.5F, 1.0F, 3.0F, 3.0F), PartPose.ZERO);
        // The heel thruster starts at z 5.2, exactly where the boot's back face ends (-4.8 + 10).
        rightLeg.addOrReplaceChild("heel_thruster", CubeListBuilder.create()
                .texOffs(8, 32).addBox(-3.5F, 10.4F, 5.2F, 3.0F, 2.0F, 2.0F), PartPose.ZERO);
        // left boot, mirrored
        PartDefinition leftLeg = root.getChild("left_leg");
        // Reflects the right boot through x 0: -4.9 to 1.1 becomes -1.1 to 4.9.
        leftLeg.addOrReplaceChild("boot", CubeListBuilder.create()
                .mirror().texOffs(96, 31).addBox(-1.1F, 9.9F, -4.8F, 6.0F, 3.0F, 10.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("toe", CubeListBuilder.create()
                .mirror().texOffs(106, 11).addBox(-0.5F, 10.9F, -8.5F, 5.0F, 2.0F, 4.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("toe_cap", CubeListBuilder.create()
                .mirror().texOffs(26, 53).addBox(0.2F, 10.5F, -8.7F, 4.0F, 1.0F, 3.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("boot_disc", CubeListBuilder.create()
                .mirror().texOffs(118, 17).addBox(4.9F, 10.2F, -1.5F, 1.0F, 3.0F, 3.0F), PartPose.ZERO);
        leftLeg.addOrReplaceChild("heel_thruster", CubeListBuilder.create()
                .mirror().texOffs(8, 32).addBox(0.5F, 10.4F, 5.2F, 3.0F, 2.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Private constructor; the class holds only static members and is never instantiated.
     */
    private SuitArmorModels() {}
}
