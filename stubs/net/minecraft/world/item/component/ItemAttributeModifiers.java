// Stand-in for Minecraft's ItemAttributeModifiers (not the real game): the attribute modifiers an item gives in equipment slots.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    private static final Codec<AttributeModifier.Operation> OPERATION_CODEC = Codec.STRING.xmap(
            name -> AttributeModifier.Operation.valueOf(name.toUpperCase(Locale.ROOT)), op -> op.name().toLowerCase(Locale.ROOT));
    private static final Codec<EquipmentSlotGroup> SLOT_CODEC = Codec.STRING.xmap(
            name -> EquipmentSlotGroup.valueOf(name.toUpperCase(Locale.ROOT)), EquipmentSlotGroup::getSerializedName);
    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("type").forGetter(Entry::attribute),
            ResourceLocation.CODEC.fieldOf("id").forGetter(e -> e.modifier().id()),
            Codec.DOUBLE.fieldOf("amount").forGetter(e -> e.modifier().amount()),
            OPERATION_CODEC.fieldOf("operation").forGetter(e -> e.modifier().operation()),
            SLOT_CODEC.optionalFieldOf("slot", EquipmentSlotGroup.ANY).forGetter(Entry::slot))
            .apply(i, (attribute, id, amount, operation, slot) -> new Entry(attribute, new AttributeModifier(id, amount, operation), slot)));

    /**
     * Only the object form with a "modifiers" list is read here, while Minecraft's codec also
     * accepts a bare list of entries and then shows the tooltip.
     */
    public static final Codec<ItemAttributeModifiers> CODEC = RecordCodecBuilder.create(i -> i.group(
            ENTRY_CODEC.listOf().fieldOf("modifiers").forGetter(ItemAttributeModifiers::modifiers),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemAttributeModifiers::showInTooltip))
            .apply(i, ItemAttributeModifiers::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemAttributeModifiers> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public static Builder builder() {
        return new Builder();
    }

    /** Calls the action for every modifier that applies in the given slot. */
    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            // An earlier entry with the same attribute and modifier id is removed first in this
            // stub, whereas Minecraft's builder keeps both and just appends.
            entries.removeIf(e -> e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id()));
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries), true);
        }
    }
}
