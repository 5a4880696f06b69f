/*
 * Tests the Asgard content through the running game: lighting a Bifrost arch and travelling there
 * and back, the city's guards and king, the surface and ruin features, natural warrior spawning,
 * the biome spawn lists read from the data json, whole beds in the city houses, and bosses that
 * keep their reinforcement count across a reload. Structures and features are built by calling
 * postProcess or MagicKit.generate directly on the Asgard or overworld level. Each test starts a
 * named session and stops it in finally.
 */
package com.lorrira.asgard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.worldgen.ModFeatures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInClassPath;

/** Asgard: the Bifrost, the city and its king, the realm's surface and the overworld ruins, its warriors. */
class AsgardTest {
    /**
     * One above the flat ground's top, y -60: the first air layer, where a standing player's feet
     * and the arch's bottom row are.
     */
    private static final int FEET = MagicKit.GROUND + 1;

    /**
     * The Asgard level, looked up on the server by its dimension key; every test that builds or
     * searches in Asgard goes through this.
     */
    private static ServerLevel asgard(StandInGame.Session game) {
        return game.server().getLevel(Asgard.DIMENSION);
    }

    /** A 4 x 5 Bifrost arch standing on the ground at z = 5, its 2 x 3 opening at x 0..1. */
    private static void arch(ServerLevel level) {
        // x runs -1..2 and y runs FEET..FEET+4, a 4 x 5 frame; the opening is x 0..1 and y
        // FEET+1..FEET+3, so a sill row stays at FEET and a lintel at FEET+4, each two blocks wide
        // between the posts at x -1 and x 2.
        for (int x = -1; x <= 2; x++) {
            for (int y = FEET; y <= FEET + 4; y++) {
                boolean opening = x >= 0 && x <= 1 && y > FEET && y < FEET + 4;
                // UPDATE_ALL makes each frame block notify its neighbours as it is set.
                if (!opening) level.setBlock(new BlockPos(x, y, 5), ModBlocks.BIFROST_BLOCK.get().defaultBlockState(),
                        Block.UPDATE_ALL);
            }
        }
    }

    @Test
    void magic27_bifrostArchCarriesTheTravellerToAsgardAndBackHome() {
        StandInGame.Session game = StandInGame.start("Traveller");
        try {
            ServerPlayer player = game.player();
            arch(game.level());
            // The player stands 2.5 blocks in front of the arch, which lies in the plane z = 5.
            MagicKit.place(player, 0.5, FEET, 2.5, 0, 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUNE_CORE.get()));
            // The clicked block (0, FEET, 5) is the sill under the opening's left column; the
            // portal must then fill the opening, as the block at (1, FEET+2, 5) shows, and the
            // rune core takes one point of damage.
            MagicKit.useOn(player, new BlockPos(0, FEET, 5));
            assertTrue(game.level().getBlockState(new BlockPos(1, FEET + 2, 5)).is(ModBlocks.BIFROST_PORTAL.get()));
            assertEquals(1, player.getMainHandItem().getDamageValue());

            // Only the client player is moved; the server player is expected to change dimension
            // within three ticks, so the step into the portal has to reach the server through the
            // game's own movement handling.
            game.minecraft().player.setPos(1.0, FEET + 1, 5.5); // walks into the light
            game.tick(3);
            assertSame(Asgard.DIMENSION, player.level().dimension());
            // Arrival is at y 80.
            assertEquals(80, player.blockPosition().getY());

            game.tick(310); // off the platform's portal until the traveller may use one again
            BlockPos platform = player.blockPosition();
            // From the arrival block the traveller steps 3.5 blocks along z at y 80, onto the
            // platform's portal.
            game.minecraft().player.setPos(platform.getX(), 80, platform.getZ() + 3.5);
            game.tick(3);
            assertSame(Level.OVERWORLD, player.level().dimension());
            // Back home, the player must be within 5 blocks of the spot where he entered the arch;
            // the squared distance is compared with 25.
            assertTrue(player.distanceToSqr(1.0, FEET + 1, 5.5) < 5 * 5, player.position().toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void bifrostLitByMjolnirForFreeGoesOutWhenItsArchBreaks() {
        StandInGame.Session game = StandInGame.start("Breaker");
        try {
            ServerPlayer player = game.player();
            arch(game.level());
            MagicKit.place(player, 0.5, FEET, 2.5, 0, 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MJOLNIR.get()));
            MagicKit.useOn(player, new BlockPos(0, FEET, 5));
            BlockPos light = new BlockPos(0, FEET + 1, 5);
            assertTrue(game.level().getBlockState(light).is(ModBlocks.BIFROST_PORTAL.get()));
            // With Mjolnir the arch lights with no damage to the item, unlike the rune core.
            assertEquals(0, player.getMainHandItem().getDamageValue());
            // Breaks one block of the left post, at x -1; the whole light must go out, not only
            // the cells beside it.
            player.gameMode.destroyBlock(new BlockPos(-1, FEET + 2, 5));
            // From light (0, FEET+1, 5) to light + (1, 2, 0) covers exactly the six cells of the 2
            // x 3 opening.
            for (BlockPos p : BlockPos.betweenClosed(light, light.offset(1, 2, 0))) {
                assertTrue(game.level().getBlockState(p).isAir(), p.toString());
            }
        } finally {
            game.stop();
        }
    }

    /** Builds the city around (8, 80, 8) in Asgard, as structure generation does, and returns its king. */
    private static AllFatherEntity city(StandInGame.Session game) {
        // Runs postProcess once with the piece's own bounding box, so the whole city is placed in
        // one call; the king is then the first AllFather within 16 blocks of the origin, and
        // get(0) throws if none was placed.
        ServerLevel level = asgard(game);
        BlockPos origin = new BlockPos(8, 80, 8);
        AsgardCity.Piece piece = new AsgardCity.Piece(origin);
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.random,
                piece.getBoundingBox(), new ChunkPos(origin), origin);
        return level.getEntitiesOfClass(AllFatherEntity.class, new AABB(origin).inflate(16)).get(0);
    }

    @Test
    void magic28_cityGuardsKeepThePeaceUntilOneIsStruck() {
        StandInGame.Session game = StandInGame.start("Visitor");
        try {
            AllFatherEntity king = city(game);
            ServerPlayer player = game.player();
            player.teleportTo(asgard(game), 8.5, 80, 8.5, 0, 0);
            game.tick(2);
            // Guards are searched within 130 blocks of the king and the king himself is left out;
            // more than ten must be found.
            List<AsgardWarriorEntity> guards = asgard(game).getEntitiesOfClass(AsgardWarriorEntity.class,
                    new AABB(king.blockPosition()).inflate(130), w -> w.isGuard() && w != king);
            assertTrue(guards.size() > 10, "the einherjar host and Heimdall");
            AsgardWarriorEntity struck = guards.get(0);
            assertFalse(AsgardWelcome.hostileTo(struck, player));
            // One point of player damage to one guard is enough to make the player an outlaw.
            struck.hurt(player.damageSources().playerAttack(player), 1);
            assertTrue(AsgardWelcome.isOutlaw(player));
            // The alarm box is centred on the player, not on the struck guard: every other guard
            // within 40 blocks of the player must now target him.
            AABB alarm = new AABB(player.blockPosition()).inflate(40);
            List<AsgardWarriorEntity> near = guards.stream().filter(g -> g != struck && alarm.contains(g.position())).toList();
            assertFalse(near.isEmpty());
            assertTrue(near.stream().allMatch(g -> g.getTarget() == player), "the host turns on the outlaw");
        } finally {
            game.stop();
        }
    }

    @Test
    void magic29_allFatherTradesRunesForSteelAndBlessesOncePerDay() {
        StandInGame.Session game = StandInGame.start("Supplicant");
        try {
            AllFatherEntity king = city(game);
            ServerPlayer player = game.player();
            // The player stands two blocks from the king along x, so the interactions below reach
            // him.
            player.teleportTo(asgard(game), king.getX() - 2, king.getY(), king.getZ(), -90, 0);
            game.tick(2);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUNE_FRAGMENT.get(), 7));
            player.interactOn(king, InteractionHand.MAIN_HAND);
            // Seven fragments go in and one is left, so the trade takes six and must put at least
            // one steel ingot in the inventory.
            assertEquals(1, player.getMainHandItem().getCount());
            assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModItems.ASGARDIAN_STEEL_INGOT.get())));

            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // With an empty hand the king blesses instead of trading; after the effects are
            // cleared, a second try with no time passed gives nothing.
            player.interactOn(king, InteractionHand.MAIN_HAND);
            assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST) && player.hasEffect(MobEffects.REGENERATION));
            player.removeAllEffects();
            player.interactOn(king, InteractionHand.MAIN_HAND);
            assertFalse(player.hasEffect(MobEffects.DAMAGE_BOOST), "one blessing a day");

            // Striking the king himself turns every guard within 40 blocks of him on the player.
            king.hurt(player.damageSources().playerAttack(player), 1);
            assertTrue(asgard(game).getEntitiesOfClass(AsgardWarriorEntity.class, king.getBoundingBox().inflate(40),
                    w -> w.isGuard() && w != king).stream().allMatch(g -> g.getTarget() == player));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic30_asgardSurfaceRaisesTheHollowKingsCitadelInItsChosenChunk() {
        StandInGame.Session game = StandInGame.start("Wanderer");
        try {
            ServerLevel level = asgard(game);
            // Ground at y 70 under the middle of each chunk of one 12 x 12 region; the surface feature runs in each.
            for (int cx = 0; cx < 12; cx++) {
                for (int cz = 0; cz < 12; cz++) {
                    level.setBlock(new BlockPos(cx * 16 + 8, 70, cz * 16 + 8), Blocks.GRASS_BLOCK.defaultBlockState(),
                            Block.UPDATE_ALL);
                }
            }
            MagicKit.generate(level, ModFeatures.ASGARD_SURFACE.get(), 0, 0, 12);
            List<HollowKingEntity> kings = level.getEntitiesOfClass(HollowKingEntity.class,
                    new AABB(0, 60, 0, 192, 120, 192));
            // Across all 144 chunks the feature raises exactly one Hollow King.
            assertEquals(1, kings.size());
            HollowKingEntity king = kings.get(0);
            // slay lands heavy blows, at most a hundred, resetting invulnerability before each,
            // until the king dies.
            MagicKit.slay(king, game.player());
            // (a wounded king may blink beside his attacker, so his spoils are looked for all around)
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(king.blockPosition()).inflate(256)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.RUNE_FRAGMENT.get())));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic30_asgardsCrystalReachIsCoveredInAmethyst() {
        StandInGame.Session game = StandInGame.start("Rambler");
        try {
            ServerLevel level = asgard(game);
            // 16 x 16 grass at y 70 covers exactly chunk (1, 1): x and z from 16 to 31.
            for (BlockPos p : BlockPos.betweenClosed(16, 70, 16, 31, 70, 31)) {
                level.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Starting at chunk (1, 1) with a square of one, the feature runs once, at origin (16,
            // 0, 16).
            MagicKit.generate(level, ModFeatures.ASGARD_SURFACE.get(), 1, 1, 1);
            Set<Block> cover = new HashSet<>();
            BlockPos.betweenClosed(16, 71, 16, 31, 71, 31).forEach(p -> cover.add(level.getBlockState(p).getBlock()));
            // The cover is read one layer up, at y 71: it must include small amethyst buds and no
            // short grass.
            assertTrue(cover.contains(Blocks.SMALL_AMETHYST_BUD) && !cover.contains(Blocks.SHORT_GRASS), cover.toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void magic31_bifrostRuinInTheOverworldHoldsItsGuardian() {
        StandInGame.Session game = StandInGame.start("Explorer");
        try {
            ServerLevel level = game.level();
            // The first 64 x 64 chunk square must hold at most one ruin; if it holds none, the
            // next square along x is tried, and exactly one must then be found.
            List<BlockPos> ruins = MagicKit.generate(level, ModFeatures.BIFROST_RUIN.get(), 0, 0, 64);
            assertTrue(ruins.size() <= 1, "at most one ruin in a region");
            if (ruins.isEmpty()) ruins = MagicKit.generate(level, ModFeatures.BIFROST_RUIN.get(), 64, 0, 64);
            assertEquals(1, ruins.size());
            BlockPos ruin = ruins.get(0);
            List<BifrostGuardianEntity> guardians = level.getEntitiesOfClass(BifrostGuardianEntity.class,
                    new AABB(ruin).inflate(16, 400, 16));
            assertEquals(1, guardians.size());
            BifrostGuardianEntity guardian = guardians.get(0);
            MagicKit.slay(guardian, game.player());
            // The shard must drop within 4 blocks of the slain guardian's box.
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, guardian.getBoundingBox().inflate(4)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.BIFROST_ENERGY_SHARD.get())));
        } finally {
            game.stop();
        }
    }

    @Test
    void magic32_warriorsSpawnNaturallyOneTimeInFourAndNeverInCrowds() {
        StandInGame.Session game = StandInGame.start("Watcher");
        try {
            ServerLevel level = game.level();
            BlockPos ground = new BlockPos(10, FEET, 10);
            int spawned = 0;
            // Four hundred natural-spawn checks on the same block; one in four would give about
            // 100, and the test accepts 61 to 139.
            for (int i = 0; i < 400; i++) {
                if (SpawnPlacements.checkSpawnRules(ModEntities.EINHERJAR.get(), level, MobSpawnType.NATURAL, ground,
                        level.random)) spawned++;
            }
            assertTrue(spawned > 60 && spawned < 140, "about one in four: " + spawned);
            // Three berserkers stand two blocks away on each horizontal axis; with them there,
            // each of a hundred checks must fail.
            for (int i = 0; i < 3; i++) Play.spawn(game, ModEntities.BERSERKER.get(), 12.5, FEET, 12.5);
            for (int i = 0; i < 100; i++) {
                assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.EINHERJAR.get(), level, MobSpawnType.NATURAL,
                        ground, level.random));
            }
        } finally {
            game.stop();
        }
    }

    /** Each biome of the Asgard level lists the three roaming warriors as monsters. */
    @Test
    void asgardBiomesListTheThreeWarriorsAsMonsters() {
        StandInGame.Session game = StandInGame.start("Census");
        try {
            // The dimension json must list exactly two biomes, and each biome's own json is then
            // read for its monster spawners.
            var biomes = json("data/lorrira/dimension/asgard.json").getAsJsonObject("generator")
                    .getAsJsonObject("biome_source").getAsJsonArray("biomes");
            assertEquals(2, biomes.size());
            for (var entry : biomes) {
                ResourceLocation biome = ResourceLocation.parse(entry.getAsJsonObject().get("biome").getAsString());
                Set<EntityType<?>> listed = new HashSet<>();
                for (var spawner : json("data/lorrira/worldgen/biome/" + biome.getPath() + ".json")
                        .getAsJsonObject("spawners").getAsJsonArray("monster")) {
                    JsonObject s = spawner.getAsJsonObject();
                    // Each spawner needs a positive weight and a minimum count no greater than its
                    // maximum.
                    assertTrue(s.get("weight").getAsInt() > 0 && s.get("minCount").getAsInt() <= s.get("maxCount").getAsInt());
                    listed.add(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(s.get("type").getAsString())));
                }
                // The types are gathered into a set, so a duplicate entry does not change the
                // comparison: the set must be exactly these three.
                assertEquals(Set.of(ModEntities.EINHERJAR.get(), ModEntities.BERSERKER.get(),
                        ModEntities.CORRUPTED_ASGARDIAN.get()), listed, biome.toString());
            }
        } finally {
            game.stop();
        }
    }

    private static JsonObject json(String path) {
        // orElseThrow fails the test when the resource is not found on the class path.
        return JsonParser.parseString(StandInClassPath.read(path).orElseThrow()).getAsJsonObject();
    }

    /** Every bed the city's houses get is whole: its two halves side by side, on the same floor. */
    @Test
    void cityBedsAreWholeAndStandOnTheirFloor() {
        StandInGame.Session game = StandInGame.start("Sleeper");
        try {
            ServerLevel level = asgard(game);
            int beds = 0;
            for (int i = 0; i < 4; i++) {
                // The four cities are placed 400 blocks apart along x, at 8, 408, 808 and 1208, so
                // the ±46 block scans around them never overlap.
                BlockPos origin = new BlockPos(8 + i * 400, 80, 8);
                AsgardCity.Piece piece = new AsgardCity.Piece(origin);
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.random,
                        piece.getBoundingBox(), new ChunkPos(origin), origin);
                for (BlockPos p : BlockPos.betweenClosed(origin.offset(-46, 1, -46), origin.offset(46, 10, 46))) {
                    var state = level.getBlockState(p);
                    if (!state.hasProperty(BlockStateProperties.BED_PART)) continue;
                    beds++;
                    Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
                    boolean foot = state.getValue(BlockStateProperties.BED_PART) == BedPart.FOOT;
                    // The head lies one block along the facing from the foot, so the other half is
                    // found along the facing from a foot and against it from a head.
                    BlockPos other = foot ? p.relative(facing) : p.relative(facing.getOpposite());
                    var half = level.getBlockState(other);
                    assertTrue(half.is(state.getBlock()) && half.getValue(BlockStateProperties.BED_PART)
                            != state.getValue(BlockStateProperties.BED_PART), "half a bed at " + p);
                    // Both halves must stand on the same kind of block, so no bed straddles a
                    // floor and a wall.
                    assertSame(level.getBlockState(p.below()).getBlock(), level.getBlockState(other.below()).getBlock(),
                            "bed at " + p + " half on the wall");
                }
            }
            // At least one bed must be found, so the test cannot pass with nothing checked.
            assertTrue(beds > 0);
        } finally {
            game.stop();
        }
    }

    /** A wounded boss saved and loaded again (chunk unload, restart) calls no second wave of reinforcements. */
    @Test
    void reloadedBossesSummonTheirGuardsOnce() {
        StandInGame.Session game = StandInGame.start("Reloader");
        try {
            ServerLevel level = game.level();
            ServerPlayer player = game.player();
            BifrostGuardianEntity guardian = Play.spawn(game, ModEntities.BIFROST_GUARDIAN.get(), 0.5, FEET + 3, 8.5);
            HollowKingEntity king = Play.spawn(game, ModEntities.HOLLOW_KING.get(), 40.5, FEET, 8.5);
            // Both bosses are set below half health and given the player as target; after two
            // ticks there must be two Einherjar and two Corrupted warriors within 64 blocks of the
            // player.
            guardian.setHealth(guardian.getMaxHealth() * 0.4F);
            king.setHealth(king.getMaxHealth() * 0.3F);
            guardian.setTarget(player);
            king.setTarget(player);
            game.tick(2);
            AABB near = new AABB(player.blockPosition()).inflate(64);
            assertEquals(2, level.getEntitiesOfClass(AsgardWarriorEntity.Einherjar.class, near).size());
            assertEquals(2, level.getEntitiesOfClass(AsgardWarriorEntity.Corrupted.class, near).size());
            for (var boss : List.of(guardian, king)) {
                // Each boss is saved without its id, loaded into a new entity of the same type,
                // and given the player as target again; the counts must stay at two and two after
                // the reloaded bosses tick.
                var reloaded = boss.getType().create(level);
                reloaded.load(boss.saveWithoutId(new CompoundTag()));
                // The original is discarded before the copy is added, so only one of each boss is
                // in the level at a time.
                boss.discard();
                level.addFreshEntity(reloaded);
                ((net.minecraft.world.entity.Mob) reloaded).setTarget(player);
            }
            game.tick(2);
            assertEquals(2, level.getEntitiesOfClass(AsgardWarriorEntity.Einherjar.class, near).size());
            assertEquals(2, level.getEntitiesOfClass(AsgardWarriorEntity.Corrupted.class, near).size());
        } finally {
            game.stop();
        }
    }
}
