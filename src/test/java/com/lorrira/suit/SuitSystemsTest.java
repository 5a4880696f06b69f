/*
 * Checks the suit's key-driven systems through the client. The HUD key turns the HUD off and swaps
 * the helmet texture, and the vision key gives night vision. Sneak together with the J.A.R.V.I.S.
 * key spawns a single refuel drone that tops up the thrust drained by holding jump.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.SuitHud;
import com.lorrira.legion.RefuelDroneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/** The suit's interface: HUD and visor, vision modes, J.A.R.V.I.S.'s refuel drone. */
class SuitSystemsTest {
    @Test
    void suit10_hudKeyOpensTheVisor() {
        StandInGame.Session game = StandInGame.start("Suit10");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_7);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.HUD_KEY);
            game.tick(12);
            assertFalse(SuitHud.isEnabled());
            var client = Minecraft.getInstance().player;
            // The helmet is read from the client player, and its texture is resolved with the
            // material's first layer and innerModel false.
            var helmet = client.getItemBySlot(EquipmentSlot.HEAD);
            var layer = ((ArmorItem) helmet.getItem()).getMaterial().value().layers().get(0);
            String texture = ((ArmorItem) helmet.getItem())
                    .getArmorTexture(helmet, client, EquipmentSlot.HEAD, layer, false).getPath();
            assertTrue(texture.endsWith("mark_7_layer_1_open_4.png"), texture);
        } finally {
            // SuitHud's state is read through static calls and outlives the session, so it is
            // switched back on here whether or not the assertions passed.
            if (!SuitHud.isEnabled()) SuitHud.toggle();
            SuitKit.stop(game);
        }
    }

    @Test
    void suit11_visionKeyTurnsOnNightVision() {
        StandInGame.Session game = StandInGame.start("Suit11");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_6);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.VISION_KEY);
            // The check is on the client player, so the effect must have reached the client by the
            // end of the tap.
            assertTrue(Minecraft.getInstance().player.hasEffect(MobEffects.NIGHT_VISION));
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit12_sneakJarvisCallsTheRefuelDrone() {
        StandInGame.Session game = StandInGame.start("Suit12");
        var keys = Minecraft.getInstance().options;
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_10);
            game.tick(2);
            // Jump stays held from here until the finally block, so thrust keeps draining while
            // the drone works; 40 ticks must pull the gauge under 98%.
            Play.press(keys.keyJump);
            game.tick(40);
            assertTrue(SuitKit.thrustGauge() < 98);
            // Shift goes down before the J.A.R.V.I.S. key and comes up after it, so the key is
            // seen with sneak held for both ticks.
            Play.press(keys.keyShift);
            Play.press(ClientSuitEvents.JARVIS_KEY);
            game.tick(2);
            Play.release(ClientSuitEvents.JARVIS_KEY);
            Play.release(keys.keyShift);
            assertEquals(1, game.level().getEntitiesOfClass(RefuelDroneEntity.class,
                    game.player().getBoundingBox().inflate(32)).size());
            game.tick(150);
            // 150 more ticks of thrust alone would leave the gauge at 84%.
            assertTrue(SuitKit.thrustGauge() >= 95, "gauge at " + SuitKit.thrustGauge());
        } finally {
            Play.release(keys.keyJump);
            SuitKit.stop(game);
        }
    }
}
