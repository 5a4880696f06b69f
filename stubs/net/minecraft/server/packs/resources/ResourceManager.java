// Stand-in for Minecraft's ResourceManager (not the real game): finds pack files by id and lists them by folder.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file "<root>/<namespace>/<path>" for the id, if some pack has it. */
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under "<root>/<namespace>/<folder>/" whose id passes the filter, by id (namespace:folder/...). */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
