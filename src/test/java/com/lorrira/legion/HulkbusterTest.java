/*
 * Tests the Hulkbuster shells in game sessions. Covered are boarding and leaving with the ability
 * 9 key, the sealed MK48 refusing disassembly, the missile salvo, the pilot's hull and punch, the
 * cockpit HUD, the MK44 landing slam and x-ray glowing. Keys.boardMk48 puts the player in the MK48
 * form for most tests. HulkbusterForm.kind reports which form a player is in, and is read on the
 * client where the form must sync.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.asgard.Asgard;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModEntities;
import com.lorrira.suit.RocketEntity;
import com.lorrira.suit.SuitKit;
import com.lorrira.suit.SuitTier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;

class HulkbusterTest {
    @Test
    void legion1_boardAndLeaveAStandaloneShell() {
        StandInGame.Session game = StandInGame.start("Legion1");
        try {
            var player = game.player();
            HulkbusterMk2Entity shell = ModEntities.HULKBUSTER_MK2.get().create(game.level());
            shell.moveTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
            game.level().addFreshEntity(shell);
            game.tick(2);
            // Boarding removes the shell entity and sets the pilot's scale attribute to 1.88.
            Keys.press(game, ClientSuitEvents.ABILITY_9_KEY);
            assertTrue(shell.isRemoved());
            assertEquals(1.88, player.getAttributeValue(Attributes.SCALE), 1e-6);
            assertEquals(HulkbusterForm.MK48, HulkbusterForm.kind(game.minecraft().player));

            // Pressing again leaves the shell: scale returns to 1, and exactly one shell appears
            // within four blocks, owned by the pilot.
            Keys.press(game, ClientSuitEvents.ABILITY_9_KEY);
            assertEquals(1.0, player.getAttributeValue(Attributes.SCALE), 1e-6);
            var back = game.level().getEntitiesOfClass(HulkbusterMk2Entity.class, player.getBoundingBox().inflate(4));
            assertEquals(1, back.size());
            assertEquals(player.getUUID(), back.get(0).owner());
        } finally {
            game.stop();
        }
    }

    @Test
    void legion1_sealedPilotIsToldOnTheActionBar() {
        StandInGame.Session game = StandInGame.start("Legion1b");
        try {
            Keys.boardMk48(game);
            // Play.logged captures log output during the press; the action bar message key shows
            // the sealed suit refused, and the form stays MK48.
            String log = Play.logged(() -> Keys.press(game, ClientSuitEvents.DISASSEMBLE_KEY));
            assertTrue(log.contains(" action bar] message.lorrira.hulkbuster.sealed"), log);
            assertEquals(HulkbusterForm.MK48, HulkbusterForm.kind(game.player()));
        } finally {
            game.stop();
        }
    }

    @Test
    void legion3_missileSalvoHomesOnTheTargetAhead() {
        StandInGame.Session game = StandInGame.start("Legion3");
        try {
            var player = game.player();
            Keys.boardMk48(game);
            var zombie = EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 8, 180, 0);
            game.level().addFreshEntity(zombie);
            // Pitch 15 tilts the view down toward the zombie eight blocks ahead.
            game.minecraft().player.setXRot(15); // the pilot looks down at it
            game.tick(1);

            Keys.press(game, ClientSuitEvents.ROCKET_KEY);
            // One press launches six rockets. After 30 ticks the zombie must be hurt or gone, and
            // no rocket may remain within 40 blocks.
            assertEquals(6, game.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(6)).size());
            game.tick(30);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() || zombie.isRemoved());
            assertTrue(game.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(40)).isEmpty());
        } finally {
            game.stop();
        }
    }

    @Test
    void legion4_pilotSoaksHitsAndPunchesHard() {
        StandInGame.Session game = StandInGame.start("Legion4");
        try {
            var player = game.player();
            SuitKit.wear(player, SuitTier.MARK_7);
            Keys.boardMk48(game);
            var zombie = EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 1.5, 180, 0);
            game.level().addFreshEntity(zombie);
            // The cockpit HUD text must name the suit.
            assertTrue(Keys.hudText(game.minecraft()).contains("HULKBUSTER MK48"), "cockpit HUD");
            float health = player.getHealth();
            zombie.doHurtTarget(player);
            // A zombie hit must cost under 0.2 health, and one punch must kill it.
            assertTrue(health - player.getHealth() < 0.2f, "hull soaks the hit");
            player.attack(zombie);
            assertTrue(zombie.isDeadOrDying(), "one heavy punch");

            var lasered = EntityType.ZOMBIE.create(game.level());
            lasered.moveTo(player.getX(), player.getY(), player.getZ() + 6, 180, 0);
            game.level().addFreshEntity(lasered);
            Keys.press(game, ClientSuitEvents.UNIBEAM_KEY);
            // Ticks until the first damage lands, at most 40, so the measured loss is a single
            // beam hit.
            for (int i = 0; i < 40 && lasered.getHealth() == lasered.getMaxHealth(); i++) game.tick(1);
            float lost = lasered.getMaxHealth() - lasered.getHealth();
            // That hit must hurt but not kill, unlike the punch.
            assertTrue(lost > 0 && lasered.isAlive(), "a unibeam tick is no punch: lost " + lost);
        } finally {
            game.stop();
        }
    }

    @Test
    void legion4_cockpitReadsTheBiomeOfItsDimension() {
        StandInGame.Session game = StandInGame.start("Legion4c");
        try {
            Keys.boardMk48(game);
            // The HUD must show the biome name and temperature of the Asgard dimension the pilot
            // is moved to.
            game.player().teleportTo(game.server().getLevel(Asgard.DIMENSION), 0.5, 80, 0.5, 0, 0);
            game.tick(2);
            List<String> hud = Keys.hudText(game.minecraft());
            assertTrue(hud.contains("Crystal Reach") && hud.contains("16 C"), hud.toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void legion4_mk44LandingSlamsBystanders() {
        StandInGame.Session game = StandInGame.start("Legion4b");
        try {
            var player = game.player();
            // With Mark 43 worn, the ability 9 key boards the nearby shell as MK44.
            SuitKit.wear(player, SuitTier.MARK_43);
            HulkbusterEntity shell = ModEntities.HULKBUSTER.get().create(game.level());
            shell.moveTo(player.getX() - 2, player.getY(), player.getZ(), 0, 0);
            game.level().addFreshEntity(shell);
            game.tick(2);
            Keys.press(game, ClientSuitEvents.ABILITY_9_KEY);
            assertEquals(HulkbusterForm.MK44, HulkbusterForm.kind(player));

            var bystander = EntityType.ZOMBIE.create(game.level());
            bystander.moveTo(player.getX() + 3, player.getY(), player.getZ(), 0, 0);
            game.level().addFreshEntity(bystander);
            float health = player.getHealth();
            // Raising the client player 12 blocks sets up the drop, and 40 ticks let him land.
            game.minecraft().player.setPos(player.getX(), player.getY() + 12, player.getZ());
            game.tick(40);
            assertTrue(player.onGround());
            assertEquals(health, player.getHealth(), "no fall damage");
            assertTrue(bystander.getHealth() < bystander.getMaxHealth(), "landing slam");
            // The crater is checked at y -61 under the landing point.
            assertTrue(game.level().getBlockState(new BlockPos(player.getBlockX(), -61, player.getBlockZ())).isAir(), "crater");
        } finally {
            game.stop();
        }
    }

    @Test
    void xrayOutlinesMobsWhileOn() {
        StandInGame.Session game = StandInGame.start("LegionXray");
        try {
            Keys.boardMk48(game);
            var zombie = Play.zombie(game, 0, 10);
            game.tick(1);
            var mc = game.minecraft();
            var seen = mc.level.getEntity(zombie.getId());
            // The supersonic key toggles x-ray: after ten ticks the client copy of the zombie
            // glows, and a second press turns it off at once.
            Keys.press(game, ClientSuitEvents.SUPERSONIC_KEY);
            game.tick(10);
            assertTrue(mc.shouldEntityAppearGlowing(seen));
            Keys.press(game, ClientSuitEvents.SUPERSONIC_KEY);
            assertFalse(mc.shouldEntityAppearGlowing(seen));
        } finally {
            game.stop();
        }
    }
}
