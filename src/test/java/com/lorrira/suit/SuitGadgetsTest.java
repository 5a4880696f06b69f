/*
 * Works each suit tier's gadget by tapping its key through Play in a StandInGame session, then
 * checks mobs, blocks, effects or the wearer. suited starts a session and dresses the player,
 * ahead puts a zombie on the wearer's +z line at their height, and hurt reports any lost health.
 * Several cases check exact damage, so they read health straight after the tap or stop ticking at
 * the first hit. Sessions end through SuitKit.stop, the final one of each test in a finally block.
 */
package com.lorrira.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.registry.ModEntities;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The suits' special equipment, each worked by its key as the wearer would. */
class SuitGadgetsTest {
    private static final KeyMapping F = ClientSuitEvents.ABILITY_2_KEY;
    private static final KeyMapping X = ClientSuitEvents.ABILITY_7_KEY;
    private static final KeyMapping M = ClientSuitEvents.ABILITY_9_KEY;

    /** Starts a game with the player in the given suit. */
    private static StandInGame.Session suited(String name, SuitTier tier) {
        StandInGame.Session game = StandInGame.start(name);
        SuitKit.wear(game.player(), tier);
        // Two ticks let the worn suit take effect before any key is tapped.
        game.tick(2);
        return game;
    }

    /** A monster standing this far in front of the wearer (who looks along +z). */
    private static Monster ahead(StandInGame.Session game, double distance) {
        // The zombie goes at x 0.5 and z 0.5 plus distance, the centre line in front of a wearer
        // standing at the origin block centre.
        return Play.spawn(game, EntityType.ZOMBIE, 0.5, game.player().getY(), 0.5 + distance);
    }

    private static boolean hurt(Monster mob) {
        // True once the mob has lost any health at all, however little.
        return mob.getHealth() < mob.getMaxHealth();
    }

    /**
     * MARK_20's ability 7 key fires the shoulder guns at a zombie six blocks ahead. Within 30
     * ticks it must be hurt and poisoned.
     */
    @Test
    void suit17_shoulderGunsFireVenomRounds() {
        StandInGame.Session game = suited("Suit17", SuitTier.MARK_20);
        try {
            Monster zombie = ahead(game, 6);
            Play.tap(game, X);
            game.tick(30);
            assertTrue(hurt(zombie), "zombie at " + zombie.getHealth());
            assertTrue(zombie.hasEffect(MobEffects.POISON));
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_33's ability 7 key fires the pulse cannon at a zombie ten blocks ahead.
     */
    @Test
    void suit18_pulseCannonBoltHitsHarderWithDistance() {
        StandInGame.Session game = suited("Suit18", SuitTier.MARK_33);
        try {
            Monster zombie = ahead(game, 10);
            Play.tap(game, X);
            game.tick(30);
            // A 4-point bolt that has flown 10 blocks hits for more than its base damage.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 4, "zombie at " + zombie.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_17's field must push a zombie from 1.5 to beyond 3 blocks within 10 ticks. After that,
     * a 10-damage generic hit on the wearer is scaled down.
     */
    @Test
    void suit19_forceFieldShovesMobsAndCutsDamage() {
        StandInGame.Session game = suited("Suit19", SuitTier.MARK_17);
        try {
            ServerPlayer player = game.player();
            Monster zombie = ahead(game, 1.5);
            Play.tap(game, F);
            game.tick(10);
            assertTrue(zombie.distanceTo(player) > 3, "zombie " + zombie.distanceTo(player) + " away");
            player.hurt(player.damageSources().generic(), 10.0F);
            // The expected loss multiplies 10 by 0.20, 0.55 and 0.45, giving 0.495, so health
            // should read about 19.505 of 20.
            assertEquals(20.0F - 10.0F * 0.20F * 0.55F * 0.45F, player.getHealth(), 0.01F);
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * The field is tapped in one session, then a new session with the same name and a MARK_46 suit
     * is started. Tapping there must still shove the zombie past 3 blocks, so the first use does
     * not hold it back in the next world.
     */
    @Test
    void suit19_forceFieldIsReadyInTheNextWorld() {
        StandInGame.Session game = suited("Suit19b", SuitTier.MARK_46);
        Play.tap(game, F);
        SuitKit.stop(game);
        game = suited("Suit19b", SuitTier.MARK_46);
        try {
            Monster zombie = ahead(game, 1.5);
            Play.tap(game, F);
            game.tick(10);
            assertTrue(zombie.distanceTo(game.player()) > 3, "zombie " + zombie.distanceTo(game.player()) + " away");
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * A zombie five blocks ahead sees the MARK_15 wearer at full visibility, 1.0. A tap of the
     * utility key drops that to 0.08 with no tick between.
     */
    @Test
    void suit20_stealthHidesTheWearerFromMobs() {
        StandInGame.Session game = suited("Suit20", SuitTier.MARK_15);
        try {
            Monster zombie = ahead(game, 5);
            assertEquals(1.0, game.player().getVisibilityPercent(zombie), 1e-6);
            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertEquals(0.08, game.player().getVisibilityPercent(zombie), 1e-6);
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_25's jackhammers must clear a 3 by 3 stone wall within 8 ticks of held attack aimed at
     * its centre.
     */
    @Test
    void suit21_jackhammersBreakAThreeByThreePlane() {
        StandInGame.Session game = suited("Suit21", SuitTier.MARK_25);
        try {
            ServerPlayer player = game.player();
            // Two blocks south (+z) and one up from the feet. With offsets of minus and plus one
            // on x and y, the wall runs from foot level to two above it, in the plane facing the
            // wearer.
            BlockPos centre = player.blockPosition().south(2).above();
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, 0), centre.offset(1, 1, 0))) {
                game.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
            SuitKit.lookAt(game, Vec3.atCenterOf(centre));
            // Bare hands dig stone at the jackhammers' tenfold speed.
            Play.press(Minecraft.getInstance().options.keyAttack);
            game.tick(8);
            Play.release(Minecraft.getInstance().options.keyAttack);
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, 0), centre.offset(1, 1, 0))) {
                assertTrue(game.level().getBlockState(pos).isAir(), "stone left at " + pos);
            }
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * A direct punch adds the jackhammer bonus, but the chest laser's hit does not.
     */
    @Test
    void suit21_jackhammersAddToPunchesButNotToTheChestLaser() {
        StandInGame.Session game = suited("Suit21b", SuitTier.MARK_25);
        try {
            ServerPlayer player = game.player();
            Monster punched = Play.spawn(game, EntityType.ZOMBIE, 0.5, player.getY(), -1.5);
            // Max health is raised to 100 so the boosted punch cannot kill the zombie and leave
            // its health unreadable.
            punched.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
            punched.setHealth(100);
            player.attack(punched);
            // Expected health: 100, minus the player's attack damage attribute, minus 8 for the
            // jackhammers.
            assertEquals(100 - player.getAttributeValue(Attributes.ATTACK_DAMAGE) - 8, punched.getHealth(), 0.01);
            Monster zombie = ahead(game, 4);
            Play.tap(game, ClientSuitEvents.ABILITY_3_KEY);
            // Ticks one at a time for at most 40, stopping at the first hit so only one laser hit
            // is counted.
            for (int i = 0; i < 40 && !hurt(zombie); i++) game.tick(1);
            assertEquals(zombie.getMaxHealth() - SuitConfig.LASER_DAMAGE, zombie.getHealth(), 0.01F);
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_30's blades add to a punch and cleave a second zombie next to the first. The chest
     * laser must still deal only its own damage.
     */
    @Test
    void suit22_forearmBladesAddToPunchesAndCleave() {
        StandInGame.Session game = suited("Suit22", SuitTier.MARK_30);
        try {
            ServerPlayer player = game.player();
            Monster struck = ahead(game, 1.5);
            // Placed at x 1.3, z 2.0, 0.8 blocks east of the struck zombie at x 0.5, z 2.0.
            Monster beside = Play.spawn(game, EntityType.ZOMBIE, 1.3, player.getY(), 2.0);
            Play.tap(game, F);
            player.attack(struck);
            // 1 + 12 suit punch + 7 blades fells the zombie; the one beside takes the 3.5 cleave.
            assertTrue(struck.isDeadOrDying());
            assertEquals(beside.getMaxHealth() - 3.5F, beside.getHealth(), 0.01F);

            // The chest laser's hits are no blade strokes.
            Monster lasered = ahead(game, 6);
            Play.tap(game, ClientSuitEvents.ABILITY_3_KEY);
            for (int i = 0; i < 40 && !hurt(lasered); i++) game.tick(1);
            assertEquals(lasered.getMaxHealth() - SuitConfig.LASER_DAMAGE, lasered.getHealth(), 0.01F);
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_31's flares must turn an arrow flying across in front of the wearer, and the wearer
     * must stay unhurt.
     */
    @Test
    void suit23_flaresDrawIncomingArrowsAway() {
        StandInGame.Session game = suited("Suit23", SuitTier.MARK_31);
        try {
            ServerPlayer player = game.player();
            Play.tap(game, F);
            Arrow arrow = new Arrow(EntityType.ARROW, game.level());
            // The arrow starts 12 blocks east at one block above the feet and moves west at 1.5
            // blocks a tick, straight along the wearer's x axis.
            arrow.setPos(player.getX() + 12, player.getY() + 1, player.getZ());
            arrow.setDeltaMovement(-1.5, 0, 0);
            game.level().addFreshEntity(arrow);
            game.tick(1);
            // Re-steered toward the flares burning behind (south of) the pilot.
            assertTrue(arrow.getDeltaMovement().z < -0.3, "arrow heading " + arrow.getDeltaMovement());
            game.tick(20);
            // Twenty ticks later health is still at its maximum, so the turned arrow never struck.
            assertEquals(player.getMaxHealth(), player.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_34's first tap lifts a zombie standing 2.5 ahead. The second tap throws it for 5 damage
     * at once and sends it past z 6 within five ticks, from its start at z 3.
     */
    @Test
    void suit24_grabLiftsAMobAndThrowsIt() {
        StandInGame.Session game = suited("Suit24", SuitTier.MARK_34);
        try {
            ServerPlayer player = game.player();
            Monster zombie = ahead(game, 2.5);
            Play.tap(game, F);
            game.tick(3);
            assertTrue(zombie.getY() > player.getY() + 0.3, "held at " + zombie.getY());
            Play.tap(game, F);
            assertEquals(zombie.getMaxHealth() - 5.0F, zombie.getHealth(), 0.01F);
            game.tick(5);
            assertTrue(zombie.getZ() > 6, "thrown to z " + zombie.getZ());
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * A 13 by 5 by 13 block of water around the feet is laid before the MARK_37 suit is put on.
     * After 22 ticks the wearer has water breathing and a light block ahead, and the gadget deals
     * 10 damage and slowness on the tap.
     */
    @Test
    void suit25_hammerheadDiveSuitLightsTheWaterAndShocks() {
        StandInGame.Session game = StandInGame.start("Suit25");
        try {
            ServerPlayer player = game.player();
            BlockPos feet = player.blockPosition();
            for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-6, 0, -6), feet.offset(6, 4, 6))) {
                game.level().setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
            }
            SuitKit.wear(player, SuitTier.MARK_37);
            Monster zombie = ahead(game, 3);
            game.tick(22);
            assertTrue(player.hasEffect(MobEffects.WATER_BREATHING));
            // The light block is expected 1.5 blocks ahead (+z) of the eyes.
            assertTrue(game.level().getBlockState(BlockPos.containing(player.getEyePosition().add(0, 0, 1.5)))
                    .is(Blocks.LIGHT));
            Play.tap(game, F);
            assertEquals(zombie.getMaxHealth() - 10.0F, zombie.getHealth(), 0.01F);
            assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_41's first tap leaves no suit pieces on the player, and within 40 ticks a zombie six
     * ahead is hurt. A second tap and 40 ticks must leave the player wearing MARK_41 again.
     */
    @Test
    void suit26_bonesSwarmFightsThenReseats() {
        StandInGame.Session game = suited("Suit26", SuitTier.MARK_41);
        try {
            ServerPlayer player = game.player();
            Monster zombie = ahead(game, 6);
            Play.tap(game, F);
            assertEquals(0, SuitHelper.countSuitPieces(player));
            game.tick(40);
            assertTrue(hurt(zombie), "zombie at " + zombie.getHealth());
            Play.tap(game, F);
            game.tick(40);
            assertEquals(SuitTier.MARK_41, SuitHelper.getWornTier(player));
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_46's ability 9 key must take exactly 6 health from a zombie five blocks ahead and blind
     * it, with no tick between.
     */
    @Test
    void suit27_counterPulseShocksAndBlindsMobsAround() {
        StandInGame.Session game = suited("Suit27", SuitTier.MARK_46);
        try {
            Monster zombie = ahead(game, 5);
            Play.tap(game, M);
            assertEquals(zombie.getMaxHealth() - 6.0F, zombie.getHealth(), 0.01F);
            assertTrue(zombie.hasEffect(MobEffects.BLINDNESS));
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * A stone wall 5 blocks wide and 5 high stands 12 blocks south (+z). After a tap and 30 ticks,
     * the wearer must be past z 7.
     */
    @Test
    void suit28_grappleReelsThePilotToTheWall() {
        StandInGame.Session game = suited("Suit28", SuitTier.MARK_47);
        try {
            ServerPlayer player = game.player();
            BlockPos base = player.blockPosition().south(12);
            for (BlockPos pos : BlockPos.betweenClosed(base.offset(-2, 0, 0), base.offset(2, 4, 0))) {
                game.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
            Play.tap(game, F);
            game.tick(30);
            assertTrue(player.getZ() > 7, "pilot at z " + player.getZ());
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_49's ability 9 key must put exactly four drones within 8 blocks. Within 60 ticks they
     * must hurt a zombie eight blocks ahead.
     */
    @Test
    void suit29_gunDronesShootEnemies() {
        StandInGame.Session game = suited("Suit29", SuitTier.MARK_49);
        try {
            Monster zombie = ahead(game, 8);
            Play.tap(game, M);
            assertEquals(4, game.level().getEntitiesOfClass(GunDroneEntity.class,
                    game.player().getBoundingBox().inflate(8)).size());
            game.tick(60);
            assertTrue(hurt(zombie), "zombie at " + zombie.getHealth());
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * A Hulkbuster shell is placed 2.5 blocks east of a MARK_43 wearer. The ability 9 key must
     * take it in: the form becomes MK44, the shell entity is removed and the player's scale
     * exceeds 2.
     */
    @Test
    void suit30_mark43ClimbsIntoTheHulkbuster() {
        StandInGame.Session game = suited("Suit30", SuitTier.MARK_43);
        try {
            ServerPlayer player = game.player();
            var shell = ModEntities.HULKBUSTER.get().create(game.level());
            shell.moveTo(player.getX() + 2.5, player.getY(), player.getZ(), 0, 0);
            game.level().addFreshEntity(shell);
            Play.tap(game, M);
            assertEquals(HulkbusterForm.MK44, HulkbusterForm.kind(player));
            assertTrue(shell.isRemoved());
            assertTrue(player.getScale() > 2.0F);
        } finally {
            SuitKit.stop(game);
        }
    }

    /**
     * MARK_45 must clear a 400-tick poison within 40 ticks. A repeat hit from the same zombie must
     * then cost 95% of the first.
     */
    @Test
    void suit31_fridayFlushesPoisonAndLearnsAttackers() {
        StandInGame.Session game = suited("Suit31", SuitTier.MARK_45);
        try {
            ServerPlayer player = game.player();
            // This zombie, 20 blocks off on both axes, serves only as the attacker named in the
            // damage source.
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 20, player.getY(), 20);
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
            game.tick(40);
            assertFalse(player.hasEffect(MobEffects.POISON));
            float before = player.getHealth();
            player.hurt(player.damageSources().mobAttack(zombie), 4.0F);
            float first = before - player.getHealth();
            // Resetting invulnerableTime lets the second hit land in full instead of being cut by
            // vanilla's hurt cooldown.
            player.invulnerableTime = 0;
            player.hurt(player.damageSources().mobAttack(zombie), 4.0F);
            // The health lost to the second hit alone, found by taking both the first loss and the
            // current health off the starting health.
            float second = before - first - player.getHealth();
            assertEquals(first * 0.95F, second, 0.001F);
        } finally {
            SuitKit.stop(game);
        }
    }
}
