/*
 * Tests two suit abilities by real key presses: remote piloting, where the player flies off and
 * leaves a PilotBodyEntity behind, and stealth against an Ultron sentry. Both tests put a suit on
 * with SuitKit.wear and tick twice before the first press, so the suit is in place before its key
 * is read. Everything after that is driven by ticking the session and checking state.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModEntities;
import com.lorrira.suit.SuitKit;
import com.lorrira.suit.SuitTier;

import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

class SuitTricksTest {
    @Test
    void legion9_remotePilotLeavesTheBodyAndAHitOnItCutsTheLink() {
        StandInGame.Session game = StandInGame.start("Legion9");
        try {
            var player = game.player();
            SuitKit.wear(player, SuitTier.MARK_47);
            game.tick(2);
            Vec3 start = player.position();

            Keys.press(game, ClientSuitEvents.ABILITY_9_KEY);
            game.tick(4);
            assertTrue(RemotePilot.isRemote(player));
            var bodies = game.level().getEntitiesOfClass(PilotBodyEntity.class, player.getBoundingBox().inflate(20));
            assertEquals(1, bodies.size());
            // Launched means he has risen more than one block above where he stood before the
            // press.
            assertTrue(player.getY() > start.y + 1, "launched");

            var zombie = EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 1, 0, 0);
            game.level().addFreshEntity(zombie);
            // doHurtTarget applies the zombie's attack at once, with no tick needed. While he is
            // remote, the hit must cost chestplate durability and leave his health full.
            zombie.doHurtTarget(player);
            assertEquals(player.getMaxHealth(), player.getHealth(), "the suit takes it");
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue() > 0);

            // A hit on the body left behind must end the link. Two ticks later the body is
            // removed, the player is back within half a block of where he started, and he has
            // taken damage.
            zombie.doHurtTarget(bodies.get(0));
            game.tick(2);
            assertFalse(RemotePilot.isRemote(player));
            assertTrue(bodies.get(0).isRemoved());
            assertTrue(player.position().distanceTo(start) < 0.5, "back in the body");
            assertTrue(player.getHealth() < player.getMaxHealth(), "the hit reaches the pilot");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion10_stealthHidesTheWearerFromASentry() {
        StandInGame.Session game = StandInGame.start("Legion10");
        try {
            var player = game.player();
            SuitKit.wear(player, SuitTier.MARK_15);
            game.tick(2);
            Keys.press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertTrue(Stealth.active(player));

            var sentry = ModEntities.ULTRON_SENTRY.get().create(game.level());
            sentry.moveTo(player.getX() + 12, player.getY(), player.getZ(), 90, 0);
            game.level().addFreshEntity(sentry);
            game.tick(60);
            assertNull(sentry.getTarget(), "unseen");

            Keys.press(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            // A second press of the same key turns stealth off. The loop then waits up to 100
            // ticks for the sentry, 12 blocks east, to target the player.
            for (int i = 0; i < 100 && sentry.getTarget() == null; i++) game.tick(1);
            assertEquals(player, sentry.getTarget());
        } finally {
            game.stop();
        }
    }
}
