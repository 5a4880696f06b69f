// Stand-in for Minecraft's client (not the real game): the client singleton with its options, level, player, screen and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Entity crosshairPickEntity;
    @Nullable
    private Entity cameraEntity;
    @Nullable
    private ClientPacketListener connection;
    private boolean pause;
    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ClassPathResourceManager("assets");
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels);
    private final ItemRenderer itemRenderer =
            new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(itemRenderer, entityModels, modelManager, font);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new BlockModelShaper(modelManager));
    private final BlockColors blockColors = new BlockColors();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);

    private Minecraft() {
        instance = this;
        this.options = new Options(this, FMLPaths.GAMEDIR.get());
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    // --- joining and leaving (the host's part) --------------------------------------------

    /** Joins the client to a level with its player and connection. */
    public void setLevel(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.gameMode = new MultiPlayerGameMode(this);
        this.cameraEntity = player;
        particleEngine.setLevel(level);
        level.addFreshEntity(player);
        connection.addPlayer(player.getGameProfile());
        setScreen(null);
    }

    /** Leaves the level: no level, player, connection or screen; sounds stop. */
    public void disconnect() {
        setScreen(null);
        level = null;
        player = null;
        connection = null;
        gameMode = null;
        cameraEntity = null;
        particleEngine.setLevel(null);
        soundManager.stop();
    }

    // --- ticking ----------------------------------------------------------------------------

    /** One client tick: packets from the server, the screen, the level, particles and sounds, with the tick events around. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NetworkRegistry.deliverToClient();
        pause = screen != null && screen.isPauseScreen();
        timer.setPaused(pause);
        if (screen != null) screen.tick();
        if (screen == null && player != null) handleKeybinds();
        if (level != null && !pause) {
            gameRenderer.tick();
            levelRenderer.tick();
            level.tick();
            particleEngine.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Attack and use clicks post InteractionKeyMappingTriggered; unless cancelled the hand swings (no vanilla action follows). */
    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) {
            trigger(0, options.keyAttack, InteractionHand.MAIN_HAND);
        }
        while (options.keyUse.consumeClick()) {
            for (InteractionHand hand : InteractionHand.values()) {
                if (trigger(1, options.keyUse, hand)) break;
            }
        }
    }

    private boolean trigger(int button, KeyMapping key, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event =
                NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
        if (event.shouldSwingHand()) player.swing(hand);
        return event.isCanceled();
    }

    public boolean isPaused() {
        return pause;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    /** Sets the partial tick the next frame is drawn at (0 at a tick, towards 1 just before the next). */
    public void setPartialTick(float partialTick) {
        timer.setPartialTick(partialTick);
    }

    // --- screens ----------------------------------------------------------------------------

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // --- camera -----------------------------------------------------------------------------

    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    // --- parts --------------------------------------------------------------------------------

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
