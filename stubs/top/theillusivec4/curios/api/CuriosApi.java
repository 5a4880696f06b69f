// Stand-in for the Curios API's CuriosApi (not the real accessory mod): accessory slots of entities, defined by data/*/curios files.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInClassPath;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** Slot ids (with sizes) per entity type id, read once from the data files. */
    private static Map<String, Map<String, Integer>> slotsByEntity;
    /** The server side's inventories by entity UUID; the client's copies are refreshed from them. */
    private static final Map<UUID, Inventory> SERVER = new HashMap<>();
    private static final Map<UUID, Inventory> CLIENT = new HashMap<>();

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Map<String, Integer> slots = slotsFor(entity);
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        Inventory server = SERVER.computeIfAbsent(entity.getUUID(), id -> new Inventory(slots));
        if (!entity.level().isClientSide) {
            return Optional.of(server);
        }
        // The client copy is refreshed from the server map on every call in the same process, so
        // client-only changes are overwritten on the next call; Curios instead syncs client
        // inventories over the network.
        Inventory client = CLIENT.computeIfAbsent(entity.getUUID(), id -> new Inventory(slots));
        client.copyFrom(server);
        return Optional.of(client);
    }

    private static Map<String, Integer> slotsFor(LivingEntity entity) {
        // Slot definitions are read from the class path once, on first use, and never reloaded,
        // whereas Curios loads them from data packs on each reload.
        if (slotsByEntity == null) {
            slotsByEntity = readSlots();
        }
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return slotsByEntity.getOrDefault(typeId, Map.of());
    }

    /** data/<ns>/curios/entities/*.json: {"entities": [...], "slots": [...]}; sizes from curios/slots/<id>.json, else 1. */
    private static Map<String, Map<String, Integer>> readSlots() {
        Map<String, Map<String, Integer>> result = new HashMap<>();
        for (String path : StandInClassPath.list("data")) {
            if (!path.matches("data/[^/]+/curios/entities/[^/]+\\.json")) {
                continue;
            }
            JsonObject json = JsonParser.parseString(StandInClassPath.read(path).orElseThrow()).getAsJsonObject();
            for (JsonElement entity : json.getAsJsonArray("entities")) {
                Map<String, Integer> slots = result.computeIfAbsent(entity.getAsString(), e -> new LinkedHashMap<>());
                for (JsonElement slot : json.getAsJsonArray("slots")) {
                    slots.put(slot.getAsString(), slotSize(slot.getAsString()));
                }
            }
        }
        return result;
    }

    private static int slotSize(String slot) {
        for (String path : StandInClassPath.list("data")) {
            if (path.matches("data/[^/]+/curios/slots/" + slot + "\\.json")) {
                JsonObject json = JsonParser.parseString(StandInClassPath.read(path).orElseThrow()).getAsJsonObject();
                if (json.has("size")) {
                    return json.get("size").getAsInt();
                }
            }
        }
        return 1;
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(Map<String, Integer> slots) {
            slots.forEach((id, size) -> curios.put(id, new SlotType(size)));
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(curios);
        }

        /** Takes copies of the other side's stacks (what the server syncs to the client). */
        void copyFrom(Inventory other) {
            other.curios.forEach((id, handler) -> {
                NonNullList<ItemStack> mine = ((SlotType) curios.get(id)).stacks.items;
                NonNullList<ItemStack> theirs = ((SlotType) handler).stacks.items;
                for (int i = 0; i < theirs.size() && i < mine.size(); i++) {
                    mine.set(i, theirs.get(i).copy());
                }
            });
        }
    }

    private static final class SlotType implements ICurioStacksHandler {
        private final Stacks stacks;

        SlotType(int size) {
            this.stacks = new Stacks(size);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }
    }

    private static final class Stacks implements IDynamicStackHandler {
        private final NonNullList<ItemStack> items;

        Stacks(int size) {
            this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return items.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.get(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items.set(slot, stack);
        }
    }
}
