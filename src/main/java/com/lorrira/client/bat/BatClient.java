/*
 * Runs the client side of the suit each tick. It drains key presses and sends gadget, grapple,
 * cloak and blade requests to the server as ability payloads, toggles a vision overlay that stays
 * on this client, and drives jet and glide movement by rewriting the local player's velocity. The
 * sync and gear handlers copy server state into BatClientState and BatClientGear and can open a
 * screen. The tick handler and both GUI layers then read those copies. The static flags jetting,
 * vision, gliding and airTicks are shared between the tick and the layers, and they are cleared
 * whenever no player exists.
 */
package com.lorrira.client.bat;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.bat.BatNode;
import com.lorrira.bat.BatSuit;
import com.lorrira.bat.Gadget;
import com.lorrira.client.BeyondJetSound;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.fx.Jets;
import com.lorrira.network.AbilityPayload;
import com.lorrira.network.BatPayloads;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Client half of the Batman suit: the computer screen, the Detective Vision
 * overlay, and the HUD readouts. Vision is local only; it is never sent to the server.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class BatClient {
    private BatClient() {}

    /**
     * Largest distance in blocks from the camera to an entity's mid-height point for the vision
     * overlay to bracket it; measured in 3D, unlike the radar's horizontal range.
     */
    private static final double VISION_RANGE = 48.0;

    /** Gadget use key. */
    public static final KeyMapping USE_KEY = new KeyMapping("key.lorrira.bat_use",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_R,
            "key.categories.lorrira");

    /** Cycle the selected tool directly. */
    public static final KeyMapping CYCLE_KEY = new KeyMapping("key.lorrira.bat_cycle",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_F,
            "key.categories.lorrira");

    /** Beyond suit systems. */
    public static final KeyMapping CLOAK_KEY = new KeyMapping("key.lorrira.bat_cloak",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V,
            "key.categories.lorrira");

    /**
     * Like CLOAK_KEY, its clicks are forwarded only while a Beyond suit is worn.
     */
    public static final KeyMapping BLADES_KEY = new KeyMapping("key.lorrira.bat_blades",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_O,
            "key.categories.lorrira");

    /**
     * Research state is stored before any screen opens, so the screen reads current data. If the
     * computer screen is already showing it is kept, so repeated open syncs do not stack new
     * instances.
     */
    public static void onSync(BatPayloads.Sync sync) {
        BatClientState.update(sync);
        if (sync.open()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof BatComputerScreen) return;
            mc.setScreen(new BatComputerScreen());
        }
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(USE_KEY);
        event.register(CYCLE_KEY);
        event.register(CLOAK_KEY);
        event.register(BLADES_KEY);
    }

    /**
     * Gear is stored first; when the payload asks to open, any other screen is replaced unless an
     * AlfredScreen is already shown.
     */
    public static void onGear(BatPayloads.Gear gear) {
        BatClientGear.update(gear);
        if (gear.open()) {
            Minecraft mc = Minecraft.getInstance();
            if (!(mc.screen instanceof AlfredScreen)) mc.setScreen(new AlfredScreen());
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Invisible Beyond suit wearers are not rendered at all.
        Player p = event.getEntity();
        // Cancelling the pre-render event skips drawing this player for the frame.
        if (p.isInvisible() && BatSuit.isBeyond(p)) event.setCanceled(true);
    }

    /** Jet movement is applied client-side and the on/off state is reported to the server. */
    private static boolean jetting;

    private static final double JET_SPEED = 1.25;   // target horizontal speed while moving forward
    private static final double JET_HORIZONTAL_ACCEL = 0.16; // per-tick blend toward the target
    private static final double JET_CLIMB_ACCEL = 0.14;      // upward kick while held
    private static final double JET_CLIMB_MAX = 0.65;        // ascent rate cap

    /**
     * vision is read by renderVision. gliding holds the state last sent as ability 17. airTicks
     * counts ticks in a row off the ground and gates jet (over 4) and glide (over 6).
     */
    private static boolean vision;
    private static boolean gliding;
    /**
     * Holds the current jet loop so a new one starts only when there is none or the previous one
     * has stopped.
     */
    private static BeyondJetSound jetSound;
    private static int airTicks;

    /**
     * Order matters here. Key queues are drained first, then vision is forced off if the player no
     * longer qualifies, then airTicks is updated. Jet is decided before glide so the glide key
     * check sees this tick's jetting value.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player, all cached state is cleared so a later world starts without old nodes,
        // gear, or an active jet or glide.
        if (player == null) {
            BatClientState.reset();
            BatClientGear.reset();
            jetting = false;
            vision = false;
            gliding = false;
            airTicks = 0;
            return;
        }
        // Research time counts down here once per tick between syncs.
        BatClientState.tick();
        boolean wearing = BatSuit.isWearing(player);
        // While any screen is open, presses are still taken from the queues but ignored, so they
        // do not fire when the screen closes.
        boolean inGame = mc.screen == null;

        // Grapple: needs the researched node AND a launcher in a gadget slot.
        // Only while the bat suit is worn: otherwise the clicks are left for the Spider Suit's web trap.
        while (wearing && ClientSuitEvents.ABILITY_7_KEY.consumeClick()) {
            // continue rather than break, so every queued click is used up even when a screen is
            // open.
            if (!inGame) continue;
            // All six slots are checked for a launcher. gadgetAt gives null for indexes outside
            // the list, so those never match.
            boolean equipped = false;
            for (int i = 0; i < 6; i++)
                equipped |= BatClientGear.gadgetAt(i) == Gadget.GRAPPLING_LAUNCHER;
            // Three outcomes: the request is sent as ability 16, or a message says the node is
            // researched but not equipped, or a message says it is not researched. Both messages
            // include the node's translated name.
            if (BatClientState.has(BatNode.GRAPPLE) && equipped) {
                PacketDistributor.sendToServer(new AbilityPayload(16, true));
            } else if (BatClientState.has(BatNode.GRAPPLE))
                player.displayClientMessage(Component.translatable("message.lorrira.bat.not_equipped",
                        Component.translatable(BatNode.GRAPPLE.nameKey())), true);
            else
                player.displayClientMessage(Component.translatable("message.lorrira.bat.not_researched",
                        Component.translatable(BatNode.GRAPPLE.nameKey())), true);
        }

        // Gadget and Beyond suit keys are forwarded to the server.
        boolean beyond = BatSuit.isBeyond(player);
        // Each press sends one ability id with true. Use and cycle need the suit worn; cloak and
        // blades need a Beyond suit. All four need no screen open.
        while (USE_KEY.consumeClick())
            if (wearing && inGame) PacketDistributor.sendToServer(new AbilityPayload(23, true));
        while (CYCLE_KEY.consumeClick())
            if (wearing && inGame) PacketDistributor.sendToServer(new AbilityPayload(24, true));
        while (CLOAK_KEY.consumeClick())
            if (beyond && inGame) PacketDistributor.sendToServer(new AbilityPayload(25, true));
        while (BLADES_KEY.consumeClick())
            if (beyond && inGame) PacketDistributor.sendToServer(new AbilityPayload(26, true));

        // Detective vision is local-only: just flip the overlay flag.
        while (ClientSuitEvents.ABILITY_9_KEY.consumeClick()) {
            // continue keeps draining the queue so stale presses cannot toggle vision later.
            if (!wearing || !inGame) continue;
            if (BatClientState.has(BatNode.DETECTIVE_VISION)) {
                vision = !vision;
                player.displayClientMessage(Component.translatable(
                        vision ? "message.lorrira.bat.vision_on" : "message.lorrira.bat.vision_off"), true);
            } else {
                player.displayClientMessage(Component.translatable("message.lorrira.bat.not_researched",
                        Component.translatable(BatNode.DETECTIVE_VISION.nameKey())), true);
            }
        }
        // Turns the overlay off when the suit comes off or a sync removes the node, even if no key
        // is pressed.
        if (!wearing || !BatClientState.has(BatNode.DETECTIVE_VISION)) vision = false;

        // Any tick on the ground resets the count. After leaving the ground, the fifth airborne
        // tick gives 5, the first value that passes the jet's over-4 test.
        airTicks = player.onGround() ? 0 : airTicks + 1;

        // Wing gliding needs the glider node or the Beyond suit, plus the chestpiece.
        boolean canGlide = wearing
                && (beyond || BatClientState.has(BatNode.GLIDER))
                && BatSuit.wearsChest(player)
                && !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.getAbilities().flying && !player.isFallFlying()
                && !player.onClimbable() && !player.isPassenger();

        // Beyond jet gliding: mid-air, any horizontal direction, rides the pack's
        // charge. Overrides wing gliding while active.
        boolean jetReady = beyond && BatClientGear.energy() > 2;
        // Uses the same exclusions as gliding but needs no chestpiece or glider node. jetReady
        // needs energy above 2, so at 2 or below the jump key falls through to wing gliding.
        boolean canJet = jetReady
                && !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.getAbilities().flying && !player.isFallFlying()
                && !player.onClimbable() && !player.isPassenger();
        // Jump must be held and the player must be airborne for more than 4 ticks, so the jump
        // that leaves the ground does not fire the jet at once.
        boolean wantJet = canJet && inGame && mc.options.keyJump.isDown() && airTicks > 4;
        // Only changes are sent, as ability 27 with the new state, giving the server one message
        // per start or stop instead of one per tick.
        if (wantJet != jetting) {
            jetting = wantJet;
            PacketDistributor.sendToServer(new AbilityPayload(27, wantJet));
        }
        if (jetting && (jetSound == null || jetSound.isStopped())) {
            // Restart the jet loop if it is not playing.
            jetSound = new BeyondJetSound(player);
            mc.getSoundManager().play(jetSound);
        }
        if (jetting) {
            Vec3 v = player.getDeltaMovement();
            Vec3 look = player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            // A near-vertical look leaves almost no horizontal part. Below a squared length of
            // 1.0E-4 it counts as zero rather than normalizing a tiny vector, so the jet only
            // brakes horizontally.
            flat = flat.lengthSqr() < 1.0E-4 ? Vec3.ZERO : flat.normalize();
            boolean forward = mc.options.keyUp.isDown();
            // Sneak keeps 60% of vertical speed each tick. Otherwise upward speed gains 0.14 per
            // tick up to 0.65; from -0.3 it runs -0.16, -0.02, 0.12, 0.26, 0.40, 0.54, then caps
            // at 0.65.
            double vy = mc.options.keyShift.isDown() ? v.y * 0.6 : Math.min(v.y + JET_CLIMB_ACCEL, JET_CLIMB_MAX);
            // Without forward held, the target is 0, so horizontal speed fades toward a hover.
            double target = forward ? JET_SPEED : 0.0;
            // Each horizontal component moves 16% of its gap to the target per tick. Facing +X
            // from rest it gives 0.2, 0.368, about 0.509, nearing 1.25.
            player.setDeltaMovement(
                    v.x + (flat.x * target - v.x) * JET_HORIZONTAL_ACCEL,
                    vy,
                    v.z + (flat.z * target - v.z) * JET_HORIZONTAL_ACCEL);
            // Keeps fall distance at zero while jetting, so the jet descent is not counted as a
            // fall.
            player.fallDistance = 0;
            Jets.ping(player, 3, 1, 1.0F);   // exhaust wisps
        }

        // A Beyond glides with sneak, or with jump while energy is too low to jet;
        // any other rig glides with jump.
        boolean glideKey = beyond
                ? !jetting && (mc.options.keyShift.isDown() || mc.options.keyJump.isDown() && !jetReady)
                : mc.options.keyJump.isDown() && !jetReady;
        // Needs more than 6 airborne ticks and vertical speed below 0.1, so a glide cannot start
        // while still rising. Jetting implies Beyond, and the Beyond glide key is false while
        // jetting, so the two are never on together.
        boolean want = canGlide && glideKey && inGame && airTicks > 6
                && player.getDeltaMovement().y < 0.1;
        // As with the jet, only changes are sent, as ability 17 with the new state.
        if (want != gliding) {
            gliding = want;
            PacketDistributor.sendToServer(new AbilityPayload(17, want));
        }
        if (gliding) {
            Vec3 v = player.getDeltaMovement();
            Vec3 look = player.getLookAngle();
            // A level look (look.y 0) gives 0.62. Looking straight down gives 1.07, clamped to
            // 1.05. At look.y 0.6 it reaches the 0.35 floor.
            double speed = Mth.clamp(0.62 - look.y * 0.45, 0.35, 1.05);
            // Pitching down speeds the glide up and steepens the descent.
            Vec3 flat = new Vec3(look.x, 0, look.z);
            flat = flat.lengthSqr() < 1.0E-4 ? Vec3.ZERO : flat.normalize();
            // A level look targets -0.09. look.y -0.5 targets -0.34. Pitching up tops out at 0.04,
            // so a glide barely rises, and -0.75 is the steepest dive.
            double targetY = Mth.clamp(-0.09 + look.y * 0.5, -0.75, 0.04);
            // Horizontal speed closes 12% of its gap per tick and vertical 18%, so a change in
            // pitch eases in over several ticks.
            player.setDeltaMovement(
                    v.x + (flat.x * speed - v.x) * 0.12,
                    v.y + (targetY - v.y) * 0.18,
                    v.z + (flat.z * speed - v.z) * 0.12);
            player.fallDistance = 0;
        }
    }

    /**
     * Returns the jet state as last decided by onClientTick, which is also the state last reported
     * to the server.
     */
    public static boolean isJetting() {
        return jetting;
    }

    /**
     * Returns the glide state as last decided by onClientTick and reported with ability 17.
     */
    public static boolean isGliding() {
        return gliding;
    }

    /**
     * Both layers sit above all others; the HUD is registered second, so it draws over the vision
     * tint.
     */
    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "detective_vision"),
                BatClient::renderVision);
        event.registerAboveAll(RED, BatClient::renderHud);
    }

    /**
     * Layer id for renderHud, which draws for every suit wearer; only its later panels need a
     * Beyond suit.
     */
    private static final ResourceLocation RED = ResourceLocation.fromNamespaceAndPath("lorrira", "beyond_hud");

    /** The gear HUD: the slot quickbar, the selected gadget's name, and the Beyond suit panels. */
    private static void renderHud(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Draws nothing when the GUI is hidden, with no player, or when the suit is not worn.
        if (mc.player == null || mc.options.hideGui) return;
        if (!BatSuit.isWearing(mc.player)) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        boolean beyond = BatSuit.isBeyond(mc.player);
        // Quickbar along the bottom edge, right side.
        int n = BatClientGear.count();
        // The quickbar is right-aligned with 24 px per slot and an 8 px margin. With count 3 on a
        // 320 px wide screen it starts at x 240.
        int x0 = w - 8 - n * 24;
        int y0 = h - 32;
        for (int i = 0; i < n; i++) {
            int x = x0 + i * 24;
            boolean sel = i == BatClientGear.selected();
            // A 1 px border frames each 22 px slot, in red when the slot is selected.
            int border = sel ? 0xFFFF3A3A : 0xFF3A3F48;
            g.fill(x - 1, y0 - 1, x + 23, y0 + 23, border);
            g.fill(x, y0, x + 22, y0 + 22, 0xDD0A0C10);
            Gadget gad = BatClientGear.gadgetAt(i);
            // A null gadget leaves the slot as a frame with its number.
            if (gad != null) {
                // The texture path is built from the gadget id; the 32x32 image is drawn scaled
                // into 16x16.
                g.blit(ResourceLocation.fromNamespaceAndPath("lorrira",
                        "textures/gui/gadget/" + gad.id + ".png"), x + 3, y0 + 3, 16, 16,
                        0.0F, 0.0F, 32, 32, 32, 32);
                // Cooldown sweep on the selected slot.
                if (sel && BatClientGear.cooldown() > 0) {
                    // Cooldown is read as a percentage of the slot height. Cooldown 50 rounds to
                    // 11 and darkens the bottom 11 of 22 px.
                    int cd = Math.round(22 * BatClientGear.cooldown() / 100.0F);
                    g.fill(x, y0 + 22 - cd, x + 22, y0 + 22, 0xAA000000);
                }
            }
            g.drawString(mc.font, String.valueOf(i + 1), x + 2, y0 + 2,
                    sel ? 0xFFFF6A6A : 0xFF6B7380, false);
        }
        // A selected index outside the slot list gives null here, so the empty label shows.
        Gadget selected = BatClientGear.gadgetAt(BatClientGear.selected());
        Component label = selected == null
                ? Component.translatable("hud.lorrira.bat.empty")
                : Component.translatable(selected.nameKey());
        // Right-aligned with the quickbar's edge, 11 px above it.
        g.drawString(mc.font, label, w - 8 - mc.font.width(label), y0 - 11, 0xFFE8E8E8, true);

        // Everything below draws only for a Beyond suit.
        if (!beyond) return;
        // Thin tint bands along the top and bottom edges.
        g.fill(0, 0, w, 2, 0x44FF1A1A);
        g.fill(0, h - 2, w, h, 0x44FF1A1A);

        // Energy + cloak + integrity panel, top-left.
        int px = 8;
        int py = 24;
        // Panel backing 106x64 px with a 1 px accent line across its top.
        g.fill(px - 2, py - 2, px + 104, py + 62, 0xAA06080C);
        g.fill(px - 2, py - 2, px + 104, py - 1, 0xFFFF1A1A);
        g.drawString(mc.font, Component.translatable("hud.lorrira.beyond.title"),
                px + 2, py + 2, 0xFFFF3A3A, false);
        int energy = BatClientGear.energy();
        g.drawString(mc.font, Component
                        .translatable("hud.lorrira.beyond.power", energy), px + 2, py + 13,
                energy < 20 ? 0xFFFF5A5A : 0xFFE8E8E8, false);
        g.fill(px + 2, py + 24, px + 98, py + 30, 0xFF1A0A0A);
        // The bar is 96 px at energy 100, so energy 50 fills 48 px; below 20 both the bar and the
        // text use the warning colour.
        g.fill(px + 2, py + 24, px + 2 + Math.round(96 * energy / 100.0F), py + 30,
                energy < 20 ? 0xFFFF2A2A : 0xFFE01818);
        g.drawString(mc.font, Component
                        .translatable(BatClientGear.cloak() ? "hud.lorrira.beyond.cloak_on"
                                : "hud.lorrira.beyond.cloak_off"), px + 2, py + 34,
                BatClientGear.cloak() ? 0xFF66E0FF : 0xFF6B7380, false);
        g.drawString(mc.font, Component
                        .translatable(BatClientGear.blades() ? "hud.lorrira.beyond.blades_out"
                                : "hud.lorrira.beyond.blades_in"), px + 2, py + 44,
                BatClientGear.blades() ? 0xFFFF9A3A : 0xFF6B7380, false);
        g.drawString(mc.font, Component
                        .translatable(jetting ? "hud.lorrira.beyond.jet_on" : "hud.lorrira.beyond.jet_ready"),
                px + 56, py + 34, jetting ? 0xFFFF9A3A : 0xFF6B7380, false);
        // Armor integrity as a simple percentage of remaining durability.
        int hp = 0;
        int maxHp = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            // Stacks with no max damage, including empty slots, add 0 to both sums and so do not
            // change the percentage.
            maxHp += stack.getMaxDamage();
            hp += stack.getMaxDamage() - stack.getDamageValue();
        }
        // Four pieces with max 100 each and 40 total damage give 360/400, which is 90. With
        // nothing damageable, maxHp is 0 and 0 is shown instead of dividing by zero.
        int integrity = maxHp == 0 ? 0 : Math.round(100.0F * hp / maxHp);
        g.drawString(mc.font, Component
                        .translatable("hud.lorrira.beyond.integrity", integrity), px + 56, py + 44, 0xFF9AA4B0, false);

        // Mini-map radar, top-right, rotating so "up" is ahead of the player.
        int size = 70;
        int rx = w - size - 10;
        int ry = 10;
        g.fill(rx - 1, ry - 1, rx + size + 1, ry + size + 1, 0xFFFF1A1A);
        g.fill(rx, ry, rx + size, ry + size, 0xCC06080C);
        // One-pixel faint cross lines through the radar's centre.
        g.fill(rx + size / 2, ry, rx + size / 2 + 1, ry + size, 0x33FF5A5A);
        g.fill(rx, ry + size / 2, rx + size, ry + size / 2 + 1, 0x33FF5A5A);
        double yaw = Math.toRadians(mc.player.getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Radar range in blocks, measured horizontally only; height differences are ignored.
        double range = 28.0;
        int hostiles = 0;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity le) || le == mc.player || !le.isAlive())
                continue;
            double dx = le.getX() - mc.player.getX();
            double dz = le.getZ() - mc.player.getZ();
            // Squared lengths avoid a square root. dx 20 and dz 20 give 800, over 784, so the
            // entity is left out even though each axis is within 28.
            if (dx * dx + dz * dz > range * range) continue;
            // World -> view space (yaw 0 = south/+Z).
            double right = -dx * cos - dz * sin;
            double fwd = -dx * sin + dz * cos;
            boolean enemy = le instanceof Enemy;
            if (enemy) hostiles++;
            // 28 blocks maps to 33 px from the centre. An entity 14 blocks to the right plots 16.5
            // px, which rounds to 17.
            int dxp = rx + size / 2 + (int) Math.round(right / range * (size / 2.0 - 2));
            // Screen y grows downward, so fwd is subtracted and things ahead plot above the
            // centre.
            int dyp = ry + size / 2 - (int) Math.round(fwd / range * (size / 2.0 - 2));
            g.fill(dxp - 1, dyp - 1, dxp + 2, dyp + 2,
                    enemy ? 0xFFFF3A3A
                            : le instanceof Player ? 0xFF4AC8FF : 0xFF4CD071);
        }
        // White dot marks the player at the radar centre.
        g.fill(rx + size / 2 - 1, ry + size / 2 - 1, rx + size / 2 + 2, ry + size / 2 + 2, 0xFFFFFFFF);
        g.drawString(mc.font, Component
                        .translatable("hud.lorrira.beyond.threats", hostiles), rx, ry + size + 4,
                hostiles > 0 ? 0xFFFF5A5A : 0xFF6B7380, false);
        // Compass letter from yaw.
        String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // Yaw 0 faces south and each 45 degrees is one step. Yaw 90 gives index 2 (W), and yaw -45
        // gives -1, which floorMod turns into 7 (SE); any wrapped yaw maps into the 0 to 7 range.
        int idx = Math.floorMod(Math.round(mc.player.getYRot() / 45.0F), 8);
        g.drawCenteredString(mc.font, dirs[idx], w / 2, 6, 0xFFFF3A3A);
    }

    private static void renderVision(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // The flag is only set while the suit is worn and the node is held; onClientTick clears it
        // otherwise.
        if (!vision || mc.player == null || mc.level == null || mc.options.hideGui) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Cool tint + scanlines.
        g.fill(0, 0, w, h, 0x2200B4FF);
        // A faint one-pixel line on every third row over the whole screen.
        for (int y = 0; y < h; y += 3) g.fill(0, y, w, y + 1, 0x0A00E0FF);

        // The partial tick places entities between tick positions, so brackets move smoothly at
        // frame rate.
        float partial = delta.getGameTimeDeltaPartialTick(true);
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cam = camera.getPosition();
        Vector3f look = camera.getLookVector();
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        // Tangent of half the vertical field of view from the FOV option, used to scale view-space
        // offsets to screen pixels.
        double tanHalf = Math.tan(Math.toRadians(mc.options.fov().get()) / 2.0);
        double aspect = (double) w / (double) h;
        int hostiles = 0;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)
                    || living == mc.player || !living.isAlive()) {
                continue;
            }
            // Aims at the body's vertical midpoint rather than its feet.
            Vec3 center = living.getPosition(partial).add(0, living.getBbHeight() * 0.5, 0);
            Vec3 rel = center.subtract(cam);
            double dist = rel.length();
            if (dist > VISION_RANGE) continue;
            double z = rel.x * look.x + rel.y * look.y + rel.z * look.z;
            // Depth along the look direction. Anything closer than 0.5 or behind the camera is
            // skipped, which also avoids huge scales near zero depth.
            if (z < 0.5) continue;
            // sx grows to the camera's left and sy upward, so both are subtracted from the screen
            // centre below.
            double sx = rel.x * left.x + rel.y * left.y + rel.z * left.z;
            double sy = rel.x * up.x + rel.y * up.y + rel.z * up.z;
            // Take w 400, h 300, FOV 70 (tanHalf about 0.7, aspect 1.333), an entity 10 deep and 2
            // to the left. 2/10/0.934 × 200 is about 42.8, so cx is 157.
            int cx = (int) (w / 2.0 - sx / z / (tanHalf * aspect) * (w / 2.0));
            int cy = (int) (h / 2.0 - sy / z / tanHalf * (h / 2.0));
            // Both sizes use the vertical scale so pixels stay square; width is at least 0.5
            // block. A 1.8-tall entity at depth 10 gets halfH 19; far ones keep at least 5 by 4
            // px.
            int halfH = Math.max(5, (int) (living.getBbHeight() * 0.5 / z / tanHalf * (h / 2.0)));
            int halfW = Math.max(4, (int) (Math.max(living.getBbWidth(), 0.5) * 0.5 / z / tanHalf * (h / 2.0)));

            int color = living instanceof Enemy ? 0xFFFF4A4A
                    : living instanceof Player ? 0xFF4AC8FF : 0xFF6CFF8C;
            if (living instanceof Enemy) hostiles++;
            // Corner brackets around each target.
            bracket(g, cx - halfW, cy - halfH, cx + halfW, cy + halfH, color);
            // The distance label appears only when the box is more than 12 px in half-height,
            // which only near targets reach.
            if (halfH > 12) g.drawString(mc.font, Math.round(dist) + "m",
                    cx - halfW, cy + halfH + 2, color, false);
        }
        // Counts only enemies within range and in front of the camera.
        g.drawString(mc.font, Component.translatable("hud.lorrira.detective", hostiles),
                8, 8, 0xFF9CE8FF, false);
    }

    /**
     * Draws two 1 px strips at each corner. Arm length is a third of the box side clamped to 3 to
     * 8 px, so a 38 px side gets 8 px arms and a 10 px side gets 3.
     */
    private static void bracket(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int len = Math.max(3, Math.min(8, (x2 - x1) / 3));
        int lh = Math.max(3, Math.min(8, (y2 - y1) / 3));
        g.fill(x1, y1, x1 + len, y1 + 1, color);
        g.fill(x1, y1, x1 + 1, y1 + lh, color);
        g.fill(x2 - len, y1, x2, y1 + 1, color);
        g.fill(x2 - 1, y1, x2, y1 + lh, color);
        g.fill(x1, y2 - 1, x1 + len, y2, color);
        g.fill(x1, y2 - lh, x1 + 1, y2, color);
        g.fill(x2 - len, y2 - 1, x2, y2, color);
        g.fill(x2 - 1, y2 - lh, x2, y2, color);
    }
}
