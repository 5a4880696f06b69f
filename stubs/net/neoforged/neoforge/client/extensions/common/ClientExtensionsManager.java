// Stand-in for NeoForge's ClientExtensionsManager (not the real NeoForge): the client extensions registered for each item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    private ClientExtensionsManager() {
    }

    static void register(IClientItemExtensions extensions, Item item) {
        if (ITEMS.putIfAbsent(item, extensions) != null) {
            throw new IllegalStateException("Client extensions for " + item + " are already registered");
        }
    }
}
