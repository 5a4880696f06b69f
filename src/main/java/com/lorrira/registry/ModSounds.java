/*
 * Registers the mod's sound events into one deferred register, grouped by feature. Each constant
 * is a holder that reg builds from a single id string, used both as the registry name and as the
 * sound's own resource location in the "lorrira" namespace. Holders resolve only after SOUNDS has
 * been hooked into registration; calling get() on one before that fails.
 */
package com.lorrira.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's sound events, each under the "lorrira" id made from its name. The Iron Man suit's
 * hardware sounds take ids starting with "suit." and the assembler's with "assembler.", the
 * prefixes that SuitAudio quiets for a noise-isolating helmet.
 */
public final class ModSounds {

    /**
     * Must stay above the sound fields, which register into it during static initialization.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "lorrira");

    /**
     * The id is used twice, as the register's name and inside the ResourceLocation, so both keys
     * agree: "suit.clank" becomes lorrira:suit.clank, which is also the key the mod's sounds.json
     * must define for the event to play anything.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> reg(String id) {
        // A variable-range event takes its hearing distance from the volume it is played at rather
        // than a fixed range; the supplier runs during registration, not when this class loads.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("lorrira", id)));
    }

    // --- Suit assembler -----------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> ASSEMBLER_LOCK = reg("assembler.lock");
    /**
     * The dot is just a character of the path, not a separator, so any prefix test matches on the
     * exact text "assembler.".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ASSEMBLER_SERVO = reg("assembler.servo");

    // --- Iron Man suit -------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> CLANK = reg("suit.clank");
    /**
     * A new Iron Man hardware sound needs an id starting with "suit." to be quieted with the rest
     * of this group.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLAMETHROWER = reg("suit.flamethrower");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER = reg("suit.laser");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_DEPLOY = reg("suit.nano_deploy");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_FOLD = reg("suit.nano_fold");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_FORM = reg("suit.nano_form");
    public static final DeferredHolder<SoundEvent, SoundEvent> POWER_DOWN = reg("suit.power_down");
    public static final DeferredHolder<SoundEvent, SoundEvent> POWER_UP = reg("suit.power_up");
    public static final DeferredHolder<SoundEvent, SoundEvent> REPULSOR = reg("suit.repulsor");
    public static final DeferredHolder<SoundEvent, SoundEvent> REPULSOR_CHARGE = reg("suit.repulsor_charge");
    /**
     * Each of these is its own event with its own id, so each needs its own sounds.json entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REPULSOR_HIT = reg("suit.repulsor_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET = reg("suit.rocket");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHORT_CIRCUIT = reg("suit.short_circuit");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOULDER_GUN_DEPLOY = reg("suit.shoulder_gun_deploy");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOULDER_GUN_FIRE = reg("suit.shoulder_gun_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOULDER_GUN_RETRACT = reg("suit.shoulder_gun_retract");
    public static final DeferredHolder<SoundEvent, SoundEvent> SONIC_BOOM = reg("suit.sonic_boom");
    public static final DeferredHolder<SoundEvent, SoundEvent> THRUSTER = reg("suit.thruster");
    /**
     * Playing the same event again starts another instance; the id alone does not make it repeat.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> THRUSTER_LOOP = reg("suit.thruster_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNIBEAM = reg("suit.unibeam");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNIBEAM_CHARGE = reg("suit.unibeam_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> VENT = reg("suit.vent");
    public static final DeferredHolder<SoundEvent, SoundEvent> VISOR_CLOSE = reg("suit.visor_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> VISOR_OPEN = reg("suit.visor_open");

    // --- Everything else ----------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> BRACELETS = reg("bracelets");
    /**
     * Ids from here on start with neither "suit." nor "assembler.", so the helmet's prefix check
     * passes them at full volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DORMAMMU_ROAR = reg("dormammu_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> HULKBUSTER_LAND = reg("hulkbuster_land");
    public static final DeferredHolder<SoundEvent, SoundEvent> JARVIS_ALERT = reg("jarvis_alert");
    public static final DeferredHolder<SoundEvent, SoundEvent> JARVIS_CHIME = reg("jarvis_chime");
    public static final DeferredHolder<SoundEvent, SoundEvent> MACHINE_CRAFT = reg("machine_craft");
    public static final DeferredHolder<SoundEvent, SoundEvent> MACHINE_OPEN = reg("machine_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> MJOLNIR_HIT = reg("mjolnir_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> MJOLNIR_RETURN = reg("mjolnir_return");
    public static final DeferredHolder<SoundEvent, SoundEvent> MJOLNIR_THROW = reg("mjolnir_throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> PANTHER_RELEASE = reg("panther_release");
    /**
     * Renaming an id here changes the registry key as well, so every sounds.json entry and saved
     * reference to the old name stops matching.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_CATCH = reg("shield_catch");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_RING = reg("shield_ring");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_THROW = reg("shield_throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_ASTRAL = reg("spell_astral");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_BARRAGE = reg("spell_barrage");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_BOLT = reg("spell_bolt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_MIRROR = reg("spell_mirror");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_PORTAL = reg("spell_portal");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_SHIELD = reg("spell_shield");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_TIME = reg("spell_time");
    /**
     * Ids must be unique within SOUNDS; a second reg call with an existing id fails when
     * registering.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SUITCASE_PACK = reg("suitcase_pack");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUITCASE_UNPACK = reg("suitcase_unpack");
    public static final DeferredHolder<SoundEvent, SoundEvent> TARGET_LOCK = reg("target_lock");
    public static final DeferredHolder<SoundEvent, SoundEvent> THUNDERCLAP = reg("thunderclap");
    public static final DeferredHolder<SoundEvent, SoundEvent> VERONICA_INCOMING = reg("veronica_incoming");
    /**
     * A plain id with no prefix, like the rest of this group.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> VISION = reg("vision");

    /**
     * Never instantiated: loading the class for its first field access is what runs every reg
     * call.
     */
    private ModSounds() {
    }
}
