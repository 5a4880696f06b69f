/*
 * Tests the Stark watch's wheel commands against a suit assembler holding a Mark 8 set: sending
 * and recalling a legion drone, calling the stored suit, marking nearby hostiles and a refuel
 * drone. legionRack uses the watch, places an assembler and uses each armour piece on it. The
 * tests then pick wheel entries through Keys.wheel and read the assembler's state and the entities
 * it spawns.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.FlyingSuitEntity;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitKit;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class IronLegionTest {
    /** Puts the watch on and hangs a full Mark 8 set on an assembler, as the player does. */
    static SuitAssemblerBlockEntity legionRack(StandInGame.Session game, BlockPos pos) {
        var player = game.player();
        ItemStack watch = new ItemStack(ModItems.STARK_WATCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, watch);
        player.gameMode.useItem(player, game.level(), watch, InteractionHand.MAIN_HAND);
        game.level().setBlockAndUpdate(pos, ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get().defaultBlockState());
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            // BODY is skipped, so the set is the four worn pieces.
            if (type == ArmorItem.Type.BODY) continue;
            ItemStack piece = new ItemStack(ModItems.suitPiece(SuitTier.MARK_8, type));
            player.setItemInHand(InteractionHand.MAIN_HAND, piece);
            player.gameMode.useItemOn(player, game.level(), piece, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        game.tick(2);
        return (SuitAssemblerBlockEntity) game.level().getBlockEntity(pos);
    }

    @Test
    void legion5_legionAttacksThenFliesHome() {
        StandInGame.Session game = StandInGame.start("Legion5");
        try {
            var player = game.player();
            SuitAssemblerBlockEntity rack = legionRack(game, new BlockPos(-4, -60, 0));
            // A full set makes Mark 8 the rack's legion tier.
            assertEquals(SuitTier.MARK_8, rack.legionTier());
            var zombie = EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(player.getX() + 10, player.getY(), player.getZ() + 6, 0, 0);
            game.level().addFreshEntity(zombie);

            // ATTACK sends exactly one drone out; after 80 ticks the zombie 10 blocks east and 6
            // south must be hurt or gone.
            Keys.wheel(game, StarkWatchServer.ATTACK);
            assertTrue(rack.legionOut());
            var drones = game.level().getEntitiesOfClass(IronLegionEntity.class, player.getBoundingBox().inflate(20));
            assertEquals(1, drones.size());
            game.tick(80);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() || zombie.isRemoved(), "repulsor hits");

            // RETURN brings the drone home; within 120 ticks it is removed and the rack reports no
            // legion out.
            Keys.wheel(game, StarkWatchServer.RETURN);
            game.tick(120);
            assertTrue(drones.get(0).isRemoved());
            assertFalse(rack.legionOut());
        } finally {
            game.stop();
        }
    }

    @Test
    void legion6_callTheStoredSuitToSuitUp() {
        StandInGame.Session game = StandInGame.start("Legion6");
        try {
            var player = game.player();
            // The rack sits 20 blocks west, so the suit has a distance to fly.
            SuitAssemblerBlockEntity rack = legionRack(game, new BlockPos(-20, -60, 0));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            // CALL_SUIT empties the rack and spawns a flying suit bound to the player, which must
            // come within 3 blocks in 60 ticks.
            Keys.wheel(game, StarkWatchServer.CALL_SUIT);
            assertFalse(rack.hasSuit());
            FlyingSuitEntity suit = FlyingSuitEntity.findFor(player);
            assertNotNull(suit);
            game.tick(60);
            assertTrue(suit.distanceTo(player) < 3, "flew over");
            // Interacting with the arrived suit puts the Mark 8 on and removes the entity.
            player.interactOn(suit, InteractionHand.MAIN_HAND);
            assertEquals(SuitTier.MARK_8, SuitHelper.getWornTier(player));
            assertTrue(suit.isRemoved());
        } finally {
            game.stop();
        }
    }

    @Test
    void legion7_statusMakesNearbyHostilesGlow() {
        StandInGame.Session game = StandInGame.start("Legion7");
        try {
            var player = game.player();
            legionRack(game, new BlockPos(-4, -60, 0));
            var near = EntityType.ZOMBIE.create(game.level());
            near.moveTo(player.getX() + 20, player.getY(), player.getZ(), 0, 0);
            var far = EntityType.ZOMBIE.create(game.level());
            far.moveTo(player.getX() - 40, player.getY(), player.getZ(), 0, 0);
            game.level().addFreshEntity(near);
            game.level().addFreshEntity(far);

            // STATUS makes the zombie 20 blocks away glow but not the one 40 blocks away.
            Keys.wheel(game, StarkWatchServer.STATUS);
            assertTrue(near.hasEffect(MobEffects.GLOWING));
            assertFalse(far.hasEffect(MobEffects.GLOWING));
        } finally {
            game.stop();
        }
    }

    @Test
    void legion8_refuelDroneDocksAndRefillsTheSuitInFlight() {
        StandInGame.Session game = StandInGame.start("Legion8");
        try {
            var player = game.player();
            SuitKit.wear(player, SuitTier.MARK_10);
            game.tick(2);
            // The Mark 10 HUD shows 60s of fuel when full; holding jump for 80 ticks flies and
            // burns some.
            assertTrue(Keys.hudText(game.minecraft()).contains("60s"));
            KeyMapping.set(game.minecraft().options.keyJump.getKey(), true);
            game.tick(80);
            assertFalse(Keys.hudText(game.minecraft()).contains("60s"), "flying burns fuel");

            // REFUEL spawns one drone that must dock within 40 ticks while the player is still
            // airborne, and the HUD must show 60s again.
            Keys.wheel(game, StarkWatchServer.REFUEL);
            var drone = game.level().getEntitiesOfClass(RefuelDroneEntity.class, player.getBoundingBox().inflate(20));
            assertEquals(1, drone.size());
            game.tick(40);
            assertEquals(RefuelDroneEntity.DOCKED, drone.get(0).phase());
            assertFalse(player.onGround());
            assertTrue(Keys.hudText(game.minecraft()).contains("60s"), "topped up");
        } finally {
            // The jump key is released in finally so it does not stay held after the session
            // stops.
            KeyMapping.set(game.minecraft().options.keyJump.getKey(), false);
            game.stop();
        }
    }
}
