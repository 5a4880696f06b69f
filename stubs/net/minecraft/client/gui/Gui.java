// Stand-in for Minecraft's Gui (not the real game): the HUD's named layers in order, drawn with the GUI render events around them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    private final List<NamedLayer> layers = new ArrayList<>();

    public Gui() {
        // Both layers draw nothing, and only the crosshair and hotbar are registered, where the
        // game has many more vanilla layers.
        LayeredDraw.Layer vanilla = (guiGraphics, deltaTracker) -> { };
        layers.add(new NamedLayer(VanillaGuiLayers.CROSSHAIR, vanilla));
        layers.add(new NamedLayer(VanillaGuiLayers.HOTBAR, vanilla));
    }

    public List<NamedLayer> getLayers() {
        return layers;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled()) return;
        for (NamedLayer named : List.copyOf(layers)) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(guiGraphics, deltaTracker, named.name(), named.layer())).isCanceled()) {
                continue;
            }
            guiGraphics.pose().pushPose();
            named.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(guiGraphics, deltaTracker, named.name(), named.layer()));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }
}
