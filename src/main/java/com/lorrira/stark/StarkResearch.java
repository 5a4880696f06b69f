/*
 * Keeps, per player UUID, the set of researched blueprint ids as one world-wide saved record in
 * the overworld's data storage. get loads or creates that record. unlock adds an id, marks the
 * data dirty and pushes the updated set to the player if they are online; has and hasAll answer
 * the fabricator's checks. The data is saved as a compound keyed by UUID string, each entry
 * holding a list of id strings.
 */
package com.lorrira.stark;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player research progress for STARK blueprints (world saved data): the set
 * of blueprint ids each player has researched. The fabricator checks this
 * before allowing a blueprint to be fabricated.
 */
public final class StarkResearch extends SavedData {

    private static final String NAME = "lorrira_stark_research";

    /**
     * Each set is a LinkedHashSet, keeping ids in the order they were unlocked; save and sync both
     * send them in that order.
     */
    private final Map<UUID, Set<ResourceLocation>> unlocked = new HashMap<>();

    public static StarkResearch get(MinecraftServer server) {
        // Storing this in the overworld means fabricators in every dimension read the same
        // research.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(StarkResearch::new, StarkResearch::load, null), NAME);
    }

    public boolean has(UUID player, ResourceLocation blueprint) {
        Set<ResourceLocation> set = unlocked.get(player);
        return set != null && set.contains(blueprint);
    }

    /** Whether the player has researched every blueprint in the list. */
    public boolean hasAll(UUID player, List<ResourceLocation> blueprints) {
        for (ResourceLocation id : blueprints) {
            if (!has(player, id)) return false;
        }
        return true;
    }

    public void unlock(MinecraftServer server, UUID player, ResourceLocation blueprint) {
        // add returns false for an id already held, so a duplicate unlock neither marks the data
        // dirty nor sends a sync.
        if (unlocked.computeIfAbsent(player, p -> new LinkedHashSet<>()).add(blueprint)) {
            setDirty();
            ServerPlayer online = server.getPlayerList().getPlayer(player);
            if (online != null) sync(online);
        }
    }

    /** The player's researched ids (empty when none). */
    public Set<ResourceLocation> of(UUID player) {
        // For a player with no research this returns an immutable empty set; otherwise it returns
        // the stored set itself.
        return unlocked.getOrDefault(player, Set.of());
    }

    /** Pushes the player's research set to their client. */
    public void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new StarkResearchPayload(List.copyOf(of(player.getUUID()))));
    }

    // ---- persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag players = new CompoundTag();
        unlocked.forEach((uuid, set) -> {
            ListTag list = new ListTag();
            for (ResourceLocation id : set) {
                list.add(StringTag.valueOf(id.toString()));
            }
            players.put(uuid.toString(), list);
        });
        tag.put("Players", players);
        return tag;
    }

    private static StarkResearch load(CompoundTag tag, HolderLookup.Provider registries) {
        StarkResearch data = new StarkResearch();
        CompoundTag players = tag.getCompound("Players");
        for (String key : players.getAllKeys()) {
            UUID uuid;
            try {
                // Keys that are not valid UUIDs are skipped rather than failing the whole load.
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Set<ResourceLocation> set = new LinkedHashSet<>();
            ListTag list = players.getList(key, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
                // Ids that do not parse are dropped, so a bad entry loses only itself.
                if (id != null) set.add(id);
            }
            data.unlocked.put(uuid, set);
        }
        return data;
    }
}
