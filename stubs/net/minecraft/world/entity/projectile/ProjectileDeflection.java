// Stand-in for Minecraft's ProjectileDeflection (not the real game): how a projectile bounces off what it hit.
package net.minecraft.world.entity.projectile;

import org.jetbrains.annotations.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity, random) -> { };
    ProjectileDeflection REVERSE = (projectile, entity, random) -> {
        float turn = 170.0F + random.nextFloat() * 20.0F;
        projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));
        projectile.setYRot(projectile.getYRot() + turn);
        projectile.yRotO += turn;
        projectile.hasImpulse = true;
    };

    void deflect(Projectile projectile, @Nullable Entity entity, RandomSource random);
}
