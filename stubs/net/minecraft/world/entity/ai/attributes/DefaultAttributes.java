// Stand-in for Minecraft's DefaultAttributes (not the real game): the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // In the game these seven types do not share one supplier; each has its own values, such
        // as the creeper's, which only sets movement speed 0.25.
        put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        put(EntityType.PLAYER, Player.createAttributes().build());
        put(EntityType.BLAZE, Monster.createMonsterAttributes().add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.FOLLOW_RANGE, 48.0).build());
        put(EntityType.VEX, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0).build());
        AttributeSupplier monster = Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.FOLLOW_RANGE, 35.0).build();
        for (EntityType<? extends LivingEntity> type : List.of(EntityType.CREEPER, EntityType.ENDERMAN, EntityType.PILLAGER,
                EntityType.SKELETON, EntityType.SPIDER, EntityType.WITCH, EntityType.ZOMBIE)) {
            put(type, monster);
        }
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for " + EntityType.getKey(type));
        return supplier;
    }

    /** Called for the vanilla types and by the loader for each EntityAttributeCreationEvent/ModificationEvent entry. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
