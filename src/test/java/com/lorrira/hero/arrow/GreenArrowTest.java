package com.lorrira.hero.arrow;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

class GreenArrowTest {
    @Test
    void hero3_cycledExplosiveTrickArrowBlastsTheTarget() {
        StandInGame.Session game = StandInGame.start("HeroA3");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.GREEN_ARROW);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GREEN_ARROW_BOW.get()));
            player.getInventory().setItem(9, new ItemStack(ModItems.EXPLOSIVE_ARROW.get(), 4));
            var zombie = HeroKit.zombie(game, 0, 10);
            game.tick(3);

            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            assertEquals(TrickArrowEntity.EXPLOSIVE, GreenArrowBowItem.type(player.getMainHandItem()));
            assertTrue(HeroKit.hudText(game.minecraft()).stream().anyMatch(s -> s.contains("explosive") && s.endsWith("x4")));

            HeroKit.aim(game, zombie.position().add(0, 0, -1.5)); // the ground just before it
            game.tick(1);
            player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            game.tick(25);
            player.releaseUsingItem();
            game.tick(10);
            assertEquals(3, player.getInventory().countItem(ModItems.EXPLOSIVE_ARROW.get()));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "caught in the blast");
            assertTrue(game.level().getEntitiesOfClass(TrickArrowEntity.class, player.getBoundingBox().inflate(40)).isEmpty(),
                    "spent in its blast, not stuck in the ground");
        } finally {
            game.stop();
        }
    }
}
