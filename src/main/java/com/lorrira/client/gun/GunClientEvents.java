package com.lorrira.client.gun;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.gun.GunItem;
import com.lorrira.gun.GunSpec;
import com.lorrira.gun.MagazineItem;
import com.lorrira.network.GunInputPayload;
import com.lorrira.punisher.PunisherSuit;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModGuns;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class GunClientEvents {

    //fire/aim are sent to the server only when their state changes
    private static boolean firing, aiming, aimToggle, attackWasDown, wasHolding;
    /**
     * Aim blend from 0 (hip) to 1 (fully aimed); aimPrev holds last tick's value so rendering can
     * interpolate between the two.
     */
    private static float aim, aimPrev;
    /**
     * LAST_SHOT value from the held stack at the previous tick; recoil fires only when the stack
     * carries a different value.
     */
    private static long lastShotSeen;
    /**Hotbar slot selected at the previous tick.*/
    private static int lastSlot;

    /**
     * pt is the partial tick: 0 gives last tick's blend and 1 gives this tick's.
     */
    public static float getAim(float pt) {
        return Mth.lerp(pt, aimPrev, aim);
    }

    public static boolean scoped() {
        LocalPlayer p = Minecraft.getInstance().player;
        // The 0.75 threshold is reached on the third tick after aiming starts, because the blend
        // climbs 0.25 per tick.
        return p != null && aim >= 0.75f && p.getMainHandItem().getItem() instanceof GunItem g
                && g.spec.special() == GunSpec.Special.SNIPER
                && Minecraft.getInstance().options.getCameraType().isFirstPerson();
    }

    /**True while the local player is holding any {@link GunItem} in the main hand.*/
    public static boolean isHoldingGun(LocalPlayer player) {
        return player != null && player.getMainHandItem().getItem() instanceof GunItem;
    }

    //=========================================================
    // Reload key
    //=========================================================

    /**Rebindable; R is only the default.*/
    public static final KeyMapping RELOAD_KEY = new KeyMapping(
            "key.lorrira.reload", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.lorrira");

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(RELOAD_KEY);
    }

    //=========================================================
    // Renderer + item pose
    //=========================================================

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            private GunRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and then reused for every gun item.
                if (renderer == null) renderer = new GunRenderer();
                return renderer;
            }

            //guns in the main hand use the crossbow two-handed pose
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity player, InteractionHand hand, ItemStack stack) {
                // Returning null leaves the off hand to the default pose.
                return hand == InteractionHand.MAIN_HAND ? HumanoidModel.ArmPose.CROSSBOW_HOLD : null;
            }
        }, ModGuns.GUNS.stream().map(DeferredHolder::get).toArray(Item[]::new));
    }

    //=========================================================
    // HUD: scope, suppressed crosshair, ammo
    //=========================================================

    @SubscribeEvent
    public static void registerHud(RegisterGuiLayersEvent event) {
        //scope below the vanilla crosshair, ammo readout above everything
        event.registerBelow(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("lorrira", "gun_scope"), GunClientEvents::renderScope);
        // The ammo readout is drawn above every other layer.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "gun_ammo"),
                GunClientEvents::renderAmmo);
    }

    /**
     * Gun actions ride the vanilla attack/use mappings, so while a gun is in hand those
     * interactions are cancelled here and the arm doesn't swing.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Without a gun in hand, attack and use keep their vanilla behaviour.
        if (!isHoldingGun(Minecraft.getInstance().player)) return;
        if (event.isAttack() || event.isUseItem()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        //no FOV work unless actually aimed
        if (aim <= 0f || !(event.getPlayer().getMainHandItem().getItem() instanceof GunItem g)) return;
        boolean sniper = g.spec.special() == GunSpec.Special.SNIPER;
        //the sniper's deep zoom ramps in over the second half of the aim blend
        float zoom = sniper ? Mth.clamp((aim - 0.5f) * 2f, 0f, 1f) : 0f;
        //small aim zoom always, deep zoom on the sniper
        event.setNewFovModifier(event.getNewFovModifier() * (1f - 0.20f * aim) * (1f - 0.88f * zoom));
    }

    /**While scoped, the vanilla crosshair is hidden; the scope draws its own reticle.*/
    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Only the crosshair layer is cancelled; the HUD's other layers still render.
        if (scoped() && event.getName().equals(VanillaGuiLayers.CROSSHAIR)) event.setCanceled(true);
    }

    /**Hides the first-person hand and gun while looking through the scope.*/
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (scoped()) event.setCanceled(true);
    }

    /**
     * The scope overlay: black outside a circular lens with a soft rim, a faint lens tint,
     * a reticle with thick rim posts and mil-dots, a slight sway, and the range to a living
     * target under the crosshair.
     */
    private static void renderScope(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !scoped()) return;
        int w = g.guiWidth(), h = g.guiHeight();
        // Tick time plus the partial tick makes the sway move smoothly between ticks.
        float t = mc.player.tickCount + delta.getGameTimeDeltaPartialTick(false);
        //sneaking steadies the sway
        float steady = mc.player.isShiftKeyDown() ? 0.20f : 1.0f;
        // Horizontal sway is up to ±2 px and vertical up to ±1.5 px, at different rates so the
        // path isn't a straight line. Sneaking cuts these to ±0.4 and ±0.3, which round to 0, so
        // the lens holds still.
        int ox = Math.round((Mth.sin(t * 0.07f) * 2.0f) * steady);
        int oy = Math.round((Mth.sin(t * 0.11f + 1.3f) * 1.5f) * steady);
        int cx = w / 2 + ox, cy = h / 2 + oy;
        // The lens radius is 46% of the shorter screen side, e.g. 220 px on a 480 px tall GUI.
        int r = (int) (Math.min(w, h) * 0.46f);

        //black outside the lens circle
        for (int y = 0; y < h; y++) {
            int dy = y - cy;
            // Rows above or below the circle are blacked out across the full width.
            if (Math.abs(dy) >= r) { g.fill(0, y, w, y + 1, 0xFF000000); continue; }
            // Half-width of the circle at this row, from r² = dx² + dy².
            int half = (int) Math.sqrt((double) r * r - (double) dy * dy);
            g.fill(0, y, cx - half, y + 1, 0xFF000000);
            g.fill(cx + half, y, w, y + 1, 0xFF000000);
            //soft rolloff at the glass rim
            for (int k = 0; k < 6; k++) {
                // Alpha steps from 156 at the rim down to 26 six pixels in; shifted into the top
                // byte, it gives black at that opacity.
                int a = (6 - k) * 26;
                g.fill(cx - half + k, y, cx - half + k + 1, y + 1, a << 24);
                g.fill(cx + half - k - 1, y, cx + half - k, y + 1, a << 24);
            }
        }

        //faint tint over the lens
        g.fill(cx - r, cy - r, cx + r, cy + r, 0x0C3A6040);
        int dot = 0xFFFF2020, line = 0xFF0A0A0A;
        //main dash reticle
        g.fill(cx - r, cy, cx - 18, cy + 1, line);
        g.fill(cx + 18, cy, cx + r, cy + 1, line);
        g.fill(cx, cy - r, cx + 1, cy - 18, line);
        g.fill(cx, cy + 18, cx + 1, cy + r, line);
        // fill excludes its right and bottom edges, so the -3/+4 bounds leave the same 3 px gap on
        // each side of the centre pixel.
        g.fill(cx - 18, cy, cx - 3, cy + 1, line);
        g.fill(cx + 4, cy, cx + 18, cy + 1, line);
        g.fill(cx, cy - 18, cx + 1, cy - 3, line);
        g.fill(cx, cy + 4, cx + 1, cy + 18, line);
        //thick posts from the rim inward
        int post = r / 3;
        g.fill(cx - r, cy - 1, cx - r + post, cy + 2, line);
        g.fill(cx + r - post, cy - 1, cx + r, cy + 2, line);
        g.fill(cx - 1, cy + r - post, cx + 2, cy + r, line);
        g.fill(cx - 1, cy - r, cx + 2, cy - r + post, line);
        //mil-dots along the dashes
        for (int i = 1; i <= 4; i++) {
            // Dots sit at 14, 28, 42 and 56 px from the centre on all four arms.
            int d = i * 14;
            g.fill(cx - d - 1, cy - 1, cx - d + 1, cy + 2, line);
            g.fill(cx + d, cy - 1, cx + d + 2, cy + 2, line);
            g.fill(cx - 1, cy + d, cx + 2, cy + d + 2, line);
            g.fill(cx - 1, cy - d - 1, cx + 2, cy - d + 1, line);
        }
        g.fill(cx, cy, cx + 1, cy + 1, dot);

        //range readout for a living target under the crosshair
        if (mc.crosshairPickEntity instanceof LivingEntity e) {
            // The distance is rounded to whole blocks.
            int dist = Math.round(mc.player.distanceTo(e));
            String label = dist + "m";
            g.drawString(mc.font, label, cx + 10, cy + 8, 0xFFD02020, false);
        }
    }

    //=========================================================
    // Input -> server
    //=========================================================

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            // With no player, all input and aim state resets. Queued reload presses are drained so
            // they can't send a reload after the player returns.
            firing = aiming = aimToggle = attackWasDown = wasHolding = false;
            aim = aimPrev = 0f;
            while (RELOAD_KEY.consumeClick()) {}
            return;
        }
        ItemStack stack = player.getMainHandItem();
        boolean holding = stack.getItem() instanceof GunItem;

        //toggle ADS on each rising edge of the attack button; unequipping drops it with the gun
        boolean attackDown = holding && mc.screen == null && mc.options.keyAttack.isDown();
        if (attackDown && !attackWasDown) aimToggle = !aimToggle;
        attackWasDown = attackDown;
        // Switching away from the gun clears the toggle, so the next gun starts unaimed.
        if (!holding) aimToggle = false;

        boolean wantFire = holding && mc.screen == null && mc.options.keyUse.isDown();
        boolean wantAim = holding && aimToggle;

        //input kinds: 0 = fire, 1 = aim, 2 = reload
        if (wantFire != firing) {
            firing = wantFire;
            PacketDistributor.sendToServer(new GunInputPayload(0, wantFire));
        }
        if (wantAim != aiming) {
            aiming = wantAim;
            PacketDistributor.sendToServer(new GunInputPayload(1, wantAim));
        }

        //smooth ADS blend in "change per tick" units so the render lerp interpolates it
        aimPrev = aim;
        // At 0.25 per tick, a full blend in or out takes 4 ticks.
        aim = Mth.clamp(aim + (wantAim ? 0.25f : -0.25f), 0f, 1f);

        // Each queued press sends one reload request. Presses made without a gun in hand are
        // drained and dropped.
        while (RELOAD_KEY.consumeClick()) {
            if (holding) PacketDistributor.sendToServer(new GunInputPayload(2, true));
        }

        //recoil once for each new shot time stamped on the held stack
        if (holding) {
            long lastShot = stack.getOrDefault(ModDataComponents.LAST_SHOT.get(), 0L);
            // wasHolding and lastSlot keep the gun's existing stamp from causing a kick on the tick
            // it is switched to. A stamp of 0 means the gun has never fired.
            if (wasHolding && player.getInventory().selected == lastSlot && lastShot != lastShotSeen
                    && lastShot > 0L && stack.getItem() instanceof GunItem g) {
                //upward kick plus a random sideways pull, reduced while aiming or wearing the suit
                float scale = (aiming ? 0.6f : 1f) * g.spec.recoil() * (PunisherSuit.isWearing(player) ? 0.6f : 1f);
                // Rise is 0.9 to 1.4 degrees and side pull is -0.45 to 0.45 degrees, both before
                // scaling.
                float rise = 0.9f + player.getRandom().nextFloat() * 0.5f;
                float side = (player.getRandom().nextFloat() - 0.5f) * 0.9f;
                // Lowering XRot tilts the view up, and the clamp keeps the pitch within ±90
                // degrees.
                player.setXRot(Mth.clamp(player.getXRot() - rise * scale, -90f, 90f));
                player.setYRot(player.getYRot() + side * scale);
            }
            // Updated even when no recoil applies, so every stamp is only ever acted on once.
            lastShotSeen = lastShot;
        }
        wasHolding = holding;
        lastSlot = player.getInventory().selected;
    }

    //=========================================================
    // HUD
    //=========================================================

    private static void renderAmmo(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;
        if (!(player.getMainHandItem().getItem() instanceof GunItem gun)) return;
        ItemStack stack = player.getMainHandItem();

        //reserve = rounds in compatible magazines in the inventory, plus loose
        //rounds of the gun's calibre for tube-fed guns
        int reserve = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack mag = inv.getItem(i);
            if (mag.getItem() instanceof MagazineItem m && gun.spec.accepts(m.type)) {
                // A stack of magazines counts each magazine's rounds times the stack size.
                reserve += MagazineItem.getRounds(mag) * mag.getCount();
            } else if (gun.spec.feed() == GunSpec.Feed.TUBE && mag.is(gun.spec.calibre().item())) {
                // Loose rounds count one per item, and only for tube-fed guns.
                reserve += mag.getCount();
            }
        }

        Font font = mc.font;
        int ammo = GunItem.getAmmo(stack);
        int accent = 0xFFFFC83C;
        int x = g.guiWidth() - 94, y = g.guiHeight() - 44;
        g.fill(x - 6, y - 5, x + 88, y + 31, 0x99101820);
        g.fill(x - 6, y - 5, x - 4, y + 31, accent);
        g.drawString(font, stack.getHoverName(), x, y, 0xFFCFE8F5, false);
        // The count turns red at 5 rounds or fewer.
        g.drawString(font, ammo + " / " + gun.magSize, x, y + 11, ammo <= 5 ? 0xFFE03C3C : accent, true);
        if (gun.spec.special() == GunSpec.Special.M203) {
            int grenades = stack.getOrDefault(ModDataComponents.GRENADE.get(), 0);
            g.drawString(font, "Reserve " + reserve + (grenades > 0 ? "  |  40mm" : "  |  40mm empty"), x, y + 22, 0xFF9FB4C2, false);
        } else {
            g.drawString(font, "Reserve " + reserve, x, y + 22, 0xFF9FB4C2, false);
        }

        //reload progress bar from the reload window stored on the stack
        long start = stack.getOrDefault(ModDataComponents.RELOAD_START.get(), 0L);
        long end = stack.getOrDefault(ModDataComponents.RELOAD_END.get(), 0L);
        // A window only exists when end > start; with both left at the default 0, no bar is drawn.
        if (end > start && mc.level != null) {
            // Example: start 100, end 140 and game time 120 give p = 0.5, which draws a 20 px fill
            // out of 40.
            float p = Mth.clamp((mc.level.getGameTime() - start) / (float) (end - start), 0f, 1f);
            int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2 + 14;
            g.fill(cx - 21, cy - 1, cx + 21, cy + 4, 0xAA000000);
            g.fill(cx - 20, cy, cx - 20 + Math.round(40f * p), cy + 3, accent);
        }
    }

    private GunClientEvents() {
    }
}
