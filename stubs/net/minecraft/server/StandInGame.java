// Stand-in start example (not the real game): loads the mod, runs an integrated server with one flat level and one player, joins the client and prints what was registered.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInJei;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

public final class StandInGame {
    /** Half the side of the square of flat ground laid around the spawn point. */
    private static final int GROUND_RADIUS = 48;

    private StandInGame() {
    }

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 100;
        Session session = start("Dev");
        StandInJei jei = ModList.get().isLoaded("jei") ? StandInJei.start() : null;
        session.tick(ticks);
        report(session.loader(), session.server(), session.player(), session.minecraft(), jei, ticks);
        session.stop();
    }

    /** A running game: the integrated server, its overworld, the one player and the client joined to it. */
    public record Session(StandInLoader loader, MinecraftServer server, ServerLevel level, ServerPlayer player,
            Minecraft minecraft) {
        /** Runs game ticks: the server's, then the client's, then the client draws a frame (its render events). */
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tick(() -> true);
                minecraft.tick();
                minecraft.setPartialTick(1.0F);
                minecraft.gameRenderer.render(minecraft.getTimer(), true);
            }
        }

        /** Stops the server and leaves the world; the client ticks once more without a player, as on the title screen. */
        public void stop() {
            server.stop();
            minecraft.disconnect();
            minecraft.tick();
        }
    }

    private static RegistryAccess.Frozen access;

    /** Loads the mod (once per process), starts a server with a flat overworld and lets the named player join. */
    public static synchronized Session start(String playerName) {
        StandInLoader loader = StandInLoader.load();
        if (access == null) {
            access = RegistryDataLoader.load(new ClassPathResourceManager("data"),
                    RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY),
                    List.of(new RegistryDataLoader.RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC)));
            Enchantments.bootstrap(access.registryOrThrow(Registries.ENCHANTMENT));
        }
        MinecraftServer server = new MinecraftServer("standin", access);
        ServerLevel overworld = flatOverworld(server);
        server.addLevel(overworld);
        dataDimensions(server).forEach(server::addLevel);
        server.start();

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes()),
                playerName);
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        return new Session(loader, server, overworld, player, joinClient(server, player));
    }

    /** The overworld: a flat generator whose layers are laid as a square of ground around the spawn point. */
    private static ServerLevel flatOverworld(MinecraftServer server) {
        List<BlockState> layers = List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState());
        FlatLevelSource generator = new FlatLevelSource(layers);
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD, DimensionType.OVERWORLD, generator, 0L);
        int bottom = level.getMinBuildHeight();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = -GROUND_RADIUS; x <= GROUND_RADIUS; x++) {
            for (int z = -GROUND_RADIUS; z <= GROUND_RADIUS; z++) {
                for (int i = 0; i < generator.getLayers().size(); i++) {
                    level.setBlock(at.set(x, bottom + i, z), generator.getLayers().get(i),
                            Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
        level.setDefaultSpawnPos(new BlockPos(0, bottom + layers.size(), 0), 0);
        return level;
    }

    /**
     * The dimensions the data packs add (data/<ns>/dimension/<name>.json), each a level of its dimension type
     * (data/<ns>/dimension_type) and its biome. No terrain is generated, so each starts empty.
     */
    private static List<ServerLevel> dataDimensions(MinecraftServer server) {
        ClassPathResourceManager data = new ClassPathResourceManager("data");
        List<ServerLevel> levels = new ArrayList<>();
        data.listResources("dimension", id -> id.getPath().endsWith(".json")).forEach((file, stem) -> {
            JsonObject dimension = json(stem);
            ResourceLocation typeId = ResourceLocation.parse(dimension.get("type").getAsString());
            JsonObject type = json(data.getResource(typeId.withPath("dimension_type/" + typeId.getPath() + ".json"))
                    .orElseThrow(() -> new IllegalStateException("No dimension type " + typeId + " for " + file)));
            DimensionType dimensionType = new DimensionType(type.has("fixed_time")
                    ? OptionalLong.of(type.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                    type.get("has_skylight").getAsBoolean(), type.get("has_ceiling").getAsBoolean(),
                    type.get("min_y").getAsInt(), type.get("height").getAsInt());
            String path = file.getPath().substring("dimension/".length(), file.getPath().length() - ".json".length());
            ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, file.withPath(path)),
                    dimensionType, new FlatLevelSource(List.of()), 0L);
            level.setBiome(biome(data, dimension.getAsJsonObject("generator")));
            levels.add(level);
        });
        return levels;
    }

    /**
     * A dimension's one biome, from its generator: a fixed biome source's biome, the first of a multi-noise list, or
     * the biome a flat generator's settings name. Its climate comes from data/<ns>/worldgen/biome; a vanilla biome has
     * no file here and gets a mild one without rain (the void's).
     */
    private static Holder<Biome> biome(ClassPathResourceManager data, JsonObject generator) {
        JsonObject source = generator.getAsJsonObject(generator.has("biome_source") ? "biome_source" : "settings");
        JsonObject chosen = source.has("biomes") ? source.getAsJsonArray("biomes").get(0).getAsJsonObject() : source;
        ResourceLocation id = ResourceLocation.parse(chosen.get("biome").getAsString());
        Biome climate = data.getResource(id.withPath("worldgen/biome/" + id.getPath() + ".json")).map(StandInGame::json)
                .map(b -> new Biome(b.get("has_precipitation").getAsBoolean(), b.get("temperature").getAsFloat(),
                        b.get("downfall").getAsFloat()))
                .orElseGet(() -> new Biome(false, 0.5F, 0.5F));
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), climate);
    }

    private static JsonObject json(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The client joins: its own level of the player's dimension, recipes as the server sends them, and its player. */
    private static Minecraft joinClient(MinecraftServer server, ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        RecipeManager recipes = new RecipeManager(server.registryAccess());
        recipes.load(new ClassPathResourceManager("data"));
        ClientLevel level = new ClientLevel(minecraft, player.level().dimension(), player.level().dimensionType(),
                server.registryAccess(), recipes);
        LocalPlayer local = new LocalPlayer(minecraft, level, player.getGameProfile());
        local.setId(player.getId());
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        minecraft.setLevel(level, local, new ClientPacketListener(minecraft, server.registryAccess()));
        player.connection.tick();
        return minecraft;
    }

    private static void report(StandInLoader loader, MinecraftServer server, ServerPlayer player, Minecraft minecraft,
            StandInJei jei, int ticks) {
        System.out.println("== LorriRa on the stand-in ==");
        System.out.println("Mods: " + ModList.get().ids());
        System.out.println("Event subscriber classes: " + loader.subscribers().size());
        Map<String, Integer> counts = new TreeMap<>();
        BuiltInRegistries.REGISTRY.forEach(registry -> count(counts, registry));
        count(counts, NeoForgeRegistries.ATTACHMENT_TYPES);
        System.out.println("Registered by " + StandInLoader.MOD_ID + ":");
        counts.forEach((registry, count) -> System.out.printf("  %-28s %d%n", registry, count));
        System.out.println("Creative tabs:");
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            System.out.printf("  %-28s %d items%n", BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab),
                    tab.getDisplayItems().size());
        }
        System.out.println("Payloads: " + NetworkRegistry.registrationCount(NetworkRegistry.Direction.TO_SERVER)
                + " to the server, " + NetworkRegistry.registrationCount(NetworkRegistry.Direction.TO_CLIENT)
                + " to the client");
        for (Region region : Regions.get(RegionType.OVERWORLD)) {
            System.out.printf("Overworld biome region %s, weight %d%n", region.getName(), region.getWeight());
        }
        if (jei != null) {
            System.out.println("Recipe viewer categories:");
            jei.categories().forEach((type, category) -> System.out.printf("  %-40s %d recipes (%d slots), %d catalysts%n",
                    type.getUid(), jei.recipes(type).size(), slots(jei, type), jei.catalysts(type).size()));
        }
        System.out.printf("Ran %d ticks: server tick count %d, player %s at (%.1f, %.1f, %.1f), client level has %d entities%n",
                ticks, server.getTickCount(), player.getGameProfile().getName(), player.getX(), player.getY(),
                player.getZ(), count(minecraft.level.getAllEntities()));
    }

    /** Lays out every recipe of the category, as the viewer does when showing them, and counts the slots. */
    @SuppressWarnings("unchecked")
    private static <T> int slots(StandInJei jei, RecipeType<T> type) {
        int slots = 0;
        for (Object recipe : jei.recipes(type)) {
            slots += jei.layout(type, (T) recipe).size();
        }
        return slots;
    }

    private static void count(Map<String, Integer> counts, Registry<?> registry) {
        int mine = 0;
        for (var id : registry.keySet()) {
            if (id.getNamespace().equals(StandInLoader.MOD_ID)) {
                mine++;
            }
        }
        if (mine > 0) {
            counts.put(registry.key().location().toString(), mine);
        }
    }

    private static int count(Iterable<?> things) {
        int n = 0;
        for (Object ignored : things) {
            n++;
        }
        return n;
    }
}
