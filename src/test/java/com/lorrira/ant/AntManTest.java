/*
 * Tests the suit's size stages and the giant's grab and throw. The shared helper starts a session,
 * dresses the player in all four pieces and ticks twice before any key is used; each key goes
 * through Play.tap, a press and a release over two ticks, and waits of COOLDOWN ticks separate the
 * taps that must act.
 */
package com.lorrira.ant;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.AntManClient;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

class AntManTest {
    static StandInGame.Session suited(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        Play.wear(p, ModItems.ANT_MAN_HELMET.get(), ModItems.ANT_MAN_CHESTPLATE.get(),
                ModItems.ANT_MAN_LEGGINGS.get(), ModItems.ANT_MAN_BOOTS.get());
        game.tick(2);
        return game;
    }

    @Test
    void hero36_bracketKeysStepTheSizeLadderWithACooldown() {
        StandInGame.Session game = suited("Hero36");
        try {
            ServerPlayer p = game.player();
            // From a fresh suit, one grow tap reaches scale 3.0 with a maximum health of 30.
            Play.tap(game, AntManClient.GROW_KEY);
            assertEquals(3.0, p.getAttributeValue(Attributes.SCALE), 1e-6);
            assertEquals(30.0, p.getMaxHealth(), 1e-6);
            Play.tap(game, AntManClient.GROW_KEY); // still cooling down
            assertEquals(3.0, p.getAttributeValue(Attributes.SCALE), 1e-6);
            game.tick(AntManServer.COOLDOWN);
            // The two shrink taps move only one step, 3.0 to 1.0, because the second lands inside
            // the cooldown the first started; only after another full wait does a tap reach 0.5.
            Play.tap(game, AntManClient.SHRINK_KEY);
            Play.tap(game, AntManClient.SHRINK_KEY);
            assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 1e-6);
            game.tick(AntManServer.COOLDOWN);
            Play.tap(game, AntManClient.SHRINK_KEY);
            assertEquals(0.5, p.getAttributeValue(Attributes.SCALE), 1e-6);

            // Taking off only the helmet, then one tick, brings the scale back to 1.0.
            p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            game.tick(1);
            assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 1e-6);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero37_giantGrabsCarriesAndThrowsAMob() {
        StandInGame.Session game = suited("Hero37");
        try {
            ServerPlayer p = game.player();
            Play.tap(game, AntManClient.GROW_KEY);
            game.tick(AntManServer.COOLDOWN);
            // The second grow tap, after the cooldown, steps up from 3.0 to the GIANT stage.
            Play.tap(game, AntManClient.GROW_KEY);
            assertEquals(AntManServer.GIANT, AntManServer.stage(p));
            LivingEntity zombie = (LivingEntity) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(p.getX(), p.getY(), p.getZ() + 4, 0, 0);
            game.level().addFreshEntity(zombie);

            // The first interaction grabs; after two ticks the zombie must be held, weakened and
            // carried more than three blocks above the player's feet.
            p.interactOn(zombie, InteractionHand.MAIN_HAND);
            game.tick(2);
            assertTrue(AntGrab.isHeld(zombie));
            assertTrue(zombie.hasEffect(MobEffects.WEAKNESS));
            assertTrue(zombie.getY() > p.getY() + 3, "carried at chest height, y " + zombie.getY());

            p.interactOn(zombie, InteractionHand.MAIN_HAND); // throw it
            // Release is checked at once, with no tick after the throw.
            assertFalse(AntGrab.isHeld(zombie));
            // The z at release is the baseline: thirty ticks later the zombie must be over five
            // blocks further along z and must have lost health.
            double z = zombie.getZ();
            game.tick(30);
            assertTrue(zombie.getZ() > z + 5, "thrown forward to " + zombie.getZ());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        } finally {
            game.stop();
        }
    }
}
