// Stand-in for Minecraft's ServerLevel (not the real game): the server's level of one dimension, with players, data and weather.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;
    private final List<StructureStart> structureStarts = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
                       ChunkGenerator generator, long seed) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        this.structureManager = new StructureManager(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    /** A player joining this level (login or respawn). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** An entity arriving from another dimension. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    /** Tells the clients of the players in this level that the block changed. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (ServerPlayer player : players()) {
            if (player.connection != null) player.connection.blockChanged(pos);
        }
    }

    // --- sounds (sent to the clients of the players within hearing) ----------------------------

    /** Every player within hearing (16 blocks, farther when louder) but the one left out hears it on his client. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null && player.distanceToSqr(x, y, z) < range * range) {
                // The packet plays the sound on the level of the one client from
                // Minecraft.getInstance(), whichever player it goes to; the game sends a sound
                // packet to each player's own client.
                player.connection.send((Packet<ClientGamePacketListener>) client -> Minecraft.getInstance().level
                        .playLocalSound(x, y, z, sound, source, volume, pitch, false));
            }
        }
    }

    // --- particles (sent to nearby players; nothing is drawn) -----------------------------------

    /** Returns how many players (within 32 blocks) the particles are sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Unlike the game, which sends a particle packet to each player in range, this only counts
        // the players.
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count, double xDist,
                                                             double yDist, double zDist, double speed) {
        // Sends nothing and only reports whether the player is in this level and in range.
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512 * 512 : 32 * 32);
    }

    // --- weather ----------------------------------------------------------------------------

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    private void tickWeather() {
        if (!dimensionType().hasSkyLight()) return;
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = thundering = false;
        } else {
            // Here a timer running out only ends the weather; the game draws a new random duration
            // and may start rain or thunder.
            if (rainTime > 0 && --rainTime == 0) raining = false;
            if (thunderTime > 0 && --thunderTime == 0) thundering = false;
        }
        rainLevel = Math.max(0, Math.min(1, rainLevel + (raining ? 0.01f : -0.01f)));
        thunderLevel = Math.max(0, Math.min(1, thunderLevel + (thundering ? 0.01f : -0.01f)));
    }

    // --- structures ----------------------------------------------------------------------------

    /** Remembers a structure start built in this level (StructureStart.placeInChunk). */
    public void addStructureStart(StructureStart start) {
        if (!structureStarts.contains(start)) structureStarts.add(start);
    }

    /** The nearest built structure of the tag within radius chunks of pos, or null. */
    @Nullable
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnown) {
        // Unlike the game, this ignores skipKnown and searches only the starts given to
        // addStructureStart.
        var registry = registryAccess().<Structure>registry(Registries.STRUCTURE).orElse(null);
        if (registry == null) return null;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (StructureStart start : structureStarts) {
            Holder<Structure> holder = registry.wrapAsHolder(start.getStructure());
            if (!holder.is(tag)) continue;
            BoundingBox box = start.getBoundingBox();
            BlockPos at = start.getChunkPos().getMiddleBlockPosition(box.minY());
            double d = at.distSqr(pos);
            if (d < bestDist && Math.abs((at.getX() >> 4) - (pos.getX() >> 4)) <= radius
                    && Math.abs((at.getZ() >> 4) - (pos.getZ() >> 4)) <= radius) {
                bestDist = d;
                best = at;
            }
        }
        return best;
    }

    /** One server tick of this level: weather, chunk tickets, then blocks and entities; dirty data is saved. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickWeather();
        chunkSource.tick();
        tick();
        // This ignores hasTimeLeft and saves the data storage on every tick, not only when the
        // level is saved.
        dataStorage.save();
    }
}
