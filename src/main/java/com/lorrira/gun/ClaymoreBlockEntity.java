/*
 * A planted claymore's block entity. serverTick counts down a two-second arming delay, then every
 * fourth game tick looks for living entities inside a 60-degree horizontal fan up to five blocks
 * in front of the block's facing. detonate removes the block, plays sound and particles and
 * damages whatever stands in that same fan, using inFan for both the trigger and the damage. The
 * owner's UUID and the remaining delay are saved with the block, so a reloaded mine keeps both.
 */
package com.lorrira.gun;

import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModParticles;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** State for a planted claymore: who set it and a short arming delay. Once armed, it
 *  detonates when any living entity other than the owner (or a creative-mode player)
 *  enters the fan in front of it -- hostile mobs and other players alike. */
public class ClaymoreBlockEntity extends BlockEntity {
    private static final double RANGE = 5.0;
    /**
     * Cosine of the 30-degree half-angle, about 0.866; inFan accepts a direction whose unit vector
     * reaches this dot product with the facing, which gives a 60-degree fan.
     */
    private static final double CONE = Math.cos(Math.toRadians(30));

    @Nullable private UUID owner;
    /**
     * Ticks before the mine arms; at 20 ticks a second, 40 is two seconds.
     */
    private int armDelay = 40;

    public ClaymoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CLAYMORE.get(), pos, state);
    }

    public void setOwner(UUID owner) { this.owner = owner; setChanged(); }
    @Nullable public UUID owner() { return owner; }

    private Vec3 facing() {
        Direction d = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        return new Vec3(d.getStepX(), 0, d.getStepZ());
    }

    public void serverTick() {
        if (!(level instanceof ServerLevel server)) return;
        // Nothing is scanned during the countdown. The tick that reaches zero plays the arming
        // click and returns, so detection starts on the next tick.
        if (armDelay > 0) {
            if (--armDelay == 0) {
                server.playSound(null, worldPosition, SoundEvents.TRIPWIRE_ATTACH, SoundSource.BLOCKS, 0.6f, 1.6f);
            }
            return;
        }
        // Scans only on game times divisible by four, so a target can go unnoticed for up to three
        // ticks.
        if (server.getGameTime() % 4 != 0) return;

        Vec3 c = Vec3.atBottomCenterOf(worldPosition).add(0, 0.3, 0);
        Vec3 f = facing();
        List<LivingEntity> in = server.getEntitiesOfClass(LivingEntity.class,
            new AABB(worldPosition).inflate(RANGE),
            e -> inFan(e, c, f));
        if (!in.isEmpty()) detonate(server);
    }

    private boolean inFan(LivingEntity e, Vec3 c, Vec3 f) {
        if (!e.isAlive() || e.isSpectator()) return false;
        // With no owner recorded this check is skipped, and every living entity can set the mine
        // off.
        if (owner != null && e.getUUID().equals(owner)) return false;
        if (e instanceof Player p && p.isCreative()) return false;
        // Measures from the trigger point 0.3 above the block's bottom centre to a point 40
        // percent up the body; distances under 0.01 are rejected before a near-zero vector would
        // be normalized.
        Vec3 to = e.position().add(0, e.getBbHeight() * 0.4, 0).subtract(c);
        double d = to.length();
        if (d > RANGE || d <= 0.01) return false;
        // The vertical part of the offset lowers the dot product, so a target well above or below
        // the mine falls out of the fan even when it is straight ahead.
        return to.normalize().dot(f) >= CONE;
    }

    /** The blast: removes the mine, shows a cone of fragments (one particle each), then
     *  damages everything in the fan, falling off with distance. */
    public void detonate(ServerLevel server) {
        Vec3 c = Vec3.atBottomCenterOf(worldPosition).add(0, 0.3, 0);
        Vec3 f = facing();
        server.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.5f, 1.2f);
        server.sendParticles(ModParticles.BLAST.get(), c.x, c.y, c.z, 1, 0, 0, 0, 0);
        for (int i = 0; i < 40; i++) {
            double a = (server.random.nextDouble() - 0.5) * Math.toRadians(60);
            Vec3 dir = f.yRot((float) a).add(0, (server.random.nextDouble() - 0.3) * 0.4, 0).normalize();
            Vec3 p = c.add(dir.scale(server.random.nextDouble() * RANGE));
            server.sendParticles(ModParticles.SPARK.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        Entity source = owner != null ? server.getPlayerByUUID(owner) : null;
        // The search box is one block larger than the trigger box, but inFan still caps the body
        // point at RANGE.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                new AABB(worldPosition).inflate(RANGE + 1), e -> inFan(e, c, f))) {
            double d = e.position().distanceTo(c);
            // Falls off linearly with the distance from the feet: 28 at distance 0, 16 at 3, 8 at
            // 5.
            float dmg = (float) (24.0 * (1.0 - d / (RANGE + 1))) + 4f;
            // Clearing the hurt cooldown lets the blast land even on an entity that was damaged
            // moments ago.
            e.invulnerableTime = 0;
            // The explosion is credited to the owner when that player is found in this level;
            // otherwise it has no attacker.
            e.hurt(source != null ? server.damageSources().explosion(source, source)
                : server.damageSources().explosion(null, null), dmg);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Arm", armDelay);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A tag without Arm reads as 0, which loads the mine already armed.
        armDelay = tag.getInt("Arm");
    }
}
