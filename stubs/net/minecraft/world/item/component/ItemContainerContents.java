// Stand-in for Minecraft's ItemContainerContents (not the real game): the slots of a container kept on an item stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record SlotEntry(int slot, ItemStack item) {
    }

    /**
     * Any int is taken as a slot index in this stub, while Minecraft's codec allows only 0 to 255.
     */
    private static final Codec<SlotEntry> SLOT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slot").forGetter(SlotEntry::slot),
            ItemStack.CODEC.fieldOf("item").forGetter(SlotEntry::item))
            .apply(i, SlotEntry::new));

    public static final Codec<ItemContainerContents> CODEC = SLOT_CODEC.listOf().xmap(
            ItemContainerContents::fromSlots, ItemContainerContents::asSlots);
    /**
     * The list length has no cap here, whereas Minecraft's stream codec reads at most 256 stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).map(ItemContainerContents::new, c -> c.items);

    /** Copies of the slots, up to the last one that holds something. */
    private final List<ItemStack> items;

    /**
     * There is no size check here, unlike Minecraft, whose constructor throws for more than 256
     * slots.
     */
    private ItemContainerContents(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        List<ItemStack> copy = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copy.add(items.get(i).copy());
        this.items = copy;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(items);
    }

    private static ItemContainerContents fromSlots(List<SlotEntry> slots) {
        int size = slots.stream().mapToInt(SlotEntry::slot).max().orElse(-1) + 1;
        NonNullList<ItemStack> items = NonNullList.withSize(size, ItemStack.EMPTY);
        for (SlotEntry entry : slots) items.set(entry.slot(), entry.item());
        return new ItemContainerContents(items);
    }

    private List<SlotEntry> asSlots() {
        List<SlotEntry> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) slots.add(new SlotEntry(i, items.get(i)));
        }
        return slots;
    }

    /** Copies the stored stacks into the list, slot by slot; the remaining slots become empty. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /** Copies of the stored stacks, slot by slot (empty slots included up to the last filled one). */
    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : items) hash = 31 * hash + stack.getCount() * 31 + stack.getItem().hashCode();
        return hash;
    }
}
