package com.lorrira.client.wolverine;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.network.AbilityPayload;
import com.lorrira.villain.mysterio.MysterioDecoyEntity;
import com.lorrira.wolverine.WolverineSuit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Client side of Wolverine's senses, also available to the Beast. While the senses
 * are on, living entities within {@value #RANGE} blocks are marked as scented and
 * leave a dust trail in their colour where they have walked recently.
 * <br>
 * F sends the claws ability to the server while the Wolverine suit is worn;
 * V toggles the senses here on the client.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class WolverineSenses {
    /** How far the senses reach, in blocks. */
    private static final double RANGE = 32.0;
    /** Recent positions kept per scent. */
    private static final int TRAIL_POINTS = 24;

    /**
     * Toggled only by V, and forced off whenever the player is neither wearing the Wolverine suit
     * nor the Beast.
     */
    private static boolean on;
    /**
     * Key states from last tick. Comparing with them fires each action once per press, not on
     * every held tick.
     */
    private static boolean fPrev;
    private static boolean vPrev;
    /** Entity ids inside the senses range at the last refresh. */
    private static final Set<Integer> SCENTED = new HashSet<>();
    /** Recent positions per scented entity id, oldest first. */
    private static final Map<Integer, Deque<Vec3>> TRAILS = new HashMap<>();

    private WolverineSenses() {
    }

    public static boolean active() {
        return on;
    }

    public static boolean scented(Entity e) {
        return on && SCENTED.contains(e.getId());
    }

    /** Scent colour: badly wounded targets orange, hostiles red, everything else green. */
    public static int colour(Entity e) {
        // Checked first, so a hostile below half health shows orange rather than red.
        if (e instanceof LivingEntity l && l.getHealth() < l.getMaxHealth() * 0.5f) {
            return 0xFFB43C;
        }
        return e instanceof Enemy ? 0xE03A2E : 0x7FD35A;
    }

    /** Mysterio's decoys and spectators leave no scent. */
    private static boolean hasScent(LivingEntity e) {
        return !(e instanceof MysterioDecoyEntity) && !e.isSpectator();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            on = false;
            SCENTED.clear();
            TRAILS.clear();
            return;
        }
        boolean wolverine = WolverineSuit.isWearing(player);
        boolean senses = wolverine || HeroServer.is(player, Hero.BEAST);
        // Keys are ignored while any screen is open, so typing in chat or a menu triggers nothing.
        boolean inGame = mc.screen == null;
        boolean f = inGame && ClientSuitEvents.ABILITY_2_KEY.isDown();
        boolean v = inGame && ClientSuitEvents.SUIT_UTILITY_KEY.isDown();
        if (wolverine && f && !fPrev) {
            // Only the Wolverine suit sends this. The Beast gets the senses but not this key.
            PacketDistributor.sendToServer(new AbilityPayload(87, true));
        }
        if (senses && v && !vPrev) {
            on = !on;
            // Lower pitch when the senses turn on, higher when they turn off.
            player.playSound(SoundEvents.FOX_SNIFF, 0.8f, on ? 0.8f : 1.1f);
            player.displayClientMessage(Component.translatable(on
                    ? "message.lorrira.wolverine.senses_on"
                    : "message.lorrira.wolverine.senses_off"), true);
        }
        fPrev = f;
        vPrev = v;
        if (!senses) {
            on = false; // a suit change must turn the senses off too, or the scan outlives the wearer
        }
        if (!on) {
            SCENTED.clear();
            TRAILS.clear();
            return;
        }
        // Rescan every 10 ticks; the trails are drawn every 3 ticks below
        if (player.tickCount % 10 == 0) {
            SCENTED.clear();
            // The search box extends RANGE on every side of the player's box. It is a cube, so its
            // corners reach past RANGE.
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(RANGE),
                    e -> e != player && e.isAlive() && hasScent(e))) {
                SCENTED.add(e.getId());
                // Add a fresh position to this entity's trail (only if it has moved)
                Deque<Vec3> trail = TRAILS.computeIfAbsent(e.getId(), k -> new ArrayDeque<>());
                // Raised 0.15 so the dust sits just above the ground.
                Vec3 at = e.position().add(0, 0.15, 0);
                // A point is added only after a move of more than about 0.77 blocks (squared
                // distance 0.6), so an entity standing still doesn't fill its trail with one spot.
                if (trail.isEmpty() || trail.peekLast().distanceToSqr(at) > 0.6) {
                    trail.addLast(at);
                    // The oldest points drop first, keeping the newest TRAIL_POINTS.
                    while (trail.size() > TRAIL_POINTS) {
                        trail.removeFirst();
                    }
                }
            }
            // Trails of entities that left the range are dropped every 200 ticks
            TRAILS.keySet().removeIf(id -> !SCENTED.contains(id) && player.tickCount % 200 == 0);
        }
        // Every 3 ticks emit dust along the trails; players and hostiles on every point, others on every third
        if (player.tickCount % 3 == 0) {
            for (Iterator<Map.Entry<Integer, Deque<Vec3>>> it = TRAILS.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Deque<Vec3>> entry = it.next();
                Entity e = player.level().getEntity(entry.getKey());
                // Entities no longer found in the level keep a neutral trail colour until their
                // trail is dropped.
                int rgb = e == null ? 0x8A8A70 : colour(e);
                boolean strong = e instanceof Player || e instanceof Enemy;
                // 0xRRGGBB is split into 0..1 floats. For example, 0xE0 gives 224/255 ≈ 0.88.
                Vector3f c = new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
                int i = 0;
                for (Vec3 p : entry.getValue()) {
                    if (i++ % (strong ? 1 : 3) != 0) {
                        continue;
                    }
                    // Each point has a one-in-three chance per pass, so trails flicker instead of
                    // drawing solid lines.
                    if (player.getRandom().nextInt(3) == 0) {
                        // Strong trails use dust size 0.8 and the rest 0.5. Positions jitter ±0.15
                        // sideways and up to 0.4 upward.
                        player.level().addParticle(
                                new DustParticleOptions(c, 0.5f + (strong ? 0.3f : 0f)),
                                p.x + (player.getRandom().nextDouble() - 0.5) * 0.3,
                                p.y + player.getRandom().nextDouble() * 0.4,
                                p.z + (player.getRandom().nextDouble() - 0.5) * 0.3,
                                0, 0.01, 0);
                    }
                }
            }
        }
    }
}
