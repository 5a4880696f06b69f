/*
 * Tests the hero suits in a running session. Wearing all four pieces of a suit makes the server
 * name that hero. It also sets flight on both the server and the client player and writes the
 * hero's name and ability labels on the HUD. Energy refills over time, and the client's energy
 * stays in step with the server's. The ability keys spend energy, start cooldowns that the HUD
 * shows, and hold beams that the client draws.
 */
package com.lorrira.hero;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.hero.HeroBeamRenderer;
import com.lorrira.client.hero.HeroClient;

import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class HeroRosterTest {
    @Test
    void hero1_everyRosterSuitMakesItsHeroWithFlightEnergyAndHud() {
        StandInGame.Session game = StandInGame.start("HeroA1");
        try {
            var player = game.player();
            // Every hero is worn in turn, each new suit put on over the last one.
            for (Hero hero : Hero.values()) {
                HeroKit.suitUp(player, hero);
                // Three ticks let the server see the new suit and the client get the changes.
                game.tick(3);
                assertEquals(hero, HeroServer.wearing(player));
                boolean flies = hero.flies && hero != Hero.HUMAN_TORCH; // the Torch flies only flamed on
                assertEquals(flies, player.getAbilities().mayfly, hero.id);
                // Flight is checked on the client player too, since it must match the server.
                assertEquals(flies, game.minecraft().player.getAbilities().mayfly, hero.id);
                if (flies) assertEquals(hero.flySpeed, player.getAbilities().getFlyingSpeed(), 1e-6);
                List<String> hud = Play.hudText(game.minecraft());
                assertTrue(hud.contains(hero.displayName.toUpperCase(Locale.ROOT)), hero.id + " " + hud);
                // Ability slots 0 to 6 are checked; a label must be on the HUD only for a slot the
                // hero has.
                for (int slot = 0; slot < 7; slot++) {
                    if (hero.has(slot)) assertTrue(hud.contains(hero.abilities[slot]), hero.id + " slot " + slot);
                }
            }
            HeroKit.suitUp(player, Hero.STORM);
            game.tick(3);
            // Energy is read just after the suit goes on; after 60 ticks it must be higher, and
            // the client's value must be within 1 of the server's.
            float seeded = HeroServer.energy(player);
            game.tick(60);
            assertTrue(HeroServer.energy(player) > seeded);
            assertEquals(HeroServer.energy(player), HeroClient.energy(), 1f);
            assertTrue(Play.hudText(game.minecraft()).contains(
                    ClientSuitEvents.WEAPON_KEY.getTranslatedKeyMessage().getString()));

            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); // one piece off: no hero
            game.tick(3);
            assertNull(HeroServer.wearing(player));
            assertFalse(player.getAbilities().mayfly);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero2_abilityKeysFireTheSlotArmItsCooldownAndDrawHeldShields() {
        StandInGame.Session game = StandInGame.start("HeroA2");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.STORM);
            var zombie = Play.zombie(game, 0, 8);
            game.tick(3);
            // The aim point is 1 block above the zombie's feet, on its body.
            HeroKit.aim(game, zombie.position().add(0, 1, 0));
            float energy = HeroServer.energy(player);
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the called bolt struck the target");
            // One press of the weapon key must cost more than 30 energy.
            assertTrue(HeroServer.energy(player) < energy - 30);
            assertFalse(HeroServer.ready(player, 0));
            assertTrue(HeroClient.cooldown(0) > 0);
            // The HUD shows the slot 0 cooldown as "2s".
            assertTrue(Play.hudText(game.minecraft()).contains("2s"));

            HeroKit.suitUp(player, Hero.GREEN_LANTERN);
            game.tick(3);
            // The shield stays up only while the key is held, so it is checked on the server and
            // in the client's beam renderer before the release.
            HeroKit.hold(game, ClientSuitEvents.ABILITY_2_KEY, 3);
            assertEquals(HeroBeams.LANTERN_SHIELD, HeroBeams.active(player));
            assertEquals(HeroBeams.LANTERN_SHIELD, HeroBeamRenderer.kind(game.minecraft().player));
            HeroKit.release(game, ClientSuitEvents.ABILITY_2_KEY);
            assertEquals(HeroBeams.OFF, HeroBeamRenderer.kind(game.minecraft().player));
        } finally {
            game.stop();
        }
    }
}
