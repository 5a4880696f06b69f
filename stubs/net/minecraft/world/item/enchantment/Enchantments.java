// Stand-in for Minecraft's Enchantments (not the real game): keys of the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Puts the vanilla enchantments above into a level's enchantment registry (data packs add the rest). */
    public static void bootstrap(Registry<Enchantment> registry) {
        Registry.register(registry, BINDING_CURSE, new Enchantment(Component.translatable("enchantment.minecraft.binding_curse"), 1, 1));
    }
}
