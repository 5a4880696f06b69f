/*
 * Tests the Blue Beetle suit's weapon and defences. The weapon key makes a blade lunge at a zombie
 * 3 blocks away. The G key switches the arm to cannon mode on both the server and the client.
 * Ability 3 calls two gun drones, and a heavy hit turns on the emergency effects.
 */
package com.lorrira.hero.beetle;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.suit.GunDroneEntity;

import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;

class BeetleTest {
    @Test
    void hero17_bladeLungeCannonModeDronesAndEmergencyProtocol() {
        StandInGame.Session game = StandInGame.start("HeroA17");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.BLUE_BEETLE);
            var zombie = Play.zombie(game, 0, 3);
            game.tick(3);
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY); // blade lunge
            // The lunge must take exactly 12 health from the zombie.
            assertEquals(zombie.getMaxHealth() - 12, zombie.getHealth(), 1e-4);

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // switch to the cannon
            assertEquals(BeetlePowers.CANNON, BeetlePowers.mode(player));
            assertEquals(BeetlePowers.CANNON, BeetlePowers.mode(game.minecraft().player), "the arm is drawn as a cannon");

            HeroKit.press(game, ClientSuitEvents.ABILITY_3_KEY); // scarab drones
            // Exactly two drones must be within 8 blocks of the player.
            assertEquals(2, game.level().getEntitiesOfClass(GunDroneEntity.class, player.getBoundingBox().inflate(8)).size());

            // Magic damage ignores armour, so the 15 damage is not reduced by the suit and the
            // player drops to low health.
            player.hurt(player.damageSources().magic(), 15);
            assertTrue(player.hasEffect(MobEffects.ABSORPTION), "emergency protocol at low health");
            assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        } finally {
            game.stop();
        }
    }
}
