/*
 * Routes ability key presses and releases to server-side handlers, and runs the per-tick upkeep of
 * worn suits. handleAbility first peels off whole id ranges and special ids (hero ids, the word,
 * claws, the Hulkbuster arsenal, Hulkbuster-form blocking, nano form selection), then a switch
 * sends each remaining id to one action. Held abilities (weapon and thrust) only set bits in
 * ACTIVE, and onPlayerTick reads those bits every tick to run thrust effects and the repulsor or
 * flamethrower cycle. Per-player state lives in static maps keyed by UUID that the press, tick and
 * damage handlers share, and onLogout clears every one of them. Cooldowns are stored as the game
 * time at which the ability is ready again.
 */
package com.lorrira.suit;

import com.mojang.logging.LogUtils;
import com.lorrira.ant.AntGrab;
import com.lorrira.ant.AntManServer;
import com.lorrira.bat.BatGadgets;
import com.lorrira.bat.BeyondServer;
import com.lorrira.cap.CapServer;
import com.lorrira.groot.Groot;
import com.lorrira.groot.GrootPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.hulk.HulkServer;
import com.lorrira.item.SuitcaseItem;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.legion.RemotePilot;
import com.lorrira.legion.Stealth;
import com.lorrira.loki.LokiServer;
import com.lorrira.nano.IronSpider;
import com.lorrira.nano.NanoTech;
import com.lorrira.network.VisorPayload;
import com.lorrira.panther.PantherServer;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.spider.SpiderServer;
import com.lorrira.thor.ThorServer;
import com.lorrira.venom.VenomServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Server-authoritative handling for every suit ability. */
@EventBusSubscriber(modid = "lorrira")
public final class SuitAbilities {

    /**
     * Used only to warn once when the flight counter cannot be reached by reflection.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /* ---------------- ability ids (C2S) ---------------- */

    public static final int WEAPON = 0;
    /**
     * WEAPON and THRUST are held abilities: the press sets a bit in ACTIVE through setFlag, and
     * the release clears it.
     */
    public static final int THRUST = 1;
    public static final int DISASSEMBLE = 2;
    public static final int VISOR = 3;
    public static final int STORE = 4;
    public static final int UNIBEAM = 5;
    public static final int SUPERSONIC = 6;
    public static final int LASER = 7;
    public static final int CAP_THROW = 8;
    public static final int THOR_THROW = 9;
    public static final int THOR_LIGHTNING = 10;
    public static final int HULK_LEAP = 11;
    public static final int HULK_SMASH = 12;
    public static final int HULK_CLAP = 13;
    /**
     * Ids are not in numeric order. The switch in handleAbility would not compile if two case
     * constants shared a value, so each id that reaches it is distinct.
     */
    public static final int HULK_TOGGLE = 19;
    public static final int ANT_SHRINK = 21;
    public static final int ANT_THROW = 68;
    public static final int GROOT_BRANCH = 69;
    public static final int GROOT_DOME = 70;
    public static final int GROOT_SPORES = 71;
    public static final int GROOT_GROW = 72;
    public static final int GROOT_BRIDGE = 73;
    public static final int GROOT_SEPARATE = 74;
    /** Toggle stealth. */
    public static final int STEALTH_TOGGLE = 75;
    /** Submersible sonar pulse. */
    public static final int SONAR = 76;
    public static final int VENOM_LASH = 77;
    public static final int VENOM_POUNCE = 78;
    public static final int VENOM_RAGE = 79;
    public static final int VENOM_SPIKES = 80;
    // Hulkbuster arsenal:
    public static final int HB_REPULSOR = 81;
    public static final int HB_UNIBEAM = 82;
    public static final int HB_MISSILES = 83;
    public static final int HB_JACKHAMMER = 84;
    public static final int HB_CLAMP = 85;
    public static final int HB_GAS = 86;
    /** Wolverine: toggle the claws. */
    public static final int WOLVERINE_CLAWS = 87;
    /** Shazam: say the word. */
    public static final int SHAZAM_WORD = 88;
    /**
     * Ids 60 to 67 are reserved for NANO_FORM_BASE plus a variant, 81 to 86 for the Hulkbuster
     * arsenal, and 200 and up for HeroServer. handleAbility consumes those ranges before its
     * switch.
     */
    public static final int NANO_FIRE = 51;
    /** +variant (0..7) = select that nano weapon. */
    public static final int NANO_FORM_BASE = 60;
    public static final int CALL_SUIT = 31;
    public static final int SHOULDER_GUNS = 36;
    public static final int FORCE_FIELD = 37;
    public static final int FIDDLER_TOGGLE = 38;
    public static final int BLADES = 39;
    public static final int FLARES = 40;
    public static final int PULSE_CANNON = 41;
    public static final int GRAB = 42;
    public static final int ELECTRIC_FIELD = 43;
    public static final int SWARM = 44;
    public static final int HULKBUSTER = 45;
    public static final int COUNTER_PULSE = 46;
    public static final int REMOTE_PILOT = 47;
    public static final int GRAPPLE = 48;
    public static final int GUN_DRONES = 49;
    public static final int DISPLACER = 50;
    public static final int IRON_GLIDE = 52;
    public static final int IRON_CHUTE = 53;
    public static final int IRON_KILL = 54;
    public static final int IRON_CAMO = 55;
    public static final int VENOM_CONSUME = 56;
    public static final int VENOM_SEPARATE = 57;
    public static final int NANO_TOGGLE = 35;
    public static final int SPIDER_PULL = 15;
    public static final int PANTHER_RELEASE = 14;
    // Bat suit buttons:
    public static final int BAT_GRAPPLE = 16;
    public static final int SPIDER_TRAP = 18;
    public static final int BAT_GLIDE = 17;
    public static final int SPIDER_WEB_SHOT = 33;
    public static final int SPIDER_WEB_CYCLE = 34;

    public static final int ANT_GROW = 22;
    public static final int PANTHER_COMPACT = 20;
    public static final int BAT_GADGET_USE = 23;
    public static final int BAT_GADGET_CYCLE = 24;
    public static final int BAT_CLOAK = 25;
    public static final int BAT_BLADES = 26;
    public static final int BAT_JET = 27;
    public static final int FLASH_ACCEL = 32;
    public static final int LOKI_DAGGERS = 28;
    public static final int LOKI_SWAP = 29;
    public static final int LOKI_DECOY = 30;

    /** Enchantment that marks worn Mark I pieces as bolted on. */
    public static final ResourceKey<Enchantment> BOLTED_ON = ResourceKey.create(
            Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("lorrira", "bolted_on"));

    /**
     * Bits combined in ACTIVE: a value of 3 means both weapon and thrust are held.
     */
    private static final int FLAG_WEAPON = 1;
    private static final int FLAG_THRUST = 2;

    /**
     * Fixed id for the transient movement-speed modifier, so updateWeight can find and replace its
     * own modifier instead of stacking a new one each tick.
     */
    private static final ResourceLocation WEIGHT_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "suit_weight");
    /**
     * Fixed id for the transient attack-damage modifier that updatePunch adds and removes.
     */
    private static final ResourceLocation PUNCH_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "suit_punch");

    /**
     * Bitmask of held abilities per player. A missing entry means nothing is held, because setFlag
     * removes any entry that drops to 0.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();
    /**
     * FlameState per player, present only while the weapon is not idle and full. tickWeapon
     * creates it lazily and removes it again once isIdleFull is true.
     */
    private static final Map<UUID, FlameState> WEAPON_STATE = new HashMap<>();
    // Repulsor state: CHARGE counts up while the trigger is held, RECOVERY
    // counts down between shots, SHOT_COUNT picks the alternating palm.
    private static final Map<UUID, Integer> CHARGE = new HashMap<>();
    private static final Map<UUID, Integer> RECOVERY = new HashMap<>();
    private static final Map<UUID, Integer> SHOT_COUNT = new HashMap<>();
    /**
     * Remaining heat-shield ticks per player. A missing entry is read as a full
     * SuitConfig.HEAT_SHIELD_TICKS by both tickHeatShield and onIncomingDamage.
     */
    private static final Map<UUID, Integer> HEAT_SHIELD = new HashMap<>();
    /**
     * Game time at which rockets may fire again. A missing entry reads as 0, so the first salvo is
     * never blocked.
     */
    private static final Map<UUID, Long> ROCKETS_READY = new HashMap<>();
    private static final Map<UUID, Long> UNIBEAM_READY = new HashMap<>();
    private static final Map<UUID, Long> LASER_READY = new HashMap<>();
    /**
     * Set membership is the only stored visor state. setVisor writes it, and onStartTracking reads
     * it for newly tracking clients.
     */
    private static final java.util.Set<UUID> VISOR_OPEN = new java.util.HashSet<>();

    /**
     * Static members only, so no instances are ever made.
     */
    private SuitAbilities() {
    }

    /**
     * Called with down true on a press and false on a release. The checks before the switch run in
     * a fixed order: hero ids, the word, claws, the arsenal, the Hulkbuster block, then nano
     * forms. Because the Hulkbuster block only tests presses, a release still reaches setFlag. For
     * example, a blocked WEAPON press never sets its bit, and the later release just clears it.
     */
    public static void handleAbility(ServerPlayer player, int ability, boolean down) {
        // Ids of 200 or more go straight to HeroServer with the press state unchanged, before any
        // suit or form check.
        if (ability >= 200) {
            HeroServer.handle(player, ability, down);
            return;
        }
        // No suit required for the word.
        if (ability == SHAZAM_WORD) {
            if (down) com.lorrira.hero.shazam.ShazamPowers.sayTheWord(player);
            return;
        }
        // Wolverine — no armor required.
        if (ability == WOLVERINE_CLAWS) {
            if (down) com.lorrira.wolverine.WolverineSuit.toggleClaws(player);
            return;
        }
        // The Hulkbuster arsenal has its own handler.
        if (ability >= HB_REPULSOR && ability <= HB_GAS) {
            com.lorrira.legion.HulkbusterArsenal.handle(player, ability, down);
            return;
        }
        // A Hulkbuster form blocks some abilities outright.
        int legion = com.lorrira.legion.HulkbusterForm.kind(player);
        // The early return drops the press entirely. The message shows only for abilities that
        // removesSuit reports; any other blocked press fails with no message.
        if (legion != 0 && down
                && com.lorrira.legion.HulkbusterForm.blocks(legion, ability)) {
            // Tell the player why nothing happened.
            if (com.lorrira.legion.HulkbusterForm.removesSuit(ability)) {
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "message.lorrira.hulkbuster.sealed"), true);
            }
            return;
        }
        // Change nano-weapon forms — no armor required.
        if (ability >= NANO_FORM_BASE && ability < NANO_FORM_BASE + 8) {
            if (down) NanoWeapons.select(player, ability - NANO_FORM_BASE);
            return;
        }
        // Most cases act only on the press. WEAPON, THRUST, VISOR, BAT_JET, BAT_GLIDE, NANO_FIRE,
        // IRON_GLIDE and IRON_CHUTE pass down through, so their releases matter too.
        switch (ability) {
            case WEAPON -> setFlag(player, FLAG_WEAPON, down);
            case THRUST -> setFlag(player, FLAG_THRUST, down);
            case DISASSEMBLE -> {
                if (down) popOffMark1(player);
            }
            // The press state is passed straight through, so a release calls setVisor with false
            // and closes the visor.
            case VISOR -> setVisor(player, down);
            case STORE -> {
                if (down) storeInAssembler(player);
            }
            case UNIBEAM -> {
                if (down) fireUnibeam(player);
            }
            case SUPERSONIC -> {
                if (down) sonicBoom(player);
            }
            case LASER -> {
                if (down) fireLaser(player);
            }
            case CAP_THROW -> {
                if (down) CapServer.throwShield(player);
            }
            case THOR_THROW -> {
                if (down) ThorServer.throwOrRecall(player);
            }
            case THOR_LIGHTNING -> {
                if (down) ThorServer.callLightning(player);
            }
            case HULK_LEAP -> {
                if (down) HulkServer.leap(player);
            }
            case HULK_SMASH -> {
                if (down) HulkServer.smash(player);
            }
            case HULK_CLAP -> {
                if (down) HulkServer.thunderclap(player);
            }
            case PANTHER_COMPACT -> {
                if (down) PantherServer.toggleNecklace(player);
            }
            case ANT_SHRINK -> {
                if (down) AntManServer.step(player, -1);
            }
            case ANT_GROW -> {
                if (down) AntManServer.step(player, 1);
            }
            case BAT_GADGET_USE -> {
                if (down) BatGadgets.use(player);
            }
            case BAT_GADGET_CYCLE -> {
                if (down) BatGadgets.cycle(player);
            }
            case BAT_CLOAK -> {
                if (down) BeyondServer.toggleCloak(player);
            }
            case BAT_BLADES -> {
                if (down) BeyondServer.toggleBlades(player);
            }
            // Gets both press and release, so the jet can follow the key being held.
            case BAT_JET -> BeyondServer.setJet(player, down);
            case LOKI_DAGGERS -> {
                if (down) LokiServer.daggers(player);
            }
            case LOKI_SWAP -> {
                if (down) LokiServer.swap(player);
            }
            case LOKI_DECOY -> {
                if (down) LokiServer.decoy(player);
            }
            case CALL_SUIT -> {
                if (down) com.lorrira.item.ColantotteBraceletsItem.callFromAccessories(player);
            }
            case FLASH_ACCEL -> {
                if (down) com.lorrira.flash.FlashServer.toggle(player);
            }
            case SPIDER_TRAP -> {
                if (down) SpiderServer.trap(player);
            }
            case SPIDER_WEB_SHOT -> {
                if (down) com.lorrira.spider.tech.WebTechServer.shoot(player);
            }
            case SPIDER_WEB_CYCLE -> {
                if (down) com.lorrira.spider.tech.WebTechServer.cycle(player);
            }
            // Acts only while the grappling launcher is the equipped bat gadget. Otherwise the
            // press does nothing.
            case BAT_GRAPPLE -> {
                if (down && com.lorrira.bat.BatGadgets.equipped(player,
                        com.lorrira.bat.Gadget.GRAPPLING_LAUNCHER))
                    com.lorrira.bat.BatServer.grapple(player);
            }
            // Gliding follows the key: a press starts it and a release stops it.
            case BAT_GLIDE -> com.lorrira.bat.BatServer.setGliding(player, down);
            case SPIDER_PULL -> {
                if (down) SpiderServer.pull(player);
            }
            case PANTHER_RELEASE -> {
                if (down) PantherServer.release(player);
            }
            case HULK_TOGGLE -> {
                if (down) HulkServer.toggleForm(player);
            }
            case NANO_TOGGLE -> {
                if (down) NanoTech.toggle(player);
            }
            case SHOULDER_GUNS -> {
                if (down) ShoulderGuns.trigger(player);
            }
            case FORCE_FIELD -> {
                if (down) ForceField.trigger(player);
            }
            case FIDDLER_TOGGLE -> {
                if (down) Jackhammers.toggle(player);
            }
            case BLADES -> {
                if (down) ForearmBlades.toggle(player);
            }
            case FLARES -> {
                if (down) Flares.trigger(player);
            }
            case PULSE_CANNON -> {
                if (down) firePulseCannon(player);
            }
            case GRAB -> {
                if (down) Grab.toggle(player);
            }
            case ELECTRIC_FIELD -> {
                if (down) DeepSea.electricField(player);
            }
            case SWARM -> {
                if (down) BonesSwarm.toggle(player);
            }
            case HULKBUSTER -> {
                if (down) HulkbusterEntity.toggle(player);
            }
            case COUNTER_PULSE -> {
                if (down) CounterPulse.trigger(player);
            }
            case REMOTE_PILOT -> {
                if (down) RemotePilot.toggle(player);
            }
            case GRAPPLE -> {
                if (down) GrappleHookEntity.toggle(player);
            }
            case GUN_DRONES -> {
                if (down) GunDroneEntity.toggle(player);
            }
            case DISPLACER -> {
                if (down) Displacer.protect(player);
            }
            // Gets both edges, so NanoWeapons can tell when the trigger is held and when it is let
            // go.
            case NANO_FIRE -> NanoWeapons.fire(player, down);
            case IRON_GLIDE -> IronSpider.setGliding(player, down);
            case IRON_CHUTE -> IronSpider.setParachute(player, down);
            case IRON_KILL -> {
                if (down) IronSpider.toggleInstantKill(player);
            }
            case IRON_CAMO -> {
                if (down) IronSpider.toggleCamo(player);
            }
            case VENOM_CONSUME -> {
                if (down) VenomServer.consume(player);
            }
            case VENOM_SEPARATE -> {
                // Always passes 0 as the second argument from this key.
                if (down) VenomServer.separate(player, 0);
            }
            case VENOM_LASH -> {
                if (down) VenomServer.lash(player);
            }
            case VENOM_POUNCE -> {
                if (down) VenomServer.pounce(player);
            }
            case VENOM_RAGE -> {
                if (down) VenomServer.rage(player);
            }
            case VENOM_SPIKES -> {
                if (down) VenomServer.spikes(player);
            }
            case ANT_THROW -> {
                if (down) AntGrab.clickAir(player);
            }
            // The six Groot ids share one entry check on isGroot. Only these six ids reach the
            // inner switch, so its default branch handles only GROOT_SEPARATE.
            case GROOT_BRANCH, GROOT_DOME, GROOT_SPORES, GROOT_GROW, GROOT_BRIDGE,
                    GROOT_SEPARATE -> {
                if (down && Groot.isGroot(player)) {
                    switch (ability) {
                        case GROOT_BRANCH -> GrootPowers.branch(player);
                        case GROOT_DOME -> GrootPowers.domePower(player);
                        case GROOT_SPORES -> GrootPowers.spores(player);
                        case GROOT_GROW -> GrootPowers.growth(player);
                        case GROOT_BRIDGE -> GrootPowers.bridge(player);
                        default -> Groot.separate(player);
                    }
                }
            }
            case STEALTH_TOGGLE -> {
                if (down) Stealth.toggle(player);
            }
            case SONAR -> {
                if (down) DeepSea.sonar(player);
            }
            // Unknown ids are ignored with no message.
            default -> {
            }
        }
    }

    /**
     * Open or close the visor and tell the player and nearby clients to flip
     * the faceplate.
     */
    private static void setVisor(ServerPlayer player, boolean open) {
        // Only sound when the state actually flips.
        boolean changed = open ? VISOR_OPEN.add(player.getUUID()) : VISOR_OPEN.remove(player.getUUID());

        // The packet goes out regardless of the helmet.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new VisorPayload(player.getId(), open));

        // Helmets without an interface stay silent.
        var helmetTier = com.lorrira.suit.SuitHelper.tierOf(player.getItemBySlot(EquipmentSlot.HEAD));
        // The packet above goes out on every call, even when the state did not change, so a
        // repeated press resyncs clients. The sound needs a real change and a helmet whose tier
        // has an interface; a non-suit helmet gives a null tier and stays silent.
        if (changed && helmetTier != null && helmetTier.hasInterface()) {
            // Passing the player as the first argument leaves that player out of the broadcast;
            // only nearby players hear this copy.
            player.serverLevel().playSound(player, player.getX(), player.getEyeY(), player.getZ(),
                    open ? ModSounds.VISOR_OPEN.get() : ModSounds.VISOR_CLOSE.get(),
                    SoundSource.PLAYERS, 0.7F, 1.0F);
        }
    }

    /** A player who starts tracking someone with an open visor is told about it. */
    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // A client that starts tracking never saw the earlier visor packet. A closed visor is sent
        // too, so the client drops an open state kept from an earlier tracking period.
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        // Both sides must be server players, because the payload is keyed by entity id and sent to
        // a single connection.
        if (!(event.getEntity() instanceof ServerPlayer asker)) return;
        // Sends the current state whether it is open or closed.
        PacketDistributor.sendToPlayer(asker, new VisorPayload(target.getId(), VISOR_OPEN.contains(target.getUUID())));
    }

    /**
     * The bit is set only when it is enabled and a suit tier is worn; in every other case it is
     * cleared, so a press without a suit just clears it. Example: with value 2 (thrust held), a
     * weapon press in a suit gives 3, and a thrust release then gives 1.
     */
    private static void setFlag(ServerPlayer player, int flag, boolean enabled) {
        int value = ACTIVE.getOrDefault(player.getUUID(), 0);
        value = enabled && SuitHelper.getWornTier(player) != null ? value | flag : value & ~flag;
        // Removing zero entries lets onPlayerTick treat a missing entry as idle, and keeps the map
        // from holding players who hold nothing.
        if (value == 0) {
            ACTIVE.remove(player.getUUID());
        } else {
            ACTIVE.put(player.getUUID(), value);
        }
    }

    /**
     * Runs after each player tick. The order is: attribute upkeep, bolting, flag cleanup, flight
     * counter, subsystem ticks, thrust, weapon, then heat shield.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side copies of players are skipped, so all of this runs on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs for every player, suited or not, so the weight and punch modifiers are removed once
        // the suit comes off.
        updateWeight(player);
        updatePunch(player);
        // Keep worn Mark I pieces bolted on.
        if (player.tickCount % 10 == 0) boltMark1(player);
        UUID id = player.getUUID();
        SuitTier tier = SuitHelper.getWornTier(player);
        Integer active = ACTIVE.get(id);
        // If the suit was removed while a key was held, its flags are dropped. Otherwise the held
        // state would resume when a suit is put back on.
        if (active != null && tier == null) {
            ACTIVE.remove(id);
            active = null;
        }

        // Runs on every tick a suit is worn; keepFlightLegal itself returns early when the player
        // is on the ground.
        if (tier != null) keepFlightLegal(player);

        // A shorted (wet) suit can neither thrust nor fire.
        ServerLevel level = player.serverLevel();
        // Worked out once per tick. It blocks thrust and the weapon trigger, but the subsystem
        // ticks below still run.
        boolean shorted = tier != null && suitShorted(player, tier);
        if (tier != null) tickIcing(player, tier);
        // These ticks receive the tier even when it is null, so each subsystem can wind itself
        // down when the suit is gone.
        ShoulderGuns.tick(player, tier);
        ForceField.tick(player, tier);
        Flares.tick(player);
        Grab.tick(player, tier);
        DeepSea.tick(player, tier);
        Igor.tick(player, tier);
        com.lorrira.suit.PrehensileAssembly.tick(player);

        // tickThrust only handles fall distance, effects and sound here.
        if (active != null && (active & FLAG_THRUST) != 0) {
            if (!shorted) {
                tickThrust(player, level, tier);
            }
        }

        // tickWeapon runs every tick, even with the trigger up, so overheating, charge and
        // recovery keep counting down.
        boolean triggerHeld = active != null && (active & FLAG_WEAPON) != 0 && !shorted;
        tickWeapon(player, level, tier, triggerHeld);
        tickHeatShield(player, tier);
    }

    /** A suit that isn't waterproof shorts out while in water. */
    public static boolean suitShorted(Player player, SuitTier tier) {
        // True only while the player is in water and the tier is not waterproof. Rain or standing
        // beside water does not count.
        return player.isInWater() && !tier.isWaterproof();
    }

    /**
     * Above the tier's ice ceiling, an airborne wearer slowly freezes.
     */
    private static void tickIcing(ServerPlayer player, SuitTier tier) {
        // All three conditions must hold: above the tier's ice ceiling, off the ground and not a
        // spectator.
        if (player.getY() > tier.iceCeiling() && !player.onGround() && !player.isSpectator()) {
            int frozen = player.getTicksFrozen();
            // Adds 4 frozen ticks per tick, capped at the freeze threshold plus 20. For example,
            // with a 140-tick threshold the value climbs to at most 160.
            player.setTicksFrozen(Math.min(player.getTicksRequiredToFreeze() + 20, frozen + 4));
        }
    }

    /**
     * Game time at which the pulse cannon is ready again. It is cleared with the other maps on
     * logout.
     */
    private static final Map<UUID, Long> PULSE_READY = new HashMap<>();

    /**
     * Needs a worn tier with a unibeam that is not shorted, and no pending cooldown. The beam
     * entity itself is spawned at once.
     */
    private static void fireUnibeam(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasUnibeam() || suitShorted(player, tier)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // A missing entry reads as 0, so the first beam is never blocked.
        if (now < UNIBEAM_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        // The cooldown covers the charge time plus the tier's own cooldown, and it is set before
        // spawning. For example, firing at time 1000 with a charge of 20 and a cooldown of 60
        // makes the beam ready again at 1080.
        UNIBEAM_READY.put(player.getUUID(), now + SuitConfig.UNIBEAM_CHARGE_TICKS + tier.unibeamCooldown());

        UnibeamEntity beam = new UnibeamEntity(level, player);
        level.addFreshEntity(beam);
        // A null first argument sends the sound to every nearby player, the user included. It
        // plays at chest height.
        level.playSound(null, player.getX(), player.getY() + 1.2, player.getZ(),
                ModSounds.UNIBEAM_CHARGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** Fires the riot pulse if the tier has one, otherwise the laser sweep. */
    private static void fireLaser(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        // The tier needs a laser or a riot pulse. Being shorted blocks both.
        if (tier == null || (!tier.hasLaser() && !tier.hasRiotPulse()) || suitShorted(player, tier)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < LASER_READY.getOrDefault(player.getUUID(), 0L)) return;
        // When a tier has both, the riot pulse always wins and the laser sweep is never spawned.
        if (tier.hasRiotPulse()) {
            // The riot pulse has a fixed 100-tick cooldown, unlike the configured laser timing.
            LASER_READY.put(player.getUUID(), now + 100);
            // The wave starts at chest height and travels along the look direction.
            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            net.minecraft.world.phys.Vec3 spot = player.position().add(0.0, 0.9, 0.0);
            RepulsorBlastEntity.riotWave(level, player, spot, 6.0, look);
            return;
        }
        // The cooldown spans the sweep's own length plus the configured cooldown, so a new sweep
        // cannot overlap a running one.
        LASER_READY.put(player.getUUID(), now + SuitConfig.LASER_TICKS + SuitConfig.LASER_COOLDOWN_TICKS);
        level.addFreshEntity(new LaserSweepEntity(level, player));
    }

    /** Sonic boom: sound and particles only, no projectile. */
    private static void sonicBoom(ServerPlayer player) {
        // There is no cooldown and no shorting check here, so every press with a supersonic tier
        // plays the effect.
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasSupersonic()) return;
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SONIC_BOOM.get(), SoundSource.PLAYERS, 1.6F, 1.0F);
        // One shockwave particle with no spread, then 30 dust particles spread about 0.6 in each
        // axis around chest height.
        level.sendParticles(com.lorrira.registry.ModParticles.SHOCKWAVE.get(),
                player.getX(), player.getY() + 0.9, player.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(com.lorrira.registry.ModParticles.DUST.get(),
                player.getX(), player.getY() + 0.9, player.getZ(), 30, 0.6, 0.6, 0.6, 0.15);
    }

    /**
     * Counts down by 1 each tick the player burns and refills by 1 otherwise, clamped to 0 through
     * HEAT_SHIELD_TICKS. Starting full at M, after M burning ticks it reaches 0 and
     * onIncomingDamage stops cancelling fire damage.
     */
    private static void tickHeatShield(ServerPlayer player, @Nullable SuitTier tier) {
        UUID id = player.getUUID();
        if (tier != null && tier.hasHeatShield()) {
            int shield = HEAT_SHIELD.getOrDefault(id, SuitConfig.HEAT_SHIELD_TICKS);
            shield = player.isOnFire() ? Math.max(0, shield - 1) : Math.min(SuitConfig.HEAT_SHIELD_TICKS, shield + 1);
            HEAT_SHIELD.put(id, shield);
        } else {
            // Dropped when the tier has no heat shield, so putting one back on starts with a full
            // shield.
            HEAT_SHIELD.remove(id);
        }
    }

    /** Damage immunities and multipliers of the worn suit. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only players are affected, and only while a suit tier is worn.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null) return;
        // The checks run in order (cold, lightning, heat-proof, heat shield, then scaling), and
        // the first one that matches cancels the damage and returns.
        if (tier.isColdProof() && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FREEZING)) {
            event.setCanceled(true);
            // Also clears the frozen ticks, so the freezing that tickIcing builds up stops hurting
            // at once.
            player.setTicksFrozen(0);
            return;
        }
        if (tier.isShockProof() && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_LIGHTNING)) {
            event.setCanceled(true);
            return;
        }
        if (tier.isHeatProof() && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
            event.setCanceled(true);
            // Puts out the fire as well as cancelling this hit.
            player.clearFire();
            return;
        }
        // Lava is excluded, so the heat shield cancels other fire damage only while charge
        // remains.
        if (tier.hasHeatShield() && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)
                && !event.getSource().is(DamageTypes.LAVA)
                && HEAT_SHIELD.getOrDefault(player.getUUID(), SuitConfig.HEAT_SHIELD_TICKS) > 0) {
            event.setCanceled(true);
            return;
        }
        // Incoming damage runs at 45% of the tier's own multiplier.
        float multiplier = tier.damageMultiplier() * 0.45F;
        if (event.getSource().is(DamageTypeTags.IS_FALL)) {
            multiplier *= tier.fallMultiplier();
        }
        event.setAmount(event.getAmount() * multiplier);
    }

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every map in this class and forgets the player in each helper that keeps its own
        // state. A player who logs back in starts with no cooldowns and no held flags.
        UUID id = event.getEntity().getUUID();
        if (event.getEntity() instanceof ServerPlayer sp) {
            // This helper takes the player rather than the UUID, so it runs only for a server
            // player.
            com.lorrira.suit.PrehensileAssembly.forget(sp);
        }
        ACTIVE.remove(id);
        VISOR_OPEN.remove(id);
        WEAPON_STATE.remove(id);
        CHARGE.remove(id);
        RECOVERY.remove(id);
        SHOT_COUNT.remove(id);
        HEAT_SHIELD.remove(id);
        ROCKETS_READY.remove(id);
        UNIBEAM_READY.remove(id);
        LASER_READY.remove(id);
        PULSE_READY.remove(id);
        ShoulderGuns.forget(id);
        ForceField.forget(id);
        Flares.forget(id);
        Grab.forget(id);
        Friday.forget(id);
        CounterPulse.forget(id);
        GrappleHookEntity.forget(id);
        NanoWeapons.forget(id);
        Displacer.forget(id);
    }

    /**
     * Looks up the bolted-on enchantment, or null if it isn't registered.
     */
    @Nullable
    public static Holder<Enchantment> boltedOn(ServerLevel level) {
        // registryOrThrow fails only if the enchantment registry itself is missing. getHolder is
        // empty when the key is not registered.
        Optional<Holder.Reference<Enchantment>> holder = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(BOLTED_ON);
        // Null tells callers to skip bolting altogether.
        return holder.isPresent() ? holder.get() : null;
    }

    /** Removes the bolted-on enchantment from a stack. */
    public static void unbolt(net.minecraft.world.item.ItemStack stack) {
        // Removes only holders that match the key; every other enchantment on the stack stays.
        net.minecraft.world.item.enchantment.EnchantmentHelper.updateEnchantments(
                stack, enchantments -> enchantments.removeIf(h -> h.is(BOLTED_ON)));
    }

    /** Bolts every worn Mark I piece that isn't bolted yet. */
    private static void boltMark1(ServerPlayer player) {
        // Skipped entirely when the enchantment is not registered.
        Holder<Enchantment> bolted = boltedOn(player.serverLevel());
        if (bolted == null) return;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            net.minecraft.world.item.ItemStack worn = player.getItemBySlot(slot);
            if (SuitHelper.tierOf(worn) != SuitTier.MARK_1) continue;
            // A level of 0 means the enchantment is absent, so a piece that is already bolted is
            // left alone on each 10-tick pass.
            if (EnchantmentHelper.getItemEnchantmentLevel(bolted, worn) == 0) {
                worn.enchant(bolted, 1);
            }
        }
    }

    /**
     * Public entry to the private counter reset, for callers outside this class.
     */
    public static void keepLegal(ServerPlayer player) {
        keepFlightLegal(player);
    }

    /** Resets the server's above-ground counter so suit flight isn't kicked as flying. */
    private static void keepFlightLegal(ServerPlayer player) {
        // Once reflection has failed, it is never tried again. When the player is on the ground or
        // has no connection, there is nothing to reset.
        if (aboveGroundUnavailable || player.onGround() || player.connection == null) {
            return;
        }
        try {
            // The field is looked up once and cached in a static field shared by every player.
            if (aboveGroundTicks == null) {
                aboveGroundTicks = net.neoforged.fml.util.ObfuscationReflectionHelper.findField(
                        net.minecraft.server.network.ServerGamePacketListenerImpl.class,
                        "aboveGroundTickCount");
            }
            // Zeroes the packet listener's above-ground counter on each airborne suit tick, so the
            // counter never builds up over a long flight.
            aboveGroundTicks.setInt(player.connection, 0);
        } catch (Exception | LinkageError e) {
            aboveGroundUnavailable = true;
            LOGGER.warn(
                    "LorriRa: couldn't reach the flight-kick counter; long suit flights need allow-flight=true", e);
        }
    }

    /**
     * Set once reflection fails, and never cleared while the server runs.
     */
    private static boolean aboveGroundUnavailable;
    private static java.lang.reflect.Field aboveGroundTicks;

    private static void updatePunch(ServerPlayer player) {
        // Some entities have no attack-damage attribute; then nothing is changed.
        var attack = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        if (attack == null) {
            return;
        }
        SuitTier worn = SuitHelper.getWornTier(player);
        // Counts as suited with any suit tier worn, or with a full spider suit.
        boolean suited = worn != null || com.lorrira.spider.SpiderSuit.isWearingFullSuit(player);
        // The bonus applies only with an empty main hand, so held weapons keep their normal
        // damage.
        boolean on = suited && player.getMainHandItem().isEmpty();
        // Without a suit tier, the Iron Spider punches harder than a plain spider suit.
        double bonus = worn != null ? worn.punch()
                : (IronSpider.isWearing(player) ? 11.0 : 9.0);
        var modifier = attack.getModifier(PUNCH_ID);
        // The modifier is rewritten only when it is missing or its amount differs, for example on
        // switching from a plain spider suit (9) to the Iron Spider (11).
        if (on && (modifier == null || modifier.amount() != bonus)) {
            attack.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    PUNCH_ID, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        } else if (!on && modifier != null) {
            attack.removeModifier(PUNCH_ID);
        }
    }

    private static void updateWeight(ServerPlayer player) {
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        var modifier = speed.getModifier(WEIGHT_ID);
        // No suit pieces, or piloting a Hulkbuster: no weight penalty.
        if (SuitHelper.countSuitPieces(player) == 0 || com.lorrira.legion.HulkbusterForm.isPiloting(player)) {
            if (modifier != null) {
                speed.removeModifier(WEIGHT_ID);
            }
            return;
        }
        // ADD_MULTIPLIED_TOTAL scales the final speed by one plus this value, so a penalty of -0.2
        // leaves 80% speed.
        double penalty = SuitHelper.speedPenalty(player);
        // The tiny tolerance keeps floating-point noise from making the modifier be rewritten
        // every tick.
        if (modifier == null || Math.abs(modifier.amount() - penalty) > 1.0E-9) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    WEIGHT_ID, penalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void tickThrust(ServerPlayer player, ServerLevel level, SuitTier tier) {
        RandomSource random = player.getRandom();
        // Reset on every thrust tick, so fall damage counts only the height fallen after thrust is
        // released.
        player.resetFallDistance();
        // Jet effects are sent every second tick, to tracking players only and not to the player.
        if (player.tickCount % 2 == 0) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
                    player, new com.lorrira.network.JetPayload(player.getId(),
                            com.lorrira.fx.Jets.style(tier), 0));
        }

        // The sound plays every 12 ticks with a pitch from 0.9 to 1.1. The player argument leaves
        // the user out of the broadcast.
        if (player.tickCount % 12 == 0) {
            level.playSound(player, player.getX(), player.getY(), player.getZ(),
                    ModSounds.THRUSTER.get(), SoundSource.PLAYERS, 0.6F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    /**
     * No state is created until the trigger is held with a tier worn. Until then, charge is
     * cleared and repulsor recovery keeps counting down.
     */
    private static void tickWeapon(ServerPlayer player, ServerLevel level, @Nullable SuitTier tier, boolean triggerHeld) {
        UUID id = player.getUUID();
        FlameState state = WEAPON_STATE.get(id);
        if (state == null) {
            if (!triggerHeld || tier == null) {
                CHARGE.remove(id);
                tickRecovery(id);
                return;
            }
            state = new FlameState(tier);
            WEAPON_STATE.put(id, state);
        } else if (tier != null && state.tier() != tier && state.isIdleFull()) {
            // The wearer changed armor tiers; swap state cleanly.
            state = new FlameState(tier);
            WEAPON_STATE.put(id, state);
        }

        // The value returned by state.tick decides whether this tick fires. If the suit was taken
        // off, the state keeps ticking with its stored tier and the trigger up until it is idle
        // and full.
        boolean firing = state.tick(triggerHeld);
        // Repulsor tiers run their own charge and recovery cycle on top of this. Other tiers spray
        // flame on each firing tick.
        if (state.tier().hasRepulsors()) {
            tickRepulsor(player, level, state.tier(), firing);
        } else if (firing) {
            fireFlamethrower(player, level);
        }

        // Plays a vent sound and 12 smoke particles on the tick the weapon overheats.
        if (state.justOverheated()) {
            level.playSound(null, player.blockPosition(), ModSounds.VENT.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
            level.sendParticles(ModParticles.SMOKE.get(), player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        }
        // Dropping the finished state sends the next tick back to the lazy-creation branch.
        if (state.isIdleFull()) {
            WEAPON_STATE.remove(id);
        }
    }

    /**
     * Counts down by one per call and removes the entry at 1 or below. An entry of 3 is therefore
     * gone after three calls, and a missing entry means ready.
     */
    private static void tickRecovery(UUID id) {
        int recovery = RECOVERY.getOrDefault(id, 0);
        if (recovery > 1) {
            RECOVERY.put(id, recovery - 1);
        } else {
            RECOVERY.remove(id);
        }
    }

    private static void tickRepulsor(ServerPlayer player, ServerLevel level, SuitTier tier, boolean triggerHeld) {
        UUID id = player.getUUID();
        // While recovering, no charge builds up and the trigger is ignored.
        if (RECOVERY.containsKey(id)) {
            tickRecovery(id);
            CHARGE.remove(id);
            return;
        }
        // Releasing the trigger throws away any partial charge, so a shot needs a continuous hold.
        if (!triggerHeld) {
            CHARGE.remove(id);
            return;
        }

        // Charge starts at 1 on the first held tick.
        int charge = CHARGE.getOrDefault(id, 0) + 1;
        // Uses the palm of the shot about to be fired, so the charge effects appear on the hand
        // that will fire.
        Vec3 palm = palmPosition(player, nextHandIsLeft(id));
        if (charge == 1) {
            level.playSound(null, palm.x, palm.y, palm.z, ModSounds.REPULSOR_CHARGE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        }
        // A particle is shown every second charge tick.
        if (charge % 2 == 0) {
            level.sendParticles(ModParticles.ENERGY.get(), palm.x, palm.y, palm.z, 1, 0.12, 0.12, 0.12, 0.0);
        }

        // 12 charge ticks, then 16 recovery ticks, both scaled by the tier's repulsor rate.
        if (charge >= Math.round(SuitConfig.REPULSOR_CHARGE_TICKS * tier.repulsorRate())) {
            fireRepulsor(player, level, tier);
            CHARGE.remove(id);
            RECOVERY.put(id, Math.round(SuitConfig.REPULSOR_RECOVERY_TICKS * tier.repulsorRate()));
        } else {
            CHARGE.put(id, charge);
        }
    }

    private static boolean nextHandIsLeft(UUID id) {
        // A count of 0 gives (0 + 1) % 2 = 1, so the right palm fires first and the palms
        // alternate after that. The pulse cannon reads this without adding to the count.
        return (SHOT_COUNT.getOrDefault(id, 0) + 1) % 2 == 0;
    }

    /** Position of the chosen palm, in front of and below the eyes. */
    private static Vec3 palmPosition(ServerPlayer player, boolean leftHand) {
        Vec3 look = player.getLookAngle();
        // look × up points to the player's right. For example, facing +z gives (-1, 0, 0).
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down makes the cross product almost zero, so a fixed x axis
        // stands in to avoid normalizing a zero vector.
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        // The palm sits 0.7 ahead of the eyes along the look, 0.38 to the side and 0.42 down.
        return player.getEyePosition()
                .add(look.scale(0.7))
                .add(right.scale(leftHand ? -0.38 : 0.38))
                .subtract(0.0, 0.42, 0.0);
    }

    /** A slow pulse bolt from the next palm, on its own cooldown. */
    private static void firePulseCannon(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasPulseCannons() || suitShorted(player, tier)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < PULSE_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        // A fixed 25-tick cooldown, separate from the repulsor charge cycle.
        PULSE_READY.put(player.getUUID(), now + 25L);

        // SHOT_COUNT is not advanced, so the bolt leaves from the same palm the next repulsor shot
        // will use.
        Vec3 origin = palmPosition(player, nextHandIsLeft(player.getUUID()));
        RepulsorBlastEntity bolt = new RepulsorBlastEntity(level, player, 4.0F).mode(2);
        // Spawned 0.25 below the palm, with a speed of 0.8 along the raw look direction. It is not
        // aimed at a hit point.
        bolt.setPos(origin.x, origin.y - 0.25, origin.z);
        bolt.setDeltaMovement(player.getLookAngle().scale(0.8));
        level.addFreshEntity(bolt);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.REPULSOR_CHARGE.get(), SoundSource.PLAYERS, 0.9F, 1.6F);
    }

    /**
     * Fires one repulsor blast from the alternating palm, aimed at the block
     * the eye line hits.
     */
    private static void fireRepulsor(ServerPlayer player, ServerLevel level, SuitTier tier) {
        RandomSource random = player.getRandom();
        UUID id = player.getUUID();
        // The hand is chosen before the count goes up, so the palm matches the one that
        // nextHandIsLeft showed during charging.
        boolean leftHand = nextHandIsLeft(id);
        SHOT_COUNT.put(id, SHOT_COUNT.getOrDefault(id, 0) + 1);
        Vec3 origin = palmPosition(player, leftHand);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        // Casts 39.6 blocks against block colliders only. Entities and fluids are ignored, and a
        // miss returns the end point of the ray.
        BlockHitResult aim = level.clip(new ClipContext(eye, eye.add(look.scale(39.6)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 dir = aim.getLocation().subtract(origin);
        // If the aim point is within one block of the palm, for example when pressed against a
        // wall, the raw look is used instead, since the offset would give an unstable direction.
        dir = dir.lengthSqr() < 1.0 ? look : dir.normalize();

        // Blasts hit 2.5x harder while piloting a Hulkbuster.
        RepulsorBlastEntity blast = new RepulsorBlastEntity(level, player,
                tier.repulsorDamage() * (com.lorrira.legion.HulkbusterEntity.isPiloting(player) ? 2.5F : 1.0F))
                .mode(tier.hasSonicRepulsors() ? 1 : 0);
        blast.setPos(origin.x, origin.y - 0.25, origin.z);
        blast.setDeltaMovement(dir.scale(SuitConfig.REPULSOR_SPEED));
        level.addFreshEntity(blast);

        level.sendParticles(ModParticles.ENERGY.get(), origin.x, origin.y, origin.z, 8, 0.05, 0.05, 0.05, 0.12);

        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.REPULSOR.get(), SoundSource.PLAYERS, 1.0F, 0.95F + random.nextFloat() * 0.1F);
        // Swing the arm that fired.
        player.swing(leftHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);

        // Horizontal recoil, only when on the ground.
        if (player.onGround()) {
            Vec3 flat = new Vec3(look.x, 0.0, look.z);
            // Pushes 0.08 against the horizontal look. Looking straight down leaves no horizontal
            // part, so there is no push.
            Vec3 push = flat.lengthSqr() < 1.0E-4 ? Vec3.ZERO : flat.normalize().scale(-0.08);
            player.push(push.x, 0.0, push.z);
            // Marks the velocity as changed so the server sends the push to the client.
            player.hurtMarked = true;
        }
    }

    /**
     * Fires a salvo of rockets at the targets the client locked, then starts
     * the reload cooldown.
     */
    public static void fireRockets(ServerPlayer player, List<Integer> targetIds) {
        // targetIds come from the client's locks, and each one is checked again here on the
        // server.
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasRockets() || suitShorted(player, tier)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < ROCKETS_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }

        // Walk the locks in order; invalid ones are skipped, and the salvo
        // wraps around the remaining targets.
        List<LivingEntity> targets = new ArrayList<>();
        // Only the first maxLocks ids are examined. Invalid and repeated targets are skipped, so
        // fewer unique targets than ids may remain.
        for (int i = 0; i < Math.min(targetIds.size(), tier.maxLocks()); i++) {
            LivingEntity target = validRocketTarget(player, targetIds.get(i));
            if (target != null && !targets.contains(target)) {
                targets.add(target);
            }
        }
        // With no valid target, nothing fires and no reload is charged.
        if (targets.isEmpty()) {
            return;
        }
        // The reload starts only once at least one rocket is certain to launch.
        ROCKETS_READY.put(player.getUUID(), now + SuitConfig.ROCKET_RELOAD_TICKS);

        // Pods alternate left and right and stack upward in pairs.
        float yaw = player.yBodyRot * (float) (Math.PI / 180.0);
        // Perpendicular to the body facing: it is (cos θ, 0, sin θ) against a facing of (-sin θ,
        // 0, cos θ), whose dot product is 0.
        Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 look = player.getLookAngle();
        // The salvo always holds maxLocks rockets. With 4 locks and targets [A, B], the rockets go
        // to A, B, A, B.
        int salvo = tier.maxLocks();
        for (int i = 0; i < salvo; i++) {
            // i = 0 and 1 sit on opposite sides at height offset 0, i = 2 and 3 on opposite sides
            // 0.12 higher, and so on.
            int s = (i % 2 == 0) ? -1 : 1;
            double stack = (i / 2) * 0.12;
            LivingEntity target = targets.get(i % targets.size());
            Vec3 pod = player.position().add(0.0, 1.65 + stack, 0.0).add(side.scale(0.38 * s));
            RocketEntity rocket = new RocketEntity(level, player, target.getId());
            rocket.setPos(pod.x, pod.y, pod.z);
            // Velocity is 0.4 along the look, 0.2 outward on the pod's side, and 0.35 upward plus
            // the stack height.
            rocket.setDeltaMovement(look.scale(0.4).add(side.scale(0.2 * s)).add(0.0, 0.35 + stack, 0.0));
            level.addFreshEntity(rocket);
            level.sendParticles(ModParticles.DUST.get(), pod.x, pod.y, pod.z, 4, 0.05, 0.05, 0.05, 0.03);
        }
        level.playSound(null, player.getX(), player.getY() + 1.6, player.getZ(),
                ModSounds.ROCKET.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** A lock is honored only for a live, loaded LivingEntity within 96 blocks of the wearer. */
    @Nullable
    private static LivingEntity validRocketTarget(ServerPlayer player, int id) {
        // Negative ids, unknown ids and entities that are not living all give null.
        if (id < 0 || !(player.serverLevel().getEntity(id) instanceof LivingEntity target)) {
            return null;
        }
        // The squared distance is compared with 96² = 9216, which avoids a square root.
        if (!target.isAlive() || target.distanceToSqr(player) > 96.0 * 96.0) {
            return null;
        }
        return target;
    }

    private static void fireFlamethrower(ServerPlayer player, ServerLevel level) {
        RandomSource random = player.getRandom();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        // The nozzle sits 0.8 ahead of the eyes, 0.35 to the right and 0.4 down, using the same
        // right-vector fallback as palmPosition.
        Vec3 origin = eye.add(look.scale(0.8)).add(right.scale(0.35)).subtract(0.0, 0.4, 0.0);

        // Flame stream: particles with outward velocity.
        for (int i = 0; i < 6; i++) {
            // Each axis is jittered by up to ±0.09 around the look direction.
            Vec3 dir = look.add((random.nextDouble() - 0.5) * 0.18, (random.nextDouble() - 0.5) * 0.18, (random.nextDouble() - 0.5) * 0.18);
            // A count of 0 makes sendParticles treat the offsets as a direction of motion, scaled
            // by the speed of 0.55.
            level.sendParticles(ModParticles.FLAME.get(), origin.x, origin.y, origin.z, 0,
                    dir.x, dir.y, dir.z, 0.55);
        }
        if (player.tickCount % 3 == 0) {
            level.sendParticles(ModParticles.SMOKE.get(), origin.x, origin.y, origin.z, 0,
                    look.x, look.y + 0.1, look.z, 0.35);
        }
        if (player.tickCount % 8 == 0) {
            level.playSound(null, player.blockPosition(), ModSounds.FLAMETHROWER.get(), SoundSource.PLAYERS, 0.7F, 0.9F + random.nextFloat() * 0.2F);
        }

        // Scorch everything in the cone — damage/fire happen on the server.
        double range = SuitConfig.FLAME_RANGE;
        // Damage is checked every 4 ticks. The box is stretched along the look and widened by 1.5,
        // and the cone test below trims it.
        if (player.tickCount % 4 == 0) {
            AABB area = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && e.isAlive())) {
                // Players this shooter may not harm, for example through team or PvP rules, are
                // skipped.
                if (living instanceof Player other && !player.canHarmPlayer(other)) {
                    continue;
                }
                Vec3 to = living.getBoundingBox().getCenter().subtract(eye);
                double dist = to.length();
                // Measured from the eyes to the target's box center. The target must be 0.3 to
                // range blocks away and inside the cone; a FLAME_CONE_DOT of 0.8 would allow about
                // 37° off the look.
                if (dist < 0.3 || dist > range || to.normalize().dot(look) < SuitConfig.FLAME_CONE_DOT) {
                    continue;
                }
                // Sets the target burning for 5 seconds on top of the direct fire damage.
                living.igniteForSeconds(5.0F);
                living.hurt(level.damageSources().onFire(), SuitConfig.FLAME_DAMAGE);
            }
        }
        // Scorch blocks too: occasionally kindle fire where the stream lands.
        if (player.tickCount % 5 == 0) {
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.BLOCK && random.nextInt(3) == 0) {
                // The fire goes in the air space next to the struck face, not in the struck block.
                BlockPos firePos = hit.getBlockPos().relative(hit.getDirection());
                // Places fire only where the player may interact and fire can stand against that
                // face.
                if (level.mayInteract(player, firePos) && BaseFireBlock.canBePlacedAt(level, firePos, hit.getDirection())) {
                    level.setBlockAndUpdate(firePos, BaseFireBlock.getState(level, firePos));
                }
            }
        }
    }

    /** Drops every worn Mark I piece around the player. */
    private static void popOffMark1(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        boolean any = false;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            net.minecraft.world.item.ItemStack stack = player.getItemBySlot(slot);
            if (SuitHelper.tierOf(stack) != SuitTier.MARK_1) {
                continue;
            }
            // Take the piece off, strip the bolted-on enchantment and drop it.
            player.setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
            unbolt(stack);
            net.minecraft.world.entity.item.ItemEntity piece = new net.minecraft.world.entity.item.ItemEntity(
                    level, player.getX(), player.getY() + 1.0, player.getZ(), stack);
            piece.setDeltaMovement(random.nextGaussian() * 0.12,
                    0.2 + random.nextDouble() * 0.15, random.nextGaussian() * 0.12);
            // 40 ticks keep the piece from being picked up again at once.
            piece.setPickUpDelay(40);
            level.addFreshEntity(piece);
            any = true;
        }
        // The sounds, particles and clearing of held flags happen only if at least one piece came
        // off.
        if (any) {
            ACTIVE.remove(player.getUUID());
            level.playSound(null, player.blockPosition(), ModSounds.CLANK.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
            level.playSound(null, player.blockPosition(), ModSounds.VENT.get(), SoundSource.PLAYERS, 0.5F, 1.3F);
            level.sendParticles(ModParticles.DUST.get(), player.getX(), player.getY() + 1.0, player.getZ(), 14, 0.4, 0.6, 0.4, 0.05);
        }
    }

    /** Stow the suit into the nearest Suit Assembler nearby that can store it. */
    private static void storeInAssembler(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // Searches a box 4 blocks out horizontally and 2 vertically around the player's block, 9 ×
        // 5 × 9 positions in all.
        int r = 4;
        com.lorrira.block.SuitAssemblerBlockEntity best = null;
        boolean sawBusy = false; // an assembler is near, just not ready
        double bestDist = Double.MAX_VALUE;
        // betweenClosed reuses one mutable position, which is safe here only because pos is used
        // inside the loop and never stored.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -2, -r), center.offset(r, 2, r))) {
            if (level.getBlockEntity(pos) instanceof com.lorrira.block.SuitAssemblerBlockEntity assembler) {
                // Busy assemblers are noted for the message but are never candidates.
                if (!assembler.canStore()) {
                    sawBusy = true; // can't store right now: not a candidate
                    continue;
                }
                // Distance is taken from the block center to the player. On a tie the first one
                // found is kept.
                double dist = pos.distToCenterSqr(player.position());
                if (dist < bestDist) {
                    bestDist = dist;
                    best = assembler;
                }
            }
        }
        // Only when no assembler is ready does it try the suitcase, and only if that does not
        // apply does it show a message.
        if (best == null) {
            // No assembler available: a suitcase-capable suit packs into a case instead.
            if (packSuitcase(player)) return;
            // Say whether an assembler was near but busy, or none was found.
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    sawBusy ? "message.lorrira.assembler.busy"
                            : "message.lorrira.assembler.none"), true);
            return;
        }
        // Held flags are cleared only when storeFrom reports success.
        if (best.storeFrom(player)) {
            // Gone into storage: reset ability state for whatever comes out next.
            ACTIVE.remove(player.getUUID());
        }
    }

    /**
     * Packs worn suitcase-capable pieces into a single suitcase item. Only
     * works on the ground. Returns false when no such piece is worn.
     */
    private static boolean packSuitcase(ServerPlayer player) {
        // The first pass only checks whether any worn piece supports a suitcase; nothing is
        // removed yet.
        boolean wearingMark5 = false;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            SuitTier t = SuitHelper.tierOf(player.getItemBySlot(slot));
            wearingMark5 |= t != null && t.hasSuitcase();
        }
        if (!wearingMark5) return false; // no suitcase suit worn
        // Returns true even while airborne, so storeInAssembler shows only the airborne message
        // and not an assembler one.
        if (!player.onGround()) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.lorrira.suitcase.airborne"), true);
            return true;
        }

        // Holds one entry per ARMOR_SLOTS slot in slot order, with EMPTY for slots left alone, so
        // pack receives a list matched to slot positions.
        List<net.minecraft.world.item.ItemStack> pieces = new ArrayList<>();
        boolean any = false;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            net.minecraft.world.item.ItemStack worn = player.getItemBySlot(slot);
            SuitTier t = SuitHelper.tierOf(worn);
            if (t != null && t.hasSuitcase()) {
                pieces.add(worn);
                player.setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
                any = true;
            } else {
                pieces.add(net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        if (!any) return false;

        net.minecraft.world.item.ItemStack suitcase = SuitcaseItem.pack(pieces);
        // If the inventory has no room, the suitcase is dropped at the player instead.
        if (!player.getInventory().add(suitcase)) {
            player.drop(suitcase, false);
        }
        // The suit is gone from the armor slots, so held flags are cleared just as after storage.
        ACTIVE.remove(player.getUUID());

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                ModSounds.SUITCASE_PACK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1.0, player.getZ(),
                24, 0.35, 0.7, 0.35, 0.1);
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "message.lorrira.suitcase.packed"), true);
        return true;
    }
}
