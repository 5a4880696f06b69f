/*
 * Checks the suit's web attacks against a zombie standing in front of the player: pull, trap,
 * selectable web shots, cooldowns across worlds, the upgraded suit's missile, the trap's jump
 * block and a chain effect that must skip a bystander. zombieAhead sets up every test the same
 * way. Before firing, WebTechData is read, changed and written back with setData, so the server
 * uses the new unlocks or selection.
 */
package com.lorrira.spider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.spider.SpiderClient;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModEntities;
import com.lorrira.spider.tech.WebTech;
import com.lorrira.spider.tech.WebTechClientState;
import com.lorrira.spider.tech.WebTechData;

import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

/** SPIDER-4..6: V on a mob pulls it in, X glues it down, R fires the selected web shot and F cycles it. */
class SpiderWebAbilitiesTest {
    /**
     * Places a zombie distance blocks along +z facing the player (yaw 180 faces -z) and dresses
     * the player. It then ticks twice so the client sees both, and aims the client player's eyes
     * at the zombie's centre.
     */
    static Mob zombieAhead(StandInGame.Session game, double distance) {
        Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
        zombie.moveTo(0.5, game.player().getY(), 0.5 + distance, 180, 0);
        game.level().addFreshEntity(zombie);
        SpiderPlay.spiderSuit(game.player());
        game.tick(2);
        SpiderPlay.look(game.minecraft().player, zombie.getBoundingBox().getCenter());
        return zombie;
    }

    @Test
    void spider4_webKeyOnAMobYanksItToThePlayer() {
        StandInGame.Session game = StandInGame.start("Spider4");
        try {
            Mob zombie = zombieAhead(game, 12);
            Play.press(SpiderClient.WEB_KEY);
            game.tick(2);
            // Negative z velocity points back towards the player; more than 1 block per tick shows
            // a yank rather than a nudge.
            assertTrue(zombie.getDeltaMovement().z < -1.0, "yanked at " + zombie.getDeltaMovement());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider5_trapKeyGluesTheMob() {
        StandInGame.Session game = StandInGame.start("Spider5");
        try {
            Mob zombie = zombieAhead(game, 6);
            float health = zombie.getHealth();
            Play.press(ClientSuitEvents.ABILITY_7_KEY);
            game.tick(2);
            // The trap costs exactly 4 health and gives slowness amplifier 6, that is level VII.
            assertEquals(health - 4, zombie.getHealth(), 1e-4);
            assertEquals(6, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertTrue(game.level().getBlockState(zombie.blockPosition()).is(Blocks.COBWEB));
            game.tick(100);
            assertTrue(game.level().getBlockState(zombie.blockPosition()).isAir(), "the temporary web is gone");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider6_webShooterFiresTheSelectedShotAndCycles() {
        StandInGame.Session game = StandInGame.start("Spider6");
        try {
            Mob zombie = zombieAhead(game, 6);
            WebTechData tech = game.player().getData(ModAttachments.WEB_TECH);
            tech.unlock(WebTech.IMPACT);
            game.player().setData(ModAttachments.WEB_TECH, tech);
            Play.press(SpiderClient.WEB_SHOT_KEY);
            game.tick(4);
            // Before any cycling, the selected shot is the basic web, which gives slowness
            // amplifier 2.
            assertEquals(2, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "basic web slows");
            zombie.removeAllEffects();
            // Effects are cleared and the zombie is put back at z = 6.5, so the second shot's
            // damage and knockback are measured from a clean start.
            zombie.moveTo(0.5, zombie.getY(), 6.5);
            Play.press(SpiderClient.WEB_CYCLE_KEY);
            // Fifteen ticks give the cycle time to reach the server and sync back, which is why
            // both the server data and the client's copy are checked.
            game.tick(15);
            assertEquals(WebTech.IMPACT, game.player().getData(ModAttachments.WEB_TECH).selected());
            assertEquals(WebTech.IMPACT, WebTechClientState.selected());
            float health = zombie.getHealth();
            Play.press(SpiderClient.WEB_SHOT_KEY);
            game.tick(8);
            assertEquals(health - 7, zombie.getHealth(), 1e-4);
            assertTrue(zombie.getDeltaMovement().z > 0.3, "knocked back at " + zombie.getDeltaMovement());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider4to6_webCooldownsDoNotFollowThePlayerIntoTheNextWorld() {
        StandInGame.Session game = StandInGame.start("SpiderWorlds");
        zombieAhead(game, 6);
        // Using each ability only after 100 ticks puts its use late on this world's clock,
        // compared with the fresh world's start.
        game.tick(100);
        Play.tap(game, SpiderClient.WEB_KEY);
        Play.tap(game, ClientSuitEvents.ABILITY_7_KEY);
        Play.tap(game, SpiderClient.WEB_SHOT_KEY);
        game.tick(30); // the client's own web key pause runs out
        game.stop();
        // The same name starts a fresh session whose clock restarts, so the assertions below
        // require all three abilities to fire even though they were used moments before in the old
        // world.
        game = StandInGame.start("SpiderWorlds"); // a new world, whose clock starts again
        try {
            Mob zombie = zombieAhead(game, 6);
            Play.tap(game, SpiderClient.WEB_SHOT_KEY);
            game.tick(2);
            assertEquals(2, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "web shot");
            Play.tap(game, SpiderClient.WEB_KEY);
            assertTrue(zombie.getDeltaMovement().z < -1.0, "web pull, at " + zombie.getDeltaMovement());
            // The pull has moved the zombie, so the player is aimed at it again before the trap.
            SpiderPlay.look(game.minecraft().player, zombie.getBoundingBox().getCenter());
            Play.tap(game, ClientSuitEvents.ABILITY_7_KEY);
            assertEquals(6, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "web trap");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider6_ironSpiderCyclesToTheWebMissile() {
        StandInGame.Session game = StandInGame.start("Spider6b");
        try {
            Mob zombie = zombieAhead(game, 8);
            // Dressing in the upgraded suit after zombieAhead replaces the basic suit; from fresh
            // tech data, one cycle press must land on the web missile.
            SpiderPlay.ironSpiderSuit(game.player());
            game.tick(2);
            Play.press(SpiderClient.WEB_CYCLE_KEY);
            game.tick(2);
            assertEquals(WebTech.WEB_MISSILE, game.player().getData(ModAttachments.WEB_TECH).selected());
            assertEquals(WebTech.WEB_MISSILE, WebTechClientState.selected());
            Play.press(SpiderClient.WEB_SHOT_KEY);
            game.tick(8);
            assertNotNull(zombie.getEffect(MobEffects.WEAKNESS), "the missile's web burst");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider5_trappedMobCannotLeap() {
        StandInGame.Session game = StandInGame.start("Spider5Jump");
        try {
            Mob zombie = zombieAhead(game, 6);
            Play.press(ClientSuitEvents.ABILITY_7_KEY);
            game.tick(2);
            zombie.jumpFromGround();
            // A free jump sets vertical velocity to 0.42, so a value below 0.1 shows the snare
            // holding it down; 100 ticks later the full 0.42 jump returns.
            assertTrue(zombie.getDeltaMovement().y < 0.1, "snared zombie jumps at " + zombie.getDeltaMovement());
            game.tick(100);
            zombie.jumpFromGround();
            assertEquals(0.42, zombie.getDeltaMovement().y, 1e-3, "the snare has run out");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider6_electricChainSparesBystanders() {
        StandInGame.Session game = StandInGame.start("Spider6c");
        try {
            Mob zombie = zombieAhead(game, 6);
            Mob citizen = ModEntities.CITIZEN.get().create(game.level());
            // The citizen stands two blocks to the zombie's side along x at the same z, and must
            // keep full health.
            citizen.moveTo(2.5, zombie.getY(), 6.5, 0, 0);
            game.level().addFreshEntity(citizen);
            WebTechData tech = game.player().getData(ModAttachments.WEB_TECH);
            tech.unlock(WebTech.ELECTRIC);
            tech.select(WebTech.ELECTRIC);
            game.player().setData(ModAttachments.WEB_TECH, tech);
            float health = zombie.getHealth();
            Play.press(SpiderClient.WEB_SHOT_KEY);
            game.tick(4);
            assertTrue(zombie.getHealth() < health, "the zombie is shocked");
            assertEquals(citizen.getMaxHealth(), citizen.getHealth(), 1e-4, "the citizen is not chained");
        } finally {
            game.stop();
        }
    }
}
