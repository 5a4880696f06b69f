/*
 * Keeps two maps of return points for Bifrost travel in one SavedData instance held by the
 * overworld's storage, so every dimension reads the same copy. links maps a bridge platform's
 * packed block position to an origin dimension and position. travellers maps a traveller's UUID to
 * the origin they crossed from. Every change calls setDirty so the data is written on the next
 * save, and load rebuilds both maps from the same NBT keys that save writes.
 */
package com.lorrira.asgard;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Enlaces del Bifrost: plataforma del puente → punto de partida, y viajero →
 * punto de partida, para poder volver.
 */
public class BifrostLinks extends SavedData {

    private static final String NAME = "lorrira_bifrost_links";

    public record Origin(ResourceLocation dimension, BlockPos pos) {
    }

    /**
     * Keys are BlockPos.asLong values, decoded with BlockPos.of when searching or saving.
     */
    private final Map<Long, Origin> links = new HashMap<>();
    private final Map<UUID, Origin> travellers = new HashMap<>();

    /** Recuerda a un viajero y desde dónde cruzó, para traerlo de vuelta. */
    public void putTraveller(UUID id, ResourceLocation dimension, BlockPos origin) {
        // A later crossing by the same id overwrites the earlier origin.
        travellers.put(id, new Origin(dimension, origin));
        setDirty();
    }

    @Nullable
    public Origin traveller(UUID id) {
        // Null when the id has never been recorded.
        return travellers.get(id);
    }

    public static BifrostLinks get(ServerLevel level) {
        // Always goes through the overworld, whatever level is passed, and creates an empty
        // instance on first use.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BifrostLinks::new, BifrostLinks::load, null), NAME);
    }

    public void put(BlockPos platform, ResourceLocation dimension, BlockPos origin) {
        // A platform that is already linked gets its origin overwritten.
        links.put(platform.asLong(), new Origin(dimension, origin));
        setDirty();
    }

    @Nullable
    public Origin nearest(BlockPos pos, double range) {
        Origin best = null;
        double bestDist = range * range;
        for (Map.Entry<Long, Origin> entry : links.entrySet()) {
            double dist = BlockPos.of(entry.getKey()).distSqr(pos);
            if (dist <= bestDist) {
                bestDist = dist;
                best = entry.getValue();
            }
        }
        return best;
    }

    public static BifrostLinks load(CompoundTag tag, HolderLookup.Provider registries) {
        BifrostLinks data = new BifrostLinks();
        // 10 is the NBT compound type id, so only compound entries are read.
        ListTag list = tag.getList("Links", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.links.put(entry.getLong("Platform"),
                    new Origin(ResourceLocation.parse(entry.getString("Dim")),
                            BlockPos.of(entry.getLong("Origin"))));
        }
        // Travellers use the same layout as links, with the UUID in place of the platform key.
        ListTag people = tag.getList("Travellers", 10);
        for (int i = 0; i < people.size(); i++) {
            CompoundTag entry = people.getCompound(i);
            data.travellers.put(entry.getUUID("Id"),
                    new Origin(ResourceLocation.parse(entry.getString("Dim")),
                            BlockPos.of(entry.getLong("Origin"))));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Origin> entry : links.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putLong("Platform", entry.getKey());
            t.putString("Dim", entry.getValue().dimension().toString());
            t.putLong("Origin", entry.getValue().pos().asLong());
            list.add(t);
        }
        tag.put("Links", list);
        ListTag people = new ListTag();
        for (Map.Entry<UUID, Origin> entry : travellers.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", entry.getKey());
            t.putString("Dim", entry.getValue().dimension().toString());
            t.putLong("Origin", entry.getValue().pos().asLong());
            people.add(t);
        }
        tag.put("Travellers", people);
        return tag;
    }
}
