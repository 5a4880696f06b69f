/*
 * Turns client-side game state into short text lines shown in a HUD box, and forwards power key
 * presses to the server. Each client tick advances the line on screen, sends ability packets on
 * key presses, and detects bonding and unbonding. While bonded it reacts to hunger, health, fire,
 * water, height, kills, nearby mobs, spider-suited players, ringing bells, nightfall and random
 * idle chatter; while unbonded it checks for a pod in the inventory instead. Every line goes
 * through say (queued at the back) or shout (pushed to the front, interrupting), both gated by
 * per-kind cooldowns measured on the tick counter now. render reads current and age to type the
 * text out, fade it and draw the box.
 */
package com.lorrira.client;

import com.lorrira.client.venom.VenomHead;
import com.lorrira.network.AbilityPayload;
import com.lorrira.registry.ModItems;
import com.lorrira.spider.SpiderSuit;
import com.lorrira.venom.SymbiotePodItem;
import com.lorrira.venom.VenomServer;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * The symbiote's voice: short text lines shown in a HUD box, reacting to
 * hunger, danger, kills, food, bells and other events. While not bonded,
 * a symbiote pod in the inventory whispers instead. A sculk click plays
 * whenever a new line appears.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VenomClient {

    /**
     * Layer id under which render is registered above all other GUI layers.
     */
    private static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("lorrira", "venom_voice");
    /**
     * Shared random source for picking lines, for random chatter rolls and for the per-frame
     * jitter of all-caps lines.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Lines waiting to be shown; say only appends while fewer than two are waiting, but shout
     * pushes to the front with no limit.
     */
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    /**
     * Maps a line kind to the value of now at which it may speak again; a cooldown of 0 stores now
     * itself, which never blocks a later call.
     */
    private static final Map<String, Long> NEXT = new HashMap<>();
    /**
     * The line on screen, or null when none; age counts the ticks since it appeared.
     */
    private static String current;
    private static int age;
    /**
     * Tick counter that advances only while a player exists and is never reset; lastCombat,
     * lastHitAt and NEXT are all measured against it.
     */
    private static long now;
    /**
     * Starts far in the past so the 100-tick window in inCombat is closed at start-up.
     */
    private static long lastCombat = -1000;
    private static boolean wasVenom;
    private static boolean consumePrev;

    /** Previous key state per power, so each key sends only on press. */
    private static final boolean[] POWER_PREV = new boolean[4];

    /**
     * Edge detection: the payload is sent only on the tick the key goes from up to down. When
     * inGame is false the key counts as up, so a key still held when play resumes is sent as a
     * fresh press.
     */
    private static void power(int i, KeyMapping key, int ability, boolean inGame) {
        boolean down = inGame && key.isDown();
        if (down && !POWER_PREV[i]) net.neoforged.neoforge.network.PacketDistributor
                .sendToServer(new AbilityPayload(ability, true));
        POWER_PREV[i] = down;
    }
    /**
     * -1 means no reading yet, which skips the hit check on the first bonded tick.
     */
    private static float lastHealth = -1;
    /**
     * -1 means no pod was seen last tick, so the first reading only records the bond and says
     * nothing.
     */
    private static int lastBond = -1;
    /**
     * Id of the last nearest hostile announced, so the same mob does not retrigger the line.
     */
    private static int seenHostile = -1;
    private static int lastHit = -1;        // entity we last struck (kill lines)
    private static long lastHitAt = -1000;

    // ---- lines ---------------------------------------------------------
    private static final String[] SPLIT = {"You let go of us.", "Cold out here. Empty. Put us back."};
    private static final String[] STARVING = {
            "We are STARVING.", "No more waiting. We eat. NOW.", "Feed us, or we start on your liver."};
    private static final String[] HUNGRY = {
            "Hungry. So hungry.", "Something with a heartbeat. Soon.", "Our stomach is your stomach. Feed it."};
    private static final String[] DYING = {
            "You are not dying. Not while we live in you.", "Get UP. We are not finished.", "Hold still. We are knitting you back together."};
    private static final String[] HIT = {"Who did that? We want their head.", "That hurt us too, you know."};
    private static final String[] HOSTILE = {
            "That one wants to hurt you. We want to hurt it more.", "Bad thing. Bad things are on the menu.",
            "Look. Dinner is walking to us."};
    private static final String[] PASSIVE = {
            "That cow is looking at us like it knows.", "Small. Fluffy. Probably crunchy.", "We could. Just one little bite."};
    private static final String[] KILL = {
            "More.", "Delicious violence.", "Again. Do it again.", "That is how we say hello."};
    private static final String[] ATE = {
            "Mm. Tastes like fear.", "Crunchy.", "We were so hungry.", "Do not look at us like that. It was bad."};
    private static final String[] PARKER = {
            "Parker...", "We smell a spider.", "The spider. We remember him. He remembers us."};
    private static final String[] BELL = {
            "THAT NOISE! MAKE IT STOP!", "THE BELL! IT TEARS US APART!", "KILL THE BELL. KILL IT."};
    private static final String[] NIGHT = {"The night belongs to us.", "Dark now. Now we can be ourselves."};
    private static final String[] FIRE = {"FIRE! PUT IT OUT!", "WE ARE BURNING! WATER!"};
    private static final String[] WATER = {"Wet. Cold. We do not like this.", "Swimming. Ugh."};
    private static final String[] HIGH = {"Higher. We want to see everything.", "Up here, they all look like snacks."};
    private static final String[] SWEET = {"Chocolate. ...We forgive you.", "Sweet. More of that."};
    private static final String[] RAW = {"Raw. Good. You are learning."};
    private static final String[] BLAND = {"That is not food. Food screams.", "Vegetables? Really?"};
    private static final String[] IDLE = {
            "We could go out. Bite some heads off.", "You are not a loser. Not with us.",
            "Before you, we were alone in the dark. We are not going back.",
            "Bad people only. We promised. Mostly.", "Your heart is fast. Are we scaring you?",
            "Climb something. We like the view."};

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        // render is drawn above every other layer.
        event.registerAboveAll(LAYER, VenomClient::render);
    }

    public static boolean talking() {
        // True for the first part of a line's life: a 30-char line gives 30*2/3+20 = 40 ticks,
        // against 90 ticks before it is dropped.
        return current != null && age < current.length() * 2 / 3 + 20;
    }

    // ---- speaking ------------------------------------------------------
    private static String pick(String...s) { return s[RANDOM.nextInt(s.length)]; }

    /** Soft line: queue it, unless this kind is still on cooldown. */
    private static void say(String key, String text, int cooldown) {
        Long next = NEXT.get(key);
        // Returns before touching NEXT, so a call made during a cooldown does not extend that
        // cooldown.
        if (next != null && now < next) return;
        NEXT.put(key, now + cooldown);
        // With two lines already waiting the text is dropped, but its cooldown was still set on
        // the line above.
        if (QUEUE.size() < 2) QUEUE.addLast(text);
    }

    /** Urgent line: cut in front of everything. */
    private static void shout(String key, String text, int cooldown) {
        Long next = NEXT.get(key);
        if (next != null && now < next) return;
        NEXT.put(key, now + cooldown);
        QUEUE.addFirst(text);
        // Clearing current makes the next tick poll this line at once, cutting off whatever was
        // showing.
        current = null;
    }

    private static boolean inCombat(LocalPlayer player) {
        // Besides answering, this records combat time: being hurt stamps now, and a strike within
        // the last 60 ticks stamps lastHitAt.
        if (player.hurtTime > 0) lastCombat = now;
        if (now - lastHitAt < 60) lastCombat = Math.max(lastCombat, lastHitAt);
        boolean threatened = !player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(10.0),
                e -> e instanceof Enemy && e.isAlive() && e.hasLineOfSight(player)).isEmpty();
        // In combat when a visible enemy is within 10 blocks, or combat was stamped within the
        // last 100 ticks.
        return threatened || now - lastCombat < 100;
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Only the local player's own strikes on the client side are recorded; the kill check in
        // onClientTick reads them.
        if (event.getEntity().level().isClientSide && event.getEntity() == Minecraft.getInstance().player) {
            lastHit = event.getTarget().getId();
            lastHitAt = now;
        }
    }

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!event.getEntity().level().isClientSide
                || event.getEntity() != Minecraft.getInstance().player
                || !VenomServer.isVenom((Player) event.getEntity())) return;
        ItemStack food = event.getItem();
        // Checked in order: sweets, then five raw meats, then anything not tagged as meat counts
        // as bland; other meat items get no line.
        if (food.is(Items.COOKIE) || food.is(Items.CAKE) || food.is(Items.PUMPKIN_PIE)
                || food.is(Items.HONEY_BOTTLE)) {
            say("sweet", pick(SWEET), 600);
        } else if (food.is(Items.BEEF) || food.is(Items.PORKCHOP) || food.is(Items.MUTTON)
                || food.is(Items.CHICKEN) || food.is(Items.RABBIT)) {
            say("raw", pick(RAW), 1200);
        } else if (!food.is(ItemTags.MEAT)) {
            say("bland", pick(BLAND), 1200);
        }
    }

    /** Plays the eating animation and, for the local player, an "ate" line. */
    public static void onEatAnimation(int playerId, int preyId) {
        // The animation runs for any player id; only the local player gets a line.
        VenomHead.eat(playerId, preyId);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getId() == playerId) {
            // Removes any stored cooldown so this line is never blocked by one, though it is still
            // dropped if two lines are waiting.
            NEXT.remove("ate");
            say("ate", pick(ATE), 0);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player the line and queue are cleared and wasVenom is reset, so joining again
        // while bonded shouts the merge line again; NEXT and now are kept.
        if (player == null) {
            current = null;
            QUEUE.clear();
            wasVenom = false;
            return;
        }
        now++;
        boolean venom = VenomServer.isVenom(player);

        // ---- advance the current line -----------------------------------
        if (current != null && ++age > current.length() * 2 / 3 + 70) current = null;
        // A line expires on the line above after length*2/3+70 ticks (90 for 30 chars); the next
        // queued line then appears with a sculk click.
        if (current == null && !QUEUE.isEmpty()) {
            current = QUEUE.pollFirst();
            age = 0;
            mc.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.SCULK_CLICKING, 0.6F, 0.8F));
            // The head only speaks calm lines while bonded and out of combat.
            if (venom && !inCombat(player) && !current.equals(current.toUpperCase())) {
                // Head animation length is length*2/3+50 ticks, e.g. 70 for a 30-char line; the
                // inCombat check here also updates lastCombat.
                VenomHead.speak(player.getId(), current.length() * 2 / 3 + 50);
            }
        }

        // ---- consume ability, sent once per key press ----------------------
        boolean shut = com.lorrira.client.ClientSuitEvents.ABILITY_3_KEY.isDown();
        // Consume ability 56 is sent only on a fresh press while bonded with no screen open;
        // consumePrev is updated every tick either way.
        if (venom && shut && !consumePrev && mc.screen == null) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new AbilityPayload(56, true));
        }
        consumePrev = shut;

        // ---- powers (when venom) -------------------------------------------
        boolean inGame = venom && mc.screen == null;
        // Slots 0 to 3 of POWER_PREV pair with ability ids 77 to 80; they run every tick so their
        // key states stay current while unbonded.
        power(0, com.lorrira.client.ClientSuitEvents.WEAPON_KEY, 77, inGame);
        power(1, com.lorrira.client.ClientSuitEvents.ABILITY_2_KEY, 78, inGame);
        power(2, com.lorrira.client.ClientSuitEvents.ABILITY_7_KEY, 79, inGame);
        power(3, com.lorrira.client.ClientSuitEvents.SUIT_UTILITY_KEY, 80, inGame);

        // ---- merge / split moments ----------------------------------------
        if (venom != wasVenom) {
            wasVenom = venom;
            // Merging shouts with no cooldown, cutting in at once; splitting is only queued.
            if (venom) shout("merge", "WE... ARE... VENOM.", 0);
            else say("split", pick(SPLIT), 0);
        }
        if (!venom) {
            // Unbonded ticks end here, so every reaction below needs the bond.
            podWhispers(player);
            return;
        }

        Level level = player.level();

        // ---- hunger + danger reactions --------------------------------------
        int hunger = VenomServer.hunger(player);
        // At hunger 0 a shout every 600 ticks at most; below 30 a soft line every 1200 ticks at
        // most.
        if (hunger == 0) shout("starving", pick(STARVING), 600);
        else if (hunger < 30) say("hungry", pick(HUNGRY), 1200);

        float health = player.getHealth();
        // Below 30% of max health, e.g. under 6 of 20; otherwise a drop of 5 or more since the
        // last bonded tick gives the hit line.
        if (health < player.getMaxHealth() * 0.3f) shout("dying", pick(DYING), 400);
        else if (lastHealth >= 0 && lastHealth - health >= 5f) say("hit", pick(HIT), 200);
        lastHealth = health;

        if (player.isOnFire()) shout("fire", pick(FIRE), 200);
        if (player.isUnderWater()) say("water", pick(WATER), 2400);
        // Only when standing on ground above y 150.
        if (player.getY() > 150 && player.onGround()) say("high", pick(HIGH), 6000);

        // ---- kills we made ---------------------------------------------------
        if (lastHit >= 0) {
            Entity hit = level.getEntity(lastHit);
            // A struck target dead within 100 ticks earns a kill line; between 100 and 200 ticks
            // it is still watched, and after that or once it is gone it is forgotten.
            if (hit instanceof LivingEntity l && l.isDeadOrDying() && now - lastHitAt < 100) {
                say("kill", pick(KILL), 300);
                lastHit = -1;
            } else if (hit == null || now - lastHitAt > 200) {
                lastHit = -1;
            }
        }

        // ---- the once-a-second scan --------------------------------------------
        if (player.tickCount % 20 == 0) {
            // Runs when the player's tickCount is a multiple of 20; picks the nearest living enemy
            // within 12 blocks that can see the player.
            LivingEntity threat = level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(12.0),
                    e -> e instanceof Enemy && e.isAlive() && e.hasLineOfSight(player)) // only ones it could see
                    .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
            // Announced only when the nearest hostile changes; when none is found seenHostile is
            // kept, so the same mob coming back stays quiet.
            if (threat != null && threat.getId() != seenHostile) {
                seenHostile = threat.getId();
                say("hostile", pick(HOSTILE), 900);
            } else if (threat == null && hunger < 50) {
                // feeling peckish near an animal
                boolean snack = !level.getEntitiesOfClass(Animal.class,
                        player.getBoundingBox().inflate(8.0), Entity::isAlive).isEmpty();
                // Checked only when no threat is seen and hunger is below 50.
                if (snack) say("passive", pick(PASSIVE), 2400);
            }

            // another player in a full spider suit nearby
            for (Player p : level.players()) {
                // Each matching player calls say, but the 2400-tick cooldown lets at most one line
                // through.
                if (p != player && SpiderSuit.isWearingFullSuit(p) && !VenomServer.isVenom(p)
                        && p.distanceTo(player) < 24
                ) { say("parker", pick(PARKER), 2400); }
            }
            if (bellNearby(player)) shout("bell", pick(BELL), 100);
        }
        // Fires only on the overworld tick whose day time is exactly 13000 in the 24000-tick day.
        if (level.dimension() == Level.OVERWORLD && level.getDayTime() % 24000 == 13000) {
            say("night", pick(NIGHT), 2400);
        }
        // A 1-in-3600 roll each tick, about once every 3600 ticks on average.
        if (RANDOM.nextInt(3600) == 0) say("idle", pick(IDLE), 2400);
    }

    // ---- the pod grows a voice too: bond-milestone lines ------------------
    private static void podWhispers(LocalPlayer player) {
        ItemStack pod = ItemStack.EMPTY;
        for (ItemStack s : player.getInventory().items) {
            // Takes the first pod found in the main inventory list.
            if (s.is(ModItems.SYMBIOTE_POD.get())) { pod = s; break; }
        }
        // No pod resets lastBond, so picking one up later records its bond without a line.
        if (pod.isEmpty()) { lastBond = -1; return; }
        int bond = SymbiotePodItem.bond(pod);
        // Speaks only when bond rose since the last tick; e.g. bond rising to 50 falls in the 40
        // to 74 band and picks one of two lines.
        if (lastBond >= 0 && bond > lastBond) {
            String line = bond >= 100 ? "We are ready. Let us in. We will fit you."
                    : bond >= 75 ? "We like you. We think."
                    : bond >= 40 ? pick("You are... interesting.", "Your heartbeat is loud. We like it.")
                    : pick("...more...", "...who are you?");
            say("fed", line, 0);
        }
        lastBond = bond;
        // A 1-in-4800 roll per unbonded tick with a pod held.
        if (RANDOM.nextInt(4800) == 0) {
            say("pod", bond >= 100 ? "Open the pod. Let us in."
                    : pick("Let us out...", "We can hear your heart.", "Feed us..."), 2400);
        }
    }

    /** A bell currently ringing near the player. */
    private static boolean bellNearby(LocalPlayer player) {
        BlockPos c = player.blockPosition();
        // Checks a 13 by 7 by 13 box centred on the player, 1183 positions, once per scan.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-6, -3, -6), c.offset(6, 3, 6))) {
            var be = player.level().getBlockEntity(p);
            // The shaking flag is true while the bell is ringing.
            if (be instanceof BellBlockEntity bell && bell.shaking) return true;
        }
        return false;
    }

    // ---- the word-foam ----------------------------------------------------
    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (current == null || mc.options.hideGui) return;
        Font font = mc.font;
        // Types out 3 chars per 2 ticks; e.g. at age 10, 16 chars are shown.
        int shown = Math.min(current.length(), age * 3 / 2 + 1); // ~30 chars/sec
        int fadeStart = current.length() * 2 / 3 + 55;
        // Alpha falls 17 per tick after fadeStart and reaches 0 after 15 ticks, at length*2/3+70,
        // the same tick onClientTick drops the line.
        int alpha = age <= fadeStart ? 255 : Math.max(0, 255 - (age - fadeStart) * 17);
        if (alpha < 8) return;

        boolean caps = current.equals(current.toUpperCase());
        int bw = 210;
        // All-caps lines jitter by -1 to 1 pixel on each frame.
        int x = 8 + (caps ? RANDOM.nextInt(3) - 1 : 0);
        int y = 8 + (caps ? RANDOM.nextInt(3) - 1 : 0);
        List<FormattedCharSequence> full = font.split(Component.literal(current), bw - 16);
        List<FormattedCharSequence> lines = font.split(Component.literal(current.substring(0, shown)), bw - 16);
        // Height comes from the full text's wrap, not the typed part, so the box does not grow
        // while typing.
        int h = 8 + full.size() * 10;
        // Dark foam colour whose alpha scales to at most 224 of the text's 255.
        int foam = 0x00050506 | (alpha * 224 / 255) << 24;
        g.fill(x, y, x + bw, y + h, foam);
        for (int i = 0; i < bw; i += 3) { // dripping edges
            // Drips below hang 0 to 4 pixels, and spikes above rise 1 to 3 pixels, in a fixed
            // pattern across the width.
            int drip = (i * 7 + 3) % 5;
            g.fill(x + i, y + h, x + i + 2, y + h + drip, foam);
            g.fill(x + i, y - 1 - (i * 5 % 3), x + i + 2, y, foam);
        }
        for (int i = 0; i < lines.size(); i++) {
            // Text alpha follows the same fade as the box.
            g.drawString(font, lines.get(i), x + 8, y + 5 + i * 10, (alpha << 24) | 0xF4F4F4, false);
        }
    }

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private VenomClient() {}
}
