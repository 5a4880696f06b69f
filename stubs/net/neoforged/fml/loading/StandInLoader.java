// Stand-in for FML's mod loading (not the real loader): builds the mod bus, constructs the mod, registers its subscribers and posts the set-up events.
package net.neoforged.fml.loading;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");
    /** The mod this loader loads, and the package its classes live in. */
    public static final String MOD_ID = "lorrira";
    static final String MOD_PACKAGE = "com.lorrira";
    /** Registries filled first, in this order, so that entries made later can already use them. */
    private static final List<ResourceKey<? extends Registry<?>>> FIRST = List.of(
            Registries.SOUND_EVENT, Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            Registries.ATTRIBUTE, Registries.MOB_EFFECT, Registries.POTION, Registries.ARMOR_MATERIAL,
            Registries.PARTICLE_TYPE, Registries.FLUID, Registries.BLOCK, Registries.ENTITY_TYPE,
            Registries.BLOCK_ENTITY_TYPE, Registries.ITEM, Registries.MENU, Registries.RECIPE_TYPE,
            Registries.RECIPE_SERIALIZER);
    /** The optional mods whose API the stand-in provides, by id, with a class of that API. */
    private static final Map<String, String> PROVIDED_APIS = Map.of(
            "curios", "top.theillusivec4.curios.api.CuriosApi",
            "terrablender", "terrablender.api.Regions",
            "jei", "mezz.jei.api.IModPlugin",
            "create", "com.simibubi.create.api.stress.BlockStressValues");

    private static StandInLoader loaded;

    private final IEventBus modBus;
    private final ModContainer container;
    private final List<Class<?>> subscribers = new ArrayList<>();

    private StandInLoader() {
        net.minecraft.core.registries.BuiltInRegistries.bootStrap();
        modBus = BusBuilder.builder()
                .classChecker(type -> {
                    if (!IModBusEvent.class.isAssignableFrom(type)) {
                        throw new IllegalArgumentException(type.getName() + " is not a mod bus event (IModBusEvent)");
                    }
                })
                .build();
        container = new ModContainer(MOD_ID, modBus);
        ModList.get().add("minecraft", new ModContainer("minecraft", BusBuilder.builder().build()));
        ModList.get().add("neoforge", new ModContainer("neoforge", BusBuilder.builder().build()));
        PROVIDED_APIS.forEach((id, apiClass) -> {
            if (StandInClassPath.read(apiClass.replace('.', '/') + ".class").isPresent()) {
                ModList.get().add(id, new ModContainer(id, BusBuilder.builder().build()));
            }
        });
        ModList.get().add(MOD_ID, container);
        checkDependencies();

        List<Class<?>> classes = modClasses();
        construct(classes);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(MOD_ID))
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                registerSubscriber(type);
            }
        }
    }

    /** Loads the mod once per process (registries are global) and returns the loader that did it. */
    public static synchronized StandInLoader load() {
        if (loaded == null) {
            StandInLoader loader = new StandInLoader();
            loaded = loader;
            loader.postSetUpEvents();
        }
        return loaded;
    }

    public List<Class<?>> subscribers() {
        return Collections.unmodifiableList(subscribers);
    }

    /** The required dependencies named in META-INF/neoforge.mods.toml must be present. */
    private static void checkDependencies() {
        // Only the presence of "required" dependencies is checked here; FML also enforces each
        // dependency's versionRange and rejects incompatible mods that are present.
        String toml = StandInClassPath.read("META-INF/neoforge.mods.toml").orElse("");
        String modId = null;
        for (String line : toml.split("\n")) {
            String trimmed = line.strip();
            if (trimmed.startsWith("[[")) {
                modId = null;
            } else if (trimmed.startsWith("modId")) {
                modId = trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"'));
            } else if (trimmed.startsWith("type") && trimmed.contains("\"required\"") && modId != null
                    && !ModList.get().isLoaded(modId)) {
                throw new IllegalStateException("LorriRa needs the mod '" + modId + "', which is missing");
            }
        }
    }

    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = StandInLoader.class.getClassLoader();
        for (String name : StandInClassPath.classNames(MOD_PACKAGE)) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", name, e.toString());
            }
        }
        return classes;
    }

    private void construct(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(MOD_ID)) {
                try {
                    // Only a public constructor taking exactly (IEventBus, ModContainer) is
                    // accepted; FML's mod container also allows constructors taking fewer of
                    // these, or a Dist.
                    Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
                    constructor.newInstance(modBus, container);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct the mod " + type.getName(), e);
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + MOD_ID + "\") class in " + MOD_PACKAGE);
    }

    /** Each static @SubscribeEvent method goes on the mod bus for IModBusEvent events, else on the game bus. */
    private void registerSubscriber(Class<?> type) {
        boolean any = false;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + type.getName() + "." + method.getName()
                        + " must be static with one event parameter");
            }
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            MethodHandle handle;
            try {
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            });
            any = true;
        }
        if (any) {
            subscribers.add(type);
        }
    }

    /**
     * Only the registry events and the two set-up events are posted; FML also posts others, such
     * as FMLConstructModEvent, InterModEnqueueEvent, InterModProcessEvent and
     * FMLLoadCompleteEvent.
     */
    private void postSetUpEvents() {
        postRegisterEvents();
        StandInSetUp.postCommon(modBus);
        postParallel(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            StandInSetUp.postClient(modBus);
            postParallel(new FMLClientSetupEvent());
        }
    }

    private void postRegisterEvents() {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>(FIRST);
        BuiltInRegistries.REGISTRY.forEach(registry -> order.add(registry.key()));
        order.add(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = key.equals(NeoForgeRegistries.Keys.ATTACHMENT_TYPES)
                    ? NeoForgeRegistries.ATTACHMENT_TYPES : BuiltInRegistries.REGISTRY.get(key.location());
            if (registry != null) {
                modBus.post(new RegisterEvent(key, registry));
            }
        }
    }

    /**
     * Listeners run one after another on the calling thread, whereas FML dispatches parallel
     * set-up events to the mods concurrently and then runs the enqueued work on the main thread.
     */
    private void postParallel(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }
}
