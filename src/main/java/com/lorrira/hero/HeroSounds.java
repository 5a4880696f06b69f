/*
 * Maps each hero's ability slots to one or two sounds played at the player's position when an
 * ability activates, and supplies the switch-on chirp and the held hum for continuous beams by
 * numeric beam kind. A static block fills an EnumMap of seven-entry arrays through the private cue
 * helpers, leaving unlisted slots null. HeroServer calls the public cue after a confirmed
 * activation and calls hum from its tick loop, and beamOn is the entry point for switching a beam
 * on.
 */
package com.lorrira.hero;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Activation cues: each power has a signature sound (and often a paired one)
 * played where the player stands, mapped per (hero, ability slot). Beams
 * chirp when switched on and hum while held.
 */
public final class HeroSounds {

    /**
     * extra is null for single-sound cues, and its volume and pitch are then unused.
     */
    private record Cue(SoundEvent sound, float volume, float pitch,
                       SoundEvent extra, float extraVolume, float extraPitch) {}

    /**
     * Each hero with any cue gets an array of seven slots, while a hero never passed to cue has no
     * entry at all.
     */
    private static final Map<Hero, Cue[]> CUES = new EnumMap<>(Hero.class);

    /** {@code SoundEvent}/{@code Holder} normalization helper. */
    private static SoundEvent sound(SoundEvent sound) {
        // This identity overload lets the table pass SoundEvents constants of either declared type
        // through sound(...) in the same way; overload resolution picks it for plain SoundEvent
        // fields.
        return sound;
    }

    private static SoundEvent sound(Holder<SoundEvent> holder) {
        // Holder-typed constants are unwrapped to the registered SoundEvent.
        return holder.value();
    }

    private static void cue(Hero h, int slot, SoundEvent sound,
                            float v, float p, SoundEvent extra, float ev, float ep) {
        // slot must be 0..6, and a second call for the same hero and slot replaces the earlier
        // cue.
        CUES.computeIfAbsent(h, k -> new Cue[7])[slot] =
                new Cue(sound, v, p, extra, ev, ep);
    }

    private static void cue(Hero h, int slot, SoundEvent sound, float v, float p) {
        // The single-sound form passes no extra sound and zero extra volume and pitch.
        cue(h, slot, sound, v, p, null, 0, 0);
    }

    static {
        // Green Arrow
        cue(Hero.GREEN_ARROW, 0, sound(SoundEvents.CROSSBOW_SHOOT), 0.8f, 1.30f);
        // Slot 2 gets no cue, so a cue call for it plays nothing.
        cue(Hero.GREEN_ARROW, 1, sound(SoundEvents.LEASH_KNOT_BREAK), 0.8f, 1.20f);
        cue(Hero.GREEN_ARROW, 3, sound(SoundEvents.CROSSBOW_QUICK_CHARGE_3), 0.8f, 1.00f,
                sound(SoundEvents.CROSSBOW_SHOOT), 0.8f, 1.10f);
        // Quicksilver
        cue(Hero.QUICKSILVER, 0, sound(SoundEvents.BEACON_DEACTIVATE), 0.9f, 0.60f,
                sound(SoundEvents.PLAYER_LEVELUP), 0.4f, 0.50f);
        cue(Hero.QUICKSILVER, 1, sound(SoundEvents.PLAYER_ATTACK_SWEEP), 0.9f, 1.60f,
                sound(SoundEvents.PLAYER_ATTACK_STRONG), 0.7f, 1.40f);
        // Storm
        cue(Hero.STORM, 0, sound(SoundEvents.LIGHTNING_BOLT_IMPACT), 0.5f, 1.60f);
        cue(Hero.STORM, 1, sound(SoundEvents.BREEZE_WIND_CHARGE_BURST), 1.0f, 0.90f);
        cue(Hero.STORM, 2, sound(SoundEvents.PLAYER_HURT_FREEZE), 1.0f, 0.70f,
                sound(SoundEvents.WIND_CHARGE_THROW), 0.8f, 0.60f);
        // Storm slots 3 and 4 stay without a cue.
        cue(Hero.STORM, 5, sound(SoundEvents.LIGHTNING_BOLT_THUNDER), 0.7f, 0.90f);
        // Shazam
        cue(Hero.SHAZAM, 0, sound(SoundEvents.LIGHTNING_BOLT_IMPACT), 0.6f, 1.30f);
        cue(Hero.SHAZAM, 1, sound(SoundEvents.LIGHTNING_BOLT_THUNDER), 0.7f, 1.10f);
        cue(Hero.SHAZAM, 5, sound(SoundEvents.LIGHTNING_BOLT_THUNDER), 1.0f, 1.00f,
                sound(SoundEvents.LIGHTNING_BOLT_IMPACT), 0.8f, 1.00f);
        // Silver Surfer
        cue(Hero.SILVER_SURFER, 3, sound(SoundEvents.ENDERMAN_TELEPORT), 0.8f, 0.60f);
        cue(Hero.SILVER_SURFER, 4, sound(SoundEvents.AMETHYST_BLOCK_CHIME), 1.0f, 1.20f,
                sound(SoundEvents.ENDERMAN_TELEPORT), 0.5f, 1.40f);
        // Magneto
        cue(Hero.MAGNETO, 1, sound(SoundEvents.IRON_GOLEM_DAMAGE), 1.0f, 0.60f);
        cue(Hero.MAGNETO, 2, sound(SoundEvents.ANVIL_PLACE), 0.7f, 0.80f);
        cue(Hero.MAGNETO, 3, sound(SoundEvents.SHIELD_BREAK), 0.9f, 0.80f);
        // Vision
        cue(Hero.VISION, 3, sound(SoundEvents.BEACON_POWER_SELECT), 0.9f, 0.70f);
        // Vision cues only slots 3 and 5.
        cue(Hero.VISION, 5, sound(SoundEvents.CHORUS_FRUIT_TELEPORT), 0.9f, 1.40f);
        // Green Lantern
        cue(Hero.GREEN_LANTERN, 3, sound(SoundEvents.CHAIN_PLACE), 1.0f, 0.90f,
                sound(SoundEvents.AMETHYST_BLOCK_CHIME), 0.7f, 0.80f);
        cue(Hero.GREEN_LANTERN, 4, sound(SoundEvents.AMETHYST_BLOCK_PLACE), 1.0f, 0.90f);
        // Wasp
        cue(Hero.WASP, 1, sound(SoundEvents.GENERIC_EXPLODE), 0.5f, 1.40f);
        cue(Hero.WASP, 5, sound(SoundEvents.ENDER_EYE_LAUNCH), 0.9f, 1.80f);
        // Moon Knight
        cue(Hero.MOON_KNIGHT, 0, sound(SoundEvents.TRIDENT_THROW), 0.7f, 1.70f);
        // Mister Fantastic
        cue(Hero.MISTER_FANTASTIC, 0, sound(SoundEvents.SLIME_BLOCK_HIT), 1.0f, 0.80f,
                sound(SoundEvents.PLAYER_ATTACK_STRONG), 0.7f, 0.80f);
        cue(Hero.MISTER_FANTASTIC, 1, sound(SoundEvents.SLIME_BLOCK_STEP), 1.0f, 0.70f);
        cue(Hero.MISTER_FANTASTIC, 3, sound(SoundEvents.SLIME_BLOCK_PLACE), 1.0f, 0.60f);
        // Blue Beetle
        cue(Hero.BLUE_BEETLE, 2, sound(SoundEvents.BEEHIVE_EXIT), 1.0f, 1.20f);
        // Human Torch
        cue(Hero.HUMAN_TORCH, 0, sound(SoundEvents.BLAZE_SHOOT), 0.9f, 1.10f);
        cue(Hero.HUMAN_TORCH, 2, sound(SoundEvents.FIRECHARGE_USE), 1.0f, 0.70f,
                sound(SoundEvents.BLAZE_SHOOT), 0.6f, 0.60f);
        // The Thing
        cue(Hero.THING, 0, sound(SoundEvents.PLAYER_ATTACK_STRONG), 1.0f, 0.60f,
                sound(SoundEvents.IRON_GOLEM_ATTACK), 0.9f, 0.70f);
        cue(Hero.THING, 1, sound(SoundEvents.GENERIC_EXPLODE), 0.6f, 1.30f);
        cue(Hero.THING, 2, sound(SoundEvents.ANVIL_LAND), 1.0f, 0.50f,
                sound(SoundEvents.GENERIC_EXPLODE), 0.5f, 0.80f);
        // Invisible Woman
        cue(Hero.INVISIBLE_WOMAN, 0, sound(SoundEvents.BREEZE_WIND_CHARGE_BURST), 0.8f, 1.50f,
                sound(SoundEvents.AMETHYST_CLUSTER_HIT), 0.8f, 1.20f);
        cue(Hero.INVISIBLE_WOMAN, 2, sound(SoundEvents.GLASS_PLACE), 1.0f, 1.40f);
        cue(Hero.INVISIBLE_WOMAN, 3, sound(SoundEvents.AMETHYST_BLOCK_BREAK), 1.0f, 1.60f);
        cue(Hero.INVISIBLE_WOMAN, 4, sound(SoundEvents.ILLUSIONER_MIRROR_MOVE), 0.9f, 1.30f);
        // The Beast
        cue(Hero.BEAST, 0, sound(SoundEvents.RAVAGER_ATTACK), 0.8f, 1.50f);
    }

    /** Plays the cue for {@code slot} of {@code hero}, if one is authored. */
    public static void cue(ServerPlayer p, Hero h, int slot) {
        // Superman, for one, has no array here, so the lookup yields null and nothing plays for
        // any of its slots.
        Cue[] cues = CUES.get(h);
        // slot must be 0..6 when the hero has an array.
        Cue c = cues == null ? null : cues[slot];
        if (c == null) return;
        Level level = p.level();
        // A null player argument lets the sound reach every nearby listener, including the acting
        // player, and it is placed one block above the feet.
        level.playSound(null, p.getX(), p.getY() + 1, p.getZ(),
                c.sound(), SoundSource.PLAYERS, c.volume(), c.pitch());
        // The paired sound plays at the same spot in the same tick, layered over the first.
        if (c.extra() != null) {
            level.playSound(null, p.getX(), p.getY() + 1, p.getZ(),
                    c.extra(), SoundSource.PLAYERS, c.extraVolume(), c.extraPitch());
        }
    }

    /** A one-shot chirp for toggling a continuous beam on. */
    public static void beamOn(ServerPlayer p, int kind) {
        SoundEvent s;
        // The default pitch of 1.0 stays in place for kind 7.
        float pitch = 1.0f;
        // Kinds 6 and 8 share one chirp, kind 9 uses the same sound at normal pitch, and 0 or any
        // unlisted kind returns silently.
        switch (kind) {
            case 2: s = sound(SoundEvents.PLAYER_HURT_FREEZE); pitch = 1.2f; break;
            case 1: s = sound(SoundEvents.FIRECHARGE_USE); pitch = 1.4f; break;
            case 5: s = sound(SoundEvents.AMETHYST_BLOCK_RESONATE); pitch = 1.0f; break;
            case 7: s = sound(SoundEvents.SLIME_JUMP); break;
            case 6: case 8: s = sound(SoundEvents.BEACON_ACTIVATE); pitch = 1.6f; break;
            case 9: s = sound(SoundEvents.BEACON_ACTIVATE); pitch = 1.0f; break;
            case 3: s = sound(SoundEvents.BEACON_POWER_SELECT); pitch = 1.6f; break;
            case 4: s = sound(SoundEvents.ENDERMAN_TELEPORT); pitch = 0.5f; break;
            default: return;
        }
        // Chirps play at volume 0.7, twice the hum's 0.35.
        p.level().playSound(null, p.getX(), p.getY() + 1, p.getZ(),
                s, SoundSource.PLAYERS, 0.7f, pitch);
    }

    /** A soft hum for an active beam of the given kind. */
    public static void hum(ServerPlayer p, int kind) {
        SoundEvent s;
        // This is half the chirp volume, since HeroServer repeats the hum every eighth tick while
        // a beam is active.
        float vol = 0.35f;
        float pitch = 1.0f;
        // Only kinds 1 to 5 hum, so kinds 6 to 9 chirp on switch-on but return silently here.
        switch (kind) {
            case 2: s = sound(SoundEvents.SNOW_STEP); pitch = 0.6f; break;
            case 1: s = sound(SoundEvents.FIRE_AMBIENT); pitch = 1.8f; break;
            case 5: s = sound(SoundEvents.BEACON_AMBIENT); pitch = 1.3f; break;
            case 3: s = sound(SoundEvents.BEACON_AMBIENT); pitch = 1.8f; break;
            case 4: s = sound(SoundEvents.BEACON_AMBIENT); pitch = 0.7f; break;
            default: return;
        }
        p.level().playSound(null, p.getX(), p.getY() + 1, p.getZ(),
                s, SoundSource.PLAYERS, vol, pitch);
    }

    private HeroSounds() {}
}
