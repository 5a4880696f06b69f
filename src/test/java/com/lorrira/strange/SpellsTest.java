/*
 * Drives each spell and sorcery item through a started StandInGame session, acting as a player
 * would with item use, held keys, camera moves and ticks. After acting, each test checks
 * server-side SorceryData and StrangeServer state, the synced SorceryClientState, or entities in
 * the level. Most tests get their caster from sorcerer and cast with a tap of the vanilla use key
 * through cast. Every test stops its session in a finally block, so a failed assertion still ends
 * that game before the next test starts its own.
 */
package com.lorrira.strange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModEffects;
import com.lorrira.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** Doctor Strange's spells, learned from books and cast through the spell keys in robes. */
class SpellsTest {
    /**
     * Height one block above MagicKit.GROUND. It is the y used both to place the caster and to
     * spawn mobs, so the two stand on the same floor.
     */
    private static final int FEET = MagicKit.GROUND + 1;

    /** Robed sorcerer at the origin looking along +Z (yaw 0), knowing the spells (last one selected). */
    private static ServerPlayer sorcerer(StandInGame.Session game, Spell... spells) {
        ServerPlayer player = game.player();
        // The robe comes before the spells are taught. After this, the player's energy pool is the
        // 150 checked in magic3.
        MagicKit.robe(player);
        MagicKit.learn(player, spells);
        // Centre of the origin block, with yaw 0 and pitch 0. Mobs spawned at x 0.5 and a larger z
        // are straight ahead and level with the eyes.
        MagicKit.place(player, 0.5, FEET, 0.5, 0, 0);
        // Two ticks pass before the player is returned, so the tests start from a settled player
        // rather than acting in the same tick as the setup.
        game.tick(2);
        return player;
    }

    /** A right-click with the empty hand, held for the given ticks (the client casts the selected spell). */
    private static void cast(StandInGame.Session game, int held) {
        // The cast goes through the client key path rather than a direct server call. held is how
        // many ticks the key stays down, which matters for charged spells such as the 20-tick bolt
        // in magic5.
        MagicKit.tap(game, game.minecraft().options.keyUse, held);
    }

    /**
     * Using the tome from the main hand teaches both ELDRITCH_BOLTS and MYSTIC_WHIP and consumes
     * the tome. The knowledge and the MYSTIC_WHIP selection then reach the client.
     */
    @Test
    void magic1_tomeTeachesItsSpells() {
        StandInGame.Session game = StandInGame.start("Tome");
        try {
            ServerPlayer player = game.player();
            MagicKit.use(player, ModItems.MYSTIC_TOME.get());
            // The client-side checks below come after these two ticks, which give the sync time to
            // arrive.
            game.tick(2);
            SorceryData data = StrangeServer.data(player);
            assertTrue(data.knows(Spell.ELDRITCH_BOLTS) && data.knows(Spell.MYSTIC_WHIP));
            assertTrue(player.getMainHandItem().isEmpty());
            assertTrue(SorceryClientState.knows(Spell.MYSTIC_WHIP));
            assertEquals(Spell.MYSTIC_WHIP, SorceryClientState.selected());
        } finally {
            game.stop();
        }
    }

    /**
     * A first use of the Eye by a player who knows no spell teaches nothing. Once one spell is
     * known, a second use adds TIME_REVERSAL and ASTRAL_PROJECTION but not MIRROR_DIMENSION, and
     * the Eye stays in hand.
     */
    @Test
    void magic2_eyeTeachesTimeAndAstralOnlyToASorcerer() {
        StandInGame.Session game = StandInGame.start("Eye");
        try {
            ServerPlayer player = game.player();
            MagicKit.use(player, ModItems.EYE_OF_AGAMOTTO.get());
            // This is checked straight after use, with no tick, so the refusal is immediate.
            assertFalse(StrangeServer.data(player).knowsAny());
            MagicKit.learn(player, Spell.ELDRITCH_BOLTS);
            // The second use goes through the server game mode with the Eye already held in the
            // main hand.
            player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(),
                    net.minecraft.world.InteractionHand.MAIN_HAND);
            SorceryData data = StrangeServer.data(player);
            assertTrue(data.knows(Spell.TIME_REVERSAL) && data.knows(Spell.ASTRAL_PROJECTION));
            assertFalse(data.knows(Spell.MIRROR_DIMENSION));
            assertTrue(player.getMainHandItem().is(ModItems.EYE_OF_AGAMOTTO.get()));
        } finally {
            game.stop();
        }
    }

    /**
     * Energy is emptied, then 20 ticks of regen must land at 2.8 within 0.2, about 0.14 a tick.
     * The HUD shows that rounded as 3 out of the robe's 150 pool, and 150 is also the client's
     * maxEnergy.
     */
    @Test
    void magic3_robesGiveTheLargerPoolItsRegenAndTheHud() {
        StandInGame.Session game = StandInGame.start("Robes");
        try {
            ServerPlayer player = sorcerer(game, Spell.ELDRITCH_BOLTS);
            StrangeServer.data(player).setEnergy(0);
            game.tick(20);
            assertEquals(2.8f, StrangeServer.data(player).energy(), 0.2f);
            assertEquals(150f, SorceryClientState.maxEnergy);
            // The message argument prints the whole HUD text when the substring is missing.
            assertTrue(Play.hudText(game.minecraft()).contains("3/150"), Play.hudText(game.minecraft()).toString());
        } finally {
            game.stop();
        }
    }

    /**
     * While the weapon key is held, raising the pitch by 20 degrees points at the top wheel slot.
     * Releasing the key must leave ELDRITCH_BOLTS selected on the server, although MYSTIC_WHIP was
     * taught last.
     */
    @Test
    void magic4_wheelSelectsTheSpellUnderTheCursor() {
        StandInGame.Session game = StandInGame.start("Wheel");
        try {
            ServerPlayer player = sorcerer(game, Spell.ELDRITCH_BOLTS, Spell.MYSTIC_WHIP);
            Play.press(ClientSuitEvents.WEAPON_KEY);
            // A tick with the key down comes before the camera moves, so the wheel is open when
            // the cursor shifts.
            game.tick(1);
            Minecraft mc = game.minecraft();
            mc.player.setXRot(mc.player.getXRot() - 20); // the mouse moves up, to the top slot
            game.tick(1);
            // Releasing the key makes the choice, and the two ticks after it let the selection
            // reach the server data read below.
            Play.release(ClientSuitEvents.WEAPON_KEY);
            game.tick(2);
            assertEquals(Spell.ELDRITCH_BOLTS, StrangeServer.data(player).selected());
        } finally {
            game.stop();
        }
    }

    /**
     * A cast held for 20 ticks must take more than 5 health from a zombie six blocks ahead, z 6.5
     * against the caster's 0.5. It must also spend more than 8 of the 150 energy.
     */
    @Test
    void magic5_chargedBoltHitsTheMobAhead() {
        StandInGame.Session game = StandInGame.start("Bolt");
        try {
            ServerPlayer player = sorcerer(game, Spell.ELDRITCH_BOLTS);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 6.5);
            cast(game, 20);
            // Five extra ticks after release give the bolt time to cross the six blocks.
            game.tick(5);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5);
            assertTrue(StrangeServer.data(player).energy() < 150 - 8);
        } finally {
            game.stop();
        }
    }

    /**
     * Holding use raises the shield. A 10-damage mob blow while it is up must cost less than half
     * of the same blow after the key is released and the shield is down.
     */
    @Test
    void magic6_shieldAbsorbsAFrontalHitWhileHeld() {
        StandInGame.Session game = StandInGame.start("Shield");
        try {
            ServerPlayer player = sorcerer(game, Spell.MYSTIC_SHIELD);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 2.0);
            // Press rather than tap, since the shield is meant to stay up only while the key is
            // held.
            Play.press(game.minecraft().options.keyUse);
            game.tick(3);
            assertTrue(StrangeServer.isShielded(player));
            float shielded = hitFromTheFront(player, zombie);
            Play.release(game.minecraft().options.keyUse);
            // Twenty ticks let the shield drop. They also outlast vanilla's hurt-invulnerability
            // window from the first blow, so the second blow is not cut by it.
            game.tick(20);
            assertFalse(StrangeServer.isShielded(player));
            assertTrue(shielded < 0.5f * hitFromTheFront(player, zombie));
        } finally {
            game.stop();
        }
    }

    /** The health a 10-damage blow from the mob takes. */
    private static float hitFromTheFront(ServerPlayer player, Monster mob) {
        float before = player.getHealth();
        player.hurt(player.damageSources().mobAttack(mob), 10);
        return before - player.getHealth();
    }

    /**
     * A sneaking cast with the ring carried sets an anchor at the origin. A cast 20 blocks away
     * then opens a portal, and walking into it must bring the player within 3 blocks of the
     * anchor. With the ring gone, a later cast must open no portal.
     */
    @Test
    void magic7_slingPortalCarriesThePlayerToTheAnchor() {
        StandInGame.Session game = StandInGame.start("Sling");
        try {
            // No spells are passed, so nothing is taught here; the ring alone gives the cast its
            // effect.
            ServerPlayer player = sorcerer(game);
            MagicKit.use(player, ModItems.SLING_RING.get());
            // The ring is copied into inventory slot 9 and the hand is emptied. The ring stays
            // carried while casts still come from an empty-hand right-click.
            player.getInventory().setItem(9, player.getMainHandItem().copy());
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            game.tick(2);
            Play.press(game.minecraft().options.keyShift); // sneaking, the cast sets the anchor
            cast(game, 2);
            Play.release(game.minecraft().options.keyShift);
            // Moves the caster to (20.5, 20.5), about 28 blocks from the anchor, so arriving
            // within 3 blocks can only come through the portal.
            MagicKit.place(player, 20.5, FEET, 20.5, 0, 0);
            game.tick(2);
            cast(game, 2);
            game.tick(12);
            game.minecraft().player.setPos(20.5, FEET, 23.0); // walks into the portal ahead
            game.tick(3);
            // A squared distance under 9 means within 3 blocks of the anchor.
            assertTrue(player.distanceToSqr(0.5, FEET, 0.5) < 9, player.position().toString());

            player.getInventory().setItem(9, ItemStack.EMPTY); // without a ring carried, no portal opens
            // A 600-tick wait separates this cast from the first portal, so an empty search below
            // reflects the missing ring.
            game.tick(600);
            cast(game, 2);
            assertTrue(game.level().getEntitiesOfClass(SlingPortalEntity.class, player.getBoundingBox().inflate(8)).isEmpty());
        } finally {
            game.stop();
        }
    }

    /**
     * One tap of the bands at a zombie six blocks ahead must apply BOUND and bring its movement
     * speed attribute to zero within 1e-9. Both checks follow the cast with no further tick.
     */
    @Test
    void magic8_bandsBindTheMobInView() {
        StandInGame.Session game = StandInGame.start("Bands");
        try {
            sorcerer(game, Spell.CRIMSON_BANDS);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 6.5);
            cast(game, 2);
            assertTrue(zombie.hasEffect(ModEffects.BOUND));
            assertEquals(0.0, zombie.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        } finally {
            game.stop();
        }
    }

    /**
     * One cast at a zombie at z 8.5 must damage it at once. Within three more ticks it must be
     * dragged below z 8.0, toward the caster at z 0.5.
     */
    @Test
    void magic9_whipLashesAndPullsTheMob() {
        StandInGame.Session game = StandInGame.start("Whip");
        try {
            sorcerer(game, Spell.MYSTIC_WHIP);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 8.5);
            cast(game, 1);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            game.tick(3);
            assertTrue(zombie.getZ() < 8.0, "pulled towards the caster: " + zombie.getZ());
        } finally {
            game.stop();
        }
    }

    /**
     * Casting carries the caster into a mirror level, where the zombie from five blocks ahead is
     * also found. After 600 ticks the caster is back in the overworld and the zombie is back in
     * the game's level.
     */
    @Test
    void magic10_mirrorTakesTheMobIntoTheArenaAndBringsAllBack() {
        StandInGame.Session game = StandInGame.start("Mirror");
        try {
            ServerPlayer player = sorcerer(game, Spell.MIRROR_DIMENSION);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 5.5);
            cast(game, 1);
            assertTrue(MirrorDimension.isMirror(player.level()));
            // The lookup uses the caster's current level, which at this point is the mirror, so a
            // hit there means the zombie came along.
            assertTrue(player.serverLevel().getEntity(zombie.getUUID()) != null);
            game.tick(600);
            assertSame(Level.OVERWORLD, player.level().dimension());
            assertTrue(game.level().getEntity(zombie.getUUID()) != null);
        } finally {
            game.stop();
        }
    }

    /**
     * A floor tile of the arena is broken, then the arena is left and entered again for the same
     * slot. The tile must still be air, so the arena is not built a second time.
     */
    @Test
    void magic10_mirrorArenaIsBuiltOnceForItsSlot() {
        StandInGame.Session game = StandInGame.start("MirrorTwice");
        try {
            ServerPlayer player = sorcerer(game, Spell.MIRROR_DIMENSION);
            Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 5.5);
            cast(game, 1);
            // The tile is one block below the caster's feet and three blocks east, part of the
            // floor laid for the arena.
            BlockPos tile = player.blockPosition().below().east(3);
            // In creative mode, destroyBlock removes the tile at once. The caster is then returned
            // to survival before the rest of the test.
            player.setGameMode(GameType.CREATIVE);
            player.gameMode.destroyBlock(tile);
            player.setGameMode(GameType.SURVIVAL);
            game.tick(600);
            assertSame(Level.OVERWORLD, player.level().dimension());
            cast(game, 1);
            assertTrue(MirrorDimension.isMirror(player.level()));
            assertTrue(player.level().getBlockState(tile).isAir(), "the arena is not laid again over what was broken");
        } finally {
            game.stop();
        }
    }

    /**
     * Moving the caster 40 blocks along x inside the arena leaves them with nothing below. Within
     * 300 ticks they must be back in the overworld, still in the world and not removed, but below
     * full health.
     */
    @Test
    void magic10_fallingOutOfTheArenaHurtsAndThrowsThePlayerOut() {
        StandInGame.Session game = StandInGame.start("MirrorFall");
        try {
            ServerPlayer player = sorcerer(game, Spell.MIRROR_DIMENSION);
            Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 5.5);
            cast(game, 1);
            MagicKit.place(player, player.getX() + 40, player.getY(), player.getZ(), 0, 0);
            game.tick(300);
            assertSame(Level.OVERWORLD, player.level().dimension());
            assertFalse(player.isRemoved());
            assertTrue(player.getHealth() < player.getMaxHealth(), "hurt by the fall out of the world");
        } finally {
            game.stop();
        }
    }

    /**
     * The caster is recorded for 40 ticks at the origin, then moved to x 10.5 and set to 8 health.
     * Eight ticks later one cast must bring them back within 1 block of the origin with at least
     * 19 health.
     */
    @Test
    void magic11_timeReversalRewindsPlaceAndHealth() {
        StandInGame.Session game = StandInGame.start("Rewind");
        try {
            ServerPlayer player = sorcerer(game, Spell.TIME_REVERSAL);
            // The Eye goes into inventory slot 9, leaving the main hand empty for the right-click
            // cast.
            player.getInventory().setItem(9, new ItemStack(ModItems.EYE_OF_AGAMOTTO.get()));
            game.tick(40);
            MagicKit.place(player, 10.5, FEET, 0.5, 0, 0);
            player.setHealth(8);
            game.tick(8);
            cast(game, 1);
            // A squared distance under 1 means within one block of the recorded spot.
            assertTrue(player.distanceToSqr(0.5, FEET, 0.5) < 1, player.position().toString());
            assertTrue(player.getHealth() >= 19);
        } finally {
            game.stop();
        }
    }

    /**
     * Casting leaves a body behind and puts the player in spectator mode as a spirit, and the
     * client marks them astral. Hurting the body ends the projection at once with survival mode
     * restored, and the body is removed within 21 ticks.
     */
    @Test
    void magic12_astralSpiritLeavesTheBodyAndIsThrownBackWhenItIsHurt() {
        StandInGame.Session game = StandInGame.start("Astral");
        try {
            ServerPlayer player = sorcerer(game, Spell.ASTRAL_PROJECTION);
            player.getInventory().setItem(9, new ItemStack(ModItems.EYE_OF_AGAMOTTO.get()));
            game.tick(2);
            cast(game, 1);
            assertTrue(AstralProjection.isAstral(player));
            assertEquals(GameType.SPECTATOR, player.gameMode.getGameModeForPlayer());
            // The body is looked for within 2 blocks of the caster. get(0) fails the test if none
            // is there.
            AstralBodyEntity body = game.level().getEntitiesOfClass(AstralBodyEntity.class,
                    player.getBoundingBox().inflate(2)).get(0);
            assertTrue(SorceryClientState.isAstral(player.getId()));
            // The body is hurt, not the player, and the checks that follow run with no tick in
            // between.
            body.hurt(player.damageSources().generic(), 2);
            assertFalse(AstralProjection.isAstral(player));
            assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
            game.tick(21);
            assertTrue(body.isRemoved());
        } finally {
            game.stop();
        }
    }

    /**
     * One cast must summon exactly four sigils within 4 blocks of the caster. Within 60 ticks they
     * must damage a zombie 8 blocks ahead.
     */
    @Test
    void magic13_barrageSigilsShootTheHostile() {
        StandInGame.Session game = StandInGame.start("Barrage");
        try {
            ServerPlayer player = sorcerer(game, Spell.MYSTIC_BARRAGE);
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 8.5);
            cast(game, 1);
            assertEquals(4, game.level().getEntitiesOfClass(MysticSigilEntity.class,
                    player.getBoundingBox().inflate(4)).size());
            game.tick(60);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        } finally {
            game.stop();
        }
    }

    /**
     * Starting from 23 whip xp, one cast at a zombie must leave whip mastery at level 2. Both the
     * server data and the client state are checked right after the cast.
     */
    @Test
    void magic14_castingEarnsMasteryThatTheClientShows() {
        StandInGame.Session game = StandInGame.start("Mastery");
        try {
            ServerPlayer player = sorcerer(game, Spell.MYSTIC_WHIP);
            StrangeServer.data(player).addXp(Spell.MYSTIC_WHIP, 23);
            Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 6.5);
            cast(game, 1);
            assertEquals(2, StrangeServer.data(player).level(Spell.MYSTIC_WHIP));
            assertEquals(2, SorceryClientState.level(Spell.MYSTIC_WHIP));
        } finally {
            game.stop();
        }
    }

    /**
     * Wearing the cloak grants mayfly on both server and client. A 40-point fall hit, twice a full
     * 20-health bar, must be refused, leave health at 20 and apply slow falling.
     */
    @Test
    void magic15_cloakGivesFlightAndRescuesALethalFall() {
        StandInGame.Session game = StandInGame.start("Cloak");
        try {
            ServerPlayer player = sorcerer(game, Spell.ELDRITCH_BOLTS);
            player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                    new ItemStack(ModItems.CLOAK_OF_LEVITATION.get()));
            game.tick(2);
            assertTrue(player.getAbilities().mayfly && game.minecraft().player.getAbilities().mayfly);
            // hurt returning false means the fall damage was not applied.
            assertFalse(player.hurt(player.damageSources().fall(), 40));
            assertEquals(20f, player.getHealth());
            assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING));
        } finally {
            game.stop();
        }
    }

    /**
     * Astral projection started at 5 energy must end on its own once energy runs out. Then, with
     * the cloak on and 3 energy, cloak flight must stop likewise.
     */
    @Test
    void astralProjectionAndCloakFlightSpendEnergyUntilItRunsDry() {
        StandInGame.Session game = StandInGame.start("Drain");
        try {
            ServerPlayer player = sorcerer(game, Spell.ASTRAL_PROJECTION);
            player.getInventory().setItem(9, new ItemStack(ModItems.EYE_OF_AGAMOTTO.get()));
            game.tick(2);
            cast(game, 1);
            SorceryData data = StrangeServer.data(player);
            // Energy is set after the cast so the drain runs from a known 5.
            data.setEnergy(5);
            game.tick(50); // 0.12 a tick: dry after about 42 ticks, and the spirit is back
            assertFalse(AstralProjection.isAstral(player));

            player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                    new ItemStack(ModItems.CLOAK_OF_LEVITATION.get()));
            game.tick(2);
            data.setEnergy(3);
            // Flight is switched on on the client only, while the assertion reads the server
            // player's abilities.
            game.minecraft().player.getAbilities().flying = true; // takes off
            game.tick(60); // 0.05 a tick: at 0.5 left, after 50 ticks, the cloak lets go
            assertFalse(player.getAbilities().flying);
        } finally {
            game.stop();
        }
    }
}
