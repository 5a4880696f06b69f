/*
 * Checks Magneto's metal powers in one live session. Holding the weapon key on an iron block tears
 * it loose as a single falling block that hovers near eye level and follows his gaze. Releasing
 * the key throws it along the new look. Ability 7 knocks a zombie's iron ingot to the ground, and
 * ability 2 then wounds that same zombie with shards. The steps run in one world in sequence, so
 * the disarm and the storm both act on the zombie spawned for them.
 */
package com.lorrira.hero.magneto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class MagnetoTest {
    @Test
    void hero11_gripAndHurlMetalShardsAndDisarm() {
        StandInGame.Session game = StandInGame.start("HeroA11");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.MAGNETO);
            // The iron block is placed six blocks along +z and aimed at before the grip begins.
            BlockPos iron = player.blockPosition().offset(0, 0, 6);
            game.level().setBlockAndUpdate(iron, Blocks.IRON_BLOCK.defaultBlockState());
            game.tick(3);
            HeroKit.aim(game, Vec3.atCenterOf(iron));
            HeroKit.hold(game, ClientSuitEvents.WEAPON_KEY, 3); // magnetic grip
            // Changing the look after the grip is what the next ticks test: the lifted block has
            // to track this new direction.
            HeroKit.aim(game, player.getEyePosition().add(0, 0, 1)); // then looks level: it follows
            game.tick(15);
            assertTrue(game.level().getBlockState(iron).isAir(), "the iron block is torn loose");
            // The search box grows the player's bounds by 8 blocks, and exactly one falling block
            // must be inside it, so a grip that spawned extra blocks fails.
            var lifted = game.level().getEntitiesOfClass(FallingBlockEntity.class, player.getBoundingBox().inflate(8));
            assertEquals(1, lifted.size());
            // The expected height is eye level minus 0.5 with 0.3 tolerance, so any Y from eyeY -
            // 0.8 to eyeY - 0.2 passes.
            assertEquals(player.getEyeY() - 0.5, lifted.get(0).getY(), 0.3, "held up before his eyes");
            // Aiming one block along +x just before release means an x speed above 1 can only come
            // from following this look.
            HeroKit.aim(game, player.getEyePosition().add(1, 0, 0));
            HeroKit.release(game, ClientSuitEvents.WEAPON_KEY);
            assertTrue(lifted.get(0).getDeltaMovement().x > 1, "hurled where he looks");

            var zombie = Play.zombie(game, 0, -7);
            // The ingot in the main hand gives the disarm something metal to take.
            zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // disarm
            assertTrue(zombie.getMainHandItem().isEmpty());
            // The ingot must lie as an item entity within 3 blocks of the zombie's box, so the
            // disarm drops it nearby.
            assertTrue(game.level().getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(3))
                    .stream().anyMatch(i -> i.getItem().is(Items.IRON_INGOT)));
            HeroKit.press(game, ClientSuitEvents.ABILITY_2_KEY); // metal storm
            // Six ticks give the shards time to reach the zombie before its health is read.
            game.tick(6);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "cut by the shards");
        } finally {
            game.stop();
        }
    }
}
