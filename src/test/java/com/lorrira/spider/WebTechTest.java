/*
 * Checks the research bench end to end: opening its screen, unlocking a web upgrade for items,
 * building the upgraded suit from the basic one, and two passive upgrades in flight and swinging.
 * openBench places the bench and right-clicks it on the server, and develop clicks the screen at
 * pixel positions derived from the panel size. grant writes unlocks straight into the player's
 * tech data and syncs them to the client. Every test stops its session in a finally block.
 */
package com.lorrira.spider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.spider.WebTechScreen;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.spider.tech.WebTech;
import com.lorrira.spider.tech.WebTechClientState;
import com.lorrira.spider.tech.WebTechData;
import com.lorrira.spider.tech.WebTechServer;
import com.lorrira.client.spider.SpiderClient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** SPIDER-7..9: researching at the Web Tech Bench, building the Iron Spider suit, the passive perks. */
class WebTechTest {
    static final BlockPos BENCH = new BlockPos(0, -60, 2);

    /** Right-clicks the bench and waits for the client to open the research screen. */
    static Screen openBench(StandInGame.Session game) {
        // Every call rebuilds the bench before the server-side right-click on its north face.
        game.level().setBlock(BENCH, ModBlocks.WEB_TECH_BENCH.get().defaultBlockState(), 3);
        ServerPlayer p = game.player();
        p.gameMode.useItemOn(p, game.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(BENCH), Direction.NORTH, BENCH, false));
        // Two ticks let the open request reach the client; assertInstanceOf fails unless that
        // screen is showing, and returns it cast.
        game.tick(2);
        return assertInstanceOf(WebTechScreen.class, game.minecraft().screen);
    }

    /** Picks the n-th shown node in the list, then presses Develop. */
    static void develop(StandInGame.Session game, Screen screen, int row) {
        // The panel is 300 by 196 pixels and centred, so x and y are its top-left corner.
        int x = (screen.width - 300) / 2;
        int y = (screen.height - 196) / 2;
        // Only rows 0 to 6 fit; for row 10 the list is scrolled down four times (scroll delta -1
        // each), and the seventh visible row, now the wanted node, is clicked.
        if (row >= 7) {
            for (int i = 0; i < row - 6; i++) screen.mouseScrolled(x + 50, y + 50, 0, -1);
            row = 6;
        }
        // Rows are 24 pixels tall, starting 18 below the panel top, and the click lands 8 pixels
        // into the row: row 1 is at y + 50, row 6 at y + 170.
        screen.mouseClicked(x + 40, y + 18 + row * 24 + 8, 0);
        game.tick(1);
        // The Develop button is 172 pixels in from the panel's right edge and 26 up from its
        // bottom, so the click lands at x + 138, y + 175.
        screen.mouseClicked(x + 300 - 172 + 10, y + 196 - 26 + 5, 0);
        game.tick(2);
    }

    @Test
    void spider7_benchResearchTakesTheCostAndUnlocks() {
        StandInGame.Session game = StandInGame.start("Spider7");
        try {
            ServerPlayer p = game.player();
            // The inventory holds more than the research takes: 10 slime balls end at 2, and all 4
            // steel ingots are spent.
            p.getInventory().add(new ItemStack(Items.SLIME_BALL, 10));
            p.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("piston")), 2));
            p.getInventory().add(new ItemStack(Items.STRING, 16));
            p.getInventory().add(new ItemStack(ModItems.STEEL_INGOT.get(), 4));
            Screen screen = openBench(game);
            SpiderPlay.drawFrame(game.minecraft());
            // Row 1 of the list holds IMPACT; developing it also selects it on the server and
            // marks it known on the client.
            develop(game, screen, 1);
            assertTrue(p.getData(ModAttachments.WEB_TECH).has(WebTech.IMPACT));
            assertEquals(WebTech.IMPACT, p.getData(ModAttachments.WEB_TECH).selected());
            assertTrue(WebTechClientState.has(WebTech.IMPACT));
            assertEquals(2, p.getInventory().countItem(Items.SLIME_BALL));
            assertEquals(0, p.getInventory().countItem(ModItems.STEEL_INGOT.get()));
        } finally {
            game.stop();
        }
    }

    @Test
    void spider8_benchBuildsTheIronSpiderSuit() {
        StandInGame.Session game = StandInGame.start("Spider8");
        try {
            ServerPlayer p = game.player();
            WebTechData tech = p.getData(ModAttachments.WEB_TECH);
            tech.unlock(WebTech.REINFORCED);
            tech.unlock(WebTech.ADVANCED);
            p.setData(ModAttachments.WEB_TECH, tech);
            game.tick(1);
            for (var piece : List.of(ModItems.SPIDER_SUIT_HELMET, ModItems.SPIDER_SUIT_CHESTPLATE,
                    ModItems.SPIDER_SUIT_LEGGINGS, ModItems.SPIDER_SUIT_BOOTS)) {
                p.getInventory().add(new ItemStack(piece.get()));
            }
            p.getInventory().add(new ItemStack(ModItems.NANITE_CLUSTER.get(), 12));
            p.getInventory().add(new ItemStack(ModItems.NANO_ARC_REACTOR.get()));
            p.getInventory().add(new ItemStack(Items.GOLD_INGOT, 8));
            // Row 10 is past the visible list, so develop scrolls before clicking.
            develop(game, openBench(game), 10);
            assertEquals(0, p.getInventory().countItem(ModItems.SPIDER_SUIT_CHESTPLATE.get()));
            assertEquals(0, p.getInventory().countItem(ModItems.NANITE_CLUSTER.get()));
            assertEquals(0, p.getInventory().countItem(Items.GOLD_INGOT));
            for (var piece : List.of(ModItems.IRON_SPIDER_HELMET, ModItems.IRON_SPIDER_CHESTPLATE,
                    ModItems.IRON_SPIDER_LEGGINGS, ModItems.IRON_SPIDER_BOOTS)) {
                assertEquals(1, p.getInventory().countItem(piece.get()), piece.getId().toString());
            }
        } finally {
            game.stop();
        }
    }

    /**
     * Unlocks the given upgrades, writes the data back, pushes it to the client and dresses the
     * player, then ticks twice so the client acts on the new state.
     */
    static void grant(StandInGame.Session game, WebTech... techs) {
        WebTechData data = game.player().getData(ModAttachments.WEB_TECH);
        for (WebTech tech : techs) data.unlock(tech);
        game.player().setData(ModAttachments.WEB_TECH, data);
        WebTechServer.sync(game.player(), false, BlockPos.ZERO);
        SpiderPlay.spiderSuit(game.player());
        game.tick(2);
    }

    @Test
    void spider9_webWingsGlideAndSenseOverdriveMarksEnemies() {
        StandInGame.Session game = StandInGame.start("Spider9");
        try {
            grant(game, WebTech.REINFORCED, WebTech.WEB_WINGS, WebTech.SENSE_OVERDRIVE);
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(6, game.player().getY(), 6);
            game.level().addFreshEntity(zombie);
            LocalPlayer me = game.minecraft().player;
            // The client player is lifted 30 blocks and faced level along +z, so holding jump
            // should glide forward rather than drop.
            me.setPos(0.5, me.getY() + 30, 0.5);
            me.setYRot(0);
            me.setXRot(0);
            double top = me.getY();
            Play.press(game.minecraft().options.keyJump);
            game.tick(20);
            // In 20 ticks the player may fall less than 8 blocks and must move past z = 1.
            assertTrue(top - me.getY() < 8, "glided down only " + (top - me.getY()));
            assertTrue(me.getZ() > 1, "glided forward to z=" + me.getZ());
            Play.release(game.minecraft().options.keyJump);
            me.setPos(0.5, game.player().getY(), 0.5);
            // Back on the ground, 40 ticks pass before sneak is held; within 6 ticks the zombie at
            // (6, 6) must glow on the client, and it must stop one tick after release.
            game.tick(40);
            Play.press(game.minecraft().options.keyShift);
            game.tick(6);
            assertTrue(game.minecraft().level.getEntity(zombie.getId()).isCurrentlyGlowing());
            Play.release(game.minecraft().options.keyShift);
            game.tick(1);
            assertFalse(game.minecraft().level.getEntity(zombie.getId()).isCurrentlyGlowing());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider9_turbineSwingWebsHoldBeyondSeventyBlocks() {
        StandInGame.Session game = StandInGame.start("Spider9b");
        try {
            grant(game, WebTech.TURBINE_SWING);
            // The anchor is 70 blocks along +z and high above the ground, the distance the turbine
            // upgrade must reach.
            BlockPos anchor = new BlockPos(0, -20, 70);
            game.level().setBlock(anchor, Blocks.STONE.defaultBlockState(), 3);
            game.tick(1);
            LocalPlayer me = game.minecraft().player;
            SpiderPlay.look(me, Vec3.atBottomCenterOf(anchor));
            Play.press(SpiderClient.WEB_KEY);
            game.tick(10);
            assertTrue(SpiderVisuals.get(me.getId()).web);
            assertTrue(me.getY() > game.level().getSharedSpawnPos().getY() + 1);
            assertEquals(0f, game.player().fallDistance, "the server holds the web and keeps the fall reset");
        } finally {
            game.stop();
        }
    }
}
