// Stand-in for Minecraft's ServerChunkCache (not the real game): a server level's generator and its chunk tickets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    /** A held ticket; expires at expiry game time (never when the type has no lifespan). */
    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value, long expiry) {
    }

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long expiry = type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE;
        tickets.add(new Ticket<>(type, pos, distance, value, expiry));
    }

    void tick() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.expiry() <= now);
    }
}
