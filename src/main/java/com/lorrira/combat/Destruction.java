package com.lorrira.combat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Superhero-scaled block destruction. Every hole is inside a directed radius and is gated by
 * mob-griefing and the hero/villain config switches. Breaking is attributed to the attacking player
 * (or a projectile's owner) so protection mods can veto it.
 */
public final class Destruction {
    /**
     * Before the config file is loaded every switch reads as on, so destruction is allowed by
     * default.
     */
    private static boolean cfg(ModConfigSpec.BooleanValue v) {
        return !SPEC.isLoaded() || v.get();
    }

    /** Who pulled the trigger — the player or a shooter's owner — or null for the environment. */
    @Nullable
    public static Player player(@Nullable Entity cause) {
        if (cause instanceof Player p) {
            return p;
        }
        if (cause instanceof Projectile pr && pr.getOwner() instanceof Player o) {
            return o;
        }
        return null;
    }

    /** Whether {@code cause}'s destruction may alter the world: needs mob-griefing + the right side of the config. */
    public static boolean allowed(Level level, @Nullable Entity cause) {
        // Only a server level can be altered. Any cause that doesn't resolve to a player,
        // including null, is judged by the villain switch.
        return level instanceof ServerLevel sl
                && sl.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                && cfg(player(cause) != null ? HEROES : VILLAINS);
    }

    /** {@link Level.ExplosionInteraction#NONE} when {@code cause} may not blow things up. */
    public static Level.ExplosionInteraction blast(Level level, @Nullable Entity cause) {
        return allowed(level, cause) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
    }

    /**
     * Break one block for an attack — skipping anything too hard, too blast-resistant, liquid,
     * or protected by another mod. {@code maxHardness} caps weak attacks.
     */
    public static boolean breakOne(ServerLevel level, BlockPos pos, float maxHardness,
            @Nullable Entity cause, float dropChance) {
        BlockState state = level.getBlockState(pos);
        // Air and liquids are never broken, whatever the hardness cap.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks unbreakable blocks. Blocks with a resistance of 1200 or more are
        // treated as blast-proof and skipped even under a high cap.
        if (hardness < 0 || hardness > maxHardness || state.getBlock().getExplosionResistance() >= 1200f) {
            return false;
        }
        Player player = player(cause);
        // The break event is posted only when a player is responsible, so protection mods cannot
        // veto mob or environment damage here.
        if (player != null) {
            BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) {
                return false; // land claims, arenas, and protection mods still win
            }
        }
        // A drop chance of 1 or more always drops without drawing a random number.
        return level.destroyBlock(pos, dropChance >= 1f || level.random.nextFloat() < dropChance, cause);
    }

    /**
     * Hollow out a ball around {@code centre}. Drop chance falls with size so a large crater leaves
     * fewer drops. Returns blocks broken.
     *
     * @param maxHardness 4 ≈ stone/metal+, 2 ≈ concrete+, 0.8 ≈ wood/dirt+, 0.35 ≈ powder.
     */
    public static int crater(Level lvl, Vec3 centre, double radius, float maxHardness,
            @Nullable Entity cause) {
        if (!(lvl instanceof ServerLevel level) || !allowed(level, cause) || radius <= 0) {
            return 0;
        }
        // The drop chance is 1/radius, clamped to at most 1. Radius 4 gives 0.25, and any radius
        // up to 1 gives 1.
        float drop = (float) Math.min(1d, 1d / Math.max(1d, radius));
        // The bounding cube is rounded up. Radius 1.2 gives r = 2, so 5x5x5 positions are tested.
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(centre);
        int broken = 0;
        // The positions from this iterator are mutable and reused, so each one is made immutable
        // before it is passed on.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            // The distance is measured from the centre point to the centre of each block.
            double d = Math.sqrt(p.distToCenterSqr(centre));
            // Random falloff gives a natural ragged crater instead of a perfect sphere.
            if (d <= radius - level.random.nextDouble() * 0.9
                    && breakOne(level, p.immutable(), maxHardness, cause, drop)) {
                broken++;
            }
        }
        return broken;
    }

    /** Things a bullet shatters: glass, panes, ice and similar flimsy blocks. */
    public static boolean fragile(BlockState s) {
        return s.is(Tags.Blocks.GLASS_BLOCKS) || s.is(Tags.Blocks.GLASS_PANES)
                || s.is(BlockTags.IMPERMEABLE) || s.is(Blocks.ICE)
                // Flimsy blocks: pots, lamps and candles.
                || s.is(BlockTags.FLOWER_POTS)
                || s.is(Blocks.GLOWSTONE)
                || s.is(Blocks.SEA_LANTERN)
                || s.is(Blocks.REDSTONE_LAMP)
                || s.is(BlockTags.CANDLES);
    }

    /**
     * A bullet breaks the block it strikes if that block is fragile and glass shattering is enabled.
     */
    public static void shatter(Level lvl, BlockPos pos, @Nullable Entity cause) {
        if (lvl instanceof ServerLevel level && cfg(GLASS) && allowed(level, cause)
                && fragile(level.getBlockState(pos))) {
            // A hardness cap of 1 and a drop chance of 1 mean that a fragile block is always
            // broken with drops.
            breakOne(level, pos, 1f, cause, 1f);
        }
    }

    /**
     * {@link #shatter} generalised by {@code power}: below 8 only a fragile struck block breaks;
     * from 8 the struck block breaks and a small crater opens around it, reaching harder blocks
     * and a wider radius as power grows.
     */
    public static void impact(Level lvl, BlockPos pos, float power, @Nullable Entity cause) {
        if (!(lvl instanceof ServerLevel level) || !allowed(level, cause)) {
            return;
        }
        // The caller has already passed the allowed() check, so this branch skips the GLASS switch
        // that shatter() applies.
        if (power < 8f) {
            // Weak hits only break the struck block, and only if it is fragile.
            if (fragile(level.getBlockState(pos))) {
                breakOne(level, pos, 1f, cause, 1f);
            }
            return;
        }
        // Power 8 to 19 caps hardness at 0.8. Power 20 and up caps it at 2.
        float cap = power >= 20f ? 2f : 0.8f;   // concrete-class for strong hits, else soft blocks only
        // Power 14 gives radius 1.2 and power 26 gives 1.8. Power 8 gives 0.6, which is about the
        // struck block alone.
        double radius = power >= 26f ? 1.8d : power >= 14f ? 1.2d : 0.6d;
        // The struck block is broken first. The crater then sweeps around its centre and repeats
        // the allowed() check.
        breakOne(level, pos, cap, cause, 1f);
        crater(level, Vec3.atCenterOf(pos), radius, cap, cause);
    }

    private Destruction() {
    }

    /**
     * Every define must run before SPEC is built. Fields are initialised top to bottom, so SPEC
     * has to stay below them.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.BooleanValue HEROES = BUILDER
            .comment("Hero attacks (rockets, repulsors, unibeam, Hulk smash, Thor's lightning...) break blocks")
            .define("heroDestruction", true);
    private static final ModConfigSpec.BooleanValue VILLAINS = BUILDER
            .comment("Villain and enemy attacks (bombs, Ultron's blasts...) break blocks")
            .define("villainDestruction", true);
    private static final ModConfigSpec.BooleanValue GLASS = BUILDER
            .comment("Bullets shatter glass, panes and ice")
            .define("bulletsShatterGlass", true);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /** Hardness caps passed to {@link #crater}. */
    public static final float
            BRITTLE = 0.35f, SOFT = 0.8f, STONE = 2f, HARD = 4f, HEAVY = 8f;
}
