/*
 * Fires each suit weapon from its key at zombies spawned at the wearer's height, then checks the
 * result on the zombie or the world: health lost, fire, rocket entities and the client's
 * locked-target list. Held weapons use press and release, and one-shot ones use a tap. Every test
 * ends its session in finally, and the tests that hold a key also release it there.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;

import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

/** The suit's weapons, fired by their keys at a zombie standing in front of the wearer. */
class SuitWeaponsTest {
    /**
     * Spawns at x 0.5 and z 0.5 + distance, at the player's current Y; a distance of 5 gives z
     * 5.5.
     */
    private static Monster zombieAhead(StandInGame.Session game, double distance) {
        return Play.spawn(game, EntityType.ZOMBIE, 0.5, game.player().getY(), 0.5 + distance);
    }

    @Test
    void suit6_heldTriggerFiresRepulsorsIntoTheTarget() {
        StandInGame.Session game = StandInGame.start("Suit6");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_3);
            Monster zombie = zombieAhead(game, 5);
            game.tick(2);
            Play.press(ClientSuitEvents.WEAPON_KEY);
            // The key stays down for 20 ticks and is released only in finally, since its mapping
            // lives in the client, which outlives the session.
            game.tick(20);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5, "zombie at " + zombie.getHealth());
        } finally {
            Play.release(ClientSuitEvents.WEAPON_KEY);
            SuitKit.stop(game);
        }
    }

    @Test
    void suit6_mark1FlamethrowerSetsTheTargetAlight() {
        StandInGame.Session game = StandInGame.start("Suit6b");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_1);
            Monster zombie = zombieAhead(game, 3);
            game.tick(2);
            Play.press(ClientSuitEvents.WEAPON_KEY);
            // This uses the same weapon key as the repulsor test, but with MARK_1 and the zombie 3
            // blocks away the hit is expected to set it on fire.
            game.tick(10);
            assertTrue(zombie.isOnFire());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        } finally {
            Play.release(ClientSuitEvents.WEAPON_KEY);
            SuitKit.stop(game);
        }
    }

    @Test
    void suit7_lockedRocketsHitTheTarget() {
        StandInGame.Session game = StandInGame.start("Suit7");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_6);
            Monster zombie = zombieAhead(game, 8);
            game.tick(4);
            Play.tap(game, ClientSuitEvents.ROCKET_KEY);
            // The first tap locks. The locked list is read on the client, so entries are matched
            // by entity id rather than by object.
            assertTrue(ClientSuitEvents.lockedTargets().stream().anyMatch(t -> t.getId() == zombie.getId()));
            // A second tap while a lock is held fires; a rocket is looked for within 4 blocks
            // straight away, with no tick in between.
            Play.tap(game, ClientSuitEvents.ROCKET_KEY);
            assertTrue(!game.level().getEntitiesOfClass(RocketEntity.class, game.player().getBoundingBox().inflate(4)).isEmpty());
            game.tick(40);
            assertTrue(zombie.isDeadOrDying() || zombie.getHealth() < zombie.getMaxHealth(), "zombie at " + zombie.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit7_mark50LocksAndFiresSixRockets() {
        StandInGame.Session game = StandInGame.start("Suit7b");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_50);
            java.util.List<Monster> targets = new java.util.ArrayList<>();
            for (int i = 0; i < 6; i++) {
                // Zombies at x = -10, -6, -2, 2, 6 and 10, all at z 14.
                targets.add(Play.spawn(game, EntityType.ZOMBIE, -10 + i * 4, game.player().getY(), 14));
            }
            game.tick(2);
            var client = net.minecraft.client.Minecraft.getInstance().player;
            for (Monster target : targets) {
                // The wearer turns to face each zombie and locks it.
                client.setYRot((float) Math.toDegrees(Math.atan2(-(target.getX() - client.getX()),
                        target.getZ() - client.getZ())));
                game.tick(2);
                Play.tap(game, ClientSuitEvents.ROCKET_KEY);
            }
            assertEquals(6, ClientSuitEvents.lockedTargets().size());
            // The seventh tap, still facing the last locked zombie, is expected to fire one rocket
            // per lock, all counted within 8 blocks at once.
            Play.tap(game, ClientSuitEvents.ROCKET_KEY);
            assertEquals(6, game.level().getEntitiesOfClass(RocketEntity.class,
                    game.player().getBoundingBox().inflate(8)).size());
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit8_unibeamBurnsTheTarget() {
        StandInGame.Session game = StandInGame.start("Suit8");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_6);
            Monster zombie = zombieAhead(game, 6);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.UNIBEAM_KEY);
            // A single tap and 30 ticks are enough for the unibeam, and unlike the repulsors no
            // key stays held.
            game.tick(30);
            assertTrue(zombie.isOnFire());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5, "zombie at " + zombie.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit9_chestLaserSweepCutsTheTarget() {
        StandInGame.Session game = StandInGame.start("Suit9");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_7);
            Monster zombie = zombieAhead(game, 4);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.ABILITY_3_KEY);
            // The laser sweep gets 60 ticks from one tap, the longest wait in this class.
            game.tick(60);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5, "zombie at " + zombie.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }
}
