// Stand-in for NeoForge's RegisterClientExtensionsEvent (not the real NeoForge): gives items their client rendering extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike item : items) {
            ClientExtensionsManager.register(extensions, item.asItem());
        }
    }

}
