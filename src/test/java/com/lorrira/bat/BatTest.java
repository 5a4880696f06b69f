/*
 * Game tests for the bat suit, its research computer, gadgets and the Beyond suit. Each test
 * starts a named session, sets up suit, research and gadget slots through the shared helpers, then
 * drives the game with screen clicks, key taps and ticks and asserts on the world, the player and
 * the client. Every test stops its session in a finally block. The static
 * BatClientGear.craftingMode flag is shared between tests, so the computer tests set it before
 * use, and core21 resets it again afterwards.
 */
package com.lorrira.bat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.combat.HeroBalance;
import com.lorrira.client.bat.AlfredScreen;
import com.lorrira.client.bat.BatClient;
import com.lorrira.client.bat.BatClientGear;
import com.lorrira.client.bat.BatComputerScreen;
import com.lorrira.client.bat.BatDroneClient;
import com.lorrira.client.bat.ZiplineClient;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class BatTest {
    // ---- shared steps

    static void wear(ServerPlayer player, boolean beyond) {
        // Either the four Beyond pieces or the four Batman pieces go on; core26 alone takes the
        // Beyond set, for its cloak and blades keys.
        if (beyond) {
            Play.wear(player, ModItems.BEYOND_COWL.get(), ModItems.BEYOND_CHESTPLATE.get(), ModItems.BEYOND_LEGGINGS.get(),
                    ModItems.BEYOND_BOOTS.get());
        } else {
            Play.wear(player, ModItems.BATMAN_COWL.get(), ModItems.BATMAN_CHESTPLATE.get(), ModItems.BATMAN_LEGGINGS.get(),
                    ModItems.BATMAN_BOOTS.get());
        }
    }

    /**
     * Looks an item up by its namespaced id, which lets the tests reach vanilla items such as the
     * book and black wool by string.
     */
    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /** Research already done (as the computer's timer would leave it), the client told, and the gadgets bound. */
    static void unlock(ServerPlayer player, BatNode node, String... gadgets) {
        // Marks the node researched straight on the server data, skipping the paid, timed path
        // that core20 goes through.
        BatServer.data(player).unlock(node);
        // The sync comes after the unlock, so the client learns of the node before any gadget is
        // bound.
        BatServer.sync(player, false);
        // Gadget ids fill slots in argument order; core24 binds line_launcher to slot 0 and
        // surveillance_drone to slot 1, then taps the cycle key before the use key launches the
        // drone.
        for (int i = 0; i < gadgets.length; i++) {
            BatGadgets.equip(player, i, gadgets[i]);
        }
    }

    /** The player sets the console down from its item on the ground three blocks south and clicks it. */
    static BlockPos openComputer(StandInGame.Session game) {
        ServerPlayer player = game.player();
        // The console goes three blocks south of the shared spawn, the same direction in which
        // wall() builds.
        BlockPos pos = game.level().getSharedSpawnPos().south(3);
        ItemStack console = new ItemStack(ModBlocks.BAT_COMPUTER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, console);
        // The first click aims at the top face of the block below pos, so the console lands at
        // pos; core20 then expects its upper part at pos.above().
        player.gameMode.useItemOn(player, game.level(), console, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        // The second click, with an empty hand, hits the placed console's north face to open its
        // screen.
        player.gameMode.useItemOn(player, game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // One tick passes before returning, because callers read game.minecraft().screen right
        // after.
        game.tick(1);
        return pos;
    }

    /** A stone wall across the player's view (south), {@code distance} blocks ahead. */
    static void wall(StandInGame.Session game, int distance) {
        // The wall's centre column is distance blocks south of spawn; x runs from -3 to 3 and y
        // from 0 to 5, a 7 by 6 slab of stone.
        BlockPos base = game.level().getSharedSpawnPos().south(distance);
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 6; y++) {
                game.level().setBlock(base.offset(x, y, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    // ---- jobs

    /** CORE-20: the computer's research screen starts a paid, timed node; when it ends Alfred arrives. */
    @Test
    void core20_researchAlfredAtTheBatComputer() {
        StandInGame.Session game = StandInGame.start("Core20");
        try {
            ServerPlayer player = game.player();
            wear(player, false);
            // Forced false so the computer starts outside crafting mode; core21 flips this static
            // flag with a click and clears it in its finally block.
            BatClientGear.craftingMode = false;
            BlockPos pos = openComputer(game);
            // Gold, emeralds and a book are on hand as payment; only the emeralds are checked
            // later, and their count must drop to zero.
            player.getInventory().add(new ItemStack(Items.GOLD_INGOT, 6));
            player.getInventory().add(new ItemStack(Items.EMERALD, 4));
            player.getInventory().add(new ItemStack(item("minecraft:book")));
            // The console stands two blocks tall, with its upper half a separate part block.
            assertTrue(game.level().getBlockState(pos.above()).is(ModBlocks.BAT_COMPUTER_PART.get()));
            BatComputerScreen screen = assertInstanceOf(BatComputerScreen.class, game.minecraft().screen);
            // ALFRED sits in column 0, row 1 of the node grid.
            int left = (screen.width - 354) / 2, top = (screen.height - 220) / 2 + 8;
            // The click lands 10 pixels right of left and 48 below top, that is, 10 pixels into
            // the grid cell whose top edge is 38 below the grid origin.
            assertTrue(screen.mouseClicked(left + 10, top + 38 + 10, 0));
            game.tick(2);
            assertEquals(0, player.getInventory().countItem(Items.EMERALD));
            // The node is active but not owned yet; ownership only comes once its own tick count
            // has run.
            assertSame(BatNode.ALFRED, BatServer.data(player).active());

            // Ticking exactly ALFRED.ticks() finishes the research, and Alfred must then be found
            // within three blocks of the console.
            game.tick(BatNode.ALFRED.ticks());
            assertTrue(BatServer.has(player, BatNode.ALFRED));
            assertEquals(1, game.level().getEntitiesOfClass(AlfredEntity.class, new AABB(pos).inflate(3)).size());
        } finally {
            game.stop();
        }
    }

    /** CORE-21: the computer's crafting view turns leather, wool and steel into a cowl. */
    @Test
    void core21_craftACowlAtTheBatComputer() {
        StandInGame.Session game = StandInGame.start("Core21");
        try {
            ServerPlayer player = game.player();
            wear(player, false);
            BatClientGear.craftingMode = false;
            openComputer(game);
            player.getInventory().add(new ItemStack(Items.LEATHER, 4));
            player.getInventory().add(new ItemStack(item("minecraft:black_wool"), 3));
            player.getInventory().add(new ItemStack(ModItems.STEEL_INGOT.get(), 2));
            BatComputerScreen screen = assertInstanceOf(BatComputerScreen.class, game.minecraft().screen);
            int top = (screen.height - 220) / 2 + 8;
            // Clicks the horizontal centre at max(2, top - 44) + 8; the clamp keeps the y at 10 or
            // more, so with top 30, top - 44 is -14 and the click lands at 2 + 8 = 10.
            assertTrue(screen.mouseClicked(screen.width / 2, Math.max(2, top - 44) + 8, 0));
            assertTrue(BatClientGear.craftingMode);
            // BATSUIT_COWL is the first cell of the crafting grid.
            assertTrue(screen.mouseClicked((screen.width - 388) / 2 + 10, Math.max(24, top - 20) + 10, 0));
            game.tick(2);
            // All four leather go into the one cowl; the wool and steel counts are not checked.
            assertEquals(0, player.getInventory().countItem(Items.LEATHER));
            assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModItems.BATMAN_COWL.get())));
        } finally {
            // Reset here as well as at the start, so a failure partway through leaves the static
            // flag clear for later tests.
            BatClientGear.craftingMode = false;
            game.stop();
        }
    }

    /** CORE-22: the full suit adds strength, plating cuts damage, and the grapple key hauls the wearer to a wall. */
    @Test
    void core22_batsuitPerksAndGrapple() {
        StandInGame.Session game = StandInGame.start("Core22");
        try {
            ServerPlayer player = game.player();
            // Attack damage before the suit goes on, kept as the baseline for the +5 check.
            double bare = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            wear(player, false);
            unlock(player, BatNode.ARMOR_PLATING);
            unlock(player, BatNode.GRAPPLE, "grappling_launcher");
            // A tick lets the suit's attribute changes apply before they are read.
            game.tick(1);
            assertEquals(bare + 5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            player.hurt(player.damageSources().generic(), 10);
            // Expected health is max minus 10 scaled by 0.9 and by HeroBalance.resistance; with a
            // resistance of 1.0 and max health 20, that is 20 - 9 = 11.
            assertEquals(player.getMaxHealth() - 10 * 0.9f * HeroBalance.resistance(player), player.getHealth(), 1e-4);

            wall(game, 12);
            double startZ = player.getZ();
            Play.tap(game, ClientSuitEvents.ABILITY_7_KEY);
            game.tick(10);
            // More than 6 blocks of southward travel within 10 ticks counts as being hauled toward
            // the wall; the message gives the actual distance.
            assertTrue(player.getZ() - startZ > 6, "hauled " + (player.getZ() - startZ));
        } finally {
            game.stop();
        }
    }

    /** CORE-23: Alfred opens the armoury; a card equips the batarang, and the use key throws it. */
    @Test
    void core23_alfredsArmouryEquipsAndFiresAGadget() {
        StandInGame.Session game = StandInGame.start("Core23");
        try {
            ServerPlayer player = game.player();
            wear(player, false);
            unlock(player, BatNode.BATARANG);
            // Alfred is summoned two blocks east; the search box, the player's box grown by 4,
            // covers that spot, and the first match is taken.
            AlfredEntity.summon(player, player.blockPosition().east(2));
            AlfredEntity alfred = game.level().getEntitiesOfClass(AlfredEntity.class, player.getBoundingBox().inflate(4)).get(0);
            // The interaction must consume the action, which shows the entity handled the click.
            assertTrue(player.interactOn(alfred, InteractionHand.MAIN_HAND).consumesAction());
            game.tick(1);
            AlfredScreen screen = assertInstanceOf(AlfredScreen.class, game.minecraft().screen);
            // The BATARANG card is the first of the grid.
            assertTrue(screen.mouseClicked((screen.width - 370) / 2 + 10, screen.height / 2 - 40 + 10, 0));
            game.tick(2);
            // gadgetAt(0) is read on the client, so the equip has reached the client within the
            // two ticks.
            assertSame(Gadget.BATARANG, BatClientGear.gadgetAt(0));
            game.minecraft().setScreen(null);

            // With the screen closed, the use key fires whatever gadget sits in slot 0.
            Play.tap(game, BatClient.USE_KEY);
            assertEquals(1, game.level().getEntitiesOfClass(BatarangEntity.class, player.getBoundingBox().inflate(8)).size());
        } finally {
            game.stop();
        }
    }

    /** CORE-24: the line launcher strings a cable the wearer rides; the drone launches and takes the camera. */
    @Test
    void core24_ziplineRideAndDronePilotView() {
        StandInGame.Session game = StandInGame.start("Core24");
        try {
            ServerPlayer player = game.player();
            wear(player, false);
            // DRONE is set straight on the data; the sync in the following unlock call runs before
            // the gadgets are bound.
            BatServer.data(player).unlock(BatNode.DRONE);
            unlock(player, BatNode.LINE_LAUNCHER, "line_launcher", "surveillance_drone");
            wall(game, 14);
            double startZ = player.getZ();
            Play.tap(game, BatClient.USE_KEY);
            // Waits ZiplineEntity.EXTEND ticks plus two before checking that the client is riding.
            game.tick(ZiplineEntity.EXTEND + 2);
            assertTrue(ZiplineClient.isRiding());
            game.tick(12);
            // More than 4 blocks south within 12 ticks counts as riding the cable toward the wall.
            assertTrue(player.getZ() - startZ > 4, "rode " + (player.getZ() - startZ));
            game.tick(30);

            Play.tap(game, BatClient.CYCLE_KEY);
            Play.tap(game, BatClient.USE_KEY);
            SurveillanceDroneEntity drone = BatGadgets.drone(player);
            assertNotNull(drone);
            // A second use, with the drone already out, switches it to piloted.
            Play.tap(game, BatClient.USE_KEY);
            assertTrue(drone.piloted());
            game.tick(2);
            // After two ticks the client must be in drone view, with the drone as its camera
            // entity.
            assertTrue(BatDroneClient.isViewing());
            assertEquals(drone.getId(), game.minecraft().getCameraEntity().getId());
        } finally {
            game.stop();
        }
    }

    /** CORE-25: with the node, the vision key draws a red bracket on each hostile in view. */
    @Test
    void core25_detectiveVisionBracketsHostiles() {
        StandInGame.Session game = StandInGame.start("Core25");
        try {
            ServerPlayer player = game.player();
            wear(player, false);
            unlock(player, BatNode.DETECTIVE_VISION);
            Mob zombie = EntityType.ZOMBIE.create(game.level());
            // The zombie stands eight blocks south, straight ahead of the player's view.
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 8, 0, 0);
            game.level().addFreshEntity(zombie);
            Play.tap(game, ClientSuitEvents.ABILITY_9_KEY);

            Minecraft mc = game.minecraft();
            // A frame sets the camera up; the HUD is then drawn again, onto graphics that keep the calls.
            mc.gameRenderer.render(mc.getTimer(), true);
            List<Integer> colours = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            // An anonymous GuiGraphics records each fill colour and each drawString text instead
            // of drawing them.
            mc.gui.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
                @Override
                public void fill(int minX, int minY, int maxX, int maxY, int color) {
                    colours.add(color);
                }

                @Override
                public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                    labels.add(text.getString());
                    // Returns x as the end position, since nothing is measured or drawn.
                    return x;
                }
            }, mc.getTimer());
            // The colour is matched as the exact ARGB value, alpha included.
            assertTrue(colours.contains(0xFFFF4A4A));
            // The label is compared by its resolved text with argument 1, matching the single
            // zombie in view.
            assertTrue(labels.contains(Component.translatable("hud.lorrira.detective", 1).getString()));
        } finally {
            game.stop();
        }
    }

    /** CORE-26: the Beyond suit's cloak key turns the wearer invisible and the blades key adds damage. */
    @Test
    void core26_beyondCloakAndBlades() {
        StandInGame.Session game = StandInGame.start("Core26");
        try {
            ServerPlayer player = game.player();
            wear(player, true);
            // The tick puts the suit's own bonuses into the baseline, so the +3 checked below
            // comes from the blades key alone.
            game.tick(1);
            double suited = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            Play.tap(game, BatClient.CLOAK_KEY);
            Play.tap(game, BatClient.BLADES_KEY);
            assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
            assertTrue(BeyondServer.isCloaked(player));
            assertEquals(suited + 3, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        } finally {
            game.stop();
        }
    }

    /** CORE-27: a thrown batarang hits the mob in front for its damage. */
    @Test
    void core27_thrownBatarangHitsAMob() {
        StandInGame.Session game = StandInGame.start("Core27");
        try {
            ServerPlayer player = game.player();
            // No suit is worn here; the batarang is used as a plain item.
            Mob zombie = EntityType.ZOMBIE.create(game.level());
            // Yaw 180 turns the zombie to face back toward the player, four blocks to its north.
            zombie.moveTo(player.getX(), player.getY(), player.getZ() + 4, 180, 0);
            game.level().addFreshEntity(zombie);
            ItemStack batarangs = new ItemStack(ModItems.BATARANG.get(), 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, batarangs);
            // A pitch of 10 tilts the aim slightly downward.
            player.setXRot(10);
            player.gameMode.useItem(player, game.level(), batarangs, InteractionHand.MAIN_HAND);
            // One of the two batarangs is used up by the throw.
            assertEquals(1, player.getMainHandItem().getCount());
            game.tick(10);
            // The hit takes exactly 6 from the zombie's max health.
            assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth(), 1e-4);
        } finally {
            game.stop();
        }
    }
}
