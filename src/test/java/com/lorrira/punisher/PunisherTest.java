/*
 * Tests two Punisher items on a live session: a three-piece armour set that turns one lethal hit
 * into survival at 1 health and then goes on cooldown, and a battle van item that places a
 * multi-block vehicle whose lockers hold the item's stored contents and which packs back into a
 * single item when any part is broken. rightClick stands in for the player clicking a block face
 * with whatever is in the main hand, so it places the van when the van is held and opens a locker
 * when the hand is empty.
 */
package com.lorrira.punisher;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class PunisherTest {
    static void rightClick(ServerPlayer p, BlockPos pos, Direction face) {
        // Aims at the centre of the clicked face, half a block out from the block's centre along
        // that face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false);
        p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    @Test
    void hero29_punisherSetSurvivesOneDeathPerThreeMinutes() {
        StandInGame.Session game = StandInGame.start("Hero29");
        try {
            ServerPlayer p = game.player();
            // Only the chest, legs and feet are equipped, so the death save must work without a
            // helmet.
            p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.PUNISHER_VEST.get()));
            p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.PUNISHER_TROUSERS.get()));
            p.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.PUNISHER_BOOTS.get()));
            game.tick(1);
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isAlive());
            // The 100-point hit must leave the player alive at exactly 1 health.
            assertEquals(1.0f, p.getHealth());
            // 200 ticks are 10 seconds at 20 ticks per second, far short of the three-minute
            // cooldown (3600 ticks), so the next lethal hit must kill.
            game.tick(200);
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isDeadOrDying());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero30_battleVanDeploysWithItsLockersAndPacksBackIntoOneItem() {
        StandInGame.Session game = StandInGame.start("Hero30");
        try {
            ServerPlayer p = game.player();
            ServerLevel level = game.level();
            ItemStack van = new ItemStack(ModItems.BATTLE_VAN.get());
            // Locker contents are held in one flat list, locker by locker, so slot s of locker n
            // is at n * LOCKER_SLOTS + s.
            NonNullList<ItemStack> stored = NonNullList.withSize(BattleVan.LOCKERS * BattleVan.LOCKER_SLOTS, ItemStack.EMPTY);
            stored.set(BattleVan.LOCKER_SLOTS + 2, new ItemStack(Items.STICK, 5)); // locker 1, slot 2
            van.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
            p.setItemInHand(InteractionHand.MAIN_HAND, van);

            // The click target is the block under the spot three blocks south of the player.
            BlockPos ground = p.blockPosition().below().south(3);
            rightClick(p, ground, Direction.UP); // the player faces south
            // Placing the van must use up the item in the hand.
            assertTrue(p.getMainHandItem().isEmpty());
            // SOUTH turned clockwise is WEST, so the -1 step makes the anchor one block east of
            // the space above the clicked block.
            BlockPos anchor = ground.above().relative(Direction.SOUTH.getClockWise(), -1);
            // Air entries in the layout are left out, and each remaining part must be in the world
            // with exactly its listed state.
            List<BattleVan.Part> parts = BattleVan.layout(anchor, Direction.SOUTH).stream()
                    .filter(part -> !part.state().isAir()).toList();
            for (BattleVan.Part part : parts) assertEquals(part.state(), level.getBlockState(part.pos()));
            List<BlockPos> lockers = parts.stream().map(BattleVan.Part::pos)
                    .filter(pos -> level.getBlockState(pos).getValue(VanBlock.PART) == VanPart.LOCKER).toList();
            // Exactly four parts must be lockers, taken in layout order; the second one is
            // expected to hold locker 1's contents.
            assertEquals(4, lockers.size());
            VanBlockEntity second = (VanBlockEntity) level.getBlockEntity(lockers.get(1));
            assertEquals(5, second.getItem(2).getCount());
            // The block entity is saved and loaded back, and its anchor, facing (stored as a 2D
            // data value) and slot contents must survive the round trip.
            var saved = (VanBlockEntity) BlockEntity.loadStatic(second.getBlockPos(), second.getBlockState(),
                    second.saveWithFullMetadata(level.registryAccess()), level.registryAccess());
            assertEquals(anchor, saved.anchor());
            assertEquals(Direction.SOUTH, Direction.from2DDataValue(saved.facing()));
            assertEquals(5, saved.getItem(2).getCount());

            // The van item has been placed, so the hand is empty and the click opens the locker
            // rather than placing anything.
            rightClick(p, lockers.get(1), Direction.UP); // an empty hand opens the locker
            ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
            assertTrue(menu.getSlot(2).getItem().is(Items.STICK));
            p.closeContainer();

            p.gameMode.destroyBlock(lockers.get(1)); // the locker that holds the sticks
            // Breaking one locker must remove every part of the van, not only the block that was
            // broken.
            for (BattleVan.Part part : parts) assertTrue(level.getBlockState(part.pos()).isAir(), part.pos().toString());
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(16));
            // Exactly one item entity may remain within 16 blocks: the packed van, with no loose
            // sticks or blocks.
            assertEquals(1, drops.size());
            ItemStack packed = drops.get(0).getItem();
            assertTrue(packed.is(ModItems.BATTLE_VAN.get()));
            List<ItemStack> back = packed.get(DataComponents.CONTAINER).stream().toList();
            // The sticks must come back in the same flat slot, locker 1 slot 2.
            assertTrue(ItemStack.matches(stored.get(BattleVan.LOCKER_SLOTS + 2), back.get(BattleVan.LOCKER_SLOTS + 2)));
        } finally {
            game.stop();
        }
    }
}
