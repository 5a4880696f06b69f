package com.lorrira.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Data components the mod keeps on item stacks. Each one is saved with the stack and sent to
 * clients, because the HUDs, renderers and tooltips read them there.
 */
public final class ModDataComponents {

    /**
     * Must stay above the component fields, which register into it during static initialization.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "lorrira");

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec).networkSynchronized(streamCodec).build());
    }

    /** Rounds in a gun or a magazine. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AMMO =
            register("ammo", Codec.INT, ByteBufCodecs.VAR_INT);
    /** 1 while a 40 mm grenade sits in the under-barrel launcher. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GRENADE =
            register("grenade", Codec.INT, ByteBufCodecs.VAR_INT);
    /** Game times of the last shot and of the running reload. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LAST_SHOT =
            register("last_shot", Codec.LONG, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> RELOAD_START =
            register("reload_start", Codec.LONG, ByteBufCodecs.VAR_LONG);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> RELOAD_END =
            register("reload_end", Codec.LONG, ByteBufCodecs.VAR_LONG);
    /** Item id of the magazine loaded in a gun. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> LOADED_MAG =
            register("loaded_mag", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    /** The suit assembler the bracelets are paired with. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKED_ASSEMBLER =
            register("linked_assembler", GlobalPos.CODEC, GlobalPos.STREAM_CODEC);
    /** The Panther suit folded into the necklace. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> PANTHER_STORED =
            register("panther_stored", ItemContainerContents.CODEC, ItemContainerContents.STREAM_CODEC);
    /** A hero power switched on from the chestplate. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> HERO_TOGGLE =
            register("hero_toggle", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> HERO_MODE =
            register("hero_mode", Codec.INT, ByteBufCodecs.VAR_INT);
    /** Green Arrow's bow: the trick arrow type plus flag bits. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ARROW_MODE =
            register("arrow_mode", Codec.INT, ByteBufCodecs.VAR_INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> HULK_ATTUNED =
            register("hulk_attuned", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> CLAWS_OUT =
            register("claws_out", Codec.BOOL, ByteBufCodecs.BOOL);

    private ModDataComponents() {
    }
}
