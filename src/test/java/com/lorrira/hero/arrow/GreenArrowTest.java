/*
 * Tests Green Arrow's bow, which shoots trick arrows from the inventory. The weapon key cycles the
 * bow to the next kind of trick arrow the player carries, and the HUD shows that kind and its
 * count. A shot is played as a player makes it: useItem starts the draw, 25 ticks hold the bow and
 * releaseUsingItem lets the arrow go. Each test then checks that arrow's effect on a zombie, on
 * the world or on the archer.
 */
package com.lorrira.hero.arrow;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class GreenArrowTest {
    @Test
    void hero3_cycledExplosiveTrickArrowBlastsTheTarget() {
        StandInGame.Session game = StandInGame.start("HeroA3");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_ARROW);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GREEN_ARROW_BOW.get()));
            // Slot 9 is the first main-inventory slot after the hotbar's slots 0 to 8, so the
            // arrows are carried but not in the hand.
            player.getInventory().setItem(9, new ItemStack(ModItems.EXPLOSIVE_ARROW.get(), 4));
            var zombie = Play.zombie(game, 0, 10);
            game.tick(3);

            // One press selects the explosive arrow, and the HUD line names it and ends with its
            // count, "x4".
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            assertEquals(TrickArrowEntity.EXPLOSIVE, GreenArrowBowItem.type(player.getMainHandItem()));
            assertTrue(Play.hudText(game.minecraft()).stream().anyMatch(s -> s.contains("explosive") && s.endsWith("x4")));

            // The aim point is the zombie's feet moved 1.5 blocks along -Z, so the arrow hits the
            // ground and only its blast can reach the zombie.
            HeroKit.aim(game, zombie.position().add(0, 0, -1.5)); // the ground just before it
            game.tick(1);
            player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            game.tick(25);
            player.releaseUsingItem();
            game.tick(10);
            // One arrow is spent, taking the count from 4 to 3.
            assertEquals(3, player.getInventory().countItem(ModItems.EXPLOSIVE_ARROW.get()));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "caught in the blast");
            // No TrickArrowEntity may be left within 40 blocks.
            assertTrue(game.level().getEntitiesOfClass(TrickArrowEntity.class, player.getBoundingBox().inflate(40)).isEmpty(),
                    "spent in its blast, not stuck in the ground");
        } finally {
            game.stop();
        }
    }

    @Test
    void hero3_smokeArrowThatHitsAMobVentsItsCloud() {
        StandInGame.Session game = StandInGame.start("HeroA3c");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_ARROW);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GREEN_ARROW_BOW.get()));
            player.getInventory().setItem(9, new ItemStack(ModItems.SMOKE_ARROW.get(), 2));
            var zombie = Play.zombie(game, 0, 8);
            game.tick(3);
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            assertEquals(TrickArrowEntity.SMOKE, GreenArrowBowItem.type(player.getMainHandItem()));

            player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            game.tick(25);
            // The aim is set during the draw but before the release, because the release is what
            // shoots the arrow.
            HeroKit.aim(game, zombie.getBoundingBox().getCenter());
            player.releaseUsingItem();
            game.tick(20);
            // Slowness on the zombie is the check that it stood in the smoke.
            assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "caught in the smoke");
        } finally {
            game.stop();
        }
    }

    @Test
    void hero3_grappleArrowHooksAWallAndReelsTheArcherIn() {
        StandInGame.Session game = StandInGame.start("HeroA3b");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_ARROW);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GREEN_ARROW_BOW.get()));
            player.getInventory().setItem(9, new ItemStack(ModItems.GRAPPLE_ARROW.get(), 2));
            // The stone block is 14 blocks south of the player and 3 blocks up.
            BlockPos wall = player.blockPosition().south(14).above(3);
            game.level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
            game.tick(3);
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // no other trick ammo: straight to the grapple
            assertEquals(TrickArrowEntity.GRAPPLE, GreenArrowBowItem.type(player.getMainHandItem()));

            HeroKit.aim(game, Vec3.atCenterOf(wall));
            player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            game.tick(25);
            player.releaseUsingItem();
            // Z is read right after the release, and the archer must be more than 6 blocks further
            // south 12 ticks later.
            double z = player.getZ();
            game.tick(12);
            assertTrue(player.getZ() > z + 6, "reeled towards the hook");
        } finally {
            game.stop();
        }
    }
}
