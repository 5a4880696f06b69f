/*
 * Tests Quicksilver's speed powers in one session. The suit raises movement speed by 25 percent. A
 * flurry of strikes kills a zombie pinned against a stone wall. The weapon key opens a slow-time
 * field that stalls an incoming arrow to 15 percent of its speed, slows a second zombie, and
 * leaves the player unhurt.
 */
package com.lorrira.hero.quicksilver;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class QuicksilverTest {
    @Test
    void hero4_speedFlurrySlowTimeFieldAndDodge() {
        StandInGame.Session game = StandInGame.start("HeroA4");
        try {
            var player = game.player();
            // Base speed is read before suiting up, so the check compares against the unsuited
            // value; for example, vanilla's 0.1 becomes 0.125.
            double walk = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
            HeroKit.suitUp(player, Hero.QUICKSILVER);
            var zombie = Play.zombie(game, 0, 2.5);
            // The wall spans x from -3 to 3 and y from 0 to 2 (7 wide, 3 high), one block past the
            // zombie on z.
            for (int x = -3; x <= 3; x++) for (int y = 0; y < 3; y++) // a wall behind it stops the knock-back
                game.level().setBlockAndUpdate(zombie.blockPosition().offset(x, y, 1), Blocks.STONE.defaultBlockState());
            game.tick(3);
            assertEquals(walk * 1.25, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.ABILITY_2_KEY); // flurry
            // Per the assertion message, the 24 ticks cover ten 2.5-damage strikes, 25 in total,
            // which is above a vanilla zombie's 20 health.
            game.tick(24);
            assertTrue(zombie.isDeadOrDying(), "ten 2.5 strikes fell a zombie");

            var second = Play.zombie(game, 6, 0);
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // slow-time field
            assertTrue(QuicksilverPowers.slowing(player));
            // The arrow starts 8 blocks along -x at chest height with no owner. shoot(1, 0, 0,
            // 2.0F, 0) sends it along +x at speed 2.0 with no spread.
            Arrow arrow = new Arrow(game.level(), player.getX() - 8, player.getY() + 1, player.getZ(),
                    new ItemStack(Items.ARROW), null);
            arrow.shoot(1, 0, 0, 2.0F, 0);
            game.level().addFreshEntity(arrow);
            game.tick(2);
            // After two ticks in the field, the speed must be about 2.0 × 0.15 = 0.3, within 0.02.
            assertEquals(0.3, arrow.getDeltaMovement().length(), 0.02, "stalled to 15%");
            game.tick(30);
            assertTrue(second.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            // Full health after the 30 further ticks means the slowed arrow never hurt the player.
            assertEquals(player.getMaxHealth(), player.getHealth(), "the stalled arrow is dodged");
        } finally {
            game.stop();
        }
    }
}
