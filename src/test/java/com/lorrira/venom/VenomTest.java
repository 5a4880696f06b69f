/*
 * Plays the player side of the Venom symbiote: feeding a pod through a chest menu, bonding into
 * Venom and splitting back, Venom Hunger draining and refilling, the consume key and the hunger
 * cost of the powers. Venom is reached either through becomeVenom, which uses a pod at bond 100
 * through the client, or by wearing the four Venom pieces. setHunger writes the "Hunger" value
 * into the chest piece's custom data, and the tests then read it back through VenomServer.hunger.
 * The hunger assertions are plain sums, such as 50 + 5 for a kill or 40 + 35 + 5 for a devoured
 * mob.
 */
package com.lorrira.venom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.VenomClient;
import com.lorrira.registry.ModItems;
import com.lorrira.spider.SpiderPlay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** SPIDER-24..28: feeding the pod, bonding into Venom and back, Venom Hunger, the feed and the powers. */
class VenomTest {
    /** Uses a fully bonded pod from the hotbar: the player becomes Venom. */
    static ServerPlayer becomeVenom(StandInGame.Session game) {
        ServerPlayer p = game.player();
        // The first number is the pod's starting bond: a pod made with 0 reads bond 6 after one
        // raw beef.
        p.setItemInHand(InteractionHand.MAIN_HAND, SymbiotePodItem.withBond(game.level(), 100, 100));
        // The ticks let the client see the pod in hand before it sends the use, then let the
        // server finish the bonding.
        game.tick(2);
        game.minecraft().gameMode.useItem(game.minecraft().player, InteractionHand.MAIN_HAND);
        game.tick(2);
        return p;
    }

    /** Venom Hunger as it stands after a while without food (the chest piece carries it). */
    static void setHunger(ServerPlayer p, int hunger) {
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        // A missing tag starts from empty. copyTag gives a separate tag, so the edited copy must
        // be set back on the stack to take effect.
        CompoundTag tag = chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt("Hunger", hunger);
        chest.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    static Mob zombieAhead(StandInGame.Session game, double distance) {
        Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
        // The zombie is placed distance blocks toward +z from the player's column, with yaw 180 so
        // it faces back toward −z.
        zombie.moveTo(0.5, game.player().getY(), 0.5 + distance, 180, 0);
        game.level().addFreshEntity(zombie);
        // Two ticks give the client the zombie before the client player's view is aimed at its
        // centre.
        game.tick(2);
        SpiderPlay.look(game.minecraft().player, zombie.getBoundingBox().getCenter());
        return zombie;
    }

    @Test
    void spider24_foodDroppedOnThePodBuildsBondOncePerMeal() {
        StandInGame.Session game = StandInGame.start("Spider24");
        try {
            ServerPlayer p = game.player();
            BlockPos chest = new BlockPos(0, p.blockPosition().getY(), 2);
            game.level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
            p.getInventory().setItem(0, SymbiotePodItem.withBond(game.level(), 0, 100));
            // Beef is in hotbar slot 1. The 1200 ticks (one minute) pass before feeding, so the
            // pod's one-meal-per-minute spacing allows the first meal.
            p.getInventory().setItem(1, new ItemStack(Items.BEEF, 3));
            game.tick(1200);
            p.gameMode.useItemOn(p, game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(chest), Direction.NORTH, chest, false));
            int menu = p.containerMenu.containerId;
            // In a single-chest menu, slots 0 to 26 are the chest, 27 to 53 the main inventory and
            // 54 onward the hotbar. Slot 55 picks up the three beef, and dropping them on slot 54,
            // the pod, feeds it once: bond 0 → 6, and 2 beef stay carried.
            p.connection.handleContainerClick(menu, 55, 0, ClickType.PICKUP);
            p.connection.handleContainerClick(menu, 54, 0, ClickType.PICKUP);
            assertEquals(6, SymbiotePodItem.bond(p.getInventory().getItem(0)), "raw beef feeds 6");
            assertEquals(2, p.containerMenu.getCarried().getCount());
            // A second drop within the same minute changes nothing: the bond stays 6 and 2 beef
            // are still carried.
            p.connection.handleContainerClick(menu, 54, 0, ClickType.PICKUP);
            assertEquals(6, SymbiotePodItem.bond(p.getInventory().getItem(0)), "one meal per minute");
            assertEquals(2, p.containerMenu.getCarried().getCount());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider25_bondedPodMakesVenomAndGSeparates() {
        StandInGame.Session game = StandInGame.start("Spider25");
        try {
            game.player().setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
            ServerPlayer p = becomeVenom(game);
            assertTrue(VenomServer.isVenom(p));
            // The golden chestplate moves to the inventory. Venom sets scale 1.3 and max health
            // 32.
            assertEquals(1, p.getInventory().countItem(Items.GOLDEN_CHESTPLATE), "the worn armour goes to the inventory");
            assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.VENOM_PIECES.get(
                    net.minecraft.world.item.ArmorItem.Type.HELMET).get()));
            assertEquals(1.3, p.getAttributeValue(Attributes.SCALE), 1e-6);
            assertEquals(32.0, p.getMaxHealth(), 1e-6);
            // The disassemble key undoes all of it: the armour slot is empty, scale is back to
            // 1.0, and a pod with the full bond of 100 returns to the inventory.
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertFalse(VenomServer.isVenom(p));
            assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
            assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 1e-6);
            ItemStack pod = p.getInventory().items.stream().filter(s -> s.is(ModItems.SYMBIOTE_POD.get()))
                    .findFirst().orElseThrow();
            assertEquals(100, SymbiotePodItem.bond(pod), "the symbiote goes back into its pod");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider26_venomHungerDrainsAndKillsFeedIt() {
        StandInGame.Session game = StandInGame.start("Spider26");
        try {
            ServerPlayer p = becomeVenom(game);
            assertEquals(100, VenomServer.hunger(p));
            // 300 ticks are 15 seconds, so hunger drops by exactly one from 100.
            game.tick(300);
            assertEquals(99, VenomServer.hunger(p), "one point per 15 s");
            setHunger(p, 50);
            Mob zombie = zombieAhead(game, 3);
            // 100 player-attack damage kills the zombie, and the kill raises hunger from 50 to 55.
            zombie.hurt(game.level().damageSources().playerAttack(p), 100);
            game.tick(1);
            assertEquals(55, VenomServer.hunger(p), "a kill feeds 5");
            p.hurt(game.level().damageSources().magic(), 6);
            float health = p.getHealth();
            // After 6 magic damage, 41 ticks at hunger 55 must raise health above where it stood.
            game.tick(41);
            assertTrue(p.getHealth() > health, "fed Venom regenerates");
        } finally {
            game.stop();
        }
    }

    /**
     * This is the line the test looks for in Venom's voice after raw meat, and only after raw
     * meat.
     */
    static final String RAW_LINE = "Raw. Good. You are learning.";

    /** Venom's voice: the line on show and those queued (the HUD draws them). */
    @SuppressWarnings("unchecked")
    static List<String> voice() throws ReflectiveOperationException {
        Field current = VenomClient.class.getDeclaredField("current");
        Field queue = VenomClient.class.getDeclaredField("QUEUE");
        current.setAccessible(true);
        queue.setAccessible(true);
        // The queue is copied into a new list and the current line is appended last, so the result
        // covers both what is shown and what is waiting.
        List<String> lines = new ArrayList<>((Collection<String>) queue.get(null));
        lines.add((String) current.get(null));
        return lines;
    }

    @Test
    void spider26_cookedBeefFillsVenomAndFeedsThePod() throws ReflectiveOperationException {
        StandInGame.Session game = StandInGame.start("Spider26b");
        try {
            ServerPlayer p = game.player();
            // Wearing the four pieces directly makes the player Venom without a pod, which leaves
            // the pod in slot 1 unbonded.
            Play.wear(p, ModItems.VENOM_PIECES.get(ArmorItem.Type.HELMET).get(),
                    ModItems.VENOM_PIECES.get(ArmorItem.Type.CHESTPLATE).get(),
                    ModItems.VENOM_PIECES.get(ArmorItem.Type.LEGGINGS).get(),
                    ModItems.VENOM_PIECES.get(ArmorItem.Type.BOOTS).get());
            p.getInventory().setItem(0, new ItemStack(Items.COOKED_BEEF));
            p.getInventory().setItem(1, SymbiotePodItem.withBond(game.level(), 0, 100));
            p.getInventory().setItem(2, new ItemStack(Items.COOKED_BEEF));
            // The minute passes before anything is eaten, so the later pod feeding is not blocked
            // by the meal spacing.
            game.tick(1200);
            setHunger(p, 50);
            p.getFoodData().setFoodLevel(10);
            game.minecraft().gameMode.useItem(game.minecraft().player, InteractionHand.MAIN_HAND);
            // Forty ticks cover eating the one cooked beef: food goes from 10 to 18 and hunger
            // from 50 to 65.
            game.tick(40);
            assertEquals(18, p.getFoodData().getFoodLevel(), "he ate his last steak");
            assertEquals(65, VenomServer.hunger(p), "meat feeds the symbiote 15");
            assertFalse(voice().contains(RAW_LINE), "cooked meat gets no line");
            p.getInventory().setItem(0, new ItemStack(Items.BEEF));
            game.tick(2);
            // This time the use key is held through the client, so the client runs the eating as
            // well as the server. The food level caps at 20, and hunger goes from 65 to 80.
            Play.press(game.minecraft().options.keyUse);
            game.tick(40);
            Play.release(game.minecraft().options.keyUse);
            assertEquals(20, p.getFoodData().getFoodLevel());
            assertEquals(80, VenomServer.hunger(p));
            assertTrue(p.getInventory().getItem(0).isEmpty());
            assertTrue(voice().contains(RAW_LINE), "the client finishes eating too, and Venom says so");

            BlockPos chest = new BlockPos(0, p.blockPosition().getY(), 2);
            game.level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
            p.gameMode.useItemOn(p, game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(chest), Direction.NORTH, chest, false));
            // Slot 56 is hotbar slot 2, the second cooked beef, and slot 55 is the pod in hotbar
            // slot 1. Cooked meat gives the pod 3 bond.
            p.connection.handleContainerClick(p.containerMenu.containerId, 56, 0, ClickType.PICKUP);
            p.connection.handleContainerClick(p.containerMenu.containerId, 55, 0, ClickType.PICKUP);
            assertEquals(3, SymbiotePodItem.bond(p.getInventory().getItem(1)), "cooked meat feeds the pod 3");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider27_consumeKeyDevoursAWeakenedMob() {
        StandInGame.Session game = StandInGame.start("Spider27");
        try {
            ServerPlayer p = becomeVenom(game);
            setHunger(p, 40);
            Mob zombie = zombieAhead(game, 3);
            zombie.setNoAi(true);
            // Six health is low enough for the consume key to count the zombie as weakened, and no
            // AI keeps it three blocks ahead.
            zombie.setHealth(6);
            p.setHealth(10);
            float health = p.getHealth();
            Play.tap(game, ClientSuitEvents.ABILITY_3_KEY);
            game.tick(10);
            assertFalse(zombie.isAlive(), "the jaw closed on it");
            assertEquals(80, VenomServer.hunger(p), "35 for the meal and 5 for the kill");
            // The player is checked for healing of at least 8 from 10; the message prints before,
            // after and maximum health.
            assertTrue(p.getHealth() >= health + 8, health + " -> " + p.getHealth() + " / " + p.getMaxHealth());
        } finally {
            game.stop();
        }
    }

    @Test
    void spider28_lashRageSpikesAndPounceSpendHunger() {
        StandInGame.Session game = StandInGame.start("Spider28");
        try {
            ServerPlayer p = becomeVenom(game);
            // The zombie starts at z 9.5. The lash must either give it a −z speed above 0.5 or
            // already have pulled it inside z 7.
            Mob zombie = zombieAhead(game, 9);
            float health = zombie.getHealth();
            Play.tap(game, ClientSuitEvents.WEAPON_KEY);
            assertTrue(zombie.getHealth() < health, "the lash hits");
            assertTrue(zombie.getDeltaMovement().z < -0.5 || zombie.getZ() < 7, "and yanks it in");
            Play.tap(game, ClientSuitEvents.ABILITY_7_KEY);
            assertNotNull(p.getEffect(MobEffects.DAMAGE_BOOST), "feral rage");
            // The zombie is brought two blocks in front of the player, and 20 ticks pass before
            // the spikes are tested.
            zombie.moveTo(0.5, p.getY(), 2.5);
            game.tick(20);
            health = zombie.getHealth();
            Play.tap(game, ClientSuitEvents.SUIT_UTILITY_KEY);
            assertTrue(zombie.getHealth() <= health - 13 || !zombie.isAlive(), "raging spikes hit for 13");
            double y = game.minecraft().player.getY();
            Play.tap(game, ClientSuitEvents.ABILITY_2_KEY);
            assertTrue(game.minecraft().player.getY() > y + 0.5, "the pounce leaps");
            // The four tapped powers cost 2 + 12 + 6 + 3 = 23 in total, leaving 77, or 82 if the
            // spikes killed the zombie.
            assertEquals(100 - 2 - 12 - 6 - 3 + (zombie.isAlive() ? 0 : 5), VenomServer.hunger(p), "the kill feeds 5");
        } finally {
            game.stop();
        }
    }
}
