/*
 * A standalone Hulkbuster variant that raises health, armour and speed above the base attributes.
 * It reports itself as standalone, so HulkbusterForm.enter turns it into the MK48 form, and it
 * refuses to jump.
 */
package com.lorrira.legion;

import com.lorrira.fx.Jets;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The standalone Hulkbuster MK48 entity. It cannot jump and does not build up fall
 * distance unless dropping fast.
 */
public class HulkbusterMk2Entity extends HulkbusterEntity {

    public HulkbusterMk2Entity(EntityType<? extends HulkbusterMk2Entity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return HulkbusterEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 380)
                .add(Attributes.ARMOR, 26)
                .add(Attributes.MOVEMENT_SPEED, 0.34);
    }

    @Override
    public boolean standalone() { return true; }

    @Override
    public boolean canJump() { return false; }

    @Override
    protected float getFlyingSpeed() {
        // When ridden, it steers in the air at 15% of its speed; unridden, it uses a fixed 0.02.
        return getControllingPassenger() != null ? getSpeed() * 0.15f : 0.02f;
    }

    /**
     * The Y recorded at the start of the previous tick. The dy taken from it is checked after
     * super.tick against the same -0.45 threshold the pilot uses for its fall cancel.
     */
    private double prevY;

    @Override
    public void tick() {
        double dy = getY() - prevY;
        prevY = getY();
        super.tick();
        // mirrors the player-side fall cancel
        if (!level().isClientSide && !onGround() && dy > -0.45) fallDistance = 0f;
        // jet effect while climbing
        if (level().isClientSide && !onGround() && getY() - yo > 0.02)
            Jets.ping(this, 1, 5, 1f);
    }
}
