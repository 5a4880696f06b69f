/*
 * Tests the Flash suit. suitUp equips all four pieces, and pressRun presses the run key for one
 * tick and releases it for another to start the run. One test holds forward for 60 ticks and
 * expects a speed level above 0.3, movement speed above 0.2, a step height of 1.2 and more than
 * ten blocks covered. The other moves the client player in a circle and expects one tornado, owned
 * by the player and near the centre. That tornado must slow a nearby zombie's fall, hurt it and
 * draw it inward.
 */
package com.lorrira.flash;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.flash.FlashClient;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

class FlashTest {
    static void suitUp(ServerPlayer p) {
        Play.wear(p, ModItems.FLASH_HELMET.get(), ModItems.FLASH_CHESTPLATE.get(),
                ModItems.FLASH_LEGGINGS.get(), ModItems.FLASH_BOOTS.get());
    }

    static void pressRun(StandInGame.Session game) {
        KeyMapping.set(FlashClient.RUN_KEY.getKey(), true);
        // Both calls are needed: set marks the key as held and click queues a press, so both a
        // held check and a click check see it.
        KeyMapping.click(FlashClient.RUN_KEY.getKey());
        game.tick(1);
        KeyMapping.set(FlashClient.RUN_KEY.getKey(), false);
        // A tick after the release lets the released state take effect before the test goes on.
        game.tick(1);
    }

    @Test
    void hero22_runningInGearBuildsSpeed() {
        StandInGame.Session game = StandInGame.start("Hero22");
        try {
            ServerPlayer p = game.player();
            suitUp(p);
            game.tick(2);
            pressRun(game);
            double z = p.getZ();
            KeyMapping forward = game.minecraft().options.keyUp;
            KeyMapping.set(forward.getKey(), true);
            game.tick(60);
            KeyMapping.set(forward.getKey(), false);
            assertTrue(FlashSuit.levelOf(p) > 0.3f, "level " + FlashSuit.levelOf(p));
            assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.2);
            assertEquals(1.2, p.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6);
            assertTrue(p.getZ() - z > 10, "ran " + (p.getZ() - z));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero23_runningACircleRaisesATornado() {
        StandInGame.Session game = StandInGame.start("Hero23");
        try {
            ServerPlayer p = game.player();
            suitUp(p);
            game.tick(2);
            pressRun(game);
            LocalPlayer client = game.minecraft().player;
            double y = client.getY();
            for (int t = 0; t < 160; t++) { // a 6-block circle around (0, 0) at half a block per tick
                // The angle grows by 0.5 / 6 radians per tick, half a block of arc on radius 6;
                // 160 ticks give about 13.3 radians, a little over two laps.
                double a = t * 0.5 / 6;
                // Positions are set on the client player, so the circle reaches the server the way
                // real movement would.
                client.setPos(6 * Math.cos(a), y, 6 * Math.sin(a));
                game.tick(1);
            }
            List<FlashTornadoEntity> tornadoes = game.level().getEntitiesOfClass(FlashTornadoEntity.class,
                    p.getBoundingBox().inflate(20));
            assertEquals(1, tornadoes.size());
            FlashTornadoEntity tornado = tornadoes.get(0);
            assertEquals(p.getUUID(), tornado.ownerId());
            // The tornado must stand within 2 blocks of the circle's centre at the origin.
            assertTrue(Math.hypot(tornado.getX(), tornado.getZ()) < 2);

            LivingEntity zombie = (LivingEntity) EntityType.ZOMBIE.create(game.level());
            // The zombie starts 4 blocks from the tornado along x.
            zombie.moveTo(tornado.getX() + 4, y, tornado.getZ(), 0, 0);
            game.level().addFreshEntity(zombie);
            game.tick(25);
            assertTrue(zombie.hasEffect(MobEffects.SLOW_FALLING));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // It must end strictly closer than its starting 4 blocks, so it was pulled inward.
            assertTrue(Math.hypot(zombie.getX() - tornado.getX(), zombie.getZ() - tornado.getZ()) < 4);
        } finally {
            game.stop();
        }
    }
}
