/*
 * Checks the altar's rituals and the bosses they summon. altarWith robes the player, teaches
 * Eldritch Bolts, builds the altar and lays each offering by a server-side use with that item in
 * hand. ignite then casts a bolt at the altar to run the ritual. Results are read from the altar's
 * items, item entities dropped near it, the player's dimension or the summoned entities. Each test
 * stops its session in a finally block.
 */
package com.lorrira.strange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.strange.altar.SanctumAltarBlockEntity;
import com.lorrira.strange.boss.DormammuEntity;
import com.lorrira.strange.boss.MirrorWraithEntity;
import com.lorrira.strange.boss.MysticalGuardianEntity;
import com.lorrira.worldgen.RuinedSanctumPiece;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Sanctum Altar's rituals and the sorcerer bosses they call up. */
class SanctumTest {
    /**
     * Feet level is one above the ground level, and the altar stands 7 blocks along +z from the
     * player's spot at z = 0.5.
     */
    private static final int FEET = MagicKit.GROUND + 1;
    private static final BlockPos ALTAR = new BlockPos(0, FEET, 7);

    /** A robed sorcerer knowing Eldritch Bolts, before an altar holding the offerings, laid by right-clicks. */
    private static ServerPlayer altarWith(StandInGame.Session game, Item... offerings) {
        ServerPlayer player = game.player();
        MagicKit.robe(player);
        MagicKit.learn(player, Spell.ELDRITCH_BOLTS);
        game.level().setBlock(ALTAR, ModBlocks.SANCTUM_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        MagicKit.place(player, 0.5, FEET, 0.5, 0, 9.5f); // looking down at the altar, beyond reach
        for (Item item : offerings) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            // Each offering is set in the main hand and used on the altar in turn, so the altar
            // receives them in the order given.
            MagicKit.useOn(player, ALTAR);
        }
        game.tick(2);
        return player;
    }

    /** An orange Eldritch Bolt cast at the altar sets it alight. */
    private static void ignite(StandInGame.Session game) {
        // One tap of the use key, with the player already aimed at the altar, casts the bolt;
        // three ticks let it reach the altar.
        MagicKit.tap(game, game.minecraft().options.keyUse, 1);
        game.tick(3);
    }

    private static List<ItemEntity> drops(ServerLevel level, AABB around) {
        // Drops are searched 6 blocks beyond the given box, so items thrown off the altar or off a
        // dying entity are still found.
        return level.getEntitiesOfClass(ItemEntity.class, around.inflate(6));
    }

    @Test
    void magic16_altarRitualForgesASlingRing() {
        StandInGame.Session game = StandInGame.start("Altar");
        try {
            altarWith(game, Items.GOLD_INGOT, Items.ENDER_PEARL, Items.ENDER_PEARL, Items.ECHO_SHARD);
            SanctumAltarBlockEntity altar = (SanctumAltarBlockEntity) game.level().getBlockEntity(ALTAR);
            // Four offerings make four separate stored items.
            assertEquals(4, altar.items().size());
            ignite(game);
            // A finished ritual empties the altar and drops the result as an item entity.
            assertTrue(altar.isEmpty());
            assertTrue(drops(game.level(), new AABB(ALTAR)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.SLING_RING.get())));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic17_dormantGuardianWakesAtARuinAndDropsTheCloak() {
        StandInGame.Session game = StandInGame.start("Ruin");
        try {
            ServerLevel level = game.level();
            BlockPos origin = new BlockPos(0, MagicKit.GROUND, 24);
            RuinedSanctumPiece ruin = new RuinedSanctumPiece(origin);
            ruin.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.random,
                    ruin.getBoundingBox(), new ChunkPos(origin), origin);
            // The guardian is searched for within 10 blocks of the ruin's origin.
            AABB site = new AABB(origin).inflate(10);
            game.tick(20);
            // With the player 24 blocks off, twenty ticks bring no guardian; moving them to z =
            // 20.5, 3.5 blocks from the origin, must bring one out targeting them.
            assertTrue(level.getEntitiesOfClass(MysticalGuardianEntity.class, site).isEmpty());
            MagicKit.place(game.player(), 0.5, FEET, 20.5, 0, 0);
            game.tick(20);
            MysticalGuardianEntity guardian = level.getEntitiesOfClass(MysticalGuardianEntity.class, site).get(0);
            assertSame(game.player(), guardian.getTarget());
            MagicKit.slay(guardian, game.player());
            assertTrue(drops(level, site).stream().anyMatch(e -> e.getItem().is(ModItems.CLOAK_OF_LEVITATION.get())));
            assertTrue(drops(level, site).stream().anyMatch(e -> e.getItem().is(ModItems.MIRROR_SHARD.get())));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic17_guardianBoltHurtsThePlayer() {
        StandInGame.Session game = StandInGame.start("GuardianBolt");
        try {
            ServerPlayer player = game.player();
            MysticalGuardianEntity guardian = Play.spawn(game, ModEntities.MYSTICAL_GUARDIAN.get(), 0.5, FEET, 10.5);
            Vec3 from = guardian.getEyePosition();
            // The bolt is aimed from the guardian's eyes along the normalised direction to the
            // player's eyes, ten blocks down the z axis.
            game.level().addFreshEntity(new EldritchBoltEntity(game.level(), guardian, from,
                    player.getEyePosition().subtract(from).normalize(), 1.4F, 6.0F, 0.4F, EldritchBoltEntity.ORANGE));
            game.tick(15);
            assertTrue(player.getHealth() < player.getMaxHealth(), "hurt, not only pushed");
        } finally {
            game.stop();
        }
    }

    @Test
    void magic18_mirrorShardTrialTeachesTheMirrorAndGivesTheEye() {
        StandInGame.Session game = StandInGame.start("Trial");
        try {
            ServerPlayer player = altarWith(game, ModItems.MIRROR_SHARD.get());
            ignite(game);
            // Lighting a mirror shard moves the player into the mirror dimension, where the wraith
            // is found within 20 blocks.
            assertTrue(MirrorDimension.isMirror(player.level()));
            MirrorWraithEntity wraith = player.serverLevel().getEntitiesOfClass(MirrorWraithEntity.class,
                    player.getBoundingBox().inflate(20)).get(0);
            MagicKit.slay(wraith, player);
            assertTrue(StrangeServer.data(player).knows(Spell.MIRROR_DIMENSION));
            assertTrue(AdvancedSpells.hasEye(player));
            // After 102 ticks the player must be back in the overworld.
            game.tick(102);
            assertSame(Level.OVERWORLD, player.level().dimension());
        } finally {
            game.stop();
        }
    }

    @Test
    void magic19_darkSigilSummonsDormammuWhoDropsTheVishantiTome() {
        StandInGame.Session game = StandInGame.start("Sigil");
        try {
            ServerPlayer player = altarWith(game, ModItems.DARK_SIGIL.get());
            ignite(game);
            List<DormammuEntity> found = game.level().getEntitiesOfClass(DormammuEntity.class,
                    new AABB(ALTAR).inflate(10));
            // Exactly one boss must be summoned within 10 blocks of the altar, already targeting
            // the player.
            assertEquals(1, found.size());
            DormammuEntity dormammu = found.get(0);
            assertSame(player, dormammu.getTarget());
            // Forty ticks pass before the kill; afterwards the tome is searched for around the
            // boss's own box.
            game.tick(40);
            MagicKit.slay(dormammu, player);
            assertTrue(drops(game.level(), dormammu.getBoundingBox()).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.VISHANTI_TOME.get())));
            assertFalse(dormammu.isAlive());
        } finally {
            game.stop();
        }
    }

    @Test
    void altarHandsBackTheLastOfferingAndSpillsTheRestWhenBroken() {
        StandInGame.Session game = StandInGame.start("Offerer");
        try {
            ServerPlayer player = altarWith(game, Items.GOLD_INGOT, Items.ECHO_SHARD);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Using the altar with an empty hand takes back the last offering laid, the echo
            // shard, into the inventory.
            MagicKit.useOn(player, ALTAR);
            assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(Items.ECHO_SHARD)));
            ignite(game); // gold alone makes no ritual: it stays on the altar
            assertEquals(1, ((SanctumAltarBlockEntity) game.level().getBlockEntity(ALTAR)).items().size());
            // Breaking the altar spills what remains, here the gold ingot, as an item entity.
            player.gameMode.destroyBlock(ALTAR);
            assertTrue(drops(game.level(), new AABB(ALTAR)).stream().anyMatch(e -> e.getItem().is(Items.GOLD_INGOT)));
        } finally {
            game.stop();
        }
    }
}
