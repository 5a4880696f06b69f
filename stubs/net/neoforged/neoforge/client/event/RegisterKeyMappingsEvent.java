// Stand-in for NeoForge's RegisterKeyMappingsEvent (not the real NeoForge): adds the mod's key mappings to the client's options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    /**
     * NeoForge builds this event only from the Options it is given; this no-argument form, reading
     * the client's options, is a stub extra.
     */
    public RegisterKeyMappingsEvent() {
        this(Minecraft.getInstance().options);
    }

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        registered.add(key);
        KeyMapping[] mappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        mappings[mappings.length - 1] = key;
        options.keyMappings = mappings;
    }

}
