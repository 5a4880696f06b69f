/*
 * Tests Mjolnir and the Thor armour on the server player. The worthy helper puts all four pieces
 * on, puts the hammer in the main hand and the player at a fixed spot, then ticks so the set's
 * effects apply before a test acts. The tests cover carrying the hammer without the set, throwing
 * and recalling it with the weapon key, charging it with summoned lightning for one extra-damage
 * hit, and starting and ending flight by using it. The client player is checked once, for flight.
 */
package com.lorrira.thor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

/** Thor: worthiness, the thrown and recalled hammer, summoned lightning and hammer flight. */
class ThorTest {
    /**
     * Standing height, one block above MagicKit.GROUND; spawns and placements share it, so the
     * zombies stand level with the player.
     */
    private static final int FEET = MagicKit.GROUND + 1;

    /** All four Thor pieces on, Mjolnir in the main hand, at the origin looking along +Z. */
    private static ServerPlayer worthy(StandInGame.Session game) {
        ServerPlayer player = game.player();
        Play.wear(player, ModItems.THOR_HELMET.get(), ModItems.THOR_CHESTPLATE.get(),
                ModItems.THOR_LEGGINGS.get(), ModItems.THOR_BOOTS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MJOLNIR.get()));
        MagicKit.place(player, 0.5, FEET, 0.5, 0, 0);
        game.tick(2);
        return player;
    }

    @Test
    void magic23_worthinessStrengthensAndShieldsTheWearerAndFreezesTheUnworthy() {
        StandInGame.Session game = StandInGame.start("Odinson");
        try {
            ServerPlayer player = game.player();
            // Slot 5 carries the hammer outside the main hand a fresh player has selected. Having
            // it at all without the set is expected to drop movement speed to 0.
            player.getInventory().setItem(5, new ItemStack(ModItems.MJOLNIR.get()));
            game.tick(2);
            assertEquals(0.0, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, "unworthy bearer frozen");
            // This is read while the player is still unworthy, so the later +9 is measured against
            // the same hammer-carrying player and isolates what the set adds.
            double bare = player.getAttribute(Attributes.ATTACK_DAMAGE).getValue();
            Play.wear(player, ModItems.THOR_HELMET.get(), ModItems.THOR_CHESTPLATE.get(),
                    ModItems.THOR_LEGGINGS.get(), ModItems.THOR_BOOTS.get());
            game.tick(2);
            assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0);
            assertEquals(bare + 9, player.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-6);
            // hurt returns false when no damage is applied, so lightning must be ignored entirely,
            // and the 30-block fall that follows must leave health at the full 20.
            assertFalse(player.hurt(player.damageSources().lightningBolt(), 6));
            player.causeFallDamage(30, 1, player.damageSources().fall());
            assertEquals(20f, player.getHealth());
        } finally {
            game.stop();
        }
    }

    @Test
    void magic24_thrownHammerHitsTheMobAndComesBackToItsSlot() {
        StandInGame.Session game = StandInGame.start("Thrower");
        try {
            ServerPlayer player = worthy(game);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 6.5);
            MagicKit.place(player, 0.5, FEET, 0.5, 0, 12);
            game.tick(1);
            MagicKit.tap(game, ClientSuitEvents.WEAPON_KEY, 1);
            assertTrue(player.getMainHandItem().isEmpty());
            ThrownMjolnirEntity hammer = ThrownMjolnirEntity.findFor(player);
            assertNotNull(hammer);
            game.tick(10);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
            // Ten ticks later the hammer must have hit the zombie 6 blocks ahead and be in its
            // STUCK state; a second tap of the same key then recalls it.
            assertEquals(ThrownMjolnirEntity.STUCK, hammer.state());
            MagicKit.tap(game, ClientSuitEvents.WEAPON_KEY, 1);
            game.tick(20);
            assertTrue(hammer.isRemoved());
            // Twenty ticks after the recall, the entity is gone and the hammer is back in the main
            // hand it left.
            assertTrue(player.getMainHandItem().is(ModItems.MJOLNIR.get()));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic25_summonedLightningChargesTheHammerForOneElectrocutingBlow() {
        StandInGame.Session game = StandInGame.start("Stormbringer");
        try {
            ServerPlayer player = worthy(game);
            MagicKit.tap(game, ClientSuitEvents.ABILITY_2_KEY, 1);
            assertTrue(MjolnirItem.isCharged(player.getMainHandItem()));
            assertFalse(game.level().getEntitiesOfClass(LightningBolt.class, player.getBoundingBox().inflate(2)).isEmpty());
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 2.0);
            // Max health is raised before setHealth because setHealth clamps to the current
            // maximum; in the other order, the zombie would stay at its default health.
            zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            zombie.setHealth(200);
            player.attack(zombie);
            assertFalse(MjolnirItem.isCharged(player.getMainHandItem()));
            assertTrue(zombie.isOnFire());
            // Expected health is 200 minus the player's attack damage minus 8, within 1.0; if
            // attack damage reads 10, that is 182.
            assertEquals(200 - player.getAttributeValue(Attributes.ATTACK_DAMAGE) - 8, zombie.getHealth(), 1.0);
        } finally {
            game.stop();
        }
    }

    @Test
    void magic26_mjolnirLaunchesTheWorthyIntoFlightAndLandsHimAgain() {
        StandInGame.Session game = StandInGame.start("Flyer");
        try {
            ServerPlayer player = worthy(game);
            // useItem is called on the server directly, so the abilities are set before any tick
            // and can be asserted at once.
            player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertTrue(player.getAbilities().flying && player.getAbilities().mayfly);
            game.tick(5);
            assertTrue(player.getY() > FEET + 2, "launched: " + player.getY());
            // mayfly must also reach the client player within these 5 ticks.
            assertTrue(game.minecraft().player.getAbilities().mayfly);
            player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertFalse(player.getAbilities().flying || player.getAbilities().mayfly);
        } finally {
            game.stop();
        }
    }
}
