// Stand-in for FML's set-up phases (not the real loader): posts the mod-bus set-up events in order and keeps what mods registered.
package net.neoforged.fml.loading;

import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

final class StandInSetUp {
    private StandInSetUp() {
    }

    /** Attributes, spawn placements, payloads, capabilities, then every creative tab's contents. */
    static void postCommon(IEventBus modBus) {
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        for (Map.Entry<EntityType<? extends LivingEntity>, AttributeSupplier> entry : attributes.getAttributes().entrySet()) {
            DefaultAttributes.put(entry.getKey(), entry.getValue());
        }
        RegisterSpawnPlacementsEvent placements = modBus.post(new RegisterSpawnPlacementsEvent());
        placements.getPlacements().forEach(StandInSetUp::placeSpawns);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        RegistryAccess access = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        CreativeModeTab.ItemDisplayParameters parameters =
                new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, access);
        // Tab contents are built once here, with default feature flags, operator items off and
        // only the built-in registries; the game builds them later from the world's enabled
        // features and registries.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(parameters);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void placeSpawns(EntityType<?> type, RegisterSpawnPlacementsEvent.Placement<?> placement) {
        net.minecraft.world.entity.SpawnPlacements.register((EntityType) type, placement.placementType(),
                placement.heightmap(), (net.minecraft.world.entity.SpawnPlacements.SpawnPredicate) placement.predicate());
    }

    /** The client's set-up events: renderers, layer definitions, layers, keys, screens, GUI layers, particles, shaders, extensions. */
    static void postClient(IEventBus modBus) {
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.AddLayers());
        modBus.post(new RegisterKeyMappingsEvent());
        if (ModList.get().isLoaded("curios")) {
            // Curios's own key (opens its inventory), unbound until the player binds it.
            new RegisterKeyMappingsEvent().register(new KeyMapping("key.curios.open.desc",
                    InputConstants.UNKNOWN.getValue(), "key.curios.category"));
        }
        // The game reads the saved key binds once every mapping is registered.
        Minecraft.getInstance().options.load();
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterShadersEvent());
        modBus.post(new RegisterClientExtensionsEvent());
    }
}
