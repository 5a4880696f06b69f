/*
 * Creates the mod's entity types in one deferred register, gives the living ones their default
 * attribute maps, and sets ground spawn rules for three warrior types. Each static holder hands a
 * builder supplier to ENTITIES, and the register runs those suppliers during registration, so no
 * type exists at class load and a holder's get is only valid afterwards. The two event handlers
 * run after that point. registerAttributes pairs each living type with the attribute builder from
 * its own class, and registerSpawns sends three holders through warriorSpawn. All state is static
 * and final, so nothing here changes after class initialisation.
 */
package com.lorrira.registry;

import com.lorrira.asgard.AllFatherEntity;
import com.lorrira.asgard.AsgardWarriorEntity;
import com.lorrira.asgard.BifrostGuardianEntity;
import com.lorrira.asgard.HollowKingEntity;
import com.lorrira.bat.AlfredEntity;
import com.lorrira.bat.BatarangEntity;
import com.lorrira.bat.SurveillanceDroneEntity;
import com.lorrira.bat.ZiplineEntity;
import com.lorrira.cap.ThrownShieldEntity;
import com.lorrira.citizen.CitizenEntity;
import com.lorrira.entity.TerroristEntity;
import com.lorrira.flash.FlashTornadoEntity;
import com.lorrira.groot.BranchEntity;
import com.lorrira.groot.GrootEntity;
import com.lorrira.gun.BulletEntity;
import com.lorrira.gun.ExplosiveProjectile;
import com.lorrira.hero.arrow.TrickArrowEntity;
import com.lorrira.hero.magneto.MetalShardEntity;
import com.lorrira.hero.moonknight.CrescentDartEntity;
import com.lorrira.hero.surfer.SurfboardEntity;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.legion.HulkbusterMk2Entity;
import com.lorrira.legion.IronLegionEntity;
import com.lorrira.legion.PilotBodyEntity;
import com.lorrira.legion.RefuelDroneEntity;
import com.lorrira.loki.LokiBossEntity;
import com.lorrira.loki.LokiCloneEntity;
import com.lorrira.loki.MagicDaggerEntity;
import com.lorrira.spider.tech.WebShotEntity;
import com.lorrira.strange.AstralBodyEntity;
import com.lorrira.strange.EldritchBoltEntity;
import com.lorrira.strange.MysticSigilEntity;
import com.lorrira.strange.SlingPortalEntity;
import com.lorrira.strange.boss.DormammuEntity;
import com.lorrira.strange.boss.MirrorWraithEntity;
import com.lorrira.strange.boss.MysticalGuardianEntity;
import com.lorrira.suit.FlyingSuitEntity;
import com.lorrira.suit.GrappleHookEntity;
import com.lorrira.suit.GunDroneEntity;
import com.lorrira.suit.LaserSweepEntity;
import com.lorrira.suit.RepulsorBlastEntity;
import com.lorrira.suit.RocketEntity;
import com.lorrira.suit.SuitFragmentEntity;
import com.lorrira.suit.SuitModuleEntity;
import com.lorrira.suit.UnibeamEntity;
import com.lorrira.thor.ThrownMjolnirEntity;
import com.lorrira.ultron.UltronEntity;
import com.lorrira.ultron.UltronSentryEntity;
import com.lorrira.venom.SymbioteEntity;
import com.lorrira.villain.VillainProjectile;
import com.lorrira.villain.electro.ElectroEntity;
import com.lorrira.villain.goblin.GreenGoblinEntity;
import com.lorrira.villain.mysterio.MysterioDecoyEntity;
import com.lorrira.villain.mysterio.MysterioEntity;
import com.lorrira.villain.ock.DoctorOctopusEntity;
import com.lorrira.villain.vulture.VultureEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers entity TYPES, their attributes and the spawn placements of the
 * Asgard warriors.
 */
@EventBusSubscriber(modid = "lorrira")
public final class ModEntities {

    /**
     * The class holds only static holders and event handlers, so the private constructor keeps it
     * from ever being instantiated.
     */
    private ModEntities() {
    }

    /**
     * Declared above every holder on purpose. Static fields initialise in textual order, and each
     * register call below reads ENTITIES while it runs. If this line moved below any holder, that
     * holder's call would find it still null. Each name passed to register must be unique within
     * this register, and it becomes the entity id under "lorrira" that saves and commands use.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lorrira");

    /**
     * The lambda is not run here; the register runs it when registration fires, and the build
     * argument repeats the id. The type witness is omitted on this one because the holder's
     * declared type lets Java infer TerroristEntity. The box is 0.6 wide by 1.95 tall, and a
     * tracking range of 10 chunks means clients within 160 blocks receive it. It is MISC rather
     * than MONSTER, yet registerAttributes still gives it an attribute map.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TerroristEntity>> TERRORIST =
            ENTITIES.register("terrorist", () -> EntityType.Builder
                    .of(TerroristEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("terrorist"));

    /**
     * The bullet box is 0.1 blocks square and syncs every tick (updateInterval 1), so fast flight
     * stays smooth on clients. Tracking 8 chunks is 128 blocks. noSummon blocks creation through
     * the summon command, so bullets appear only when code spawns them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BulletEntity>> BULLET =
            ENTITIES.register("bullet", () -> EntityType.Builder
                    .<BulletEntity>of(BulletEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSummon()
                    .build("bullet"));

    /**
     * Same projectile settings as BULLET but with a 0.5-block box, five times as wide, so the
     * blast collides more readily.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RepulsorBlastEntity>> REPULSOR_BLAST =
            ENTITIES.register("repulsor_blast", () -> EntityType.Builder
                    .<RepulsorBlastEntity>of(RepulsorBlastEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSummon()
                    .build("repulsor_blast"));

    /**
     * The id is suit_rocket, not rocket, so the field name and the saved id differ; any lookup by
     * id, in commands or saved data, must use lorrira:suit_rocket.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RocketEntity>> ROCKET =
            ENTITIES.register("suit_rocket", () -> EntityType.Builder
                    .<RocketEntity>of(RocketEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSummon()
                    .build("suit_rocket"));

    /**
     * noSave keeps the beam out of chunk saves, so a beam still alive when its chunk unloads or
     * the world closes does not return on reload. It tracks to 10 chunks and syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UnibeamEntity>> UNIBEAM =
            ENTITIES.register("unibeam", () -> EntityType.Builder
                    .<UnibeamEntity>of(UnibeamEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build("unibeam"));

    /**
     * Same short-lived setup as UNIBEAM: not saved, not summonable, a 0.2 box and an update every
     * tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LaserSweepEntity>> LASER_SWEEP =
            ENTITIES.register("laser_sweep", () -> EntityType.Builder
                    .<LaserSweepEntity>of(LaserSweepEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build("laser_sweep"));

    /**
     * A person-sized 0.7 by 1.9 box synced every tick. Unlike the beams it is saved with its
     * chunk, but the summon command cannot create it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlyingSuitEntity>> FLYING_SUIT =
            ENTITIES.register("flying_suit", () -> EntityType.Builder
                    .<FlyingSuitEntity>of(FlyingSuitEntity::new, MobCategory.MISC)
                    .sized(0.7F, 1.9F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSummon()
                    .build("flying_suit"));

    // ---- Hero gear ----
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownShieldEntity>> THROWN_SHIELD =
            ENTITIES.register("thrown_shield", () -> EntityType.Builder
                    .<ThrownShieldEntity>of(ThrownShieldEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.25F).clientTrackingRange(8).updateInterval(1).noSummon().build("thrown_shield"));
    /**
     * fireImmune stops fire and lava damage to the thrown hammer. It also uses the wider 10-chunk
     * range, 160 blocks, against 8 for the shield above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownMjolnirEntity>> THROWN_MJOLNIR =
            ENTITIES.register("thrown_mjolnir", () -> EntityType.Builder
                    .<ThrownMjolnirEntity>of(ThrownMjolnirEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F).clientTrackingRange(10).updateInterval(1).noSummon()
                    .fireImmune().build("thrown_mjolnir"));
    /**
     * A 0.4-block bolt with an 8-chunk, 128-block range and per-tick updates, spawned only by
     * code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EldritchBoltEntity>> ELDRITCH_BOLT =
            ENTITIES.register("eldritch_bolt", () -> EntityType.Builder
                    .<EldritchBoltEntity>of(EldritchBoltEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1).noSummon().build("eldritch_bolt"));
    /**
     * A tall thin 0.5 by 2.6 box. updateInterval 10 sends its position every 10 ticks, twice a
     * second at 20 ticks per second. It is neither saved nor summonable, and it is fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SlingPortalEntity>> SLING_PORTAL =
            ENTITIES.register("sling_portal", () -> EntityType.Builder
                    .<SlingPortalEntity>of(SlingPortalEntity::new, MobCategory.MISC)
                    .sized(0.5F, 2.6F).clientTrackingRange(10).updateInterval(10).noSave().noSummon()
                    .fireImmune().build("sling_portal"));

    // ---- Mystic Arts (Dormammu) ----
    public static final DeferredHolder<EntityType<?>, EntityType<MysticalGuardianEntity>> MYSTICAL_GUARDIAN =
            ENTITIES.register("mystical_guardian", () -> EntityType.Builder
                    .<MysticalGuardianEntity>of(MysticalGuardianEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.0F).clientTrackingRange(12).fireImmune().build("mystical_guardian"));
    /**
     * MONSTER, like the guardian above, puts it in the hostile mob category. It is fire immune and
     * tracked to 12 chunks, 192 blocks. It has no noSummon, so it can be summoned, and it relies
     * on its attribute entry in registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MirrorWraithEntity>> MIRROR_WRAITH =
            ENTITIES.register("mirror_wraith", () -> EntityType.Builder
                    .<MirrorWraithEntity>of(MirrorWraithEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.0F).clientTrackingRange(12).fireImmune().build("mirror_wraith"));
    /**
     * The largest box in the register, 2.2 wide by 6.0 tall, tracked to 16 chunks (256 blocks), so
     * clients receive it from farther than any 12-chunk type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DormammuEntity>> DORMAMMU =
            ENTITIES.register("dormammu", () -> EntityType.Builder
                    .<DormammuEntity>of(DormammuEntity::new, MobCategory.MONSTER)
                    .sized(2.2F, 6.0F).clientTrackingRange(16).fireImmune().build("dormammu"));
    /**
     * The sigil is a 0.5 cube that is not saved, not summonable, fire immune and synced every
     * tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MysticSigilEntity>> MYSTIC_SIGIL =
            ENTITIES.register("mystic_sigil", () -> EntityType.Builder
                    .<MysticSigilEntity>of(MysticSigilEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).updateInterval(1).noSave().noSummon()
                    .fireImmune().build("mystic_sigil"));
    /**
     * A 0.6 by 1.8 body that is neither saved nor summonable. It still has an attribute entry, and
     * put only accepts living entity types, so this type must be a living entity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AstralBodyEntity>> ASTRAL_BODY =
            ENTITIES.register("astral_body", () -> EntityType.Builder
                    .<AstralBodyEntity>of(AstralBodyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).noSave().noSummon().build("astral_body"));

    // ---- Heroes batch: Moon Knight, Magneto, Hawkeye, Surfer ----
    public static final DeferredHolder<EntityType<?>, EntityType<CrescentDartEntity>> CRESCENT_DART =
            ENTITIES.register("crescent_dart", () -> EntityType.Builder
                    .<CrescentDartEntity>of(CrescentDartEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(6).updateInterval(2).noSummon().build("crescent_dart"));
    /**
     * Range 6 chunks (96 blocks) and an update every 2 ticks, ten times a second. That is half the
     * sync rate of the per-tick projectiles, the same as the dart above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MetalShardEntity>> METAL_SHARD =
            ENTITIES.register("metal_shard", () -> EntityType.Builder
                    .<MetalShardEntity>of(MetalShardEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(2).noSummon().build("metal_shard"));
    /**
     * A flat, wide 1.2 by 0.25 box synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurfboardEntity>> SURFBOARD =
            ENTITIES.register("surfboard", () -> EntityType.Builder
                    .<SurfboardEntity>of(SurfboardEntity::new, MobCategory.MISC)
                    .sized(1.2F, 0.25F).clientTrackingRange(10).updateInterval(1).noSummon().build("surfboard"));
    /**
     * A 0.5 box, eye height 0.13, range 4 and interval 20 are the values vanilla uses for arrows.
     * There is no noSummon call, so this projectile can be created by command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrickArrowEntity>> TRICK_ARROW =
            ENTITIES.register("trick_arrow", () -> EntityType.Builder
                    .<TrickArrowEntity>of(TrickArrowEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).eyeHeight(0.13F).clientTrackingRange(4).updateInterval(20).build("trick_arrow"));

    // ---- Batman's Bat-Family ----
    public static final DeferredHolder<EntityType<?>, EntityType<BatarangEntity>> BATARANG =
            ENTITIES.register("batarang", () -> EntityType.Builder
                    .<BatarangEntity>of(BatarangEntity::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F).clientTrackingRange(8).updateInterval(2).noSummon().build("batarang"));
    /**
     * MISC, yet a living type with an attribute entry below. It has no noSave or noSummon, so it
     * is saved and can be summoned.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AlfredEntity>> ALFRED =
            ENTITIES.register("alfred", () -> EntityType.Builder
                    .<AlfredEntity>of(AlfredEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).build("alfred"));

    // ---- Citizens ----
    public static final DeferredHolder<EntityType<?>, EntityType<CitizenEntity>> CITIZEN =
            ENTITIES.register("citizen", () -> EntityType.Builder
                    .<CitizenEntity>of(CitizenEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).build("citizen"));

    // ---- Iron Legion + Hulkbusters ----
    public static final DeferredHolder<EntityType<?>, EntityType<IronLegionEntity>> IRON_LEGION =
            ENTITIES.register("iron_legion", () -> EntityType.Builder
                    .<IronLegionEntity>of(IronLegionEntity::new, MobCategory.MISC)
                    .sized(0.7F, 1.9F).clientTrackingRange(12).updateInterval(1).noSummon()
                    .fireImmune().build("iron_legion"));
    /**
     * A small 0.5 by 0.3 box tracked to 12 chunks, 192 blocks, the same range as the Iron Legion
     * above. It is fire immune and synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RefuelDroneEntity>> REFUEL_DRONE =
            ENTITIES.register("refuel_drone", () -> EntityType.Builder
                    .<RefuelDroneEntity>of(RefuelDroneEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.3F).clientTrackingRange(12).updateInterval(1).noSummon()
                    .fireImmune().build("refuel_drone"));
    /**
     * Module pieces are 0.6 cubes, fire immune, synced every tick and spawned only by code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SuitModuleEntity>> SUIT_MODULE =
            ENTITIES.register("suit_module", () -> EntityType.Builder
                    .<SuitModuleEntity>of(SuitModuleEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F).clientTrackingRange(10).updateInterval(1).noSummon()
                    .fireImmune().build("suit_module"));
    /**
     * Fragments share the module settings at half the size, a 0.3 cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SuitFragmentEntity>> SUIT_FRAGMENT =
            ENTITIES.register("suit_fragment", () -> EntityType.Builder
                    .<SuitFragmentEntity>of(SuitFragmentEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(10).updateInterval(1).noSummon()
                    .fireImmune().build("suit_fragment"));
    /**
     * A large 1.4 by 3.7 frame with no updateInterval call, so the builder's default interval of 3
     * ticks applies. It stays summonable and needs its attribute entry below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HulkbusterEntity>> HULKBUSTER =
            ENTITIES.register("hulkbuster", () -> EntityType.Builder
                    .<HulkbusterEntity>of(HulkbusterEntity::new, MobCategory.MISC)
                    .sized(1.4F, 3.7F).clientTrackingRange(12)
                    .fireImmune().build("hulkbuster"));
    /**
     * Mk2 is wider and shorter than HULKBUSTER: 1.5 by 3.4 against 1.4 by 3.7. Otherwise its
     * settings are the same.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HulkbusterMk2Entity>> HULKBUSTER_MK2 =
            ENTITIES.register("hulkbuster_mk2", () -> EntityType.Builder
                    .<HulkbusterMk2Entity>of(HulkbusterMk2Entity::new, MobCategory.MISC)
                    .sized(1.5F, 3.4F).clientTrackingRange(12)
                    .fireImmune().build("hulkbuster_mk2"));

    // ---- Symbiote ----
    public static final DeferredHolder<EntityType<?>, EntityType<SymbioteEntity>> SYMBIOTE =
            ENTITIES.register("symbiote", () -> EntityType.Builder
                    .<SymbioteEntity>of(SymbioteEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.6F).clientTrackingRange(10).build("symbiote"));

    // ---- Bat gear ----
    public static final DeferredHolder<EntityType<?>, EntityType<SurveillanceDroneEntity>> SURVEILLANCE_DRONE =
            ENTITIES.register("surveillance_drone", () -> EntityType.Builder
                    .<SurveillanceDroneEntity>of(SurveillanceDroneEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.3F).eyeHeight(0.15F).clientTrackingRange(8).updateInterval(1)
                    .noSummon().build("surveillance_drone"));
    /**
     * Interval 20 sends the line's position once a second, the slowest rate here along with the
     * trick arrow. Range 10 chunks, spawned only by code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZiplineEntity>> ZIPLINE =
            ENTITIES.register("zipline", () -> EntityType.Builder
                    .<ZiplineEntity>of(ZiplineEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).clientTrackingRange(10).updateInterval(20).noSummon()
                    .build("zipline"));

    // ---- Groot ----
    public static final DeferredHolder<EntityType<?>, EntityType<GrootEntity>> GROOT =
            ENTITIES.register("groot", () -> EntityType.Builder
                    .<GrootEntity>of(GrootEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).clientTrackingRange(10).build("groot"));
    /**
     * A 0.25-block branch synced every tick. GROOT above is a CREATURE, so it falls in the passive
     * mob category, while its branches sit in MISC.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BranchEntity>> GROOT_BRANCH =
            ENTITIES.register("groot_branch", () -> EntityType.Builder
                    .<BranchEntity>of(BranchEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1).noSummon()
                    .build("groot_branch"));

    // ---- Pilot body ----
    public static final DeferredHolder<EntityType<?>, EntityType<PilotBodyEntity>> PILOT_BODY =
            ENTITIES.register("pilot_body", () -> EntityType.Builder
                    .<PilotBodyEntity>of(PilotBodyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).noSummon().build("pilot_body"));

    // ---- Full Iron Man suit system ----
    public static final DeferredHolder<EntityType<?>, EntityType<GrappleHookEntity>> GRAPPLE_HOOK =
            ENTITIES.register("grapple_hook", () -> EntityType.Builder
                    .<GrappleHookEntity>of(GrappleHookEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1).noSummon().build("grapple_hook"));
    /**
     * A 0.4 by 0.3 box, fire immune, synced every tick and spawned only by code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GunDroneEntity>> GUN_DRONE =
            ENTITIES.register("gun_drone", () -> EntityType.Builder
                    .<GunDroneEntity>of(GunDroneEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.3F).clientTrackingRange(10).updateInterval(1).noSummon()
                    .fireImmune().build("gun_drone"));

    // ---- Asgard / Loki / Ultron ----
    public static final DeferredHolder<EntityType<?>, EntityType<AsgardWarriorEntity.Einherjar>> EINHERJAR =
            ENTITIES.register("einherjar", () -> EntityType.Builder
                    .<AsgardWarriorEntity.Einherjar>of(AsgardWarriorEntity.Einherjar::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("einherjar"));
    /**
     * Slightly larger than the einherjar: 0.65 by 2.0 against 0.6 by 1.95. Both are MONSTER and
     * both get ground placement in registerSpawns.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AsgardWarriorEntity.Berserker>> BERSERKER =
            ENTITIES.register("berserker", () -> EntityType.Builder
                    .<AsgardWarriorEntity.Berserker>of(AsgardWarriorEntity.Berserker::new, MobCategory.MONSTER)
                    .sized(0.65F, 2.0F).clientTrackingRange(10).build("berserker"));
    /**
     * It shares the einherjar's 0.6 by 1.95 box and is the third and last holder passed to
     * warriorSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AsgardWarriorEntity.Corrupted>> CORRUPTED_ASGARDIAN =
            ENTITIES.register("corrupted_asgardian", () -> EntityType.Builder
                    .<AsgardWarriorEntity.Corrupted>of(AsgardWarriorEntity.Corrupted::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("corrupted_asgardian"));
    /**
     * MISC with fire immunity and a 12-chunk, 192-block range. It gets an attribute map but no
     * spawn placement here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllFatherEntity>> ALL_FATHER =
            ENTITIES.register("all_father", () -> EntityType.Builder
                    .<AllFatherEntity>of(AllFatherEntity::new, MobCategory.MISC)
                    .sized(0.6F, 2.0F).fireImmune().clientTrackingRange(12).build("all_father"));
    /**
     * Built from a nested class of AsgardWarriorEntity like the three warriors, but as MISC and
     * absent from registerSpawns, so it gets no spawn placement here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AsgardWarriorEntity.Heimdall>> HEIMDALL =
            ENTITIES.register("heimdall", () -> EntityType.Builder
                    .<AsgardWarriorEntity.Heimdall>of(AsgardWarriorEntity.Heimdall::new, MobCategory.MISC)
                    .sized(0.6F, 2.0F).fireImmune().clientTrackingRange(12).build("heimdall"));

    // ---- Asgard expansion ----
    public static final DeferredHolder<EntityType<?>, EntityType<BifrostGuardianEntity>> BIFROST_GUARDIAN =
            ENTITIES.register("bifrost_guardian", () -> EntityType.Builder
                    .<BifrostGuardianEntity>of(BifrostGuardianEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.2F).clientTrackingRange(14).fireImmune().build("bifrost_guardian"));
    /**
     * A 0.85 by 2.7 box tracked to 16 chunks, with fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HollowKingEntity>> HOLLOW_KING =
            ENTITIES.register("hollow_king", () -> EntityType.Builder
                    .<HollowKingEntity>of(HollowKingEntity::new, MobCategory.MONSTER)
                    .sized(0.85F, 2.7F).clientTrackingRange(16).fireImmune().build("hollow_king"));

    /**
     * A 0.6 by 1.95 box with a 16-chunk range and no fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LokiBossEntity>> LOKI_BOSS =
            ENTITIES.register("loki_boss", () -> EntityType.Builder
                    .<LokiBossEntity>of(LokiBossEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(16).build("loki_boss"));
    /**
     * It shares LOKI_BOSS's 0.6 by 1.95 box but is MISC, tracked to 12 chunks and not summonable.
     * It still gets attributes below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LokiCloneEntity>> LOKI_CLONE =
            ENTITIES.register("loki_clone", () -> EntityType.Builder
                    .<LokiCloneEntity>of(LokiCloneEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F).clientTrackingRange(12).noSummon().build("loki_clone"));
    /**
     * A 0.3 cube updated every 2 ticks, spawned only by code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicDaggerEntity>> MAGIC_DAGGER =
            ENTITIES.register("magic_dagger", () -> EntityType.Builder
                    .<MagicDaggerEntity>of(MagicDaggerEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(2).noSummon()
                    .build("magic_dagger"));
    /**
     * A column 2 wide and 12 tall. Interval 5 gives four position updates a second. It is not
     * saved, not summonable and fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlashTornadoEntity>> FLASH_TORNADO =
            ENTITIES.register("flash_tornado", () -> EntityType.Builder
                    .<FlashTornadoEntity>of(FlashTornadoEntity::new, MobCategory.MISC)
                    .sized(2.0F, 12.0F).clientTrackingRange(12).updateInterval(5).noSave().noSummon()
                    .fireImmune().build("flash_tornado"));
    /**
     * An 0.8 by 2.5 box, fire immune, tracked to 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltronEntity>> ULTRON =
            ENTITIES.register("ultron", () -> EntityType.Builder
                    .<UltronEntity>of(UltronEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.5F).clientTrackingRange(16).fireImmune().build("ultron"));
    /**
     * A standard 0.6 by 1.95 box without fire immunity, tracked to 10 chunks against ULTRON's 16.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UltronSentryEntity>> ULTRON_SENTRY =
            ENTITIES.register("ultron_sentry", () -> EntityType.Builder
                    .<UltronSentryEntity>of(UltronSentryEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("ultron_sentry"));

    // ---- Spider-Man villains ----
    public static final DeferredHolder<EntityType<?>, EntityType<WebShotEntity>> WEB_SHOT =
            ENTITIES.register("web_shot", () -> EntityType.Builder
                    .<WebShotEntity>of(WebShotEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(2).noSummon().build("web_shot"));
    /**
     * The five villain mobs from here down all track to 16 chunks. Electro and GREEN_GOBLIN add
     * fireImmune, and the other three do not.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElectroEntity>> ELECTRO =
            ENTITIES.register("electro", () -> EntityType.Builder
                    .<ElectroEntity>of(ElectroEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(16).fireImmune().build("electro"));
    /**
     * A 0.6 by 1.95 box, fire immune, MONSTER category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreenGoblinEntity>> GREEN_GOBLIN =
            ENTITIES.register("green_goblin", () -> EntityType.Builder
                    .<GreenGoblinEntity>of(GreenGoblinEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(16).fireImmune().build("green_goblin"));
    /**
     * A bigger 0.8 by 2.2 box than the other villains, with no fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DoctorOctopusEntity>> DOCTOR_OCTOPUS =
            ENTITIES.register("doctor_octopus", () -> EntityType.Builder
                    .<DoctorOctopusEntity>of(DoctorOctopusEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.2F).clientTrackingRange(16).build("doctor_octopus"));
    /**
     * A 0.7 by 1.95 box, slightly wider than the standard 0.6.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VultureEntity>> VULTURE =
            ENTITIES.register("vulture", () -> EntityType.Builder
                    .<VultureEntity>of(VultureEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 1.95F).clientTrackingRange(16).build("vulture"));
    /**
     * A standard 0.6 by 1.95 MONSTER with no fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MysterioEntity>> MYSTERIO =
            ENTITIES.register("mysterio", () -> EntityType.Builder
                    .<MysterioEntity>of(MysterioEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(16).build("mysterio"));
    /**
     * It matches MYSTERIO's size and range but is MISC and cannot be summoned. It still needs the
     * attribute entry at the end of registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MysterioDecoyEntity>> MYSTERIO_DECOY =
            ENTITIES.register("mysterio_decoy", () -> EntityType.Builder
                    .<MysterioDecoyEntity>of(MysterioDecoyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F).clientTrackingRange(16).noSummon().build("mysterio_decoy"));

    /**
     * A 0.4 cube with an 8-chunk range and a 2-tick interval, spawned only by code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillainProjectile>> VILLAIN_PROJECTILE =
            ENTITIES.register("villain_projectile", () -> EntityType.Builder
                    .<VillainProjectile>of(VillainProjectile::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(2).noSummon()
                    .build("villain_projectile"));

    /**
     * A 0.3 cube with the same 8-chunk range and 2-tick interval as VILLAIN_PROJECTILE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExplosiveProjectile>> EXPLOSIVE =
            ENTITIES.register("explosive", () -> EntityType.Builder
                    .<ExplosiveProjectile>of(ExplosiveProjectile::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(2).noSummon()
                    .build("explosive"));

    /**
     * This event fires after registration, which is why get on each holder is valid inside it. put
     * only accepts living entity types, so the projectiles, beams and other non-living types have
     * no entry. Each type listed appears exactly once.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each line resolves the holder, calls that entity class's static createAttributes, and
        // builds the finished map to bind to the type.
        event.put(MYSTICAL_GUARDIAN.get(), MysticalGuardianEntity.createAttributes().build());
        event.put(MIRROR_WRAITH.get(), MirrorWraithEntity.createAttributes().build());
        event.put(DORMAMMU.get(), DormammuEntity.createAttributes().build());
        event.put(ASTRAL_BODY.get(), AstralBodyEntity.createAttributes().build());
        // MISC category does not exempt a living type; Alfred still needs its map.
        event.put(ALFRED.get(), AlfredEntity.createAttributes().build());
        // CITIZEN is a CREATURE, and the category has no bearing on whether attributes are
        // required.
        event.put(CITIZEN.get(), CitizenEntity.createAttributes().build());
        event.put(HULKBUSTER.get(), HulkbusterEntity.createAttributes().build());
        event.put(HULKBUSTER_MK2.get(), HulkbusterMk2Entity.createAttributes().build());
        event.put(SYMBIOTE.get(), SymbioteEntity.createAttributes().build());
        event.put(GROOT.get(), GrootEntity.createAttributes().build());
        event.put(ALL_FATHER.get(), AllFatherEntity.createAttributes().build());
        // PILOT_BODY cannot be summoned, but any instance code creates still needs this map.
        event.put(PILOT_BODY.get(), PilotBodyEntity.createAttributes().build());
        event.put(IRON_LEGION.get(), IronLegionEntity.createAttributes().build());
        // The nested warrior classes each supply their own createAttributes, so each of the four
        // types can carry different base values.
        event.put(EINHERJAR.get(), AsgardWarriorEntity.Einherjar.createAttributes().build());
        event.put(BERSERKER.get(), AsgardWarriorEntity.Berserker.createAttributes().build());
        event.put(CORRUPTED_ASGARDIAN.get(), AsgardWarriorEntity.Corrupted.createAttributes().build());
        event.put(HEIMDALL.get(), AsgardWarriorEntity.Heimdall.createAttributes().build());
        event.put(BIFROST_GUARDIAN.get(), BifrostGuardianEntity.createAttributes().build());
        event.put(HOLLOW_KING.get(), HollowKingEntity.createAttributes().build());
        event.put(LOKI_BOSS.get(), LokiBossEntity.createAttributes().build());
        // The clone is bound to LokiCloneEntity's map, not the boss's, even though both share the
        // same box size.
        event.put(LOKI_CLONE.get(), LokiCloneEntity.createAttributes().build());
        // TERRORIST is registered first but listed here near the end; the order of put calls has
        // no effect.
        event.put(TERRORIST.get(), TerroristEntity.createAttributes().build());
        event.put(ULTRON.get(), UltronEntity.createAttributes().build());
        event.put(ULTRON_SENTRY.get(), UltronSentryEntity.createAttributes().build());
        event.put(ELECTRO.get(), ElectroEntity.createAttributes().build());
        event.put(GREEN_GOBLIN.get(), GreenGoblinEntity.createAttributes().build());
        event.put(DOCTOR_OCTOPUS.get(), DoctorOctopusEntity.createAttributes().build());
        event.put(VULTURE.get(), VultureEntity.createAttributes().build());
        event.put(MYSTERIO.get(), MysterioEntity.createAttributes().build());
        // The decoy gets a map of its own from MysterioDecoyEntity. It is the last of the living
        // types.
        event.put(MYSTERIO_DECOY.get(), MysterioDecoyEntity.createAttributes().build());
    }

    /**
     * Ground spawn placements for the Asgard warriors, checked with
     * {@link AsgardWarriorEntity#canSpawn}. {@code Operation.OR} adds this rule
     * alongside any existing one instead of replacing it.
     */
    @SubscribeEvent
    public static void registerSpawns(RegisterSpawnPlacementsEvent event) {
        // Only these three holders are passed, which are the MONSTER warriors. HEIMDALL, from the
        // same nested family, is left out.
        warriorSpawn(event, EINHERJAR);
        warriorSpawn(event, BERSERKER);
        warriorSpawn(event, CORRUPTED_ASGARDIAN);
    }

    /**
     * The bound T extends AsgardWarriorEntity lets the single canSpawn reference type-check as the
     * predicate for each subtype's holder.
     */
    private static <T extends AsgardWarriorEntity> void warriorSpawn(RegisterSpawnPlacementsEvent event,
            DeferredHolder<EntityType<?>, EntityType<T>> type) {
        // ON_GROUND places spawns on a block surface. MOTION_BLOCKING_NO_LEAVES takes the height
        // of the highest motion-blocking block while ignoring leaves, so placement uses the ground
        // under trees rather than their canopy.
        event.register(type.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, AsgardWarriorEntity::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.OR);
    }
}
