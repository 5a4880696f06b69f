/*
 * Client-side screen for browsing techs and asking the server to develop or load one at a bench.
 * Server sync payloads go through onSync into WebTechClientState, which tick and render read again
 * on every call to set button visibility, row colours, missing prerequisites and the cost counts.
 * The screen itself holds only the selected tech and the scroll offset. Button presses send an
 * Unlock (with the bench position) or Select payload for whatever tech is selected at that moment.
 * Row clicks change the selection, and the mouse wheel moves the scroll offset, which render
 * clamps again before drawing.
 */
package com.lorrira.client.spider;

import com.lorrira.spider.tech.WebTech;
import com.lorrira.spider.tech.WebTechClientState;
import com.lorrira.spider.tech.WebTechPayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** The Develop screen—tech tree browser and research panel. */
public class WebTechScreen extends Screen {

    private static final int W = 300;
    private static final int H = 196;
    /**
     * Each list row is 24 pixels tall and seven fit in the left panel, so the list spans 168
     * pixels, from y+18 to y+186.
     */
    private static final int ROW = 24;
    private static final int VISIBLE = 7;
    private static final int BG = 0xF0141016;
    private static final int PANEL = 0xFF0B0A0E;
    private static final int RED = 0xFFE23B3B;
    private static final int BLUE = 0xFF3B6FE2;
    private static final int GREY = 0xFF7A7480;

    /**
     * Sent with every Unlock request so the server receives the bench position along with the tech
     * id.
     */
    private final BlockPos bench;
    /**
     * Starts at BASIC and persists across syncs; a sync only changes ownership and the loaded
     * tech.
     */
    private WebTech selected = WebTech.BASIC;
    /**
     * Index of the first visible row, kept between 0 and shown().length - VISIBLE.
     */
    private int scroll;
    private Button developButton;
    private Button useButton;

    public WebTechScreen(BlockPos bench) {
        super(Component.translatable("gui.lorrira.webtech.title"));
        this.bench = bench;
    }

    /** Applies a tech state sync from the server and opens the screen if requested. */
    public static void onSync(WebTechPayloads.Sync sync) {
        WebTechClientState.set(sync.unlocked(), sync.selected());
        if (sync.open()) {
            Minecraft mc = Minecraft.getInstance();
            // Skipped when a tech screen is already open, so a sync while browsing updates state
            // without resetting selection or scroll.
            if (!(mc.screen instanceof WebTechScreen)) mc.setScreen(new WebTechScreen(sync.bench()));
        }
    }

    /**
     * Centres the panel; on a 480-wide GUI left() is (480 - 300) / 2 = 90.
     */
    private int left() { return (width - W) / 2; }
    private int top() { return (height - H) / 2; }

    @Override
    protected void init() {
        int x = left();
        int y = top();
        // Develop spans x+128..x+208 and Use spans x+212..x+292, both 8 pixels above the panel's
        // bottom edge; the lambdas read selected when clicked, not when built.
        developButton = Button.builder(Component.translatable("gui.lorrira.webtech.develop"),
                        b -> PacketDistributor.sendToServer(new WebTechPayloads.Unlock(selected.id(), bench),
                                new CustomPacketPayload[0]))
                .bounds(x + W - 172, y + H - 26, 80, 18).build();
        useButton = Button.builder(Component.translatable("gui.lorrira.webtech.use"),
                        b -> PacketDistributor.sendToServer(new WebTechPayloads.Select(selected.id()),
                                new CustomPacketPayload[0]))
                .bounds(x + W - 88, y + H - 26, 80, 18).build();
        addRenderableWidget(developButton);
        addRenderableWidget(useButton);
    }

    /**
     * True when every requirement that resolves to a known tech is owned; ids that byId cannot
     * resolve are ignored, and a tech with no requirements is always ready.
     */
    private static boolean ready(WebTech tech) {
        for (String req : tech.requires()) {
            WebTech r = WebTech.byId(req);
            if (r != null && !WebTechClientState.has(r)) return false;
        }
        return true;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    @Override
    public void tick() {
        super.tick();
        // Button state is recomputed here from client state, so syncs show up without rebuilding
        // the widgets.
        boolean has = WebTechClientState.has(selected);
        // Suit techs don't install/unlock at the bench: the button is always build/build again.
        developButton.visible = !has || selected.isSuitBuild();
        developButton.setMessage(Component.translatable(has && selected.isSuitBuild()
                ? "gui.lorrira.webtech.build_again"
                : selected.isSuitBuild() ? "gui.lorrira.webtech.build"
                : "gui.lorrira.webtech.develop"));
        // Enabled only when prerequisites are owned, including for "build again"; the item costs
        // are not checked here.
        developButton.active = ready(selected);
        // Use appears only for owned shot techs and is greyed out while that tech is already the
        // loaded one.
        useButton.visible = has && selected.isShot();
        useButton.active = WebTechClientState.selected() != selected;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = left();
        int y = top();
        graphics.drawString(font, title, x + 8, y + 6, RED, false);

        // Left panel: tech list.
        WebTech[] all = WebTech.shown();
        // min is applied before max, so with fewer techs than rows the negative upper bound still
        // yields 0; for example, 5 techs give min(scroll, -2) = -2, then max(0, -2) = 0.
        scroll = Math.max(0, Math.min(scroll, all.length - VISIBLE));
        for (int row = 0; row < VISIBLE && scroll + row < all.length; row++) {
            WebTech t = all[scroll + row];
            int ry = y + 18 + row * ROW;
            boolean has = WebTechClientState.has(t);
            // Red means owned, near-white means prerequisites are met, and grey means locked; the
            // same colour fills the 2-pixel strip at the row's left edge.
            int color = has ? RED : ready(t) ? 0xFFEDEDED : GREY;
            // The highlight is filled first so the strip, icon and text are drawn over it.
            if (t == selected) graphics.fill(x + 6, ry, x + 120, ry + ROW - 2, 0xFF2A1A22);
            graphics.fill(x + 6, ry, x + 8, ry + ROW - 2, color);
            graphics.renderItem(new ItemStack(item(t.icon())), x + 11, ry + 4);
            // The name is cut to 88 pixels so it fits the list panel beside the icon.
            graphics.drawString(font, font.plainSubstrByWidth(Component.translatable("webtech.lorrira." + t.id()).getString(), 88),
                    x + 30, ry + 4, color, false);
            Component sub = Component.translatable(t.isShot() ? "gui.lorrira.webtech.shot"
                    : t.isSuitBuild() ? "gui.lorrira.webtech.suit"
                    : "gui.lorrira.webtech.passive");
            graphics.drawString(font, sub, x + 30, ry + 14, GREY, false);
            // Shooters show which one is loaded into the web shooter.
            if (t.isShot() && WebTechClientState.selected() == t && has) {
                graphics.drawString(font, "★", x + 110, ry + 9, BLUE, false);
            }
        }

        // Right panel: selected tech details.
        int dx = x + 128;
        int dy = y + 18;
        graphics.drawString(font, Component.translatable("webtech.lorrira." + selected.id()), dx, dy,
                WebTechClientState.has(selected) ? RED : 0xFFEDEDED, false);
        graphics.drawWordWrap(font, Component.translatable("webtech.lorrira." + selected.id() + ".desc"),
                dx, dy + 13, W - 128 - 8, 0xFFBDB6C4);

        // Details start 70 pixels below the name, leaving room for the wrapped description.
        int line = dy + 70;
        if (selected.isShot()) {
            // The cooldown is stored in ticks and shown in seconds at 20 ticks per second; 30
            // ticks displays as "1.5".
            graphics.drawString(font, Component.translatable("gui.lorrira.webtech.cooldown",
                            String.format("%.1f", selected.cooldown() / 20f)), dx, line, GREY, false);
            line += 11;
        }
        // Owned non-suit techs end the panel here, with no prerequisites or cost shown.
        if (WebTechClientState.has(selected) && !selected.isSuitBuild()) {
            graphics.drawString(font, Component.translatable(selected.isShot()
                    ? "gui.lorrira.webtech.owned_shot" : "gui.lorrira.webtech.owned_passive"), dx, line, RED, false);
            return;
        }

        // Prerequisites (suit builds always need their components, even when "owned").
        List<Component> missing = new ArrayList<>();
        for (String req : selected.requires()) {
            WebTech r = WebTech.byId(req);
            if (r != null && !WebTechClientState.has(r)) missing.add(Component.translatable("webtech.lorrira." + req));
        }
        if (!missing.isEmpty()) {
            MutableComponent list = Component.empty();
            for (int i = 0; i < missing.size(); i++) {
                if (i > 0) list.append(", ");
                list.append(missing.get(i));
            }
            graphics.drawWordWrap(font, Component.translatable("gui.lorrira.webtech.requires", list)
                    .withStyle(ChatFormatting.RED), dx, line, W - 128 - 8, RED);
            // Advances a fixed 20 pixels whatever number of lines the wrapped requirement text
            // used.
            line += 20;
        }

        // Cost grid (6 columns).
        graphics.drawString(font, Component.translatable("gui.lorrira.webtech.cost"), dx, line, GREY, false);
        line += 11;
        List<WebTech.Cost> costs = selected.costs();
        for (int i = 0; i < costs.size(); i++) {
            WebTech.Cost c = costs.get(i);
            // Six 26-pixel columns per 20-pixel row; cost i = 7 lands at column 1, row 1, i.e.
            // dx+26, line+20.
            int ix = dx + (i % 6) * 26;
            int iy = line + (i / 6) * 20;
            Item it = item(c.item());
            graphics.renderItem(new ItemStack(it), ix, iy);
            // Counts the player's inventory for the green/red colouring; with no player the count
            // is 0, so every cost shows red.
            int have = minecraft != null && minecraft.player != null
                    ? minecraft.player.getInventory().countItem(it) : 0;
            String need = String.valueOf(c.count());
            graphics.pose().pushPose();
            // Raised in depth so the count draws above the item icon; popPose restores the
            // transform for the next cost.
            graphics.pose().translate(0, 0, 200);
            // Right-aligned so the number ends at ix+17, green once the player holds at least the
            // needed count.
            graphics.drawString(font, need, ix + 17 - font.width(need), iy + 9,
                    have >= c.count() ? 0xFF7CFF7C : 0xFFFF6B5B, true);
            graphics.pose().popPose();
            // Hovering the 16×16 icon shows its name and the have/need counts.
            if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16) {
                graphics.renderComponentTooltip(font, List.of(new ItemStack(it).getHoverName(),
                        Component.translatable("gui.lorrira.webtech.have", have, c.count())
                                .withStyle(have >= c.count() ? ChatFormatting.GREEN : ChatFormatting.RED)), mouseX, mouseY);
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = left();
        int y = top();
        // A rectangle one pixel larger is filled first, leaving a 1-pixel border around the
        // background.
        graphics.fill(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF5A2030);
        graphics.fill(x, y, x + W, y + H, BG);
        // Left list panel.
        graphics.fill(x + 5, y + 17, x + 121, y + 18 + VISIBLE * ROW, PANEL);
        if (WebTech.shown().length > VISIBLE) {
            int track = VISIBLE * ROW;
            // The knob is sized to the visible fraction; with 14 techs, knob = 168 * 7 / 14 = 84
            // and pos = 84 * scroll / 7, reaching the bottom at scroll 7. The guard keeps
            // shown().length - VISIBLE above zero.
            int knob = track * VISIBLE / WebTech.shown().length;
            int pos = (track - knob) * scroll / (WebTech.shown().length - VISIBLE);
            graphics.fill(x + 119, y + 18 + pos, x + 121, y + 18 + pos + knob, 0xFF5A2030);
        }
        // Right detail panel.
        graphics.fill(x + 125, y + 15, x + W - 5, y + H - 30, PANEL);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        int y = top();
        WebTech[] all = WebTech.shown();
        if (button == 0 && mouseX >= x + 6 && mouseX < x + 120) {
            // The cast truncates toward zero, so a click a few pixels above y+18 would give row 0;
            // the mouseY check on the next line rejects it.
            int row = (int) ((mouseY - y - 18) / ROW);
            int i = scroll + row;
            if (mouseY >= y + 18 && row >= 0 && row < VISIBLE && i < all.length) {
                selected = all[i];
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per wheel notch, against the sign of scrollY, using the same bounds as render;
        // returns true wherever the pointer is.
        scroll = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY), WebTech.shown().length - VISIBLE));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
