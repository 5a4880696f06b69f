package com.lorrira.suit;

import com.lorrira.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Toggles the worn suit into a swarm of SuitModuleEntity pieces: each armour slot
 * is emptied and its stack handed to a spawned module entity. A second press
 * recalls every live module the player owns in the current level.
 */
public final class BonesSwarm {

    /**
     * Which way the toggle goes depends only on the level: if any live module owned by this player
     * exists, the press recalls; otherwise it deploys.
     */
    public static void toggle(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Toggle off: recall the owner's swarm in this level.
        List<SuitModuleEntity> out = new ArrayList<>();
        // The scan covers every entity in this level, so modules left in another dimension are
        // neither counted nor recalled.
        for (Entity e : level.getAllEntities()) {
            if (e instanceof SuitModuleEntity m && m.isAlive()
                    && player.getUUID().equals(m.owner())) {
                out.add(m);
            }
        }
        if (!out.isEmpty()) {
            out.forEach(SuitModuleEntity::recall);
            return;
        }

        // Toggle on: needs a worn suit with the swarm ability that isn't shorted.
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasSwarm() || SuitAbilities.suitShorted(player, tier)) return;

        // The slot index i is passed to each module. Empty slots are not skipped, so every armour
        // slot always spawns a module, even one holding an empty stack.
        for (int i = 0; i < SuitHelper.ARMOR_SLOTS.length; i++) {
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            ItemStack piece = player.getItemBySlot(slot);
            // The slot is cleared before the module is created, so the piece lives only in the
            // module and is never in both places.
            player.setItemSlot(slot, ItemStack.EMPTY);
            level.addFreshEntity(new SuitModuleEntity(level, player, piece, i));
        }
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    private BonesSwarm() {
    }
}
