/*
 * Tracks which hero's full four-piece suit each player on the server wears, and drives that hero's
 * powers from the per-player tick event. Key presses enter through handle, which checks the suit,
 * turns the ability id into a slot and calls the hero's power object, playing a sound cue once a
 * cooldown gets armed. Energy, cooldown end ticks, the worn hero, granted flight and the last sync
 * hash live in static maps keyed by player UUID, so every power shares them through spend,
 * addEnergy, ready and cooldown. sync sends changes to the client as a HeroStatePayload, and
 * logout drops the worn hero, cooldowns, sync hash and any granted flight.
 */
package com.lorrira.hero;

import com.lorrira.hero.arrow.GreenArrowPowers;
import com.lorrira.hero.beast.BeastPowers;
import com.lorrira.hero.beetle.BeetlePowers;
import com.lorrira.hero.fantastic.FantasticPowers;
import com.lorrira.hero.lantern.LanternPowers;
import com.lorrira.hero.magneto.MagnetoPowers;
import com.lorrira.hero.moonknight.MoonKnightPowers;
import com.lorrira.hero.quicksilver.QuicksilverPowers;
import com.lorrira.hero.shazam.ShazamPowers;
import com.lorrira.hero.storm.StormPowers;
import com.lorrira.hero.sue.SuePowers;
import com.lorrira.hero.superman.SupermanPowers;
import com.lorrira.hero.surfer.SurferPowers;
import com.lorrira.hero.thing.ThingPowers;
import com.lorrira.hero.torch.TorchPowers;
import com.lorrira.hero.vision.VisionPowers;
import com.lorrira.hero.wasp.WaspPowers;
import com.lorrira.network.HeroStatePayload;
import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The server-authoritative heart of hero mode: detects who wears a full suit,
 * owns each player's energy and per-ability cooldowns, runs the active powers
 * once per tick, and syncs the small bit of state the HUD needs to clients.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HeroServer {

    /**
     * Heroes without an entry here still count as suited, but they get no ability, tick, off or
     * flight-permission hooks, so every lookup below checks for null.
     */
    private static final Map<Hero, HeroPowers> POWERS = new EnumMap<>(Hero.class);

    static {
        POWERS.put(Hero.GREEN_ARROW, new GreenArrowPowers());
        POWERS.put(Hero.QUICKSILVER, new QuicksilverPowers());
        POWERS.put(Hero.STORM, new StormPowers());
        POWERS.put(Hero.SUPERMAN, new SupermanPowers());
        POWERS.put(Hero.SHAZAM, new ShazamPowers());
        POWERS.put(Hero.SILVER_SURFER, new SurferPowers());
        POWERS.put(Hero.MAGNETO, new MagnetoPowers());
        POWERS.put(Hero.VISION, new VisionPowers());
        POWERS.put(Hero.GREEN_LANTERN, new LanternPowers());
        POWERS.put(Hero.WASP, new WaspPowers());
        POWERS.put(Hero.MOON_KNIGHT, new MoonKnightPowers());
        POWERS.put(Hero.MISTER_FANTASTIC, new FantasticPowers());
        POWERS.put(Hero.BLUE_BEETLE, new BeetlePowers());
        POWERS.put(Hero.HUMAN_TORCH, new TorchPowers());
        POWERS.put(Hero.THING, new ThingPowers());
        POWERS.put(Hero.INVISIBLE_WOMAN, new SuePowers());
        POWERS.put(Hero.BEAST, new BeastPowers());
    }

    /** energy[0], per-player. Absent = 0 (not in hero mode). */
    private static final Map<UUID, float[]> ENERGY = new HashMap<>();
    /** per-player, per-ability gameTime when ready again; absent = all ready. */
    private static final Map<UUID, long[]> READY = new HashMap<>();
    /** the hero a player is currently suited as, to detect changes. */
    private static final Map<UUID, Hero> WORN = new HashMap<>();
    /** we granted creative-style flight — only undo what we granted. */
    private static final Set<UUID> FLIGHT_GRANTED = new HashSet<>();
    /** last synced hash per player, to sync only on actual change. */
    private static final Map<UUID, Integer> SYNCED = new HashMap<>();

    private HeroServer() {}

    // ----- suit detection -----

    /** The hero whose full suit this player wears, or null. */
    @Nullable
    public static Hero wearing(LivingEntity who) {
        // The helmet is read once and compared by item identity, and the other three slots are
        // checked only for a hero whose helmet matches.
        Item head = who.getItemBySlot(EquipmentSlot.HEAD).getItem();
        for (Hero h : Hero.values()) {
            // Heroes are tried in enum order and the first complete match wins, so any missing or
            // foreign piece yields null.
            if (head == ModItems.heroPiece(h, ArmorItem.Type.HELMET)
                    && who.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.heroPiece(h, ArmorItem.Type.CHESTPLATE))
                    && who.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.heroPiece(h, ArmorItem.Type.LEGGINGS))
                    && who.getItemBySlot(EquipmentSlot.FEET).is(ModItems.heroPiece(h, ArmorItem.Type.BOOTS))) {
                return h;
            }
        }
        return null;
    }

    /** Whether this entity wears the full suit of {@code hero}. */
    public static boolean is(LivingEntity who, Hero hero) {
        // Passing null returns true when no full suit is worn.
        return wearing(who) == hero;
    }

    // ----- energy & cooldowns -----

    public static float energy(ServerPlayer p) {
        float[] e = ENERGY.get(p.getUUID());
        // A player with no entry reads as 0.
        return e == null ? 0 : e[0];
    }

    /**
     * Spends {@code amount} energy; false (with a message) when short. Creative
     * players and heroes without an energy pool pay nothing.
     */
    public static boolean spend(ServerPlayer p, float amount) {
        // The entry is created before the free-use checks, so even a creative player's first spend
        // leaves a zeroed pool behind.
        float[] e = ENERGY.computeIfAbsent(p.getUUID(), u -> new float[1]);
        Hero h = WORN.get(p.getUUID());
        // This uses the hero recorded at the last tick, not a fresh suit check, and with no
        // recorded hero the pool is still checked.
        if (p.isCreative() || (h != null && h.maxEnergy == 0)) return true;
        // For example, with a pool of 12 and an amount of 15 the message shows on the action bar
        // and nothing is deducted.
        if (e[0] < amount) {
            p.displayClientMessage(Component.translatable("message.lorrira.hero.no_energy"), true);
            return false;
        }
        e[0] -= amount;
        return true;
    }

    public static void addEnergy(ServerPlayer p, float amount, Hero hero) {
        float[] e = ENERGY.computeIfAbsent(p.getUUID(), u -> new float[1]);
        // The result is clamped into 0..maxEnergy of the given hero: with a max of 100, 95 plus 10
        // gives 100, and 3 minus 8 gives 0.
        e[0] = Math.max(0, Math.min(hero.maxEnergy, e[0] + amount));
    }

    public static boolean ready(ServerPlayer p, int slot) {
        long[] r = READY.get(p.getUUID());
        // With no entry every slot is ready; with an entry, slot must lie in 0..6 or the array
        // access throws, and the slot is ready once game time reaches the stored tick.
        return r == null || p.serverLevel().getGameTime() >= r[slot];
    }

    public static void cooldown(ServerPlayer p, int slot, int ticks) {
        // A fresh array is all zeros, which leaves every other slot ready. For example, at game
        // time 1000 a 60-tick cooldown stores 1060, so ready turns true again at tick 1060.
        READY.computeIfAbsent(p.getUUID(), u -> new long[7])[slot] = p.serverLevel().getGameTime() + ticks;
        // The sync is forced because the change-detection hash ignores cooldowns, and an unforced
        // sync would not send the new cooldown.
        sync(p, true);
    }

    private static void sync(ServerPlayer p, boolean force) {
        Hero h = WORN.get(p.getUUID());
        int ord = h == null ? -1 : h.ordinal();
        float en = energy(p);
        // Only rounded energy and the hero ordinal feed the hash: energy 42.6 with ordinal 3 gives
        // 43*31+3 = 1336, so fractional energy drift or a cooldown counting down never triggers an
        // unforced send.
        int hash = Math.round(en) * 31 + ord;
        Integer prev = SYNCED.get(p.getUUID());
        if (!force && prev != null && prev == hash) return;
        SYNCED.put(p.getUUID(), hash);

        long now = p.serverLevel().getGameTime();
        long[] r = READY.get(p.getUUID());
        List<Integer> left = new ArrayList<>();
        // This sends seven remaining-tick counts, one per slot, each clamped at 0 once its ready
        // tick has passed; with no entry it sends seven zeros.
        for (int i = 0; i < 7; i++) left.add(r == null ? 0 : (int) Math.max(0, r[i] - now));
        PacketDistributor.sendToPlayer(p, new HeroStatePayload(ord, en, left));
    }

    // ----- input -----

    /** Handles an ability key press or release. */
    public static void handle(ServerPlayer p, int ability, boolean press) {
        Hero worn = wearing(p);
        Hero pressed = Hero.byAbility(ability);
        // A key belonging to another hero than the suit actually worn is ignored, as is an id that
        // Hero.byAbility does not map.
        if (pressed == null || worn != pressed) return;
        // For example, ability 209 gives 9 % 7 = slot 2.
        int slot = (ability - 200) % 7;
        HeroPowers powers = POWERS.get(pressed);
        // pressed.has(slot) skips slots the hero does not define.
        if (powers != null && pressed.has(slot)) {
            // Readiness is sampled before the power runs, and a release always leaves it false, so
            // only presses can play a cue.
            boolean wasReady = press && ready(p, slot);
            powers.ability(p, slot, press);
            // a confirmed activation (cooldown armed) gets the power's cue
            if (wasReady && !ready(p, slot)) HeroSounds.cue(p, pressed, slot);
        }
    }

    // ----- tick: power host -----

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // This runs after the player's tick, and non-server player instances are skipped.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Hero worn = wearing(p);
        Hero was = WORN.get(p.getUUID());
        // On a suit change the old hero's powers are switched off before the new hero is recorded,
        // and flight and a forced sync follow in either case.
        if (was != worn) {
            if (was != null && POWERS.get(was) != null) POWERS.get(was).off(p);
            if (worn == null) {
                WORN.remove(p.getUUID());
            } else {
                WORN.put(p.getUUID(), worn);
                // Half the new hero's maximum is given only when no pool exists, so an existing
                // pool carries over unchanged from the previous suit.
                ENERGY.computeIfAbsent(p.getUUID(), u -> new float[]{worn.maxEnergy * 0.5f});
            }
            flight(p, worn);
            sync(p, true);
        }
        if (worn == null) return;

        // active beam weapons hum softly while firing
        if (p.tickCount % 8 == 0) {
            int beam = HeroBeams.active(p);
            if (beam != 0) HeroSounds.hum(p, beam);
        }

        // energy regen: maxEnergy restored per 30 s, scaled by the power's base regen
        if (worn.maxEnergy > 0 && p.tickCount % 5 == 0) {
            HeroPowers pw = POWERS.get(worn);
            addEnergy(p, worn.maxEnergy / 600f * (pw == null ? 1f : pw.baseRegen()), worn);
        }

        if (worn.flies) {
            HeroPowers pw = POWERS.get(worn);
            boolean may = pw == null || pw.canFly(p);
            // Flight is re-applied when the power's permission differs from what was granted, or
            // when flight is allowed but mayfly was switched off elsewhere, so grants and
            // revocations follow canFly every tick.
            if (may != FLIGHT_GRANTED.contains(p.getUUID()) || (may && !p.getAbilities().mayfly)) {
                flight(p, may ? worn : null);
            }
        }

        HeroPowers powers = POWERS.get(worn);
        if (powers != null) powers.tick(p);

        // The periodic unforced sync sends only when the energy and hero hash has changed.
        if (p.tickCount % 10 == 0) sync(p, false);
    }

    /** Grants or retracts server-side flight — the client only mirrors it. */
    private static void flight(ServerPlayer p, @Nullable Hero hero) {
        UUID id = p.getUUID();
        // The revoke path covers no hero, a hero that does not fly, and a power that currently
        // forbids flight.
        if (hero == null || !hero.flies || (POWERS.get(hero) != null && !POWERS.get(hero).canFly(p))) {
            // Only flight this class granted is taken away, and creative and spectator players
            // keep their own flight untouched, though the grant record is still cleared.
            if (FLIGHT_GRANTED.remove(id)) {
                if (!p.isCreative() && !p.isSpectator()) {
                    p.getAbilities().mayfly = false;
                    p.getAbilities().flying = false;
                    // 0.05 is the vanilla default flying speed.
                    p.getAbilities().setFlyingSpeed(0.05f);
                    // This pushes the changed abilities to the client.
                    p.onUpdateAbilities();
                }
            }
        } else {
            // Creative and spectator players keep their own abilities, but the grant is still
            // recorded so a later revoke clears it.
            if (!p.isCreative() && !p.isSpectator()) {
                p.getAbilities().mayfly = true;
                p.getAbilities().setFlyingSpeed(hero.flySpeed);
                p.onUpdateAbilities();
            }
            FLIGHT_GRANTED.add(id);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        WORN.remove(id);
        READY.remove(id);
        SYNCED.remove(id);
        // Flight is revoked while the grant flag is still set, since flight only undoes recorded
        // grants; the remove after it covers entities that are not a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer p) flight(p, null);
        FLIGHT_GRANTED.remove(id);
    }
}
