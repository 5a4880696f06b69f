package com.lorrira.hero.magneto;

import com.lorrira.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A shard of metal flung by Magneto. It cuts what it hits and is gone on any impact. */
public class MetalShardEntity extends ThrowableItemProjectile {

    public MetalShardEntity(EntityType<? extends MetalShardEntity> type, Level level) {
        super(type, level);
    }

    public MetalShardEntity(Level level, LivingEntity owner) {
        super(ModEntities.METAL_SHARD.get(), owner, level);
    }

    /** Drawn by ThrownItemRenderer as this item. */
    @Override
    protected Item getDefaultItem() {
        return Items.IRON_NUGGET;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), 4.0f);
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches to onHitEntity, so damage lands before the shard is removed.
        super.onHit(result);
        if (!level().isClientSide) discard();
    }
}
