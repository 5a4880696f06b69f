/*
 * Runs the worn suit on the client, once per client tick, and draws its HUD. onClientTick reads
 * the worn tier and keeps fuel, water short-circuit, target locks, cooldowns and mode flags in
 * static fields. It then calls tickFlight, tickHulkbusterFlight, tickRockets and tickMark6 in that
 * order, followed by the vision, HUD and Jarvis helpers. Key presses become AbilityPayload,
 * RocketPayload or StarkWatchPayload messages to the server, while flight motion is written
 * straight onto the local player's velocity. renderSuitGui runs as a GUI layer and reads the same
 * static fields to draw the status panel, the thrust and weapon bars and the frost overlay. When
 * there is no player, every field is reset.
 */
package com.lorrira.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.accessory.Accessories;
import com.lorrira.client.deepsea.HammerheadClient;
import com.lorrira.fx.Jets;
import com.lorrira.groot.Groot;
import com.lorrira.gun.GunItem;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.legion.HulkbusterMk2Entity;
import com.lorrira.nano.IronSpiderSuitItem;
import com.lorrira.network.AbilityPayload;
import com.lorrira.network.RocketPayload;
import com.lorrira.network.StarkWatchPayload;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.FlameState;
import com.lorrira.suit.FuelBridge;
import com.lorrira.suit.ShoulderGunState;
import com.lorrira.suit.SuitConfig;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitModuleEntity;
import com.lorrira.suit.SuitTier;
import com.lorrira.suit.VisorState;
import com.lorrira.venom.VenomServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side suit logic: flight control, flamethrower hold, rockets, supersonic, vision modes, and
 * the HUD.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ClientSuitEvents {

    /**
     * Held rather than tapped: onClientTick reads it with isDown every tick, both for the suit
     * weapon and for an armed nanotech weapon. Only one of the two can be active at a time.
     */
    public static final KeyMapping WEAPON_KEY = new KeyMapping(
            "key.lorrira.flamethrower", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.lorrira");

    /**
     * Each queued click of this key runs takeOff once.
     */
    public static final KeyMapping DISASSEMBLE_KEY = new KeyMapping(
            "key.lorrira.disassemble", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.lorrira");

    /**
     * Each queued click either adds the target in view as a lock or fires at the locks already
     * held; tickRockets decides which.
     */
    public static final KeyMapping ROCKET_KEY = new KeyMapping(
            "key.lorrira.rockets", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.lorrira");

    /**
     * tickMark6 cycles this key through supersonic, hover-hold and normal flight.
     */
    public static final KeyMapping SUPERSONIC_KEY = new KeyMapping(
            "key.lorrira.supersonic", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.lorrira");

    /**
     * Queued clicks cycle the vision mode through VisionModes, but only when the suit allows it
     * and is not offline.
     */
    public static final KeyMapping VISION_KEY = new KeyMapping(
            "key.lorrira.vision", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.lorrira");

    /**
     * Each click asks for a Unibeam shot; tickMark6 blocks it while unibeamCooldown is above zero.
     */
    public static final KeyMapping UNIBEAM_KEY = new KeyMapping(
            "key.lorrira.unibeam", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "key.categories.lorrira");

    /**
     * The field key. tickMark6 compares it against fieldKeyPrev and acts only on the press tick. A
     * single press can trigger several server abilities, one for each matching capability of the
     * worn tier.
     */
    public static final KeyMapping ABILITY_2_KEY = new KeyMapping(
            "key.lorrira.ability_2", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.lorrira");

    /**
     * Triggers the laser or the riot pulse; the two share laserCooldown.
     */
    public static final KeyMapping ABILITY_3_KEY = new KeyMapping(
            "key.lorrira.ability_3", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.lorrira");

    /**
     * Compared against utilityPrev, so it acts once per press: it cloaks on stealth suits and
     * sends a sonar ping on deep-sea suits.
     */
    public static final KeyMapping SUIT_UTILITY_KEY = new KeyMapping(
            "key.lorrira.suit_utility", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.lorrira");

    /** Edge state for the utility key. */
    private static boolean utilityPrev;

    /**
     * The shoulder key, acted on once per press. A suit that has both pulse cannons and shoulder
     * guns fires both on the same press.
     */
    public static final KeyMapping ABILITY_7_KEY = new KeyMapping(
            "key.lorrira.ability_7", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "key.categories.lorrira");

    // Hulkbuster
    public static final KeyMapping ABILITY_9_KEY = new KeyMapping(
            "key.lorrira.ability_9", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.lorrira");

    /** Tap to report; hold for the Jarvis wheel. */
    public static final KeyMapping JARVIS_KEY = new KeyMapping(
            "key.lorrira.jarvis", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.lorrira");

    public static final KeyMapping HULK_TOGGLE_KEY = new KeyMapping(
            "key.lorrira.hulk_toggle", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "key.categories.lorrira");

    /**
     * Toggles SuitHud. The visor in onClientTick then moves to match the new HUD state.
     */
    public static final KeyMapping HUD_KEY = new KeyMapping(
            "key.lorrira.hud", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.lorrira");

    /** Opens the nanotech weapon wheel. */
    public static final KeyMapping NANO_WHEEL_KEY = new KeyMapping(
            "key.lorrira.nano_wheel", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.lorrira");

    /**
     * The class holds only static state and static handlers, so it is never instantiated.
     */
    private ClientSuitEvents() {}

    /**
     * The tier seen on the previous tick. When it differs from the worn tier, fuel is refilled to
     * the new maximum, and the nano form and locks are cleared. It is null when no suit is worn.
     */
    private static SuitTier tier;
    /** Selected nanotech weapon form; 0 means none. */
    private static int nanoForm;
    /** Edge state for the nano wheel key. */
    private static boolean nanoWheelPrev;
    /**
     * The nano fire state last sent to the server. Payload 51 goes out only when this value
     * changes.
     */
    private static boolean nanoFirePrev;
    /** Cooldown between pulse cannon shots. */
    private static int pulseCooldown;
    /**
     * The field key's state on the previous tick. Every field-key branch in tickMark6 requires
     * fieldKey && !fieldKeyPrev, so holding the key does not repeat any action.
     */
    private static boolean fieldKeyPrev;
    /**
     * Client-side flight fuel, kept between 0 and tier.maxFuel(). It recharges on the ground,
     * drains in each flight mode and can be topped up through FuelBridge.
     */
    private static int fuel;
    /**
     * Consecutive airborne ticks. Flight stays unavailable until this reaches
     * SuitConfig.AIR_DELAY, so a plain jump does not start the thrusters at once.
     */
    private static int airTicks;
    /**
     * The weapon state last sent with payload 0.
     */
    private static boolean firing;
    /**
     * The flight-active state. tickFlight sends it with payload 1 when it changes;
     * tickHulkbusterFlight overwrites it without sending anything.
     */
    private static boolean thrusting;
    /**
     * Used only to choose the HOVER label on the thrust bar.
     */
    private static boolean hovering;
    /**
     * True on ticks when landing assist braked the fall. It is passed to Jarvis and to the LANDING
     * label.
     */
    private static boolean landingAssist;
    /**
     * True while a suit that is not waterproof is in water. Nearly every action checks it.
     */
    private static boolean offline;
    /**
     * The looping thruster sound now playing. A new one is started only when this is null or has
     * stopped, so only one plays at a time.
     */
    private static ThrusterSound thrusterSound;

    /**
     * Local model of weapon charge and heat, shown on the HUD. onClientTick replaces it for a new
     * tier only once it is idle and full, so partial heat carries over a suit swap.
     */
    private static FlameState weaponHud = new FlameState(SuitTier.MARK_1);

    /**
     * Locked targets, stored as entity ids in lock order. Ids are used instead of entity
     * references so that entries for despawned or dead targets can be found and dropped by looking
     * them up again.
     */
    private static final List<Integer> LOCKS = new ArrayList<>();
    /**
     * Ticks since the most recent lock was added. Once it passes SuitConfig.LOCK_TIMEOUT_TICKS,
     * every lock is dropped.
     */
    private static int lockTicks;

    /**
     * Ticks left until the rockets can fire again; firing is allowed only at 0.
     */
    private static int rocketReload;
    /**
     * Supersonic mode flag. It is cleared in tickMark6 when the suit lacks supersonic, goes
     * offline or runs out of fuel.
     */
    private static boolean supersonic;
    private static int sonicIdle;
    /**
     * Set by thrusting. It lets the player keep gliding forward after releasing jump, until
     * forward input has been absent for more than 30 ticks.
     */
    private static boolean glideArmed;
    /**
     * Ticks without forward input while the glide is armed.
     */
    private static int glideIdle;
    /** Remembered supersonic cruise velocity. */
    @Nullable
    private static Vec3 cruiseVel;
    /** Hover-hold: hang in the air indefinitely at minimal power draw, no descent. */
    private static boolean hoverHold;
    /** Predicted icing from altitude, 0..1. */
    private static float iceLevel;
    /**
     * Ticks left before the Unibeam can fire again. It includes the charge time, see
     * unibeamReadiness.
     */
    private static int unibeamCooldown;
    /**
     * The player tickCount at the last "recharging" reminder. It starts at -1000 so the first
     * reminder is never held back.
     */
    private static int lastUnibeamNag = -1000;
    /**
     * Shared by the laser (set to 430) and the riot pulse (set to 100). laserReadiness always
     * divides by 430, so a riot pulse begins at about 0.77 readiness.
     */
    private static int laserCooldown;
    /**
     * Counts down from 276 after the shoulder guns fire.
     */
    private static int shoulderGunCooldown;
    /**
     * Counts down from 760 after the force field is raised.
     */
    private static int forceFieldCooldown;
    /**
     * Counts down from 400 after flares are released.
     */
    private static int flareCooldown;
    /** Bullet mode toggle: faster flight, no flame. */
    private static boolean bulletMode;
    /**
     * Previous-tick state of ABILITY_9_KEY, used for press detection.
     */
    private static boolean hbKeyPrev;
    /**
     * Counts down from 400 after a counter pulse.
     */
    private static int counterCooldown;
    /**
     * Ticks the Jarvis key has been held, or -1 while a sneak-hold has already sent its watch
     * command. At -1 the counter neither advances nor triggers a report until the key is released.
     */
    private static int jarvisHeld;
    /** Ticks the Jarvis key must be held to open the wheel. */
    private static final int WHEEL_HOLD_TICKS = 5;
    /**
     * Previous-tick state of ABILITY_7_KEY, used for press detection.
     */
    private static boolean shoulderKeyPrev;

    // ---- Hulkbuster flight -----------------------------------------------------------------

    private static boolean hbWasGround;

    /** Full Hulkbuster thruster charge. */
    public static final int HB_THRUST_MAX = 600;
    /**
     * Hulkbuster jet charge from 0 to 600. It drains by 1 per jump tick and 0.35 per braking tick,
     * and refills by 4 per tick on the ground or in water, so an empty tank refills in 150 ticks.
     */
    private static float hbThrust = HB_THRUST_MAX;
    /** Set once the low-charge warning has been given; cleared after recharging on the ground. */
    private static boolean hbThrustWarned;
    /**
     * Previous-tick jump state, so a ground-form leap starts only on the press tick.
     */
    private static boolean hbJumpPrev;
    /** Ticks until the next ground-form leap. */
    private static int hbLeapCooldown;

    static {
        // Externally supplied fuel tops up the worn suit, capped at its maximum.
        FuelBridge.set(amount -> {
            // With no suit worn, the supplied amount is discarded.
            if (tier != null) {
                // For example, a maximum of 1000, fuel of 950 and an amount of 100 give 1000, not
                // 1050.
                fuel = Math.min(tier.maxFuel(), fuel + amount);
            }
        });
    }

    /**
     * Returns the selected form. It reads 0 whenever the worn suit is not nanotech or has just
     * changed.
     */
    public static int nanoForm() {
        return nanoForm;
    }
    /**
     * onClientTick clears this whenever the worn suit is not nanotech or the tier changes, so a
     * value set here lasts only while the same nanotech suit stays worn.
     */
    static void setNanoForm(int form) {
        nanoForm = form;
    }

    /**
     * Returns true as soon as the first SuitModuleEntity is found within 48 blocks on every axis
     * of the player's box, so the loop is only an emptiness test.
     */
    private static boolean bonesOut(LocalPlayer player) {
        for (SuitModuleEntity ignored : player.level().getEntitiesOfClass(SuitModuleEntity.class,
                player.getBoundingBox().inflate(48))) {
            return true;
        }
        return false;
    }

    public static boolean isThrusting() {
        return thrusting;
    }

    /** Locked targets that still resolve to living entities in the client level. */
    public static List<LivingEntity> lockedTargets() {
        // Ids that no longer resolve to a living entity are skipped here, not removed; tickRockets
        // prunes the list.
        Minecraft mc = Minecraft.getInstance();
        List<LivingEntity> out = new ArrayList<>();
        // Before a level exists, the result is an empty list.
        if (mc.level == null) return out;
        for (int id : LOCKS) {
            if (mc.level.getEntity(id) instanceof LivingEntity living) out.add(living);
        }
        return out;
    }

    /** 0 not iced to 1 fully frozen. */
    public static float iceLevel() {
        Minecraft mc = Minecraft.getInstance();
        // Takes the larger of the altitude-based icing and the vanilla powder-snow freeze
        // fraction.
        return mc.player == null ? 0 : Math.max(iceLevel, mc.player.getPercentFrozen());
    }

    public static boolean isSupersonic() {
        return supersonic;
    }

    /** 0 on cooldown, 1 ready. */
    public static float unibeamReadiness() {
        // The denominator matches the cooldown set when the Unibeam fires (20 + tier cooldown).
        // With a tier cooldown of 200, readiness is 0.5 after 110 of the 220 ticks.
        return 1 - (float) unibeamCooldown / (SuitConfig.UNIBEAM_CHARGE_TICKS + (tier == null ? SuitConfig.UNIBEAM_COOLDOWN_TICKS : tier.unibeamCooldown()));
    }

    /**
     * 430 matches the cooldown set when the laser fires, so readiness climbs linearly from 0 to 1
     * over that time.
     */
    public static float laserReadiness() {
        return 1 - laserCooldown / 430f;
    }

    public static boolean isHoverHold() {
        return hoverHold;
    }

    public static boolean isOffline() {
        return offline;
    }

    /** 0 just fired, 1 loaded. */
    public static float rocketReadiness() {
        // For example, a reload of 100 ticks with 25 ticks left gives 0.75.
        return 1 - rocketReload / (float) SuitConfig.ROCKET_RELOAD_TICKS;
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(WEAPON_KEY);
        event.register(DISASSEMBLE_KEY);
        event.register(ROCKET_KEY);
        event.register(SUPERSONIC_KEY);
        event.register(VISION_KEY);
        event.register(UNIBEAM_KEY);
        event.register(ABILITY_2_KEY);
        event.register(ABILITY_3_KEY);
        event.register(SUIT_UTILITY_KEY);
        event.register(ABILITY_7_KEY);
        event.register(ABILITY_9_KEY);
        event.register(HUD_KEY);
        event.register(HULK_TOGGLE_KEY);
        event.register(JARVIS_KEY);
        event.register(NANO_WHEEL_KEY);
    }

    @SubscribeEvent
    public static void registerHud(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "suit_fuel"),
                ClientSuitEvents::renderSuitGui);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // No player exists, for example on the title screen. All static state is cleared, so the
        // next suit worn starts from a fresh tier change.
        if (player == null) {
            tier = null;
            nanoForm = 0;
            // No player: reset all client-local suit state.
            fuel = 0;
            airTicks = 0;
            firing = false;
            thrusting = false;
            hovering = false;
            landingAssist = false;
            offline = false;
            thrusterSound = null;
            LOCKS.clear();
            rocketReload = 0;
            supersonic = false;
            hoverHold = false;
            glideArmed = false;
            unibeamCooldown = 0;
            laserCooldown = 0;
            shoulderGunCooldown = 0;
            // The chained assignment sets every listed cooldown, along with jarvisHeld, to 0.
            forceFieldCooldown = flareCooldown = pulseCooldown = counterCooldown = hbLeapCooldown = jarvisHeld = 0;
            VisionModes.reset();
            weaponHud = new FlameState(SuitTier.MARK_1);
            Jarvis.reset();
            SuitHud.reset();
            VisorState.clear();
            ShoulderGunState.clear();
            // Empties the click queues of the eight keys read through consumeClick, so presses
            // made without a player are not replayed after joining a world. The other keys are
            // read with isDown and have no queue to drain.
            while (DISASSEMBLE_KEY.consumeClick() || HUD_KEY.consumeClick()
                    || JARVIS_KEY.consumeClick() || ROCKET_KEY.consumeClick()
                    || SUPERSONIC_KEY.consumeClick() || VISION_KEY.consumeClick()
                    || UNIBEAM_KEY.consumeClick() || ABILITY_3_KEY.consumeClick()) {
                // drain
            }
            return;
        }
        // True when no screen is open. Most actions, and flight input through canFly, require
        // this.
        boolean inGame = mc.screen == null;

        SuitTier worn = SuitHelper.getWornTier(player);
        // A tier change also covers putting a suit on or taking it off. Swapping suits gives a
        // full tank of the new suit and drops the old locks.
        if (worn != tier) {
            tier = worn;
            nanoForm = 0;
            fuel = worn == null ? 0 : worn.maxFuel();
            airTicks = 0;
            LOCKS.clear();
        }

        // ---- short-circuit on water ------------------------------------------------------
        // Suits that are not waterproof go offline while in water.
        boolean wasOffline = offline;
        // Only suits that are not waterproof short out, and only while the player is in water.
        offline = worn != null && player.isInWater() && !worn.isWaterproof();
        // Sounds play only on the transition ticks. The power-up sound also requires a suit to
        // still be worn.
        if (offline && !wasOffline) {
            player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(),
                    ModSounds.SHORT_CIRCUIT.get(), SoundSource.PLAYERS, 0.9f, 1f, false);
            LOCKS.clear();
        } else if (!offline && wasOffline && worn != null) {
            player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(),
                    ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.7f, 1.1f, false);
        }

        // Queued clicks are all handled here, so several presses within one tick each call
        // takeOff.
        while (DISASSEMBLE_KEY.consumeClick()) {
            takeOff(player);
        }
        while (HUD_KEY.consumeClick()) {
            SuitHud.toggle();
            player.displayClientMessage(Component.translatable(
                    SuitHud.isEnabled() ? "message.lorrira.hud.on" : "message.lorrira.hud.off"), true);
        }

        // The visor follows the HUD: open while the HUD is off, closed while it is on. It is set to
        // the target state rather than toggled, and synced to the server.
        boolean wantOpen = !SuitHud.isEnabled();
        // Compares against the target state instead of toggling, so the server receives payload 3
        // only when the HUD state really changes.
        if (VisorState.isTargetOpen(player.getId()) != wantOpen) {
            VisorState.setOpen(player.getId(), wantOpen);
            PacketDistributor.sendToServer(new AbilityPayload(3, wantOpen));
            SuitTier helmet = SuitHelper.tierOf(player.getItemBySlot(EquipmentSlot.HEAD));
            // The visor sound plays only when the head piece belongs to a tier with an interface.
            if (helmet != null && helmet.hasInterface()) {
                player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(),
                        wantOpen ? ModSounds.VISOR_OPEN.get() : ModSounds.VISOR_CLOSE.get(),
                        SoundSource.PLAYERS, 0.7f, 1.0f, false);
            }
        }
        // Both state holders are ticked every tick, whether or not a suit is worn.
        VisorState.tick();
        ShoulderGunState.tick();

        // ---- the nanotech weapon wheel ----------------------------------------------------
        boolean nano = worn != null && worn.isNanotech();
        // Without a nanotech suit, any selected nano form is cleared.
        if (!nano) nanoForm = 0;
        boolean wheelKey = NANO_WHEEL_KEY.isDown();
        // Opens the wheel only on the press tick. nanoWheelPrev is updated even when the wheel
        // does not open, so holding the key after closing the screen does not reopen it.
        if (nano && wheelKey && !nanoWheelPrev && inGame && !offline) {
            mc.setScreen(new NanoWheelScreen());
        }
        nanoWheelPrev = wheelKey;

        // ---- nanotech weapons: hold the weapon key ----------------------------------------
        boolean nanoWeapon = nano && nanoForm != 0;
        // A gun in the main hand or a raised shield blocks nano fire, so the weapon key can serve
        // those items instead.
        boolean nanoFire = nanoWeapon && inGame && !offline && WEAPON_KEY.isDown()
                && !(player.getMainHandItem().getItem() instanceof GunItem)
                && !CapClient.holdingShield(player);
        // Sends payload 51 only on a change. The server keeps the last value until the next
        // change.
        if (nanoFire != nanoFirePrev) {
            PacketDistributor.sendToServer(new AbilityPayload(51, nanoFire));
        }
        nanoFirePrev = nanoFire;

        // ---- weapon (hold to fire) --------------------------------------------------------
        // Not while piloting a Hulkbuster, with a nano weapon armed, in bullet mode, or while
        // holding a gun or a shield.
        boolean hbPilot = HulkbusterForm.isPiloting(player);
        // The same key as nano fire. The !nanoWeapon term makes the two mutually exclusive, and
        // bulletMode and hbPilot block it too.
        boolean wantFire = worn != null
                && !hbPilot
                && !nanoWeapon
                && inGame && !offline && !bulletMode && WEAPON_KEY.isDown()
                && !(player.getMainHandItem().getItem() instanceof GunItem)
                && !CapClient.holdingShield(player);
        // Payload 0 is sent only on a change; firing remembers the value last sent.
        if (wantFire != firing) {
            firing = wantFire;
            PacketDistributor.sendToServer(new AbilityPayload(0, wantFire));
        }
        // The HUD model switches to the new tier only once the old one is idle and full.
        if (worn != null && weaponHud.tier() != worn && weaponHud.isIdleFull()) {
            weaponHud = new FlameState(worn);
        }
        // Ticks the HUD model with the local fire intent, so the bar responds at once.
        weaponHud.tick(wantFire);

        // tickFlight returns before touching thrusting while riding or piloting a Hulkbuster, and
        // tickHulkbusterFlight then sets it from the rig's jets.
        tickFlight(mc, player, worn, inGame);

        tickHulkbusterFlight(mc, player, inGame);
        tickRockets(player, worn);
        tickMark6(player, worn);
        VisionModes.tick(player, worn, offline);

        // ---- Jarvis ------------------------------------------------------------------------
        float power = worn == null ? 0 : (float) fuel / worn.maxFuel();
        float integrity = SuitHud.integrity(player);
        SuitHud.tick(player, worn, thrusting, offline);

        // With the Stark Watch or a suit that has an interface, Jarvis supports tap and hold.
        boolean watch = Accessories.has(player, ModItems.STARK_WATCH.get())
                || worn != null && worn.hasInterface();
        // With a watch or interface, a tap reports and a hold opens the wheel. Without one, every
        // click reports at once, in the else branch.
        if (watch) {
            // Tap to report, hold for the wheel.
            while (JARVIS_KEY.consumeClick()) {
                // drained; the hold is read below
            }
            if (JARVIS_KEY.isDown()) {
                // Sneak-hold on a suit with a refuel drone sends a watch command instead of
                // opening the wheel.
                if (jarvisHeld == 0 && player.isShiftKeyDown() && worn != null && worn.hasRefuelDrone()) {
                    PacketDistributor.sendToServer(new StarkWatchPayload(6));
                    // Setting -1 blocks both the wheel and the tap report until the key is
                    // released.
                    jarvisHeld = -1;
                } else if (jarvisHeld >= 0) {
                    // Trace: after 3 held ticks and a release, jarvisHeld is 3 and a report is
                    // given. On the 5th held tick the wheel opens; later ticks keep counting, but
                    // 5 is never reached again.
                    jarvisHeld++;
                    // == opens the wheel exactly once per hold, on the 5th tick. Releases after 1
                    // to 4 ticks count as taps and report on release, below.
                    if (jarvisHeld == WHEEL_HOLD_TICKS && mc.screen == null) {
                        // If another screen is already open on the 5th tick, the wheel is skipped
                        // for that whole hold.
                        mc.setScreen(new JarvisWheelScreen());
                    }
                }
            } else {
                // Releases after 1 to 4 ticks count as taps. A report also needs a suit; the watch
                // alone gives no tap report here.
                if (jarvisHeld > 0 && jarvisHeld < WHEEL_HOLD_TICKS && worn != null) {
                    Jarvis.statusReport(player, worn, power, fuel, weaponHud.isCoolingDown(),
                            integrity, offline);
                }
                // Any release resets the counter, including from -1.
                jarvisHeld = 0;
            }
        } else {
            // The hold counter is unused without a watch, but it is reset so that gaining a watch
            // later starts cleanly.
            jarvisHeld = 0;
            while (JARVIS_KEY.consumeClick()) {
                Jarvis.statusReport(player, worn, power, fuel, weaponHud.isCoolingDown(),
                        integrity, offline);
            }
        }
        // Runs every tick with or without a suit, so Jarvis can react to the state computed above.
        Jarvis.tick(player, worn, power, thrusting, weaponHud.isCoolingDown(),
                weaponHud.justRecovered(), integrity, SuitHud.target(), offline, landingAssist);
    }

    /**
     * Chooses one flight behaviour per tick, in priority order: thrust or hover, then glide,
     * cruise, hover-hold and landing assist. It writes the result into the local player's
     * velocity, drains fuel, and reports changes of the active state to the server with payload 1.
     */
    private static void tickFlight(Minecraft mc, LocalPlayer player, @Nullable SuitTier worn, boolean inGame) {
        // Riding counts as grounded, so fuel recharges while mounted.
        boolean grounded = player.onGround() || player.isPassenger();
        if (worn == null) {
            airTicks = 0;
        } else if (offline) {
            airTicks = 0; // shorted suits cannot recharge either
        } else if (grounded) {
            airTicks = 0;
            // For example, a recharge of 2 per tick with 10 fuel missing needs 5 ticks on the
            // ground to refill.
            fuel = Math.min(worn.maxFuel(), fuel + worn.rechargePerTick());
        } else {
            airTicks++;
        }

        // A shorted suit drags the wearer down, more with each piece worn.
        if (offline) {
            int pieces = SuitHelper.countSuitPieces(player);
            Vec3 v = player.getDeltaMovement();
            // The extra fall is 0.008 per piece per tick, so four pieces add 0.032 of downward
            // speed each tick.
            player.setDeltaMovement(v.x, v.y - 0.008 * pieces, v.z);
        }

        // ---- climate ----------------------------------------------------------------------
        // Airborne above the suit's ice ceiling the suit ices up; below it the ice melts off.
        if (worn != null && player.getY() > worn.iceCeiling() && !player.onGround()) {
            // Icing rises from 0 to 1 in 80 airborne ticks above the ceiling and melts at twice
            // that rate, 40 ticks, otherwise.
            iceLevel = Math.min(1, iceLevel + 0.0125f);
        } else {
            iceLevel = Math.max(0, iceLevel - 0.025f);
        }
        float ice = Math.max(player.getPercentFrozen(), iceLevel);
        // A full freeze, from either source, counts as frozen solid and blocks flight in
        // systemsOk.
        boolean frozenSolid = ice >= 0.999f;

        // Covers everything except open screens: the suit is worn and online, has been airborne
        // long enough and has fuel, and the player is not piloting, using vanilla flight, elytra
        // gliding, in lava, climbing or frozen.
        boolean systemsOk = worn != null && !offline && airTicks >= SuitConfig.AIR_DELAY && fuel > 0
                && !HulkbusterForm.isPiloting(player)
                && !player.getAbilities().flying
                && !player.isFallFlying() && !player.isInLava() && !player.onClimbable()
                // A frozen suit does not fly.
                && !frozenSolid;
        // Thrust, hover, glide and cruise-free input require inGame. Hold and landing use
        // systemsOk alone, so they keep working while a wheel screen is open.
        boolean canFly = systemsOk && inGame;

        boolean wantThrust = canFly && mc.options.keyJump.isDown();
        // Only repulsor suits can hover.
        boolean wantHover = canFly && !wantThrust && worn.hasRepulsors() && mc.options.keyShift.isDown();
        // Landing assist needs no key. It engages only when no thrust or hover is requested and
        // aboutToLand finds ground ahead.
        boolean wantLanding = systemsOk && !wantThrust && !wantHover && worn.hasLandingAssist() && aboutToLand(player);
        // Hold position while a wheel screen is open.
        boolean wheelOpen = mc.screen instanceof JarvisWheelScreen
                || mc.screen instanceof NanoWheelScreen;
        // Hover-hold applies on supersonic suits in hold mode, and on repulsor suits while a wheel
        // screen is open, so the player does not fall while choosing.
        boolean wantHold = systemsOk && !wantThrust && !wantHover && (hoverHold && worn.hasSupersonic()
                || wheelOpen && worn.hasRepulsors());

        Vec3 v = player.getDeltaMovement();
        // Thrusting arms the glide. Airborne with working systems, the glide stays armed until
        // more than 30 ticks pass without forward input. Any other state, such as landing or
        // water, disarms it at once.
        if (wantThrust) {
            glideArmed = true;
            glideIdle = 0;
        } else if (systemsOk && !player.onGround() && !player.isInWater() && !player.getAbilities().flying) {
            // Without forward input for 30 ticks the glide is spent; thrusting re-arms it.
            if (player.zza <= 0 && ++glideIdle > 30) glideArmed = false;
        } else {
            glideArmed = false;
        }
        // Gliding is off during supersonic on a supersonic suit, because cruise handles that case.
        boolean wantGlide = glideArmed && canFly && !wantThrust && !wantHover && !wantHold
                && player.zza > 0 && worn.cruiseSpeed() > 0 && worn.hasRepulsors() && (!supersonic || !worn.hasSupersonic());

        // Supersonic cruise while already moving fast; it drops out once nearly stopped.
        boolean sonic = supersonic && worn != null && worn.hasSupersonic();
        // Cruise starts only once moving faster than 0.6, or while a cruise velocity is already
        // remembered.
        boolean wantCruise = sonic && systemsOk && !wantThrust && !wantHover && !wantHold && (cruiseVel != null || v.length() > 0.6);
        sonicIdle = 0;
        // Drops out of supersonic once the remembered speed falls below 0.25, and gives a single
        // quiet notice.
        if (sonic && wantCruise && cruiseVel != null && cruiseVel.length() < 0.25) {
            supersonic = false;
            sonic = false;
            wantCruise = false;
            cruiseVel = null;
            Jarvis.noticeQuiet(player, "Dropping out of supersonic, sir.");
        }
        // Forgetting cruiseVel whenever cruise is not chosen means the next cruise starts from the
        // current velocity.
        if (!wantCruise) cruiseVel = null;

        if (wantThrust || wantHover) {
            // Ice scales lift by 1 - ice and the rise cap by 1 - 0.9 * ice. At ice 0.5, lift is
            // halved and the cap drops to 0.55 of normal; supersonic doubles lift and multiplies
            // the cap by 2.2.
            double lift = worn.liftAccel() * (1.0 - ice) * (sonic ? 2.0 : 1.0);
            double cap = worn.maxRiseSpeed() * (1.0 - 0.9 * ice) * (sonic ? 2.2 : 1.0);
            // Thrust never lowers an upward speed that is already above the cap. Hover damps
            // vertical speed, and this formula alone settles near 0.044 upward.
            double vy = wantThrust
                    ? Math.max(v.y, Math.min(v.y + lift, cap))
                    : v.y * 0.55 + 0.02;
            double vx = v.x;
            double vz = v.z;
            // Closes 20% of the gap to the look vector scaled by three times cruise speed each
            // tick, so pitching the view up climbs and pitching it down dives.
            if (sonic && wantThrust) {
                // Supersonic thrust steers along the look vector, pitch included.
                Vec3 look = player.getLookAngle();
                double target = worn.cruiseSpeed() * 3.0 * (bulletMode ? 1.4 : 1.0);
                vx += (look.x * target - vx) * 0.2;
                vz += (look.z * target - vz) * 0.2;
                vy = v.y + (look.y * target - v.y) * 0.2;
            } else if (worn.cruiseSpeed() > 0 && player.zza > 0) {
                float yaw = player.getYRot() * Mth.DEG_TO_RAD;
                // For example, a cruise speed of 1.0 without sprinting gives 0.6, and bullet mode
                // raises that to 0.84.
                double target = worn.cruiseSpeed() * (player.isSprinting() ? 1.0 : 0.6) * (sonic ? 3.0 : 1.0) * (bulletMode ? 1.4 : 1.0);
                double kappa = sonic ? SuitConfig.SUPERSONIC_ACCEL : SuitConfig.CRUISE_ACCEL;
                // (-sin yaw, cos yaw) is the horizontal facing direction in the game's yaw
                // convention. Velocity moves toward it by kappa of the gap each tick.
                vx += (-Mth.sin(yaw) * target - vx) * kappa;
                vz += (Mth.cos(yaw) * target - vz) * kappa;
            }
            player.setDeltaMovement(vx, vy, vz);
            // Resetting fallDistance while powered stops a long flight from turning into fall
            // damage on landing.
            player.fallDistance = 0;
            // Thrust costs 1 fuel per tick, or SUPERSONIC_FUEL_PER_TICK while supersonic.
            fuel = Math.max(0, fuel - (sonic ? SuitConfig.SUPERSONIC_FUEL_PER_TICK : 1));
        } else if (wantGlide) {
            float yaw = player.getYRot() * Mth.DEG_TO_RAD;
            double speed = worn.cruiseSpeed() * (player.isSprinting() ? 1.0 : 0.6) * (bulletMode ? 1.4 : 1.0);
            double ax = -Mth.sin(yaw) * speed;
            double az = Mth.cos(yaw) * speed;
            // Horizontal velocity closes 12% of the gap to the glide speed each tick, while
            // vertical speed is damped as in hover.
            double vx = v.x + (ax - v.x) * 0.12;
            double vz = v.z + (az - v.z) * 0.12;
            player.setDeltaMovement(vx, v.y * 0.55 + 0.02, vz);
            player.fallDistance = 0;
            // Gliding costs 1 fuel every other tick, half the rate of thrust.
            if (player.tickCount % 2 == 0) fuel = Math.max(0, fuel - 1);
        } else if (wantCruise) {
            // Keep the remembered speed, decaying slightly, and bend the heading a little toward
            // the look direction each tick.
            Vec3 prev = cruiseVel == null ? v : cruiseVel;
            if (v.length() < prev.length() * 0.5) {
                // A sudden loss of speed (a collision) replaces the remembered velocity.
                prev = v;
            }
            // The remembered speed decays by 0.15% per tick. From 1.0 it takes about 923 ticks
            // (roughly 46 s) to fall below the 0.25 of the supersonic drop-out check above.
            double kept = prev.length() * SuitConfig.SUPERSONIC_COAST_DRAG;
            Vec3 look = player.getLookAngle();
            // Blends the remembered direction 15% toward the look direction and renormalizes it.
            // When the remembered velocity is near zero, the look direction is used directly.
            Vec3 heading = prev.lengthSqr() < 1.0e-6 ? look : prev.normalize().lerp(look, 0.15).normalize();
            double vx = heading.x * kept;
            double vz = heading.z * kept;
            double vy = heading.y * kept;
            // Stores the new velocity so the next tick coasts from it, not from the
            // vanilla-modified movement.
            cruiseVel = new Vec3(vx, vy, vz);
            player.setDeltaMovement(vx, vy, vz);
            player.fallDistance = 0;
            fuel = Math.max(0, fuel - Math.max(1, 2));
        } else if (wantHold) {
            // Hover-hold: kill all motion, zero gravity's effect. Near-zero drain.
            player.setDeltaMovement(0, 0, 0);
            player.fallDistance = 0;
            // Hold costs 1 fuel every 6 ticks.
            if (player.tickCount % 6 == 0) fuel = Math.max(0, fuel - 1);
        } else if (wantLanding) {
            // Brakes horizontal speed by 10% per tick and scales the fall by LANDING_BRAKE, never
            // letting it exceed 0.25 per tick downward.
            player.setDeltaMovement(v.x * 0.9, Math.max(v.y * SuitConfig.LANDING_BRAKE, -0.25), v.z * 0.9);
            player.fallDistance = 0;
            fuel = Math.max(0, fuel - 2);
        }

        landingAssist = wantLanding;
        // Riding or piloting a Hulkbuster: the rig handles its own thrust.
        boolean mk2 = player.getVehicle() instanceof HulkbusterMk2Entity
                || HulkbusterForm.isPiloting(player);
        // Returning here leaves thrusting, the jets and the sound to the rig code.
        if (mk2) {
            return;
        }
        // Any powered mode counts as thrusting for the server, the jets, the sound and Jarvis.
        boolean active = wantThrust || wantHover || wantLanding || wantHold || wantCruise || wantGlide;
        hovering = wantHover;
        // Payload 1 is sent only when the active state flips.
        if (active != thrusting) {
            thrusting = active;
            PacketDistributor.sendToServer(new AbilityPayload(1, active));
        }
        if (thrusting) {
            // Spawns jet effects every powered tick in the worn suit's style.
            Jets.ping(player, Jets.style(worn), 0, 1f);
        }
        if (thrusting && (thrusterSound == null || thrusterSound.isStopped())) {
            thrusterSound = new ThrusterSound(player);
            mc.getSoundManager().play(thrusterSound);
        }
    }

    /** Hulkbuster thruster charge, 0..1. */
    public static float hulkbusterThrust() {
        // For example, 150 of 600 charge gives 0.25.
        return hbThrust / HB_THRUST_MAX;
    }

    /**
     * HulkbusterForm.kind 0 returns at once, kind 1 is handled as ground leaps, and any other
     * value as jet flight with a charge that drains in the air. The jump and ground history is
     * updated before the kind check, so edges are correct when entering a form.
     */
    private static void tickHulkbusterFlight(Minecraft mc, LocalPlayer player, boolean inGame) {
        int kind = HulkbusterForm.kind(player);
        boolean jump = inGame && mc.options.keyJump.isDown();
        // wasGround is captured before hbWasGround is updated, so a leap checks whether the player
        // stood on the ground on the previous tick.
        boolean jumpEdge = jump && !hbJumpPrev;
        boolean wasGround = hbWasGround;
        hbJumpPrev = jump;
        hbWasGround = player.onGround();
        // The leap cooldown runs down even outside the form.
        if (hbLeapCooldown > 0) hbLeapCooldown--;
        if (kind == 0) return;
        if (kind == 1) {
            // Ground form: sprint-jump leaps forward, crouch-jump leaps straight up, with a
            // cooldown between leaps.
            boolean sprint = player.isSprinting();
            boolean crouch = player.isShiftKeyDown();
            // A leap needs a fresh jump press, ground contact on the previous tick, no cooldown,
            // sprint or crouch, and no water.
            if (jumpEdge && wasGround && hbLeapCooldown == 0 && (sprint || crouch) && !player.isInWater()) {
                // Pitch 0 gives the horizontal facing only, so looking up or down does not tilt
                // the leap.
                Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
                boolean straightUp = crouch && !sprint;
                double horizontal = straightUp ? 0 : 0.95;
                // A sprint leap moves 0.95 forward and 0.95 up. Crouching without sprinting gives
                // 1.15 straight up. Both start a 20-tick cooldown.
                player.setDeltaMovement(look.x * horizontal, straightUp ? 1.15 : 0.95, look.z * horizontal);
                hbLeapCooldown = 20;
            }
            return;
        }

        Vec3 v = player.getDeltaMovement();
        // Jump thrusts while charge lasts; airborne and not pitched steeply down, the jets also
        // slow the fall at a lower drain. Charge refills on the ground or in water.
        boolean empty = hbThrust <= 0;
        // Braking works only airborne, with charge left, and while pitched less than 55 degrees
        // down, so looking steeply down lets the player dive.
        boolean falling = !player.onGround() && player.getXRot() < 55 && !empty;
        // Charge drains only in the air out of water. Jump costs 1 per tick and braking 0.35.
        if (!player.onGround() && !player.isInWater()) {
            if (jump && !empty) {
                hbThrust = Math.max(0, hbThrust - 1);
            } else if (falling) {
                hbThrust = Math.max(0, hbThrust - 0.35f);
            }
        } else {
            hbThrust = Math.min(HB_THRUST_MAX, hbThrust + 4);
            // The warning re-arms only above 30% (180) and fires below 20% (120). The gap stops it
            // repeating while the charge hovers near the limit.
            if (hbThrust > HB_THRUST_MAX * 0.3f) hbThrustWarned = false;
        }
        if (!hbThrustWarned && hbThrust < HB_THRUST_MAX * 0.2f && !player.onGround()) {
            hbThrustWarned = true;
            Jarvis.notice(player, "Thruster charge low. Find somewhere to land.");
        }
        // empty reflects the charge at the start of the tick, so the last unit of charge still
        // gives one thrust tick.
        if (empty) jump = false;
        double vy = v.y;
        // Jump raises vertical speed by 0.1 per tick, up to 0.42. Braking limits the fall to 0.18
        // per tick.
        if (jump) vy = Math.min(v.y + 0.1, 0.42);
        else if (falling) vy = Math.max(v.y, -0.18);

        // Airborne steering from movement input, relative to the facing.
        double vx = v.x, vz = v.z;
        if (!player.onGround() && !player.isInWater()) {
            // Raw movement input, not velocity, so steering works in the air without vanilla air
            // control.
            float forward = player.input.forwardImpulse;
            float strafe = player.input.leftImpulse;
            if (forward != 0 || strafe != 0) {
                double yaw = Math.toRadians(player.getYRot());
                double k = 0.05;
                // Rotates the forward and strafe input by the yaw and adds 0.05 of it per tick.
                // For example, full forward input facing yaw 0 adds 0.05 to vz.
                vx += (strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * k;
                vz += (forward * Math.cos(yaw) + strafe * Math.sin(yaw)) * k;
            }
        }

        // Writes back only when something changed, leaving vanilla motion untouched otherwise.
        if (vy != v.y || vx != v.x || vz != v.z) {
            player.setDeltaMovement(vx, vy, vz);
        }

        boolean active = jump || falling;
        if (active && (thrusterSound == null || thrusterSound.isStopped())) {
            thrusterSound = new ThrusterSound(player);
            mc.getSoundManager().play(thrusterSound);
        }
        // Set without a payload; this flight is not reported to the server here.
        thrusting = active;
    }

    /**
     * Casts a ray straight down from the feet. For example, falling at 0.5 per tick looks 0.5 * 4
     * + 1 = 3 blocks ahead; fluids count as a hit, so water below also triggers the brake.
     */
    private static boolean aboutToLand(LocalPlayer player) {
        Vec3 v = player.getDeltaMovement();
        // Slower falls, and any upward motion, never trigger the assist.
        if (v.y > -SuitConfig.LANDING_MIN_FALL_SPEED) {
            return false;
        }
        double lookAhead = -v.y * 4.0 + 1.0;
        Vec3 from = player.position();
        BlockHitResult hit = player.level().clip(new ClipContext(
                from, from.add(0, -lookAhead, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        return hit.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Counts down the reload, prunes stale locks and handles ROCKET_KEY clicks. Each click adds a
     * new target while there is room, and otherwise fires at every lock once reloaded.
     */
    private static void tickRockets(LocalPlayer player, @Nullable SuitTier worn) {
        if (rocketReload > 0) {
            rocketReload--;
            // Announces the reload only if the suit still has rockets.
            if (rocketReload == 0 && worn != null && worn.hasRockets()) {
                Jarvis.notice(player, "Rockets reloaded, sir.");
            }
        }
        if (!LOCKS.isEmpty()) {
            lockTicks++;
            // The suit fails this check if it lost rockets, went offline or now allows fewer locks
            // than are held. In that case every lock is dropped without a notice.
            boolean suitOk = worn != null && worn.hasRockets() && !offline && LOCKS.size() <= worn.maxLocks();
            int before = LOCKS.size();
            // Drops ids that no longer resolve to a living entity, or whose target has died or
            // moved more than 96 blocks away.
            LOCKS.removeIf(id -> {
                Entity entity = player.level().getEntity(id);
                return !(entity instanceof LivingEntity t) || !t.isAlive() || t.distanceTo(player) > 96;
            });
            if (!suitOk || lockTicks > SuitConfig.LOCK_TIMEOUT_TICKS) {
                LOCKS.clear();
            }
            // Report lost locks and how many remain.
            if (LOCKS.size() < before && suitOk) {
                Jarvis.notice(player,
                        LOCKS.isEmpty() ? "Target lock lost." : "Lock lost. " + LOCKS.size() + " still locked.");
            }
        }

        while (ROCKET_KEY.consumeClick()) {
            if (worn == null || !worn.hasRockets() || HulkbusterForm.isPiloting(player)) {
                continue;
            }
            if (offline) {
                player.displayClientMessage(Component.translatable("message.lorrira.suit.offline"), true);
                continue;
            }
            LivingEntity seen = SuitHud.target();
            // The target in view, as reported by SuitHud, counts as new only if it is alive and
            // not already locked.
            boolean newTarget = seen != null && seen.isAlive() && !LOCKS.contains(seen.getId());
            // Once every slot is full, a further click falls through to firing, even while looking
            // at a new target.
            if (newTarget && LOCKS.size() < worn.maxLocks()) {
                LOCKS.add(seen.getId());
                lockTicks = 0;
                // The first lock beeps at pitch 1.0, later ones at 1.2.
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(
                                ModSounds.TARGET_LOCK.get(), LOCKS.size() == 1 ? 1.0f : 1.2f, 0.6f));
                boolean full = LOCKS.size() >= worn.maxLocks();
                Jarvis.notice(player,
                        "Target " + LOCKS.size() + " of " + worn.maxLocks() + " locked: "
                                + seen.getDisplayName().getString()
                                + (full ? ". K to fire." : ". K on another to add it, or K to fire."));
                continue;
            }
            if (LOCKS.isEmpty()) {
                Jarvis.notice(player, "No target in sight, sir.");
                continue;
            }
            if (rocketReload > 0) {
                Jarvis.notice(player,
                        "Rockets reloading, sir. " + (rocketReload + 19) / 20 + " seconds.");
                continue;
            }
            // Sends a copy, because LOCKS is cleared right after sending.
            PacketDistributor.sendToServer(new RocketPayload(new ArrayList<>(LOCKS)));
            rocketReload = SuitConfig.ROCKET_RELOAD_TICKS;
            Jarvis.notice(player,
                    LOCKS.size() > 1 ? "Rockets away. " + LOCKS.size() + " targets, sir." : "Rockets away.");
            LOCKS.clear();
        }
    }

    /**
     * Handles the Unibeam, the supersonic mode cycle, vision, the utility, laser, shoulder, field
     * and ABILITY_9 keys, and their cooldowns. Press-edge keys use a *Prev field that is updated
     * every tick, even when nothing fires.
     */
    private static void tickMark6(LocalPlayer player, @Nullable SuitTier worn) {
        boolean inGame = Minecraft.getInstance().screen == null;
        if (unibeamCooldown > 0) {
            unibeamCooldown--;
            if (unibeamCooldown == 0 && worn != null && worn.hasUnibeam()) {
                Jarvis.noticeQuiet(player, "Unibeam recharged.");
            }
        }

        // The supersonic key cycles supersonic, hover-hold and normal flight.
        boolean mark6 = worn != null && worn.hasSupersonic();
        // Leaving supersonic or hold is forced when the suit lacks supersonic, goes offline or
        // runs dry. Only running dry is announced.
        if ((supersonic || hoverHold) && (!mark6 || offline || fuel <= 0)) {
            // Out of power, the suit falls back to normal flight.
            if (mark6 && fuel <= 0) {
                Jarvis.notice(player, "Flight power exhausted, sir. Back to normal flight.");
            }
            supersonic = false;
            hoverHold = false;
        }
        // The cycle runs off, supersonic, hover-hold and back to off. Only entering supersonic is
        // sent to the server, with payload 6.
        while (SUPERSONIC_KEY.consumeClick()) {
            if (!mark6 || offline) {
                continue;
            }
            if (!supersonic && !hoverHold) {
                supersonic = true;
                PacketDistributor.sendToServer(new AbilityPayload(6, true));
                Jarvis.notice(player, "Going supersonic. Mind the power, sir.");
            } else if (supersonic) {
                supersonic = false;
                hoverHold = true;
                Jarvis.notice(player, "Hover mode. Holding position, minimal power draw.");
            } else {
                hoverHold = false;
                Jarvis.notice(player, "Normal flight.");
            }
        }
        while (VISION_KEY.consumeClick()) {
            if (VisionModes.canUse(player, worn) && !offline) {
                VisionModes.cycle(player);
            }
        }
        while (UNIBEAM_KEY.consumeClick()) {
            if (worn == null || !worn.hasUnibeam() || offline
                    || HulkbusterForm.isPiloting(player)) {
                continue;
            }
            if (unibeamCooldown > 0) {
                // Remind at most once every 40 ticks.
                if (player.tickCount - lastUnibeamNag > 40 || player.tickCount < lastUnibeamNag) {
                    lastUnibeamNag = player.tickCount;
                    Jarvis.noticeQuiet(player,
                            "Unibeam recharging, sir. " + (unibeamCooldown + 19) / 20 + " seconds.");
                }
                continue;
            }
            PacketDistributor.sendToServer(new AbilityPayload(5, true));
            // Charge time plus tier cooldown, the same sum unibeamReadiness divides by.
            unibeamCooldown = SuitConfig.UNIBEAM_CHARGE_TICKS + worn.unibeamCooldown();
            Jarvis.noticeQuiet(player, "Unibeam charging.");
        }

        if (laserCooldown > 0) {
            laserCooldown--;
            if (laserCooldown == 0 && worn != null && worn.hasLaser()) {
                Jarvis.notice(player, "Laser emitter cooled. Ready.");
            }
        }

        // The utility key counts as held only with no screen open.
        boolean utility = inGame && SUIT_UTILITY_KEY.isDown();
        // Utility key: cloak on stealth suits, sonar on deep-sea suits.
        if (utility && !utilityPrev && worn != null) {
            if (worn.hasStealth()) {
                PacketDistributor.sendToServer(new AbilityPayload(75, true));
            } else if (worn.isDeepSea()) {
                HammerheadClient.sonarKey(player);
            }
        }
        utilityPrev = utility;

        // Laser or riot pulse; both share the laser cooldown.
        while (ABILITY_3_KEY.consumeClick()) {
            // && binds before ||, so this skips when no suit is worn, when the suit has neither
            // laser nor riot pulse, or when it is offline.
            if (worn == null || !worn.hasLaser() && !worn.hasRiotPulse() || offline) {
                continue;
            }
            // A suit with both gets the riot pulse, on a 100-tick cooldown; the laser branch below
            // is not reached.
            if (worn.hasRiotPulse()) {
                if (laserCooldown > 0) {
                    Jarvis.notice(player, "Emitters recharging, sir.");
                    continue;
                }
                PacketDistributor.sendToServer(new AbilityPayload(7, true));
                laserCooldown = 100;
                Jarvis.notice(player, "Riot pulse. Nobody hurt, sir.");
                continue;
            }
            if (laserCooldown > 0) {
                Jarvis.notice(player, "Emitter still cooling, sir. "
                        + (laserCooldown + 19) / 20 + " seconds.");
                continue;
            }
            PacketDistributor.sendToServer(new AbilityPayload(7, true));
            // The laser cooldown is 430 ticks, matching laserReadiness.
            laserCooldown = 430;
            Jarvis.notice(player, Jarvis.laserLine(player));
        }

        if (shoulderGunCooldown > 0) {
            shoulderGunCooldown--;
            if (shoulderGunCooldown == 0 && worn != null
                    && (worn.hasShoulderGuns() || worn.hasWristCannons())) {
                Jarvis.notice(player, "Shoulder guns reloaded.");
            }
        }
        // Read even with a screen open; every action below also requires inGame.
        boolean shoulderKey = ABILITY_7_KEY.isDown();
        if (pulseCooldown > 0) pulseCooldown--;
        // Pulse cannons have their own 25-tick cooldown and no notice while it runs.
        if (shoulderKey && !shoulderKeyPrev && inGame && worn != null && worn.hasPulseCannons()
                && !offline && pulseCooldown == 0) {
            PacketDistributor.sendToServer(new AbilityPayload(41, true));
            pulseCooldown = 25;
        }
        // Shoulder guns and wrist cannons share this branch and the 276-tick cooldown.
        if (shoulderKey && !shoulderKeyPrev && inGame && worn != null
                && (worn.hasShoulderGuns() || worn.hasWristCannons()) && !offline) {
            if (shoulderGunCooldown > 0) {
                Jarvis.noticeQuiet(player,
                        "Shoulder guns reloading, sir. " + (shoulderGunCooldown + 19) / 20 + " seconds.");
            } else {
                PacketDistributor.sendToServer(new AbilityPayload(36, true));
                shoulderGunCooldown = 276;
                Jarvis.noticeQuiet(player, "Shoulder guns.");
            }
        }
        shoulderKeyPrev = shoulderKey;
        if (forceFieldCooldown > 0) {
            forceFieldCooldown--;
            if (forceFieldCooldown == 0 && worn != null && worn.hasForceField()) {
                Jarvis.notice(player, "Field emitters charged.");
            }
        }
        // The field key triggers every ability the worn suit has on it.
        boolean fieldKey = ABILITY_2_KEY.isDown();
        // Each ability branch below checks the press edge separately. A tier with several of these
        // capabilities sends several payloads on one press.
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasFiddlerArm()
                && !offline) {
            PacketDistributor.sendToServer(new AbilityPayload(38, true));
        }
        // Swarm: from a swarm suit, or bare-armored with suit modules out nearby.
        if (fieldKey && !fieldKeyPrev && inGame && !offline) {
            // Swarm fires from a swarm suit, or with no tier worn, no suit pieces on, and a suit
            // module within 48 blocks.
            if (worn != null && worn.hasSwarm() || worn == null
                    && SuitHelper.countSuitPieces(player) == 0 && bonesOut(player)) {
                PacketDistributor.sendToServer(new AbilityPayload(44, true));
            }
        }

        // Grab needs a grab strength above 0. Gun-drone suits are excluded because they send the
        // same payload 42 through a sneak press of ABILITY_9_KEY.
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.grabStrength() > 0
                && !worn.hasGunDrones() && !offline) {
            PacketDistributor.sendToServer(new AbilityPayload(42, true));
        }
        // Deep-sea suits, underwater only.
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.isDeepSea()
                && player.isInWater()) {
            PacketDistributor.sendToServer(new AbilityPayload(43, true));
            HammerheadClient.fieldFired(player);
        }

        // Toggles bullet mode, which blocks the flame weapon and multiplies flight speeds by 1.4
        // in tickFlight.
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasBulletMode()
                && !offline) {
            if (bulletMode) {
                bulletMode = false;
                Jarvis.noticeQuiet(player, "Bullet mode off.");
            } else {
                bulletMode = true;
                Jarvis.noticeQuiet(player, "Bullet mode. Limbs locked.");
            }
        }
        // Clears bullet mode once the worn suit no longer supports it.
        if (worn == null || !worn.hasBulletMode()) bulletMode = false;
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasForearmBlades()
                && !offline) {
            PacketDistributor.sendToServer(new AbilityPayload(39, true));
        }
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasFlares() && !offline) {
            if (flareCooldown > 0) {
                Jarvis.noticeQuiet(player,
                        "Flare pods reloading, sir. " + (flareCooldown + 19) / 20 + " seconds.");
            } else {
                PacketDistributor.sendToServer(new AbilityPayload(40, true));
                // The countdown below runs on the same tick, so 400 becomes 399 right away.
                flareCooldown = 400;
                Jarvis.noticeQuiet(player, "Flares away.");
            }
        }
        if (flareCooldown > 0) flareCooldown--;

        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasGrapple() && !offline)
            PacketDistributor.sendToServer(new AbilityPayload(48, true));
        // Sneaking on a gun-drone suit takes precedence over the force field.
        if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasGunDrones()
                && player.isShiftKeyDown() && !offline) {
            PacketDistributor.sendToServer(new AbilityPayload(50, true));
        } else if (fieldKey && !fieldKeyPrev && inGame && worn != null && worn.hasForceField()
                && !offline) {
            if (forceFieldCooldown > 0) {
                Jarvis.noticeQuiet(player,
                        "Field emitters recharging, sir. " + (forceFieldCooldown + 19) / 20 + " seconds.");
            } else {
                PacketDistributor.sendToServer(new AbilityPayload(37, true));
                // The force field cooldown is 760 ticks.
                forceFieldCooldown = 760;
                Jarvis.noticeQuiet(player, "Force field up.");
            }
        }
        fieldKeyPrev = fieldKey;

        boolean hbKey = ABILITY_9_KEY.isDown();
        // True when an Mk2 with no passengers is within 4 blocks.
        boolean nearMk2 = !player.level()
                .getEntitiesOfClass(HulkbusterMk2Entity.class,
                        player.getBoundingBox().inflate(4), hb -> hb.getPassengers().isEmpty())
                .isEmpty();
        // Enter or leave a Hulkbuster: with the Mark 43, next to an empty Mk2, or while piloting.
        if (hbKey && !hbKeyPrev && inGame
                && (worn == SuitTier.MARK_43 || nearMk2
                    || HulkbusterEntity.isPiloting(player))) {
            // Payload 45 enters or leaves the rig. It does not check offline.
            PacketDistributor.sendToServer(new AbilityPayload(45, true));
        }
        // The nearby-Mk2 checks keep this press on entering the rig instead of remote piloting or
        // drone commands.
        if (hbKey && !hbKeyPrev && inGame && worn != null && worn.hasRemotePilot() && !nearMk2
                && !offline) {
            PacketDistributor.sendToServer(new AbilityPayload(47, true));
        }
        // Gun drones: sneaking sends a different command than the plain press.
        if (hbKey && !hbKeyPrev && inGame && worn != null && worn.hasGunDrones() && !nearMk2
                && !offline) {
            // Sneaking sends payload 42, a plain press sends 49.
            if (player.isShiftKeyDown()) {
                PacketDistributor.sendToServer(new AbilityPayload(42, true));
            } else {
                PacketDistributor.sendToServer(new AbilityPayload(49, true));
                Jarvis.noticeQuiet(player, "Drones.");
            }
        }
        if (hbKey && !hbKeyPrev && inGame && worn != null && worn.hasCounterPulse() && !offline) {
            if (counterCooldown > 0) {
                Jarvis.noticeQuiet(player,
                        "Emitters recharging, boss. " + (counterCooldown + 19) / 20 + " seconds.");
            } else {
                // The counter pulse cooldown is 400 ticks.
                PacketDistributor.sendToServer(new AbilityPayload(46, true));
                counterCooldown = 400;
            }
        }
        if (counterCooldown > 0) counterCooldown--;
        hbKeyPrev = hbKey;
    }

    /**
     * Checks in order: piloting refuses, Groot does nothing, Venom sends 57, suits not handled as
     * nanotech take the branch below, and the rest sends 35.
     */
    private static void takeOff(LocalPlayer player) {
        // A piloted Hulkbuster stays sealed.
        if (HulkbusterForm.isPiloting(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.sealed"), true);
            return;
        }
        if (Groot.isGroot(player)) {
            return;
        }
        if (VenomServer.isVenom(player)) {
            PacketDistributor.sendToServer(new AbilityPayload(57, true));
            return;
        }
        // nanoWorn marks any nanotech piece or IronSpiderSuitItem; bareArmor stays true only if
        // all armor slots are empty.
        boolean nanoWorn = false, bareArmor = true;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            SuitTier t = SuitHelper.tierOf(player.getItemBySlot(slot));
            nanoWorn |= (t != null && t.isNanotech())
                    || player.getItemBySlot(slot).getItem() instanceof IronSpiderSuitItem;
            bareArmor &= player.getItemBySlot(slot).isEmpty();
        }
        // Nanotech worn, or bare-armored with a nano housing at hand, goes to the nanotech
        // transformation below; everything else is handled here.
        if (!nanoWorn && (!bareArmor || player.getInventory()
                .countItem(ModItems.NANO_HOUSING.get()) <= 0
                && !Accessories.has(player, ModItems.NANO_HOUSING.get()))) {
            // A panther chestplate, or an empty chest slot with a panther necklace, sends payload
            // 20 and ends.
            if (player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.PANTHER_CHESTPLATE.get())) {
                PacketDistributor.sendToServer(new AbilityPayload(20, true));
                return;
            }
            if (player.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                    && !Accessories.findPantherNecklace(player).isEmpty()) {
                PacketDistributor.sendToServer(new AbilityPayload(20, true));
                return;
            }
            // The bracelets only answer when no armor is worn.
            if (Accessories.has(player, ModItems.COLANTOTTE_BRACELETS.get())) {
                // The bracelets answer only when every armor slot is empty, sending payload 31.
                boolean bare = true;
                for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
                    bare &= player.getItemBySlot(slot).isEmpty();
                }
                if (bare) {
                    PacketDistributor.sendToServer(new AbilityPayload(31, true));
                    return;
                }
            }
            // Scans all armor slots for Mark 1 pieces, other tiers and any suitcase-capable tier.
            boolean mark1 = false, other = false, suitcase = false;
            for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
                SuitTier t = SuitHelper.tierOf(player.getItemBySlot(slot));
                if (t == SuitTier.MARK_1) mark1 = true;
                else if (t != null) {
                    other = true;
                    suitcase |= t.hasSuitcase();
                }
            }
            // Not exclusive with the branch below: a mixed outfit sends payload 2 and can also
            // send payload 4.
            if (mark1) {
                PacketDistributor.sendToServer(new AbilityPayload(2, true));
            }
            if (other) {
                // An assembler nearby takes the suit off; otherwise a suitcase suit packs itself,
                // but only on the ground.
                if (assemblerNearby(player)) {
                    // A nearby assembler takes priority over suitcase packing and works in the
                    // air.
                    PacketDistributor.sendToServer(new AbilityPayload(4, true));
                } else if (suitcase) {
                    if (!player.onGround()) {
                        // Jarvis.notice returns false when the notice is not shown, and the
                        // action-bar message is used instead.
                        if (!Jarvis.notice(player,
                                "Land first, sir. I'm not packing the suit mid-air.")) {
                            player.displayClientMessage(Component.translatable("message.lorrira.suitcase.airborne"), true);
                        }
                    } else {
                        PacketDistributor.sendToServer(new AbilityPayload(4, true));
                        Jarvis.notice(player, "Packing the suit, sir. Do mind the case.");
                    }
                } else if (!Jarvis.notice(player,
                        "No suit assembler in range, sir. You'll have to take it off by hand.")) {
                    player.displayClientMessage(Component.translatable("message.lorrira.assembler.none"), true);
                }
            }
            return;
        }
        // Reached with nanotech worn, or bare-armored with a nano housing in the inventory or
        // accessories.
        PacketDistributor.sendToServer(new AbilityPayload(35, true));
    }

    /** True when a suit assembler is within 4 blocks horizontally and 2 vertically. */
    private static boolean assemblerNearby(LocalPlayer player) {
        // Checks a 9 by 5 by 9 box of 405 block positions centred on the player's block and stops
        // at the first assembler.
        BlockPos center = player.blockPosition();
        final int r = 4;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-r, -2, -r), center.offset(r, 2, r))) {
            if (player.level().getBlockState(pos).is(ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the suit panel and frost only with a tier, Jarvis always, and the bars when not
     * spectating. F1 (hideGui) hides everything.
     */
    private static void renderSuitGui(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) {
            return;
        }
        // Partial tick passed to SuitHud so its animation stays smooth between ticks.
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (tier != null) {
            SuitHud.render(graphics, player, tier, (float) fuel / tier.maxFuel(),
                    fuel, weaponHud.fraction(), weaponHud.isCoolingDown(), thrusting, firing, partial);
        }
        // Frost creeps in from the screen edges as the suit ices up.
        if (tier != null && iceLevel() > 0.02f) drawFrost(graphics, iceLevel());
        // Jarvis is positioned under the suit panel. panelBottom also receives a null tier when no
        // suit is worn.
        Jarvis.render(graphics, SuitHud.panelBottom(tier));
        // Flight and weapon bars above the hotbar.
        if (tier != null && !player.isSpectator()) {
            renderBars(graphics, mc, player);
        }
    }

    /**
     * Draws the thrust bar left of centre and the weapon bar right of it, above the vanilla health
     * and armor rows, plus one rocket pip per lock slot.
     */
    private static void renderBars(GuiGraphics g, Minecraft mc, LocalPlayer player) {
        int cx = g.guiWidth() / 2;
        // Sit above vanilla's health rows, and the armor row when there is one.
        float hearts = (player.getMaxHealth() + player.getAbsorptionAmount()) / 2.0f;
        int rows = Mth.ceil(hearts / 10.0f);
        int rowHeight = Math.max(10 - (rows - 2), 3);
        int y = g.guiHeight() - 39 - (rows - 1) * rowHeight - 10 - 8;
        if (player.getArmorValue() == 0) y += 10;

        Font font = mc.font;
        String offlineText = Component.translatable("hud.lorrira.bar.offline").getString();
        boolean cooling = weaponHud.isCoolingDown();

        float power = (float) fuel / tier.maxFuel();
        // Grey when offline, white when supersonic, blue above 33% fuel, amber above 15% and red
        // below. For example, 20% gives amber.
        int flightColor = offline ? 0xFF505860
                : supersonic ? 0xFFFFFFFF
                : power > 0.33f ? 0xFF4CC9FF
                : power > 0.15f ? 0xFFFFB02E
                : 0xFFFF4A3A;
        // The mode suffix is picked in priority order: SUPERSONIC, HOLD, HOVER, LANDING, FROZEN,
        // ICING. Only the first match shows.
        String flightLabel = Component.translatable("hud.lorrira.bar.thrust").getString() + " "
                + (offline ? offlineText
                : Math.round(power * 100) + "%" + (supersonic ? " SUPERSONIC" : hoverHold ? " HOLD" : hovering ? " HOVER" : landingAssist ? " LANDING" : iceLevel() >= 0.999f ? " FROZEN" : iceLevel() > 0.05f ? " ICING" : ""));
        // The thrust bar spans cx - 91 to cx - 11, and the weapon bar spans cx + 11 to cx + 91,
        // matching the hotbar edges.
        drawBar(g, font, cx - 91, y, 80, power, flightColor, flightLabel, thrusting);

        String weaponKey = tier.hasRepulsors() ? "hud.lorrira.bar.repulsor" : "hud.lorrira.bar.flame";
        String weaponLabel = Component.translatable(weaponKey).getString() + " "
                + (offline ? offlineText
                : cooling ? Component.translatable("hud.lorrira.bar.cooling").getString()
                : Math.round(weaponHud.fraction() * 100) + "%");
        int weaponColor = offline ? 0xFF505860
                : cooling ? 0xFFB03030
                : (tier.hasRepulsors() ? 0xFFBDF4FF : 0xFFFF8A1E);
        // The weapon bar gets an underline while the weapon is firing.
        drawBar(g, font, cx + 11, y, 80, weaponHud.fraction(), weaponColor, weaponLabel, firing);

        // One pip per lock slot, lit while the rockets are loaded.
        if (tier.hasRockets()) {
            // Pips are 2 pixels wide on a 4-pixel pitch. Three locks draw them from cx + 93 to cx
            // + 105.
            boolean ready = rocketReload == 0 && !offline;
            int color = ready ? 0xFFFFC83C : 0xFF505860;
            for (int i = 0; i < tier.maxLocks(); i++) {
                g.fill(cx + 93 + i * 4, y - 1, cx + 95 + i * 4, y + 4, color);
            }
        }
    }

    /** The freeze made visible: crystal fingers creeping in from the edges, and a pale wash at full. */
    private static void drawFrost(GuiGraphics g, float ice) {
        // Draws 160 thin strips from the four screen edges. Their length and opacity grow with
        // ice, and a full freeze adds a pale wash.
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Fixed pseudo-random fingers so the frost creeps rather than shimmers.
        int reach = Math.round(Math.min(w, h) * 0.28f * ice);
        for (int i = 0; i < 160; i++) {
            // a and b depend only on i, so each strip keeps its place and size from frame to
            // frame.
            float a = Mth.frac(Mth.sin(i * 12.9898f) * 43758.5453f);
            float b = Mth.frac(Mth.sin(i * 78.233f) * 12543.33f);
            // For example, a reach of 50 with b = 0.5 gives 4 + round(50 * 0.7) = 39 pixels.
            int len = 4 + Math.round(reach * (0.4f + 0.6f * b));
            // Even indices run along the width (top and bottom edges), odd ones along the height
            // (left and right edges), matching the i % 4 cases below.
            int along = Math.round(a * (i % 2 == 0 ? w : h));
            // Alpha runs from 60 to 180 and reaches full strength at ice of about 0.71.
            int alpha = Math.round((60 + 120 * b) * Math.min(1f, ice * 1.4f));
            // The alpha goes in the top byte, and b picks one of two colours.
            int color = (alpha << 24) | (b > 0.5f ? 0xE6F6FF : 0xA9DCF2);
            switch (i % 4) {
                case 0 -> g.fill(along, 0, along + 1 + (int) (b * 2), len, color);
                case 1 -> g.fill(0, along, len, along + 1 + (int) (b * 2), color);
                case 2 -> g.fill(along, h - len, along + 1 + (int) (b * 2), h, color);
                default -> g.fill(w - len, along, w, along + 1 + (int) (b * 2), color);
            }
        }
        if (ice >= 0.999f) {
            // Fully encased: a cold blue wash over everything.
            g.fill(0, 0, w, h, 0x30BFE8FF);
        }
    }

    private static void drawBar(GuiGraphics g, Font font, int x, int y, int width,
                                float fraction, int color, String label, boolean active) {
        // For example, a width of 80 at fraction 0.37 fills round(29.6) = 30 pixels. The fraction
        // is clamped first, so values outside 0 to 1 cannot overflow the frame.
        int filled = Math.round(width * Mth.clamp(fraction, 0f, 1f));
        // A dark frame one pixel wider than the bar on each side.
        g.fill(x - 1, y - 1, x + width + 1, y + 4, 0xB0000000);
        g.fill(x, y, x + filled, y + 3, color);
        // A translucent top line over the filled part.
        g.fill(x, y, x + filled, y + 1, 0x55FFFFFF);
        // Tick marks every tenth.
        for (int i = 1; i < 10; i++) {
            // Nine marks at each tenth of the width, drawn over the fill.
            int tx = x + width * i / 10;
            g.fill(tx, y, tx + 1, y + 3, 0x50000000);
        }
        if (active) {
            // The underline keeps the bar colour at alpha 0x70 and covers only the filled length.
            g.fill(x - 1, y + 4, x + filled, y + 5, (color & 0x00FFFFFF) | 0x70000000);
        }
        // The label is drawn at half size, 5 pixels above the bar. Push and pop keep the scale
        // from affecting later drawing.
        g.pose().pushPose();
        g.pose().translate(x, y - 5, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, label, 0, 0, 0xFFE8F4FF, true);
        g.pose().popPose();
    }
}
