// Stand-in for Minecraft's ShaderInstance (not the real game): a core shader whose json must exist; nothing is compiled.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceManager resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        if (resourceProvider.getResource(json).isEmpty()) {
            throw new FileNotFoundException("No shader definition " + json);
        }
    }

    /** A built-in core shader of the game. */
    ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    @Override
    public String toString() {
        return name;
    }
}
