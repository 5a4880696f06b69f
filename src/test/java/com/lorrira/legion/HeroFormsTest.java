/*
 * Checks the passive effects of two full armour sets worn in game sessions: the Flash set's damage
 * reduction and bare-hand punch bonus, and the Wolverine set's poison immunity and regeneration.
 * For the Wolverine set, healing is expected to speed up once the player is out of the fight.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

class HeroFormsTest {
    @Test
    void legion18_flashShrugsOffHitsAndPunchesHardBareHanded() {
        StandInGame.Session game = StandInGame.start("Legion18");
        try {
            ServerPlayer player = game.player();
            Play.wear(player, ModItems.FLASH_HELMET.get(), ModItems.FLASH_CHESTPLATE.get(),
                    ModItems.FLASH_LEGGINGS.get(), ModItems.FLASH_BOOTS.get());
            // Ten ticks let the set bonus apply before the hit.
            game.tick(10);
            player.hurt(game.level().damageSources().magic(), 10f);
            // 10 magic damage taking 6 from 20 health means hits are multiplied by 0.6.
            assertEquals(20f - 6f, player.getHealth(), 1e-4f, "x0.6");

            var zombie = EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 1, 0, 0);
            game.level().addFreshEntity(zombie);
            // The player attacks with an empty hand, so six or more damage comes from the set's
            // fist bonus.
            player.attack(zombie);
            assertTrue(zombie.getMaxHealth() - zombie.getHealth() >= 6f, "fist +6");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion19_wolverineShrugsOffPoisonAndHeals() {
        StandInGame.Session game = StandInGame.start("Legion19");
        try {
            ServerPlayer player = game.player();
            Play.wear(player, ModItems.WOLVERINE_COWL.get(), ModItems.WOLVERINE_SUIT.get(),
                    ModItems.WOLVERINE_TROUSERS.get(), ModItems.WOLVERINE_BOOTS.get());
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
            // No tick passes, so the poison must be refused when it is added rather than cleared
            // later.
            assertFalse(player.hasEffect(MobEffects.POISON));

            // Food level 10 is below vanilla's natural regeneration threshold, so any healing
            // comes from the suit.
            player.getFoodData().setFoodLevel(10); // no natural regeneration
            // 18 damage leaves 2 health, room for both healing windows to show.
            player.hurt(game.level().damageSources().magic(), 18f);
            float before = player.getHealth();
            game.tick(40);
            float inCombat = player.getHealth() - before;
            // 70 ticks separate the two 40-tick windows so the player counts as out of the fight;
            // the second window must heal more than twice the first.
            game.tick(70);
            before = player.getHealth();
            game.tick(40);
            float calm = player.getHealth() - before;
            assertTrue(inCombat > 0, "regenerates");
            assertTrue(calm > inCombat * 2, "faster once out of the fight: " + inCombat + " then " + calm);
        } finally {
            game.stop();
        }
    }
}
