// Stand-in for NeoForge's RegisterGuiLayersEvent (not the real NeoForge): places the mod's HUD layers among the client's layers.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * This stub has no registerAbove, which NeoForge's event offers for placing a layer just above a
 * named one.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.NamedLayer> layers;

    public RegisterGuiLayersEvent() {
        this(Minecraft.getInstance().gui.getLayers());
    }

    public RegisterGuiLayersEvent(List<Gui.NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(0, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(layers.size(), id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other), id, layer);
    }

    public List<Gui.NamedLayer> getLayers() {
        return layers;
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(id)) return i;
        }
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Gui.NamedLayer existing : layers) {
            if (existing.name().equals(id)) throw new IllegalStateException("GUI layer " + id + " is already registered");
        }
        layers.add(index, new Gui.NamedLayer(id, layer));
    }
}
