package com.lorrira.suit;

import com.lorrira.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Suit assembly: plates are launched one by one from a source point, fly to
 * the player and, once every plate of a section has landed, that section's
 * armor piece is equipped.
 *
 * State is server-local and volatile; finishing a run early (death, timeout,
 * {@link #forget}) equips every remaining piece at once.
 */
public final class PrehensileAssembly {
    /**
     * One plate: {@code section} 0 = helmet, 1 = torso+arms, 2 = legs,
     * 3 = boots. Local offsets (x sideways, y up, z backward) and the
     * enclosing box size so the model can render it as one shell.
     */
    public record Part(String name, int section, double x, double y, double z, int w, int h, int d) {}

    /** Spawn order: gloves first, helmet last. */
    public static final Part[] PARTS = {
        new Part("right_glove", 1, 0.37, 0.72, 0.0, 4, 3, 4),
        new Part("left_glove", 1, -0.37, 0.72, 0.0, 4, 3, 4),
        new Part("right_forearm", 1, 0.37, 0.92, 0.0, 4, 4, 4),
        new Part("left_forearm", 1, -0.37, 0.92, 0.0, 4, 4, 4),
        new Part("right_upper_arm", 1, 0.37, 1.17, 0.0, 4, 4, 4),
        new Part("left_upper_arm", 1, -0.37, 1.17, 0.0, 4, 4, 4),
        new Part("right_shoulder", 1, 0.37, 1.40, 0.0, 5, 2, 5),
        new Part("left_shoulder", 1, -0.37, 1.40, 0.0, 5, 2, 5),
        new Part("abdomen", 1, 0.0, 0.92, -0.02, 8, 4, 4),
        new Part("chest", 1, 0.0, 1.22, -0.02, 8, 5, 4),
        new Part("back", 1, 0.0, 1.17, 0.14, 8, 7, 2),
        new Part("right_thigh", 2, 0.12, 0.55, 0.0, 4, 6, 4),
        new Part("left_thigh", 2, -0.12, 0.55, 0.0, 4, 6, 4),
        new Part("right_shin", 2, 0.12, 0.25, 0.0, 4, 6, 4),
        new Part("left_shin", 2, -0.12, 0.25, 0.0, 4, 6, 4),
        new Part("right_boot", 3, 0.12, 0.06, -0.02, 4, 3, 5),
        new Part("left_boot", 3, -0.12, 0.06, -0.02, 4, 3, 5),
        new Part("helmet_back", 0, 0.0, 1.75, 0.08, 8, 8, 4),
        new Part("faceplate", 0, 0.0, 1.75, -0.16, 8, 8, 2)
    };

    /**
     * With 19 plates and a launch every 3 ticks, the last plate leaves on tick 57 of the run.
     */
    private static final int STAGGER = 3; // ticks between launches

    /**
     * Per-player run state: pieces and done are indexed by section (0..3), landed by PARTS index.
     * Fragments stay in the list after being discarded.
     */
    private static final class Run {
        final ItemStack[] pieces;
        final Vec3 from;
        final List<SuitFragmentEntity> fragments = new ArrayList<>();
        int launched;
        int tick;
        final boolean[] landed = new boolean[PARTS.length];
        final boolean[] done = new boolean[4];

        Run(ItemStack[] pieces, Vec3 from) {
            this.pieces = pieces;
            this.from = from;
        }
    }

    /**
     * One run per player UUID; starting again replaces the map entry.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    public static boolean running(ServerPlayer player) {
        return RUNS.containsKey(player.getUUID());
    }

    /** Start an assembly run: {@code pieces} indexed by section. */
    public static void start(ServerPlayer player, ItemStack[] pieces, Vec3 from) {
        // Clamp the launch point to at most 48 blocks from the player,
        // raised 12 blocks when clamped.
        Vec3 to = player.position();
        // Example: player at (0,64,0) and source at (100,64,0) gives a launch point of (48,76,0).
        // A source within 48 blocks is used unchanged, with no lift.
        Vec3 dir = from.subtract(to);
        if (dir.length() > 48) from = to.add(dir.normalize().scale(48)).add(0, 12, 0);
        RUNS.put(player.getUUID(), new Run(pieces, from));
    }

    /** World position of a part, relative to the player's body rotation. */
    public static Vec3 partPosition(ServerPlayer player, Part part) {
        // yBodyRot is in degrees. At yaw 0, forward is +z and right is -x, so a part with x = 0.37
        // lands at world x - 0.37. The y offset is never rotated.
        double yaw = Math.toRadians(player.yBodyRot);
        double fsx = -Math.sin(yaw), fsz = Math.cos(yaw); // forward
        double rsx = -fsz, rsz = fsx; // right
        var base = player.position();
        // z is a backward offset, so it is subtracted along the forward vector.
        return base.add(rsx * part.x() - fsx * part.z(), part.y(), rsz * part.x() - fsz * part.z());
    }

    /**
     * Must run every server tick for the player. Without a run this is a no-op.
     */
    public static void tick(ServerPlayer player) {
        Run run = RUNS.get(player.getUUID());
        if (run == null) return;
        ServerLevel level = player.serverLevel();
        // Checked before the tick counter advances, so a dead player launches no further plates.
        if (!player.isAlive()) {
            finishAll(player, run); // dead players get every remaining piece at once
            return;
        }
        // The counter is incremented first, so the first launch happens on tick 3, not tick 0.
        run.tick++;
        if (run.launched < PARTS.length && run.tick % STAGGER == 0) {
            // Launch order equals PARTS order, so the fragment's part index doubles as its PARTS
            // index.
            int part = run.launched++;
            SuitFragmentEntity fragment = new SuitFragmentEntity(level, player, tierOf(run), part,
                    run.from.add(level.random.triangle(0, 0.6), level.random.triangle(0, 0.6),
                            level.random.triangle(0, 0.6)));
            run.fragments.add(fragment);
            level.addFreshEntity(fragment);
        }
        // Backstop: finish after 600 ticks even if some plates never land.
        if (run.tick > 600) finishAll(player, run);
    }

    /**
     * Uses the first piece whose tier is non-null, checking sections in order 0..3. It falls back
     * to MARK_42 if none has a tier.
     */
    private static SuitTier tierOf(Run run) {
        for (ItemStack stack : run.pieces) {
            SuitTier tier = SuitHelper.tierOf(stack);
            if (tier != null) return tier;
        }
        return SuitTier.MARK_42;
    }

    /** A plate reached the player; equips its section once all of that section's plates have landed. */
    public static void landed(ServerPlayer player, int partIndex) {
        Run run = RUNS.get(player.getUUID());
        // Landings that arrive after the run has finished or been forgotten are ignored.
        if (run == null) return;
        // A repeated landing only replays the clank; equip ignores sections already done.
        run.landed[partIndex] = true;
        player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.35F,
                1.3F + player.getRandom().nextFloat() * 0.4F);
        int section = PARTS[partIndex].section();
        for (int i = 0; i < PARTS.length; i++) {
            if (PARTS[i].section() == section && !run.landed[i]) return; // section incomplete
        }
        equip(player, run, section);
        // Only the all-landed path plays the power-up sound; finishAll ends silently.
        if (run.done[0] && run.done[1] && run.done[2] && run.done[3]) {
            RUNS.remove(player.getUUID());
            player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                    ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.9F, 1.1F);
        }
    }

    /**
     * Idempotent per section through done. An empty piece still marks the section done, discards
     * its plates and plays the clank.
     */
    private static void equip(ServerPlayer player, Run run, int section) {
        if (run.done[section]) return;
        run.done[section] = true;
        ItemStack piece = run.pieces[section];
        if (!piece.isEmpty()) {
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[section];
            // An occupied slot is never overwritten. The piece goes to the inventory, or is
            // dropped if the inventory refuses it.
            if (player.getItemBySlot(slot).isEmpty()) {
                player.setItemSlot(slot, piece);
            } else if (!player.getInventory().add(piece)) {
                player.drop(piece, false);
            }
        }
        for (SuitFragmentEntity fragment : run.fragments) {
            if (PARTS[fragment.part()].section() == section) fragment.discard();
        }
        player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.CLANK.get(), SoundSource.PLAYERS, 0.9F, 0.9F);
    }

    /**
     * Sections already equipped are skipped by equip. Every fragment is removed, including plates
     * still in flight.
     */
    private static void finishAll(ServerPlayer player, Run run) {
        for (int section = 0; section < 4; section++) equip(player, run, section);
        run.fragments.forEach(Entity::discard);
        RUNS.remove(player.getUUID());
    }

    /**
     * No-op when the player has no run.
     */
    public static void forget(ServerPlayer player) {
        Run run = RUNS.get(player.getUUID());
        if (run != null) finishAll(player, run);
    }

    private PrehensileAssembly() {}
}
