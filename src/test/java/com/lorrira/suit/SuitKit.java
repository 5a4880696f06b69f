package com.lorrira.suit;

import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/** Shared steps of the suit tests: wearing a suit, pressing the mod's keys, spawning a mob. */
public final class SuitKit {
    private SuitKit() {
    }

    public static void wear(ServerPlayer player, SuitTier tier) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.HELMET)));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.CHESTPLATE)));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.LEGGINGS)));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.BOOTS)));
    }

    /** A key goes down (held, one click queued), as the keyboard does. */
    public static void press(KeyMapping key) {
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
    }

    public static void release(KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
    }

    /** Press, one game tick, release, one more tick. */
    public static void tap(StandInGame.Session game, KeyMapping key) {
        press(key);
        game.tick(1);
        release(key);
        game.tick(1);
    }

    public static <T extends Mob> T spawn(StandInGame.Session game, EntityType<T> type, double x, double y, double z) {
        T mob = type.create(game.level());
        mob.moveTo(x, y, z, 0, 0);
        game.level().addFreshEntity(mob);
        return mob;
    }

    /** The suit's flight fuel as the client's fuel gauge holds it. */
    public static int clientFuel() {
        try {
            java.lang.reflect.Field fuel = com.lorrira.client.ClientSuitEvents.class.getDeclaredField("fuel");
            fuel.setAccessible(true);
            return fuel.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the game; the client ticks on without a player (title screen), dropping its suit state. */
    public static void stop(StandInGame.Session game) {
        game.stop();
        net.minecraft.client.Minecraft.getInstance().tick();
    }
}
