/*
 * Exercises the Wolverine suit in three tests, each in its own game session from suited, which
 * dresses the player in all four suit pieces and runs ten ticks. One test checks attack damage and
 * a save from a lethal hit that works only once within a short span, one deploys the claws by key
 * and checks damage, mining speed and armour wear, and one switches on the senses and checks a
 * zombie's outline on the client. Each test stops its session in finally, so a failed assertion
 * still shuts it down.
 */
package com.lorrira.wolverine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.wolverine.WolverineSenses;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class WolverineTest {
    static StandInGame.Session suited(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        Play.wear(p, ModItems.WOLVERINE_COWL.get(), ModItems.WOLVERINE_SUIT.get(),
                ModItems.WOLVERINE_TROUSERS.get(), ModItems.WOLVERINE_BOOTS.get());
        // Ten ticks let any per-tick suit handling run before a test reads attributes or effects.
        game.tick(10);
        return game;
    }

    @Test
    void hero24_suitStrengthensAndSecondWindCancelsDeathOncePerMinute() {
        StandInGame.Session game = suited("Hero24");
        try {
            ServerPlayer p = game.player();
            assertEquals(4.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            // A 100-point hit that the suit must cancel; the next lines expect the player alive at
            // exactly 4 health with regeneration.
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isAlive());
            assertEquals(4.0f, p.getHealth());
            assertTrue(p.hasEffect(MobEffects.REGENERATION));
            // Twenty ticks is one second at the game's 20 ticks per second, far inside the minute
            // named by the test, so the second hit must kill.
            game.tick(20);
            p.hurt(p.damageSources().generic(), 100);
            assertTrue(p.isDeadOrDying());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero25_clawsDeployOnFAndShredArmour() {
        StandInGame.Session game = suited("Hero25");
        try {
            ServerPlayer p = game.player();
            Play.tap(game, ClientSuitEvents.ABILITY_2_KEY);
            assertTrue(WolverineSuit.clawsOut(p));
            // With claws out, damage reads 11.0, which is 7 above the 4.0 the suited player has in
            // the test above.
            assertEquals(11.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            assertEquals(8f, p.getDestroySpeed(Blocks.OAK_LOG.defaultBlockState())); // bare hand 1, claws x8
            LivingEntity zombie = Play.zombie(game, 1.5, 0);
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
            p.attack(zombie);
            // One hit must cost the golden helmet 3 durability and, on the next line, at least 10
            // health.
            assertEquals(3, zombie.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
            assertTrue(zombie.getHealth() <= zombie.getMaxHealth() - 10);

            // Once the main hand holds a stick, a single tick must be enough to retract the claws.
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            game.tick(1);
            assertFalse(WolverineSuit.clawsOut(p));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero26_sensesScentLivingThingsNearby() {
        StandInGame.Session game = suited("Hero26");
        try {
            LivingEntity zombie = Play.zombie(game, 12, 0);
            game.tick(2);
            // The zombie is looked up on the client level by its server entity id; assertNotNull
            // fails if it has not reached the client after two ticks.
            var seen = game.minecraft().level.getEntity(zombie.getId());
            assertNotNull(seen);
            // Before the senses are switched on, the zombie must not be drawn glowing.
            assertFalse(game.minecraft().shouldEntityAppearGlowing(seen));
            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertTrue(WolverineSenses.active());
            game.tick(10);
            // The scented mob is outlined in its scent colour, as the level renderer asks.
            assertTrue(game.minecraft().shouldEntityAppearGlowing(seen));
            assertEquals(0xE03A2E, seen.getTeamColor());
        } finally {
            game.stop();
        }
    }
}
