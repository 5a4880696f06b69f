/*
 * Runs Stark Watch commands on the server. handle first checks that the player has the watch
 * accessory or wears a suit with an interface, then passes an integer command to one private
 * routine. The drone commands read the player's assembler positions from LegionRegistry and
 * combine them with the owned IronLegionEntity instances found by scanning the player's level;
 * deploy also drops registry entries that no longer hold a suited assembler. Suit recall tries the
 * nearest prehensile assembler at any distance first, then falls back to a flying suit within 128
 * blocks. Refuel keeps a per-player cooldown in a static map, and every reply goes through say.
 */
package com.lorrira.legion;

import com.lorrira.accessory.Accessories;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.FlyingSuitEntity;
import com.lorrira.suit.PrehensileAssembly;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The commands of the Stark Watch, executed server-side.
 */
public final class StarkWatchServer {

    /**
     * Command ids that handle switches on; COUNT equals the number of ids, so the valid ids run
     * from 0 to COUNT - 1.
     */
    public static final int ATTACK = 0, DEFEND = 1, HOLD = 2, RETURN = 3, CALL_SUIT = 4, STATUS = 5;
    public static final int REFUEL = 6, COUNT = 7;
    /**
     * Reach in blocks from the player to an assembler for deploy and status; it is compared
     * squared (36864) against distToCenterSqr, so no square root is taken.
     */
    private static final double LEGION_RANGE = 192.0;

    public static void handle(ServerPlayer player, int command) {
        SuitTier worn = SuitHelper.getWornTier(player);
        boolean hasWatch = Accessories.has(player, ModItems.STARK_WATCH.get());
        // A suit whose tier has an interface stands in for the watch; with neither, the command is
        // ignored without a reply. worn is passed on to refuel so it is not read twice.
        if (!hasWatch && (worn == null || !worn.hasInterface())) return;
        switch (command) {
            // ATTACK uses the crosshair entity, which may be null and then selects the attack_all
            // message; DEFEND centres on the player; HOLD uses the pointed-at block.
            case ATTACK -> deploy(player, ATTACK, lookTarget(player), player.position());
            case DEFEND -> deploy(player, DEFEND, null, player.position());
            case HOLD -> deploy(player, HOLD, null, lookPoint(player));
            case RETURN -> sendHome(player);
            case CALL_SUIT -> callSuit(player);
            case STATUS -> status(player);
            case REFUEL -> refuel(player, worn);
            // Unknown ids, COUNT among them, do nothing.
            default -> {
            }
        }
    }

    /** All legion drones this player currently has in the air, in the player's level. */
    private static List<IronLegionEntity> flying(ServerPlayer player) {
        List<IronLegionEntity> out = new ArrayList<>();
        // Visits every entity in the player's level, so drones in other dimensions are never
        // found; ownership is matched by UUID.
        for (Entity e : player.serverLevel().getAllEntities())
            if (e instanceof IronLegionEntity suit && suit.isAlive()
                    && player.getUUID().equals(suit.owner())) out.add(suit);
        return out;
    }

    // ---- Commands ------------------------------------------------------------------------------------

    private static void deploy(ServerPlayer player, int mode, @Nullable LivingEntity focus, Vec3 hold) {
        ServerLevel level = player.serverLevel();
        int already = 0;
        // Drones already airborne are re-ordered first; beaten ones get no order and are not
        // counted in the reply.
        for (IronLegionEntity suit : flying(player))
            if (!suit.isBeaten()) {
                suit.order(mode, focus, hold);
                already++;
            }

        int sent = 0, repairing = 0;
        LegionRegistry registry = LegionRegistry.get(level);
        // Iterates a copy so that registry.remove further down cannot change the list being looped
        // over.
        for (GlobalPos home : new ArrayList<>(registry.of(player.getUUID()))) {
            // Assemblers in another dimension, beyond LEGION_RANGE or in chunks that are not
            // entity-ticking are skipped but kept in the registry.
            if (!home.dimension().equals(level.dimension())
                    || home.pos().distToCenterSqr(player.position()) > LEGION_RANGE * LEGION_RANGE
                    || !level.isPositionEntityTicking(home.pos())) continue;
            // Only an entry whose block is no longer an assembler, or whose assembler holds no
            // suit, is removed.
            if (!(level.getBlockEntity(home.pos()) instanceof SuitAssemblerBlockEntity assembler) || !assembler.hasSuit()) {
                registry.remove(player.getUUID(), home);
                continue;
            }
            // Skipped when the assembler has no drone tier or its drone is already out.
            if (assembler.legionTier() == null || assembler.legionOut()) continue;
            if (!assembler.canDeployLegion(level.getGameTime())) {
                repairing++; // Still under repair
                continue;
            }

            SuitTier tier = assembler.legionTier();
            // The assembler records the launch before the drone spawns 0.2 blocks above its stand,
            // carrying home so it can find its way back.
            assembler.deployLegion();
            IronLegionEntity suit = new IronLegionEntity(level, player, home, tier,
                    assembler.standPosition().add(0, 0.2, 0));
            suit.order(mode, focus, hold);
            level.addFreshEntity(suit);
            sent++;
        }

        // With no drone acting, the reply depends on repairs: for example, two assemblers still
        // repairing give repairing_only with the count 2, and zero gives none.
        if (sent + already == 0) {
            say(player, repairing > 0 ? "jarvis.lorrira.legion.repairing_only" : "jarvis.lorrira.legion.none",
                    repairing);
            return;
        }
        String key = switch (mode) {
            case ATTACK -> focus != null ? "jarvis.lorrira.legion.attack_target"
                    : "jarvis.lorrira.legion.attack_all";
            case HOLD -> "jarvis.lorrira.legion.hold";
            default -> "jarvis.lorrira.legion.defend";
        };
        // Message arguments: all drones now acting, the newly launched ones, and the target's name
        // or an empty component.
        say(player, key, sent + already, sent, focus != null ? focus.getDisplayName() : Component.empty());
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.BRACELETS.get(), SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    private static void sendHome(ServerPlayer player) {
        int n = 0;
        for (IronLegionEntity suit : flying(player)) {
            // RETURN ignores focus and the hold point, and unlike deploy it also orders beaten
            // drones home.
            suit.order(RETURN, null, Vec3.ZERO);
            n++;
        }
        say(player, n == 0 ? "jarvis.lorrira.legion.nobody_out" : "jarvis.lorrira.legion.return", n);
    }

    private static void callSuit(ServerPlayer player) {
        // Refuses while a flying suit is already bound for the player or a prehensile assembly is
        // in progress.
        if (FlyingSuitEntity.findFor(player) != null || PrehensileAssembly.running(player)) {
            say(player, "jarvis.lorrira.call.already");
            return;
        }

        ServerLevel level = player.serverLevel();
        // The closest prehensile assembler in this dimension wins, at any distance.
        SuitAssemblerBlockEntity prehensile = null;
        double prehensileDist = Double.MAX_VALUE;
        for (GlobalPos home : LegionRegistry.get(level).of(player.getUUID())) {
            if (!home.dimension().equals(level.dimension())) continue;
            // Loading the chunk lets getBlockEntity see an assembler far away; this pass has no
            // range limit, unlike the fallback pass.
            level.getChunkAt(home.pos()); // Load the chunk so a distant assembler can be read
            if (!(level.getBlockEntity(home.pos()) instanceof SuitAssemblerBlockEntity a)
                    || a.legionOut() || !isPrehensile(a)) continue;
            double d = home.pos().distToCenterSqr(player.position());
            if (d < prehensileDist) {
                prehensileDist = d;
                prehensile = a;
            }
        }
        if (prehensile != null) {
            // releaseForRecall may return null; the search then falls through to the flying-suit
            // pass.
            ItemStack[] parts = prehensile.releaseForRecall();
            if (parts != null) {
                PrehensileAssembly.start(player, parts, prehensile.standPosition().add(0, 1.0, 0));
                // The reported distance is whole blocks: a squared distance of 2500 becomes 50.
                say(player, "jarvis.lorrira.call.prehensile", (int) Math.round(Math.sqrt(prehensileDist)));
                return;
            }
        }

        // Otherwise the closest assembler with a recallable suit within 128 blocks sends it flying over.
        SuitAssemblerBlockEntity best = null;
        // Starts as the squared 128-block radius (16384) and shrinks to each match, so every later
        // candidate must be at least as close; on a tie the later registry entry wins.
        double bestDist = 128 * 128;
        for (GlobalPos home : LegionRegistry.get(level).of(player.getUUID())) {
            // This pass only considers entity-ticking chunks and loads nothing.
            if (!home.dimension().equals(level.dimension()) || !level.isPositionEntityTicking(home.pos())) continue;
            double d = home.pos().distToCenterSqr(player.position());
            if (d > bestDist) continue;
            if (level.getBlockEntity(home.pos()) instanceof SuitAssemblerBlockEntity a
                    && !a.legionOut() && hasRecallable(a)) {
                best = a;
                bestDist = d;
            }
        }

        if (best == null) {
            say(player, "jarvis.lorrira.call.none");
            return;
        }
        ItemStack[] pieces = best.releaseForRecall();
        if (pieces == null) {
            say(player, "jarvis.lorrira.call.none");
            return;
        }
        FlyingSuitEntity suit = new FlyingSuitEntity(level, player, pieces);
        suit.moveTo(best.standPosition().x, best.standPosition().y, best.standPosition().z,
                best.facing().toYRot(), 0f);
        level.addFreshEntity(suit);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.BRACELETS.get(), SoundSource.PLAYERS, 1f, 1f);
        // bestDist now holds the winning assembler's squared distance.
        say(player, "jarvis.lorrira.call.sent", (int) Math.round(Math.sqrt(bestDist)));
    }

    private static boolean isPrehensile(SuitAssemblerBlockEntity assembler) {
        // Checks the four piece slots 0 to 3; a single prehensile piece is enough.
        for (int i = 0; i < 4; i++) {
            SuitTier t = SuitHelper.tierOf(assembler.piece(i));
            if (t != null && t.isPrehensile()) return true;
        }
        return false;
    }

    private static boolean hasRecallable(SuitAssemblerBlockEntity assembler) {
        // Like isPrehensile, one recallable piece among the four slots qualifies the assembler.
        for (int i = 0; i < 4; i++) {
            SuitTier t = SuitHelper.tierOf(assembler.piece(i));
            if (t != null && t.hasRecall()) return true;
        }
        return false;
    }

    /** Sends a refuel drone to a player in the air, with a cooldown. */
    private static void refuel(ServerPlayer player, @Nullable SuitTier worn) {
        // A suit with a refuel drone is required, and the player must be airborne.
        if (worn == null || !worn.hasRefuelDrone()) {
            say(player, "jarvis.lorrira.refuel.no_suit");
            return;
        }
        if (player.onGround()) {
            say(player, "jarvis.lorrira.refuel.ground");
            return;
        }

        long now = player.serverLevel().getGameTime();
        // A player without an entry defaults to 0, so the first call passes because game time is
        // not negative.
        long ready = REFUEL_READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) {
            // Remaining seconds rounded up: 21 ticks left gives (21 + 19) / 20 = 2.
            say(player, "jarvis.lorrira.refuel.cooldown", (int) ((ready - now + 19) / 20));
            return;
        }

        // The next allowed time is stored before the drone spawns; 600 ticks at 20 ticks per
        // second is the 30 seconds noted below.
        REFUEL_READY.put(player.getUUID(), now + REFUEL_COOLDOWN);
        player.serverLevel().addFreshEntity(new RefuelDroneEntity(player.serverLevel(), player));
        say(player, "jarvis.lorrira.refuel.sent");
    }

    /** Game time at which each player may call the refuel drone again. */
    private static final int REFUEL_COOLDOWN = 600; // 30 s
    /**
     * Keyed by UUID alone across all levels, compared against the game time of whichever level the
     * player is in.
     */
    private static final Map<UUID, Long> REFUEL_READY = new HashMap<>();

    private static void status(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // How many of your home assemblers hold a drone at all, are ready to ship out, or are still rebuilding it
        int ready = 0, repairing = 0;
        long longestRepair = 0;
        int far = 0;
        for (GlobalPos home : LegionRegistry.get(level).of(player.getUUID())) {
            // Anything out of dimension, not ticking or beyond range is counted as far, without
            // checking that it is still an assembler.
            if (!home.dimension().equals(level.dimension()) || !level.isPositionEntityTicking(home.pos())
                    || home.pos().distToCenterSqr(player.position()) > LEGION_RANGE * LEGION_RANGE) {
                far++;
                continue;
            }
            // Assemblers with no drone, or with their drone out, are counted as neither ready nor
            // repairing.
            if (level.getBlockEntity(home.pos()) instanceof SuitAssemblerBlockEntity a
                    && a.legionTier() != null && !a.legionOut()) {
                // repairUntil is a game tick; the longest wait is converted to whole seconds,
                // rounded up, in the message below.
                if (now < a.repairUntil()) {
                    repairing++;
                    longestRepair = Math.max(longestRepair, a.repairUntil() - now);
                } else ready++;
            }
        }

        // What the drones already out and about are doing
        int out = 0, damaged = 0;
        for (IronLegionEntity suit : flying(player)) {
            out++;
            // Damaged means beaten or under 40 percent health: with 20 max health, below 8.
            if (suit.isBeaten() || suit.getHealth() < suit.getMaxHealth() * 0.4f) damaged++;
        }
        say(player, "jarvis.lorrira.status.legion", ready, out, damaged, repairing,
                (int) ((longestRepair + 19) / 20), far);

        // Highlight every hostile within 32 blocks
        List<Mob> threats = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32),
                mob -> mob.isAlive() && mob instanceof Enemy);
        // Glowing lasts 200 ticks (10 s) at amplifier 0, neither ambient nor with visible
        // particles.
        for (Mob m : threats) m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));
        if (threats.isEmpty()) {
            say(player, "jarvis.lorrira.status.clear");
        } else {
            // get() cannot fail because the list is non-empty on this branch; squared distances
            // are compared to skip roots, and only the winner's distance is rooted and rounded.
            Mob nearest = threats.stream().min((a, b) ->
                    Double.compare(a.distanceToSqr(player), b.distanceToSqr(player))).get();
            say(player, "jarvis.lorrira.status.threats", threats.size(),
                    nearest.getDisplayName(), Math.round(nearest.distanceTo(player)));
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.JARVIS_ALERT.get(), SoundSource.PLAYERS, 0.5f, 1.3f);
    }

    // ---- Targeting ------------------------------------------------------------------------------------

    /** The living thing under the player's crosshair — Attack's target, decided server-side. */
    @Nullable
    private static LivingEntity lookTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Ray length in blocks for picking an Attack target.
        double range = 64;

        BlockHitResult block = player.level().clip(new ClipContext(
                eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // The entity search stops at the first solid block, so mobs behind walls are not picked;
        // fluids do not stop it.
        Vec3 end = block.getType() == HitResult.Type.MISS
                ? eye.add(look.scale(range))
                : block.getLocation();

        // Searches a box grown by 1.5 around the ray with entity boxes enlarged by 0.3; players
        // and legion drones are excluded so they are never chosen as targets.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, eye, end,
                new AABB(eye, end).inflate(1.5),
                e -> e instanceof LivingEntity && !(e instanceof Player) && !(e instanceof IronLegionEntity)
                        && e.isPickable(), 0.3f);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Where the player is pointing / standing — Hold's point in space. */
    private static Vec3 lookPoint(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        BlockHitResult block = player.level().clip(new ClipContext(
                eye, eye.add(player.getLookAngle().scale(48)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // With no block within 48 blocks, the hold point falls back to the player's own position.
        return block.getType() == HitResult.Type.MISS
                ? player.position()
                : block.getLocation();
    }

    // ---- Output ---------------------------------------------------------------------------------------

    /** Sends a chat line from J.A.R.V.I.S., or F.R.I.D.A.Y. when the worn suit has her. */
    private static void say(ServerPlayer player, String key, Object... args) {
        // The worn tier is read on every message, so the speaker follows whichever suit is on now.
        SuitTier worn = SuitHelper.getWornTier(player);
        boolean friday = worn != null && worn.hasFriday();
        // The name prefix is colored by assistant; the translated message itself is always gray.
        player.sendSystemMessage(Component.literal(friday ? "F.R.I.D.A.Y. " : "J.A.R.V.I.S. ")
                .withStyle(friday ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA)
                .append(Component.translatable(key, args).withStyle(ChatFormatting.GRAY)));
    }

    /**
     * Not instantiable; every member is static.
     */
    private StarkWatchServer() {
    }
}
