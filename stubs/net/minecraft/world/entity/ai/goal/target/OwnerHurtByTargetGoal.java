// Stand-in for Minecraft's OwnerHurtByTargetGoal (not the real game): a tamed animal targets whoever hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends OwnerHurtTargetGoal {
    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal);
    }

    @Override
    LivingEntity foeOf(LivingEntity owner) {
        return owner.getLastHurtByMob();
    }

    @Override
    int foeTimestamp(LivingEntity owner) {
        return owner.getLastHurtByMobTimestamp();
    }
}
