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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInMixins;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static final StandInMixins.Hook SHOULD_ENTITY_APPEAR_GLOWING = StandInMixins.hook(Minecraft.class,
            "shouldEntityAppearGlowing", "(Lnet/minecraft/world/entity/Entity;)Z");
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final MouseHandler mouseHandler = new MouseHandler(this);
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
    private int rightClickDelay;
    private int missTime;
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
        // Creates the client on the first call. Minecraft's getInstance only returns the instance
        // made at startup and gives null before then.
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

    /** Leaves the level: no level, player, connection or screen; sounds stop and every key is released. */
    public void disconnect() {
        setScreen(null);
        KeyMapping.releaseAll();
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
        if (rightClickDelay > 0) rightClickDelay--;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NetworkRegistry.deliverToClient();
        pause = screen != null && screen.isPauseScreen();
        timer.setPaused(pause);
        if (level != null && player != null) gameRenderer.pick(1.0F);
        if (screen != null) screen.tick();
        if (screen == null && player != null) {
            handleKeybinds();
            if (missTime > 0) missTime--;
        }
        if (level != null && !pause) {
            gameRenderer.tick();
            levelRenderer.tick();
            level.tick();
            particleEngine.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The game keys: swap hands; attack and use clicks (letting go of use releases a used item); held use repeats
     * every 4 ticks and held attack keeps breaking the block under the crosshair.
     */
    private void handleKeybinds() {
        // Only the swap, attack and use keys are handled here. Minecraft's handleKeybinds also
        // handles perspective, hotbar, inventory, chat, drop and more.
        while (options.keySwapOffhand.consumeClick()) {
            if (!player.isSpectator()) {
                NetworkRegistry.sendActionToServer(server -> server.connection.handlePlayerAction(
                        ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, BlockPos.ZERO, Direction.DOWN));
            }
        }
        boolean attacked = false;
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyAttack.consumeClick()) {
            }
            while (options.keyUse.consumeClick()) {
            }
        } else {
            while (options.keyAttack.consumeClick()) attacked |= startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
        // Held attack keeps breaking whether or not the mouse is grabbed. Minecraft continues the
        // attack only while the mouse handler has the mouse grabbed.
        continueAttack(!attacked && options.keyAttack.isDown());
    }

    private InputEvent.InteractionKeyMappingTriggered clickInput(int button, KeyMapping key, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
    }

    /** An attack click: the entity under the crosshair is attacked, or its block starts breaking; true if it broke. */
    private boolean startAttack() {
        // A null hit result returns without touching missTime, and busy hands are not checked.
        // Minecraft starts the miss time on a null result when the game mode has one, and refuses
        // the attack while the player's hands are busy.
        if (missTime > 0 || hitResult == null) return false;
        boolean broke = false;
        InputEvent.InteractionKeyMappingTriggered event = clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (!event.isCanceled()) {
            if (hitResult instanceof EntityHitResult entityHit) {
                gameMode.attack(player, entityHit.getEntity());
            } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK
                    && !level.getBlockState(blockHit.getBlockPos()).isAir()) {
                gameMode.startDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection());
                broke = level.getBlockState(blockHit.getBlockPos()).isAir();
            } else if (gameMode.hasMissTime()) {
                missTime = 10;
            }
        }
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        return broke;
    }

    /** A use click, for each hand until one acts: the entity, else the block under the crosshair, else the item. */
    private void startUseItem() {
        if (gameMode.isDestroying()) return;
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = clickInput(1, options.keyUse, hand);
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult entityHit) {
                // Entities get only interact. Minecraft first tries interactAt with the hit
                // location, and it skips entities outside the world border.
                InteractionResult result = gameMode.interact(player, entityHit.getEntity(), hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
            } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, blockHit);
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (stack.isEmpty() && (hitResult == null || hitResult.getType() == HitResult.Type.MISS)) {
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
            }
            if (!stack.isEmpty()) {
                InteractionResult result = gameMode.useItem(player, hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing()) player.swing(hand);
                    return;
                }
            }
        }
    }

    /** Holding attack on a block keeps breaking it; anything else stops the breaking. */
    private void continueAttack(boolean leftClick) {
        if (!leftClick) missTime = 0;
        if (missTime > 0 || player.isUsingItem()) return;
        if (leftClick && hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(blockHit.getBlockPos()).isAir()) {
            InputEvent.InteractionKeyMappingTriggered event = clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
                return;
            }
            // A successful hit only swings. Minecraft also spawns block-cracking particles on the
            // hit face.
            if (gameMode.continueDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection())
                    && event.shouldSwingHand()) {
                player.swing(InteractionHand.MAIN_HAND);
            }
        } else {
            gameMode.stopDestroyBlock();
        }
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
        // Only calls removed and init. Minecraft's setScreen also shows the title screen when null
        // is set with no level, releases every key and the mouse when a screen opens, and grabs
        // the mouse back when one closes, whereas keys held here stay down under a new screen.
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

    /** Whether the level renderer outlines the entity: by default, when it is flagged glowing. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        CallbackInfoReturnable<Boolean> mixins = SHOULD_ENTITY_APPEAR_GLOWING.headReturnable(this, entity);
        if (mixins.isCancelled()) return mixins.getReturnValue();
        // The default checks only the glowing flag. Minecraft also outlines players for a
        // spectator who holds the spectator-outline key.
        return entity.isCurrentlyGlowing();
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
