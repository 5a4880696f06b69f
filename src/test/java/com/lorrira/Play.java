package com.lorrira;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.fml.loading.StandInClassPath;

/** What every area's tests do as the player and the game: dress, press keys, spawn, read the HUD, generate. */
public final class Play {
    private Play() {
    }

    /** Puts the four pieces on, as the player does in the armour slots. */
    public static void wear(LivingEntity who, Item head, Item chest, Item legs, Item feet) {
        who.setItemSlot(EquipmentSlot.HEAD, new ItemStack(head));
        who.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chest));
        who.setItemSlot(EquipmentSlot.LEGS, new ItemStack(legs));
        who.setItemSlot(EquipmentSlot.FEET, new ItemStack(feet));
    }

    /** A key goes down (held, one click queued), as the keyboard does. */
    public static void press(KeyMapping key) {
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
    }

    public static void release(KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
    }

    /** Press, one game tick, release, one more tick. */
    public static void tap(StandInGame.Session game, KeyMapping key) {
        press(key);
        game.tick(1);
        release(key);
        game.tick(1);
    }

    public static <T extends Mob> T spawn(StandInGame.Session game, EntityType<T> type, double x, double y, double z) {
        T mob = type.create(game.level());
        mob.moveTo(x, y, z, 0, 0);
        game.level().addFreshEntity(mob);
        return mob;
    }

    /** Spawns a zombie on the player's level, this far from the player along x and z. */
    public static Monster zombie(StandInGame.Session game, double dx, double dz) {
        return spawn(game, EntityType.ZOMBIE, game.player().getX() + dx, game.player().getY(), game.player().getZ() + dz);
    }

    /** Draws one HUD frame and returns the text it wrote. */
    public static List<String> hudText(Minecraft mc) {
        List<String> text = new ArrayList<>();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
                text.add(s);
                return x + font.width(s);
            }

            @Override
            public int drawString(Font font, Component s, int x, int y, int color, boolean shadow) {
                text.add(s.getString());
                return x + font.width(s);
            }
        };
        mc.gui.render(g, mc.getTimer());
        return text;
    }

    /** Runs the action and returns what the game logged meanwhile (slf4j's simple logger writes to System.err). */
    public static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /**
     * World generation as the game runs it for one structure: reads data/lorrira/worldgen/structure/<name>.json with
     * its type's codec, lets the structure pick its spot in the chunk over the terrain, lays the terrain's ground
     * under it (whole columns from the bottom of the world, or only from the structure's floor up), then builds it
     * chunk by chunk. Returns the start (invalid if it did not fit).
     */
    public static StructureStart build(ServerLevel level, String name, FlatLevelSource terrain, ChunkPos chunk,
            boolean wholeColumns) {
        var json = JsonParser.parseString(StandInClassPath.read("data/lorrira/worldgen/structure/" + name + ".json")
                .orElseThrow()).getAsJsonObject();
        var type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
        Structure structure = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        long seed = 42L;
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(seed));
        random.setLargeFeatureSeed(seed, chunk.x, chunk.z);
        var context = new Structure.GenerationContext(level.registryAccess(), terrain,
                new BiomeSource(level.getBiome(chunk.getWorldPosition())),
                new RandomState(seed, new Climate.Sampler(new Climate.TargetPoint(0, 0, 0, 0, 0, 0))),
                random, seed, chunk, level, biome -> true);
        StructureStart start = structure.generate(context);
        if (!start.isValid()) return start;

        BoundingBox box = start.getBoundingBox();
        layGround(level, terrain, box.minX(), box.minZ(), box.maxX(), box.maxZ(),
                wholeColumns ? level.getMinBuildHeight() : box.minY());
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                start.placeInChunk(level, level.structureManager(), terrain, level.random,
                        new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4, (cx << 4) + 15,
                                level.getMaxBuildHeight() - 1, (cz << 4) + 15), new ChunkPos(cx, cz));
            }
        }
        return start;
    }

    /** Lays the terrain's layers (from fromY up) in the columns of the square, as the chunks would hold them. */
    public static void layGround(ServerLevel level, FlatLevelSource terrain, int minX, int minZ, int maxX, int maxZ,
            int fromY) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int i = 0; i < terrain.getLayers().size(); i++) {
                    int y = level.getMinBuildHeight() + i;
                    if (y >= fromY && !terrain.getLayers().get(i).isAir()) {
                        level.setBlock(at.set(x, y, z), terrain.getLayers().get(i), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }
}
