/*
 * Turns a trick-arrow item into a TrickArrowEntity that carries this item's type code, both when a
 * shooter fires it and when a dispenser launches it. Both paths give the entity a one-count copy
 * of the ammo stack.
 */
package com.lorrira.hero.arrow;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Ammo for one trick (TrickArrowEntity.EXPLOSIVE to GRAPPLE). Any bow, and a dispenser, fires it
 * as a trick arrow of that type.
 */
public class TrickArrowItem extends ArrowItem {

    /**
     * The trick code is passed unchanged to each arrow this item creates; it is not checked here.
     */
    private final int type;

    public TrickArrowItem(Properties properties, int type) {
        super(properties);
        this.type = type;
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // The weapon may be null and is passed on as it is.
        return new TrickArrowEntity(level, shooter, ammo.copyWithCount(1), weapon, type);
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // The dispenser path has no shooter, so the arrow starts at the given position; the
        // direction argument is not used here.
        return new TrickArrowEntity(level, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1), type);
    }
}
