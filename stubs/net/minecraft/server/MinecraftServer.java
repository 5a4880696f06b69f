// Stand-in for Minecraft's MinecraftServer (not the real game): the integrated server, its levels, players, tasks and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final String worldName;
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RecipeManager recipeManager;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running;

    public MinecraftServer(String worldName, RegistryAccess.Frozen registryAccess) {
        this.worldName = worldName;
        this.registryAccess = registryAccess;
        this.playerList = new PlayerList(this);
        this.recipeManager = new RecipeManager(registryAccess);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        // A missing overworld throws here, whereas the game's overworld() just returns what the
        // map holds, which may be null.
        if (overworld == null) {
            throw new IllegalStateException("The server has no overworld");
        }
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues the task for the start of the next tick, on the server thread. */
    public void execute(Runnable task) {
        // Every task is queued in this stub, even on the server thread, whereas the game runs it
        // at once when called on the server thread outside another task, and also drains its queue
        // while waiting between ticks.
        tasks.add(task);
    }

    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    /** The world's folder: saves/<world> under the game directory. */
    private Path getWorldPath() {
        return FMLPaths.GAMEDIR.get().resolve("saves").resolve(worldName);
    }

    /**
     * Starts the server: loads the data packs on the class path (tags, then recipes), each mod's SERVER config from the
     * world's serverconfig folder, and accepts the client.
     */
    public void start() {
        ResourceManager data = new ClassPathResourceManager("data");
        TagLoader.loadTags(data, registryAccess);
        recipeManager.load(data);
        for (String modId : ModList.get().ids()) {
            ModContainer container = ModList.get().getModContainerById(modId);
            if (container == null) {
                continue;
            }
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    config.getSpec().load(getWorldPath().resolve("serverconfig").resolve(config.getFileName()));
                }
            }
        }
        running = true;
        NetworkRegistry.setServer(this);
        LOGGER.info("Started integrated server for world '{}' with {} level(s)", worldName, levels.size());
    }

    /** One game tick: tick events around the received payloads, queued tasks, every level and every connection. */
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.handleClientMovement();
        }
        NetworkRegistry.deliverToServer();
        for (int pending = tasks.size(); pending > 0 && !tasks.isEmpty(); pending--) {
            tasks.poll().run();
        }
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick(haveTime);
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }

    /** Stops the server: posts ServerStoppingEvent, logs the players out and forgets the SERVER configs. */
    public void stop() {
        // Nothing is saved on stop in this stub, whereas the game saves the players and the levels
        // when it stops.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.getPlayers().toArray(new ServerPlayer[0])) {
            playerList.remove(player);
        }
        for (String modId : ModList.get().ids()) {
            ModContainer container = ModList.get().getModContainerById(modId);
            if (container != null) {
                container.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER)
                        .forEach(c -> c.getSpec().unload());
            }
        }
        running = false;
        NetworkRegistry.setServer(null);
    }
}
