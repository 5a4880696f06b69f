/*
 * Builds each villain's lair through Lair.build and checks that its boss waits dormant inside,
 * that the loot chest is filled, and that a visit wakes the boss into its signature move. Each
 * test finds the structure origin from the boss's own position, so the offsets encode where the
 * lair puts its boss: one block above the origin for Electro and Ock, 13 above for the Goblin,
 * origin + (9, 12, −9) for the Vulture and origin + (0, 2, −6) for Mysterio. Lair.goTo moves the
 * client player and runs ticks, after which boss state is read either from the server entity or
 * from the client's copy.
 */
package com.lorrira.villain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.spider.SpiderClient;
import com.lorrira.spider.SpiderPlay;
import com.lorrira.villain.electro.ElectroEntity;
import com.lorrira.villain.goblin.GreenGoblinEntity;
import com.lorrira.villain.mysterio.MysterioDecoyEntity;
import com.lorrira.villain.mysterio.MysterioEntity;
import com.lorrira.villain.ock.DoctorOctopusEntity;
import com.lorrira.villain.vulture.VultureEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

/** SPIDER-14..18: each villain's lair is built on the level with its boss asleep inside; a visitor wakes a fight. */
class VillainLairsTest {
    /** The lair's loot chest holds its loot once looked into. */
    static void assertLootChest(StandInGame.Session game, BlockPos pos) {
        // The check fails when there is no block entity at the position, when it is not a
        // Container, or when the container is empty.
        assertTrue(game.level().getBlockEntity(pos) instanceof Container chest && !chest.isEmpty(), "loot chest at " + pos);
    }

    @Test
    void spider14_powerStationElectroWakesAndStrikes() {
        StandInGame.Session game = StandInGame.start("Spider14");
        try {
            // isValid holds only if the structure actually found a spot and was built; getFirst
            // below fails the test if no boss was placed.
            assertTrue(Lair.build(game, "power_station").isValid());
            ElectroEntity electro = Lair.found(game, ElectroEntity.class).getFirst();
            BlockPos origin = electro.blockPosition().below();
            assertTrue(electro.isDormant());
            assertTrue(game.level().getBlockState(origin.offset(0, 9, 0)).is(Blocks.COPPER_BLOCK), "pylon top");
            assertLootChest(game, origin.offset(9, 1, -10));
            ServerPlayer p = game.player();
            // The player arrives nine blocks south of the origin at floor height, and 20 ticks are
            // enough for Electro to wake and target the server player.
            Lair.goTo(game, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 9.5, 20);
            assertFalse(electro.isDormant());
            assertEquals(p, electro.getTarget());
            game.tick(80);
            assertTrue(p.getHealth() < p.getMaxHealth(), "Electro hit the player");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider15_oscorpLabGoblinFliesAndAWebGroundsHim() {
        StandInGame.Session game = StandInGame.start("Spider15");
        try {
            assertTrue(Lair.build(game, "oscorp_lab").isValid());
            GreenGoblinEntity goblin = Lair.found(game, GreenGoblinEntity.class).getFirst();
            // The origin is 13 blocks below the hovering boss, and the player is taken up to that
            // height, four blocks south.
            BlockPos origin = goblin.blockPosition().below(13);
            assertTrue(goblin.isDormant());
            assertLootChest(game, origin.offset(5, 1, -5));
            SpiderPlay.spiderSuit(game.player());
            Lair.goTo(game, origin.getX() + 0.5, origin.getY() + 13, origin.getZ() + 4.5, 40);
            assertFalse(goblin.isDormant());
            assertTrue(goblin.isGliding(), "the goblin hovers");
            // Up to eight shots, each aimed ahead of the goblin by four ticks of its current
            // velocity, with 13 ticks between shots; the loop ends once he is grounded.
            for (int shot = 0; shot < 8 && !goblin.isGrounded(); shot++) {
                SpiderPlay.look(game.minecraft().player, goblin.getBoundingBox().getCenter()
                        .add(goblin.getDeltaMovement().scale(4)));
                Play.press(SpiderClient.WEB_SHOT_KEY);
                game.tick(13);
            }
            assertTrue(goblin.isGrounded(), "a web shot knocks him out of the air");
        } finally {
            game.stop();
        }
    }

    /** A visitor in a hard-to-kill state (as after a resistance potion), so the fight runs its course. */
    static ServerPlayer toughVisitor(StandInGame.Session game) {
        // Resistance at amplifier 4 is level V, which blocks all damage, and lasts 6000 ticks, so
        // the boss can grab, carry or target the player without killing them.
        game.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 6000, 4));
        return game.player();
    }

    @Test
    void spider16_octaviusLabOckGrabsAndThrowsTheVisitor() {
        StandInGame.Session game = StandInGame.start("Spider16");
        try {
            assertTrue(Lair.build(game, "octavius_lab").isValid());
            DoctorOctopusEntity ock = Lair.found(game, DoctorOctopusEntity.class).getFirst();
            BlockPos origin = ock.blockPosition().below();
            assertTrue(ock.isDormant());
            assertLootChest(game, origin.offset(10, 1, 6));
            ServerPlayer p = toughVisitor(game);
            Lair.goTo(game, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 5.5, 20);
            assertFalse(ock.isDormant());
            // The arm state is checked on the client copy, so the test also shows that the state
            // reaches the client. The loop polls for up to 200 ticks.
            DoctorOctopusEntity seen = (DoctorOctopusEntity) game.minecraft().level.getEntity(ock.getId());
            for (int t = 0; t < 200 && seen.arms() != DoctorOctopusEntity.ARMS_HOLDING; t++) game.tick(1);
            assertEquals(DoctorOctopusEntity.ARMS_HOLDING, seen.arms(), "the client sees the arms holding someone");
            game.tick(10);
            // Ten ticks after the grab, the player must be held more than 1.5 blocks above the
            // origin.
            assertTrue(p.getY() > origin.getY() + 1.5, "the victim dangles in front of him");
            SpiderPlay.draw(game.minecraft(), seen);
            game.tick(25);
            assertEquals(DoctorOctopusEntity.ARMS_IDLE, seen.arms(), "thrown");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider17_salvageYardVultureSwoopsAndCarriesTheVisitor() {
        StandInGame.Session game = StandInGame.start("Spider17");
        try {
            assertTrue(Lair.build(game, "salvage_yard").isValid());
            VultureEntity vulture = Lair.found(game, VultureEntity.class).getFirst();
            BlockPos origin = vulture.blockPosition().offset(-9, -12, 9);
            assertTrue(vulture.isDormant());
            assertLootChest(game, origin.offset(-2, 1, -6));
            ServerPlayer p = toughVisitor(game);
            // The first move wakes the Vulture; the second puts the player at +4.5, +4.5, where
            // the swoop is expected.
            Lair.goTo(game, origin.getX() + 5.5, origin.getY() + 1, origin.getZ() - 4.5, 20);
            assertFalse(vulture.isDormant());
            Lair.goTo(game, origin.getX() + 4.5, origin.getY() + 1, origin.getZ() + 4.5, 1);
            double maxY = p.getY();
            // Tracks the highest Y the player reaches, for up to 260 ticks or until it passes five
            // blocks above the origin.
            for (int t = 0; t < 260 && maxY < origin.getY() + 5; t++) {
                game.tick(1);
                maxY = Math.max(maxY, p.getY());
            }
            assertTrue(maxY > origin.getY() + 5, "carried up to " + maxY);
            assertTrue(((VultureEntity) game.minecraft().level.getEntity(vulture.getId())).wingsOut());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider18_mysterioStudioDecoysSpawnPopAndDieWithHim() {
        StandInGame.Session game = StandInGame.start("Spider18");
        try {
            assertTrue(Lair.build(game, "mysterio_studio").isValid());
            MysterioEntity mysterio = Lair.found(game, MysterioEntity.class).getFirst();
            BlockPos origin = mysterio.blockPosition().offset(0, -2, 6);
            assertTrue(mysterio.isDormant());
            assertLootChest(game, origin.offset(8, 2, -8));
            ServerPlayer p = toughVisitor(game);
            // Polls for up to 40 ticks and stops as soon as any decoy exists.
            Lair.goTo(game, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 2.5, 1);
            List<MysterioDecoyEntity> decoys = List.of();
            for (int t = 0; t < 40 && decoys.isEmpty(); t++) {
                game.tick(1);
                decoys = Lair.found(game, MysterioDecoyEntity.class);
            }
            assertEquals(3, decoys.size(), "a ring of three decoys");
            assertEquals(p, decoys.getFirst().getTarget());
            Entity seenDecoy = game.minecraft().level.getEntity(decoys.getFirst().getId());
            // The client attacks its copy of the decoy, and the server entity must be removed
            // within two ticks.
            game.minecraft().gameMode.attack(game.minecraft().player, seenDecoy);
            game.tick(2);
            assertTrue(decoys.getFirst().isRemoved(), "one hit pops a decoy");
            // Killing Mysterio with 1000 damage must remove every decoy within 200 blocks of the
            // player in one tick.
            mysterio.hurt(game.level().damageSources().playerAttack(p), 1000);
            game.tick(1);
            assertTrue(Lair.found(game, MysterioDecoyEntity.class).isEmpty(), "his illusions die with him");
        } finally {
            game.stop();
        }
    }
}
