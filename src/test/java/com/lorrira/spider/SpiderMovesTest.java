/*
 * Runs a full client-and-server game session for each test to check the basic suit's stat
 * passives, web-swinging, wall-crawling and warning chime. Each test dresses the server player
 * through SpiderPlay and ticks so the client catches up. It then presses keys that stay held, so
 * the tick counts that follow set how long an ability runs. A finally block always stops the
 * session.
 */
package com.lorrira.spider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.spider.SpiderClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** SPIDER-1..3 and 10: the suit's passives, web-swinging, wall-crawling and the spider-sense. */
class SpiderMovesTest {
    @Test
    void spider1_fullSuitGivesPassives() {
        StandInGame.Session game = StandInGame.start("Spider1");
        try {
            ServerPlayer p = game.player();
            double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
            SpiderPlay.spiderSuit(p);
            // One tick lets the suit's passives apply; for the usual base speed of 0.1 the boosted
            // value must be 0.112, a 12% bonus.
            game.tick(1);
            assertEquals(speed * 1.12, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
            assertEquals(9.0, p.getAttributeValue(Attributes.SAFE_FALL_DISTANCE), 1e-6);
            assertEquals(0.3, p.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER), 1e-6);
            // Taking off only the boots must drop the speed back to the base value, so the bonus
            // needs the whole set worn.
            p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            game.tick(1);
            assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        } finally {
            game.stop();
        }
    }

    @Test
    void spider2_webSwingPullsTowardTheAnchorAndLaunches() {
        StandInGame.Session game = StandInGame.start("Spider2");
        try {
            SpiderPlay.spiderSuit(game.player());
            // The anchor sits 8 blocks along +z and above the player; two ticks let the client see
            // the block and the suit before aiming.
            BlockPos anchor = new BlockPos(0, -48, 8);
            game.level().setBlock(anchor, Blocks.STONE.defaultBlockState(), 3);
            game.tick(2);
            LocalPlayer me = game.minecraft().player;
            double groundY = me.getY();
            SpiderPlay.look(me, Vec3.atBottomCenterOf(anchor));
            Play.press(SpiderClient.WEB_KEY);
            game.tick(8);
            assertTrue(SpiderVisuals.get(me.getId()).web);
            assertTrue(me.getY() > groundY + 1, "the web hops the player off the ground");
            // A z above 1 shows movement along +z, towards the anchor at z = 8.
            assertTrue(me.getZ() > 1.0, "towards the anchor");
            assertEquals(0f, game.player().fallDistance);
            Play.release(SpiderClient.WEB_KEY);
            game.tick(1);
            assertFalse(SpiderVisuals.get(me.getId()).web);
        } finally {
            game.stop();
        }
    }

    @Test
    void spider3_crawlModeClimbsAWall() {
        StandInGame.Session game = StandInGame.start("Spider3");
        try {
            SpiderPlay.spiderSuit(game.player());
            // Builds a stone wall five blocks wide and eleven tall at z = 2, directly ahead once
            // yaw 0 turns the player to face +z.
            for (int x = -2; x <= 2; x++) {
                for (int y = -60; y <= -50; y++) {
                    game.level().setBlock(new BlockPos(x, y, 2), Blocks.STONE.defaultBlockState(), 3);
                }
            }
            game.tick(2);
            LocalPlayer me = game.minecraft().player;
            double groundY = me.getY();
            me.setYRot(0);
            Play.press(SpiderClient.CRAWL_KEY);
            Play.press(game.minecraft().options.keyUp);
            game.tick(20);
            assertTrue(SpiderClient.isCrawlMode());
            assertTrue(SpiderVisuals.get(me.getId()).crawl);
            // Holding crawl and forward for 20 ticks must carry the client player more than three
            // blocks up the wall with no fall distance built up.
            assertTrue(me.getY() > groundY + 3, "climbed " + (me.getY() - groundY));
            assertEquals(0f, me.fallDistance);
        } finally {
            game.stop();
        }
    }

    @Test
    void spider10_spiderSenseChimesForAnEnemyBehind() {
        StandInGame.Session game = StandInGame.start("Spider10");
        try {
            SpiderPlay.spiderSuit(game.player());
            game.tick(2);
            // Yaw 0 faces +z, so the zombie placed at z = -2.5 stands behind the player.
            game.minecraft().player.setYRot(0);
            // Drains the sounds heard so far, so the later check sees only what this frame plays.
            SpiderPlay.heard();
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(0.5, game.player().getY(), -2.5);
            game.level().addFreshEntity(zombie);
            game.tick(2);
            SpiderPlay.drawFrame(game.minecraft());
            assertTrue(SpiderPlay.heard().contains(SoundEvents.AMETHYST_BLOCK_RESONATE.getLocation()));
        } finally {
            game.stop();
        }
    }
}
