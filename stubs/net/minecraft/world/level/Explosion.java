// Stand-in for Minecraft's Explosion (not the real game): finds blocks in the blast by ray marching, damages and pushes entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y,
                     double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource != null ? damageSource
                : level.damageSources().explosion(source, getIndirectSourceEntity(source));
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        return getIndirectSourceEntity(source);
    }

    @Nullable
    private static LivingEntity getIndirectSourceEntity(@Nullable Entity source) {
        // Primed TNT gives null in this stub; the game returns the TNT's owner, so the blast is
        // credited to whoever lit it.
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    /** Marches rays from the centre over a 16x16x16 shell; each block resists by its explosion resistance. */
    public void explode() {
        Set<BlockPos> found = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2.0 - 1.0;
                    double dy = j / 15.0 * 2.0 - 1.0;
                    double dz = k / 15.0 * 2.0 - 1.0;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx = dx / len * 0.3;
                    dy = dy / len * 0.3;
                    dz = dz / len * 0.3;
                    float power = radius * (0.7f + level.random.nextFloat() * 0.6f);
                    double px = x, py = y, pz = z;
                    while (power > 0.0f) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        if (!level.isInWorldBounds(pos)) break;
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir() || !state.getFluidState().isEmpty()) {
                            float resistance = Math.max(state.getExplosionResistance(level, pos, this),
                                    state.getFluidState().getExplosionResistance());
                            power -= (resistance + 0.3f) * 0.3f;
                        }
                        // Air is skipped here; the game keeps air cells in the blast list, so its
                        // fire pass may also light cells that were empty before.
                        if (power > 0.0f && !state.isAir()) found.add(pos);
                        px += dx;
                        py += dy;
                        pz += dz;
                        power -= 0.225f;
                    }
                }
            }
        }
        toBlow.addAll(found);
        damageEntities();
    }

    private void damageEntities() {
        float reach = radius * 2.0f;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        Vec3 center = center();
        for (Entity entity : level.getEntities(source, box)) {
            if (entity.ignoreExplosion(this)) continue;
            double dist = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (dist > 1.0) continue;
            double ex = entity.getX() - x;
            // Eye height is used for every entity here; the game measures primed TNT from its
            // feet.
            double ey = entity.getEyeY() - y;
            double ez = entity.getZ() - z;
            double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (len == 0.0) continue;
            double impact = (1.0 - dist) * getSeenPercent(center, entity);
            entity.hurt(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // This stub pushes every entity by the raw impact; the game lowers it by a living
            // entity's explosion knockback resistance.
            double push = impact;
            entity.setDeltaMovement(entity.getDeltaMovement().add(ex / len * push, ey / len * push, ez / len * push));
        }
    }

    /** Share of sample points on the entity's box that see the centre without a block in between. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0, total = 0;
        // This stub samples a fixed 27-point grid; the game spaces samples by box size, about
        // every half block, so bigger entities get more.
        for (double fx = 0; fx <= 1.0; fx += 0.5) {
            for (double fy = 0; fy <= 1.0; fy += 0.5) {
                for (double fz = 0; fz <= 1.0; fz += 0.5) {
                    Vec3 point = new Vec3(Mth.lerp(fx, box.minX, box.maxX), Mth.lerp(fy, box.minY, box.maxY),
                            Mth.lerp(fz, box.minZ, box.maxZ));
                    if (entity.level().clip(new ClipContext(point, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return (float) seen / total;
    }

    /** Removes the blocks (dropping each with chance 1/radius when decaying) and sets fires. */
    public void finalizeExplosion(boolean clientSide) {
        if (interactsWithBlocks() && !clientSide) {
            for (BlockPos pos : toBlow) {
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                boolean drop = blockInteraction == BlockInteraction.DESTROY
                        || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY && level.random.nextFloat() < 1.0f / radius;
                // TRIGGER_BLOCK leaves every block alone here; in the game it lets blocks such as
                // buttons and doors react.
                if (blockInteraction == BlockInteraction.TRIGGER_BLOCK) continue;
                if (drop && level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
                    Block.dropResources(state, level, pos, level.getBlockEntity(pos), source,
                            net.minecraft.world.item.ItemStack.EMPTY);
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        if (fire && !clientSide) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }
}
