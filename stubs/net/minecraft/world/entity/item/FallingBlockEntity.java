// Stand-in for Minecraft's FallingBlockEntity (not the real game): a block lifted out of the world that falls and lands again.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block at pos out of the world and puts a falling copy there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.setOldPosAndRot();
        // The game leaves the block's fluid in place here, so a waterlogged block leaves water,
        // while this stub always sets air.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = maxDamage;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** Falls; on landing puts its block back into the world (or drops nothing if the spot is taken). */
    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        if (onGround()) {
            BlockPos pos = blockPosition();
            // When the block cannot be placed, the game can drop it as an item, while this stub
            // only discards the entity.
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            discard();
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (!hurtEntities) return false;
        int distance = Mth.ceil(fallDistance - 1.0F);
        if (distance <= 0) return false;
        float damage = Math.min(Mth.floor(distance * fallDamagePerDistance), fallDamageMax);
        for (Entity entity : level().getEntities(this, getBoundingBox(), Entity::isAlive)) {
            // The game hurts entities with the falling-block source or the block's own fall damage
            // source, not a generic one.
            entity.hurt(damageSources().source(net.minecraft.world.damagesource.DamageTypes.GENERIC, this), damage);
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game saves the full block state under "BlockState", while this stub saves only the
        // block id, so properties revert to defaults on load.
        tag.putString("Block", BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString());
        tag.putInt("Time", time);
        tag.putBoolean("HurtEntities", hurtEntities);
        tag.putFloat("FallHurtAmount", fallDamagePerDistance);
        tag.putInt("FallHurtMax", fallDamageMax);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Block"))).defaultBlockState();
        time = tag.getInt("Time");
        hurtEntities = tag.getBoolean("HurtEntities");
        fallDamagePerDistance = tag.getFloat("FallHurtAmount");
        fallDamageMax = tag.getInt("FallHurtMax");
    }
}
