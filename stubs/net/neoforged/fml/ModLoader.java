// Stand-in for FML's ModLoader (not the real loader): posts mod-bus events to every loaded mod's bus.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (String modId : ModList.get().ids()) {
            ModContainer container = ModList.get().getModContainerById(modId);
            if (container != null) {
                container.getEventBus().post(event);
            }
        }
    }
}
