package com.lorrira.hero.vision;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;

import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.ai.attributes.Attributes;

class VisionTest {
    @Test
    void hero12_chargedMindBeamDenseModeAndPhasing() {
        StandInGame.Session game = StandInGame.start("HeroA12");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.VISION);
            var zombie = Play.zombie(game, 0, 10);
            game.tick(3);
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.hold(game, ClientSuitEvents.WEAPON_KEY, 32); // charge
            HeroKit.release(game, ClientSuitEvents.WEAPON_KEY);
            game.tick(10);
            assertTrue(zombie.isDeadOrDying(), "a full mind-stone beam");

            HeroKit.press(game, ClientSuitEvents.ABILITY_7_KEY); // dense
            assertEquals(1, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
            player.hurt(player.damageSources().magic(), 10);
            assertEquals(player.getMaxHealth() - 4, player.getHealth(), 1e-3, "dense lets 40% through");

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // phase
            assertTrue(VisionPowers.phasing(player));
            assertEquals(0, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6, "phasing ends dense mode");
            assertTrue(player.getAbilities().flying);
            float health = player.getHealth();
            player.hurt(player.damageSources().magic(), 10);
            assertEquals(health, player.getHealth(), "untouchable while phasing");
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertFalse(VisionPowers.phasing(player));
        } finally {
            game.stop();
        }
    }
}
