package com.lorrira.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;

/**
 * Hides the player's outer skin layers under worn armor: while an armor piece is
 * equipped, the outer layer parts of its slot (hat, jacket and sleeves, pants) are
 * made invisible.
 */
public final class SkinUnderArmor {

    /**
     * This only ever hides parts and never sets them visible again. Non-player models and
     * non-player entities are left alone.
     */
    public static void apply(HumanoidModel<?> model, LivingEntity entity) {
        if (!(model instanceof PlayerModel<?> m) || !(entity instanceof Player p)) return;
        // Items that aren't ArmorItem leave the layer shown. The feet slot is not checked.
        if (p.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof ArmorItem) {
            m.hat.visible = false;
        }
        if (p.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ArmorItem) {
            m.jacket.visible = false;
            m.leftSleeve.visible = false;
            m.rightSleeve.visible = false;
        }
        if (p.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof ArmorItem) {
            m.leftPants.visible = false;
            m.rightPants.visible = false;
        }
    }

    private SkinUnderArmor() {
    }
}
