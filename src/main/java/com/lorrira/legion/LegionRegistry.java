/*
 * Records, for each owner UUID, the assembler positions that player owns. All of it is stored as a
 * single SavedData in the overworld, so get() returns the same instance from any level. add and
 * remove mark the data dirty only when the set actually changes. save and load round-trip an
 * Owners list in which each entry holds an Id and an Assemblers list of dimension and packed
 * position.
 */
package com.lorrira.legion;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-wide set of Iron Legion assemblers per owning player. Server only;
 * kept in the overworld's data storage.
 */
public class LegionRegistry extends SavedData {

    private static final String NAME = "lorrira_iron_legion";

    /**
     * LinkedHashSet keeps positions in insertion order and ignores duplicates.
     */
    private final Map<UUID, Set<GlobalPos>> assemblers = new HashMap<>();

    public static LegionRegistry get(ServerLevel any) {
        // The level passed in only leads to the server; data is always stored in the overworld.
        return any.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LegionRegistry::new, LegionRegistry::load, null), NAME);
    }

    public void add(UUID owner, GlobalPos pos) {
        if (assemblers.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(pos)) {
            setDirty();
        }
    }

    public void remove(UUID owner, GlobalPos pos) {
        Set<GlobalPos> set = assemblers.get(owner);
        // An owner whose last assembler is removed keeps an empty set, which is saved as an empty
        // list.
        if (set != null && set.remove(pos)) setDirty();
    }

    public Set<GlobalPos> of(UUID owner) {
        // Known owners get the stored set itself, so changes made through it skip setDirty.
        // Unknown owners get an immutable empty set.
        return assemblers.getOrDefault(owner, Set.of());
    }

    /* ---------------- persistence ---------------- */

    public static LegionRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        LegionRegistry data = new LegionRegistry();
        // 10 is the NBT compound tag type, so entries of any other type are skipped.
        ListTag owners = tag.getList("Owners", 10);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag o = owners.getCompound(i);
            UUID id = o.getUUID("Id");
            ListTag list = o.getList("Assemblers", 10);
            Set<GlobalPos> set = new LinkedHashSet<>();
            for (int j = 0; j < list.size(); j++) {
                CompoundTag a = list.getCompound(j);
                set.add(GlobalPos.of(
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a.getString("Dim"))),
                        BlockPos.of(a.getLong("Pos"))));
            }
            // If the same Id appears twice in the tag, the later entry replaces the earlier one.
            data.assemblers.put(id, set);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag owners = new ListTag();
        for (var e : assemblers.entrySet()) {
            CompoundTag o = new CompoundTag();
            o.putUUID("Id", e.getKey());
            ListTag list = new ListTag();
            for (GlobalPos p : e.getValue()) {
                CompoundTag a = new CompoundTag();
                a.putString("Dim", p.dimension().location().toString());
                a.putLong("Pos", p.pos().asLong());
                list.add(a);
            }
            o.put("Assemblers", list);
            owners.add(o);
        }
        tag.put("Owners", owners);
        return tag;
    }
}
