// Stand-in for the vanilla monsters the mod only names (zombie, skeleton, ...): a plain hostile mob of the given type.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class VanillaMonster extends Monster {
    public VanillaMonster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
