// Stand-in for Minecraft's Creeper (not the real game): a monster that swells near its target and explodes when full.
package net.minecraft.world.entity.monster;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int oldSwell;
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public float getSwelling(float partialTick) {
        return Mth.lerp(partialTick, (float) oldSwell, (float) swell) / (MAX_SWELL - 2);
    }

    /** Swells while its target is within 3 blocks, shrinks back otherwise; explodes when fully swollen. */
    @Override
    public void tick() {
        if (isAlive()) {
            oldSwell = swell;
            LivingEntity target = getTarget();
            boolean close = target != null && target.isAlive() && distanceToSqr(target) < 9.0;
            swell = Mth.clamp(swell + (close ? 1 : -1), 0, MAX_SWELL);
            if (swell >= MAX_SWELL && !level().isClientSide) {
                level().explode(this, getX(), getY(), getZ(), 3.0F, Level.ExplosionInteraction.MOB);
                discard();
                return;
            }
        }
        super.tick();
    }
}
