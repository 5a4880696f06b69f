/*
 * Tests the citizen village and the favours its people give. The village test builds the
 * structure, checks its pieces, loot chests and at least four citizens, then lets them live 200
 * ticks and expects each to stay within 60 blocks of the first piece. The favour tests place a
 * citizen ahead with AI off and seed its random so the favour drawn is fixed, then talk to it
 * through the client. They follow the quest state, read from the client copy, from pending (1) to
 * ready (2) and back to none (0) once rewarded.
 */
package com.lorrira.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.registry.ModEntities;
import com.lorrira.villain.Lair;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** SPIDER-30 and 31: a Citizen village with its people, and their favours. */
class CitizenTest {
    @Test
    void spider30_villageIsBuiltWithCitizensLivingInIt() {
        StandInGame.Session game = StandInGame.start("Spider30");
        try {
            var start = Lair.build(game, "citizen_village");
            assertTrue(start.isValid());
            assertTrue(start.getPieces().size() >= 5, "a crossroads and at least four buildings");
            // Looks for any chest whose loot table path starts with chests/village/, meaning it
            // reuses the village loot tables.
            assertTrue(game.level().blockEntities().stream().anyMatch(be -> be instanceof ChestBlockEntity chest
                    && chest.getLootTable() != null && chest.getLootTable().location().getPath()
                    .startsWith("chests/village/")), "house chests with village loot");
            List<CitizenEntity> citizens = Lair.found(game, CitizenEntity.class);
            assertTrue(citizens.size() >= 4, citizens.size() + " citizens");
            game.tick(200);
            // The first piece's bounding-box centre is the reference point for the stay-in-town
            // check.
            var centre = start.getPieces().getFirst().getBoundingBox().getCenter();
            for (CitizenEntity citizen : citizens) {
                // Variants 0 through 8 inclusive are accepted.
                assertTrue(citizen.isAlive() && citizen.variant() >= 0 && citizen.variant() <= 8);
                assertTrue(citizen.blockPosition().closerThan(centre, 60), "stays in town");
            }
        } finally {
            game.stop();
        }
    }

    /** A citizen stands ahead; the player talks to him with his random at this seed. Returns the client's copy. */
    private static CitizenEntity askForAFavour(StandInGame.Session game, CitizenEntity citizen, long seed) {
        // Stands the citizen at (0.5, 2.5) at the player's height; with no AI it stays there.
        citizen.moveTo(0.5, game.player().getY(), 2.5);
        citizen.setNoAi(true);
        game.level().addFreshEntity(citizen);
        // Two ticks let the client learn of the new entity, so its copy can be looked up by id.
        game.tick(2);
        CitizenEntity seen = (CitizenEntity) game.minecraft().level.getEntity(citizen.getId());
        // Reseeding the server entity's random just before the talk makes the drawn favour
        // repeatable for a given seed.
        citizen.getRandom().setSeed(seed);
        // The talk goes through the client game mode as a real click would, so the path to the
        // server is exercised too.
        game.minecraft().gameMode.interact(game.minecraft().player, seen, InteractionHand.MAIN_HAND);
        game.tick(2);
        assertEquals(1, seen.questState(), "a favour is pending");
        assertEquals(Optional.of(game.player().getUUID()), seen.questOwner());
        return seen;
    }

    @Test
    void spider31_citizenFavourIsGivenDoneAndRewarded() {
        StandInGame.Session game = StandInGame.start("Spider31");
        try {
            ServerPlayer p = game.player();
            CitizenEntity citizen = ModEntities.CITIZEN.get().create(game.level());
            CitizenEntity seen = askForAFavour(game, citizen, 2); // this seed draws a fetch favour

            // The favour's details are read from the server entity's quest tag, not from the
            // client copy.
            CompoundTag favour = citizen.quest;
            assertEquals(1, favour.getInt("Type"), "a fetch favour");
            // Target holds an item id as a resource location string, and Count holds how many are
            // wanted.
            Item wanted = BuiltInRegistries.ITEM.get(ResourceLocation.parse(favour.getString("Target")));
            p.getInventory().add(new ItemStack(wanted, favour.getInt("Count")));
            // Twenty-one ticks give the citizen time to notice the items and sync state 2 to the
            // client.
            game.tick(21);
            assertEquals(2, seen.questState(), "the ? turns gold");
            game.minecraft().gameMode.interact(game.minecraft().player, seen, InteractionHand.MAIN_HAND);
            game.tick(2);
            // The reward is at least three emeralds.
            assertTrue(p.getInventory().countItem(Items.EMERALD) >= 3, "paid in emeralds");
            assertEquals(0, seen.questState());
            // Handing in takes every wanted item.
            assertEquals(0, p.getInventory().countItem(wanted), "items handed over");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider31_killFavourCountsThePlayersKillsOfItsMob() {
        StandInGame.Session game = StandInGame.start("Spider31k");
        try {
            CitizenEntity citizen = ModEntities.CITIZEN.get().create(game.level());
            CitizenEntity seen = askForAFavour(game, citizen, 5); // this seed draws a kill favour: 7 zombies
            assertEquals(2, citizen.quest.getInt("Type"), "a kill favour");
            assertEquals("minecraft:zombie", citizen.quest.getString("Target"));
            // Seven kills in turn: after kills one to six the favour stays pending (1), and the
            // seventh, at i = 6, makes it ready (2).
            for (int i = 0; i < 7; i++) {
                // The player is passed as the killer of each zombie.
                MagicKit.slay(Play.zombie(game, 4, 0), game.player());
                game.tick(1);
                assertEquals(i < 6 ? 1 : 2, seen.questState(), "kill " + (i + 1));
            }
            game.minecraft().gameMode.interact(game.minecraft().player, seen, InteractionHand.MAIN_HAND);
            game.tick(2);
            assertEquals(0, seen.questState(), "rewarded and cleared");
        } finally {
            game.stop();
        }
    }
}
