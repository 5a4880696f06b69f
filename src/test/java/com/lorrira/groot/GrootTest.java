/*
 * Tests Groot's life cycle through a live session. plant puts a seed or twig in the main hand,
 * uses it on the soil ahead and returns the single Groot found nearby; adultBeside spawns an adult
 * Groot owned by the player, two blocks to the side. The tests raise a baby with water and bone
 * meal, then push its saved growth to the teen threshold. They also have an adult strike a zombie
 * that hurt the player and shell the player in bark for a while. Other tests bond with him by a
 * sneaking empty-hand click and separate again, and plant the twig a slain Groot drops to get him
 * back with his name.
 */
package com.lorrira.groot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/** Groot: planted from a seed, raised, fighting for his friend, bonded with, and reborn from a twig. */
class GrootTest {
    /**
     * Feet height, one block above the shared ground level.
     */
    private static final int FEET = MagicKit.GROUND + 1;
    /**
     * The soil block, 3 blocks along z from the origin at ground level.
     */
    private static final BlockPos SOIL = new BlockPos(0, MagicKit.GROUND, 3);

    /** The player plants the seed (or twig) in hand on the soil ahead; returns the Groot that sprouted. */
    private static GrootEntity plant(StandInGame.Session game, ItemStack seed) {
        ServerPlayer player = game.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, seed);
        MagicKit.useOn(player, SOIL);
        // Searches two blocks around the soil; exactly one Groot must be there, so no sprout or
        // two sprouts fail the test.
        List<GrootEntity> sprouted = game.level().getEntitiesOfClass(GrootEntity.class, new AABB(SOIL).inflate(2));
        assertEquals(1, sprouted.size());
        return sprouted.get(0);
    }

    private static GrootEntity adultBeside(StandInGame.Session game, ServerPlayer owner) {
        // Sprouts an adult at (2.5, FEET, 0.5), owned by the given player.
        return GrootEntity.sprout(game.level(), 2.5, FEET, 0.5, owner, null, GrootEntity.ADULT);
    }

    /**
     * The held item is set first, since interactOn acts with whatever the main hand holds.
     */
    private static void interact(ServerPlayer player, GrootEntity groot, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.interactOn(groot, InteractionHand.MAIN_HAND);
    }

    @Test
    void magic33_seedGrowsATamedBabyThatWaterAndBoneMealRaise() {
        StandInGame.Session game = StandInGame.start("Gardener");
        try {
            ServerPlayer player = game.player();
            GrootEntity groot = plant(game, new ItemStack(ModItems.FLORA_COLOSSUS_SEED.get()));
            assertEquals(GrootEntity.BABY, groot.stage());
            assertTrue(groot.isOwnedBy(player));
            assertTrue(player.getMainHandItem().isEmpty());
            interact(player, groot, new ItemStack(Items.WATER_BUCKET));
            // The water bucket has become an empty bucket, showing it was used.
            assertTrue(player.getMainHandItem().is(Items.BUCKET));
            interact(player, groot, new ItemStack(Items.BONE_MEAL));
            assertTrue(player.getMainHandItem().isEmpty());
            // Growth is read by saving the entity into a fresh tag.
            float before = savedGrowth(groot);
            game.tick(100);
            assertEquals(200f, savedGrowth(groot) - before, 1f); // sun, water and bone meal: the capped rate of 2

            CompoundTag tag = new CompoundTag();
            groot.addAdditionalSaveData(tag);
            tag.putFloat("Growth", 12 * 4000f - 1); // all but grown: the next tick makes him a teen
            // Reading the edited tag back sets growth just below 12 × 4000 = 48000.
            groot.readAdditionalSaveData(tag);
            game.tick(1);
            assertEquals(GrootEntity.TEEN, groot.stage());
            // Growing to teen also restores full health.
            assertEquals(groot.getMaxHealth(), groot.getHealth());
        } finally {
            game.stop();
        }
    }

    private static float savedGrowth(GrootEntity groot) {
        CompoundTag tag = new CompoundTag();
        groot.addAdditionalSaveData(tag);
        return tag.getFloat("Growth");
    }

    @Test
    void magic34_adultStrikesHisFriendsAttackerAndDomesHimInBark() {
        StandInGame.Session game = StandInGame.start("Friend");
        try {
            ServerPlayer player = game.player();
            // The player stands at (0.5, FEET, 0.5), two blocks from the adult spawned next.
            MagicKit.place(player, 0.5, FEET, 0.5, 0, 0);
            GrootEntity groot = adultBeside(game, player);
            // The zombie stands 7 blocks further along z than Groot.
            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 2.5, FEET, 7.5);
            game.tick(2);
            // Naming the zombie as the source marks it as the player's attacker; 14 damage leaves
            // a 20-health player alive.
            player.hurt(player.damageSources().mobAttack(zombie), 14);
            game.tick(5);
            // Five ticks later Groot targets that very zombie.
            assertSame(zombie, groot.getTarget());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "branch strike");
            // A bark block near the player shows the dome was raised.
            BlockPos bark = barkAround(game, player.blockPosition());
            assertNotNull(bark, "bark dome");
            // After 230 more ticks, the bark block found earlier has turned to air.
            game.tick(230);
            assertTrue(game.level().getBlockState(bark).isAir(), "the bark lets go");
        } finally {
            game.stop();
        }
    }

    /**
     * Returns the first GROOT_BARK position in a 9 by 7 by 9 box, from one block below to five
     * above the centre, or null if there is none.
     */
    private static BlockPos barkAround(StandInGame.Session game, BlockPos centre) {
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-4, -1, -4), centre.offset(4, 5, 4))) {
            // immutable() is needed because betweenClosed reuses one mutable position while it
            // iterates.
            if (game.level().getBlockState(p).is(ModBlocks.GROOT_BARK.get())) return p.immutable();
        }
        return null;
    }

    @Test
    void magic35_bondingMakesThePlayerGrootWithPowersUntilHeSeparates() {
        StandInGame.Session game = StandInGame.start("IAmGroot");
        try {
            ServerPlayer player = game.player();
            MagicKit.place(player, 0.5, FEET, 0.5, 0, 0);
            GrootEntity groot = adultBeside(game, player);
            game.tick(2);
            // Shift is held through the click so the interaction is made while sneaking.
            Play.press(game.minecraft().options.keyShift);
            game.tick(2);
            interact(player, groot, ItemStack.EMPTY);
            Play.release(game.minecraft().options.keyShift);
            game.tick(2);
            // Both the server and the client player must be Groot after the bond.
            assertTrue(Groot.isGroot(player) && Groot.isGroot(game.minecraft().player));
            // The Groot entity is removed while the player is bonded.
            assertTrue(groot.isRemoved());
            // Max health is 40 in Groot form.
            assertEquals(40f, player.getMaxHealth());
            // The chat is sent from the client, and the captured output is checked for the tagged
            // line.
            String chat = Play.logged(() -> {
                game.minecraft().getConnection().sendChat("we are friends");
                game.tick(1);
            });
            assertTrue(chat.contains("(Groot)> we are friends"), "the console gets his words, tagged");

            Monster zombie = Play.spawn(game, EntityType.ZOMBIE, 0.5, FEET, 8.5);
            MagicKit.place(player, 0.5, FEET, 0.5, 0, 8);
            game.tick(1);
            // In Groot form, a tap of the weapon key makes the branch strike reach the zombie 8
            // blocks ahead.
            MagicKit.tap(game, ClientSuitEvents.WEAPON_KEY, 1);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "branch strike");

            // The disassemble key ends the bond and puts a Groot entity back within 3 blocks.
            MagicKit.tap(game, ClientSuitEvents.DISASSEMBLE_KEY, 1);
            assertFalse(Groot.isGroot(player));
            assertEquals(1, game.level().getEntitiesOfClass(GrootEntity.class, player.getBoundingBox().inflate(3)).size());
        } finally {
            game.stop();
        }
    }

    @Test
    void magic36_fallenGrootLeavesANamedTwigThatGrowsHimBack() {
        StandInGame.Session game = StandInGame.start("Twig");
        try {
            ServerPlayer player = game.player();
            GrootEntity groot = plant(game, new ItemStack(ModItems.FLORA_COLOSSUS_SEED.get()));
            // The name is set before the kill so the twig can carry it.
            groot.setCustomName(net.minecraft.network.chat.Component.literal("Sprig"));
            MagicKit.slay(groot, player);
            // Twenty-five ticks let the death finish and the twig drop.
            game.tick(25);
            ItemEntity twig = game.level().getEntitiesOfClass(ItemEntity.class, groot.getBoundingBox().inflate(3)).stream()
                    .filter(e -> e.getItem().is(ModItems.GROOT_TWIG.get())).findFirst().orElseThrow();
            // A copy of the dropped stack is planted, leaving the item entity itself untouched.
            GrootEntity reborn = plant(game, twig.getItem().copy());
            assertEquals("Sprig", reborn.getCustomName().getString());
            assertEquals(GrootEntity.BABY, reborn.stage());
            // The player who planted the twig owns the reborn Groot.
            assertTrue(reborn.isOwnedBy(player));
        } finally {
            game.stop();
        }
    }
}
