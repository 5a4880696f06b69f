// Stand-in for Minecraft's OwnerHurtTargetGoal (not the real game): a tamed animal targets whatever its owner hit.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownersFoe;
    private int timestamp;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /** The one the owner fought; OwnerHurtByTargetGoal answers with whoever hurt the owner instead. */
    LivingEntity foeOf(LivingEntity owner) {
        return owner.getLastHurtMob();
    }

    int foeTimestamp(LivingEntity owner) {
        return owner.getLastHurtMobTimestamp();
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) return false;
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) return false;
        ownersFoe = foeOf(owner);
        return foeTimestamp(owner) != timestamp && canAttack(ownersFoe) && tameAnimal.wantsToAttack(ownersFoe, owner);
    }

    @Override
    public void start() {
        mob.setTarget(ownersFoe);
        LivingEntity owner = tameAnimal.getOwner();
        if (owner != null) timestamp = foeTimestamp(owner);
        super.start();
    }
}
