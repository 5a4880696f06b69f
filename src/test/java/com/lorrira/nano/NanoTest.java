/*
 * Checks the nano suits by driving a live game session with client key presses, mouse input and
 * server ticks: the Mark 50 folding into a housing item and back, weapon forms chosen on a radial
 * wheel, and the Iron Spider's legs and poison purge. Each test starts a named session, puts on a
 * suit, ticks twice so the worn pieces register, acts, then asserts on player or mob state.
 * SuitKit.stop runs in every test's finally block, so a failed assertion still ends the session.
 * pickForm is the shared way into the wheel, and it leaves Z released so later presses start from
 * a known state.
 */
package com.lorrira.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.NanoWheelScreen;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.NanoWeapons;
import com.lorrira.suit.SuitConfig;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitKit;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

/** Nanotech: the Mark 50 folding away and its weapon forms, and the Iron Spider suit. */
class NanoTest {
    /** Z opens the nano wheel; the mouse points at the form's wedge (clockwise from the top) and clicks. */
    private static void pickForm(StandInGame.Session game, int form) {
        Minecraft mc = Minecraft.getInstance();
        // The wheel opens as Z goes down, so Z starts up.
        Play.release(ClientSuitEvents.NANO_WHEEL_KEY);
        game.tick(1);
        Play.press(ClientSuitEvents.NANO_WHEEL_KEY);
        game.tick(1);
        assertTrue(mc.screen instanceof NanoWheelScreen);
        // The wedge's angle in radians from straight up; for example form 0 gives 0, so sin is 0
        // and cos is 1 and the pointer lands 150 pixels straight above the window centre.
        double angle = form * Math.PI * 2 / NanoWeapons.COUNT;
        // The y coordinate subtracts the cosine because screen y grows downward, and putting the
        // sine on x makes larger angles turn clockwise, matching the wheel's wedge order.
        mc.mouseHandler.onMove(0L, mc.getWindow().getWidth() / 2.0 + Math.sin(angle) * 150,
                mc.getWindow().getHeight() / 2.0 - Math.cos(angle) * 150);
        // Draws one frame at the new pointer position before the click, so the wheel has seen
        // where the pointer is.
        mc.gameRenderer.render(mc.getTimer(), true);
        // Button 0 with action 1 and then action 0 is a left press followed by its release, which
        // together make one click.
        mc.mouseHandler.onPress(0L, 0, 1, 0);
        mc.mouseHandler.onPress(0L, 0, 0, 0);
        Play.release(ClientSuitEvents.NANO_WHEEL_KEY);
        game.tick(1);
    }

    @Test
    void suit32_mark50FoldsIntoItsHousingAndFlowsBack() {
        StandInGame.Session game = StandInGame.start("Suit32");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_50);
            // The two ticks let the server take in the worn Mark 50 before the disassemble key is
            // read.
            game.tick(2);
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertEquals(0, SuitHelper.countSuitPieces(player));
            // Folding away must leave exactly one housing item in the inventory, not zero and not
            // one per piece.
            assertTrue(player.getInventory().countItem(ModItems.NANO_HOUSING.get()) == 1);
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertEquals(SuitTier.MARK_50, SuitHelper.getWornTier(player));
            // Reassembling uses up the housing, so none may remain afterwards.
            assertEquals(0, player.getInventory().countItem(ModItems.NANO_HOUSING.get()));
            // A positive deploy frame on the client's own player shows that the reassembly has
            // reached the client side, not just the server.
            assertTrue(NanoDeploy.frame(Minecraft.getInstance().player) > 0);
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit33_nanoWheelPicksTheClusterAndRFiresIt() {
        StandInGame.Session game = StandInGame.start("Suit33");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_50);
            // The zombie stands 6.5 blocks along z, which is beyond melee reach, so only a ranged
            // form can harm it.
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, player.getY(), 6.5);
            game.tick(2);
            pickForm(game, NanoWeapons.CLUSTER);
            assertEquals(NanoWeapons.CLUSTER, NanoWeapons.form(player));
            Play.press(ClientSuitEvents.WEAPON_KEY);
            // The weapon key stays held for ten ticks; the finally block releases it, so a failing
            // assertion does not leave it down.
            game.tick(10);
            // The cluster must deal more than 6 damage in that time; the message reports the
            // health the zombie has left.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 6, "zombie at " + zombie.getHealth());
        } finally {
            Play.release(ClientSuitEvents.WEAPON_KEY);
            SuitKit.stop(game);
        }
    }

    @Test
    void suit33_energyBladeCleavesTheMobBesideOnce() {
        StandInGame.Session game = StandInGame.start("Suit33b");
        try {
            ServerPlayer player = game.player();
            SuitKit.wear(player, SuitTier.MARK_50);
            Monster struck = Play.spawn(game, EntityType.ZOMBIE, 0.5, player.getY(), 2.0);
            // The second zombie stands about 1.1 blocks to the side of the first and half a block
            // further out, close enough to be caught by the blade's sweep.
            Monster beside = Play.spawn(game, EntityType.ZOMBIE, 1.6, player.getY(), 2.5);
            game.tick(2);
            pickForm(game, NanoWeapons.ENERGY_BLADE);
            player.attack(struck);
            assertTrue(struck.isDeadOrDying());
            // The neighbour must lose exactly 9 health, to within 0.01, from one swing aimed at
            // the other zombie.
            assertEquals(beside.getMaxHealth() - 9.0F, beside.getHealth(), 0.01F);

            // The chest laser's hits are no blade strokes.
            Monster lasered = Play.spawn(game, EntityType.ZOMBIE, 0.5, player.getY(), 6.5);
            Play.tap(game, ClientSuitEvents.ABILITY_3_KEY);
            // Waits at most 40 ticks, stopping on the first tick the laser changes the zombie's
            // health.
            for (int i = 0; i < 40 && lasered.getHealth() == lasered.getMaxHealth(); i++) game.tick(1);
            // The zombie must lose exactly LASER_DAMAGE; any extra would mean the blade's bonus
            // was applied to a laser hit.
            assertEquals(lasered.getMaxHealth() - SuitConfig.LASER_DAMAGE, lasered.getHealth(), 0.01F);
        } finally {
            SuitKit.stop(game);
        }
    }

    @Test
    void suit34_ironSpiderLegsStrikeThreatsAndPurgePoison() {
        StandInGame.Session game = StandInGame.start("Suit34");
        try {
            ServerPlayer player = game.player();
            Play.wear(player, ModItems.IRON_SPIDER_HELMET.get(), ModItems.IRON_SPIDER_CHESTPLATE.get(),
                    ModItems.IRON_SPIDER_LEGGINGS.get(), ModItems.IRON_SPIDER_BOOTS.get());
            // The poison lasts 400 ticks, far longer than the 16 ticks the test waits, so only the
            // suit can have cleared it.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, player.getY(), 2.5);
            game.tick(16);
            assertFalse(player.hasEffect(MobEffects.POISON));
            // Within those 16 ticks the legs must have taken exactly 5 health from the zombie 2.5
            // blocks away, with no player action.
            assertEquals(zombie.getMaxHealth() - 5.0F, zombie.getHealth(), 0.01F);
        } finally {
            SuitKit.stop(game);
        }
    }
}
