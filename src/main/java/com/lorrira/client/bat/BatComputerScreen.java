/*
 * Shows one of two views, chosen by the shared BatClientGear.craftingMode flag: a research tree
 * laid out on a 4 by 6 grid, or a three-column grid of crafting formulas. render paints the
 * backdrop and header, then either hands off to renderCrafting or draws links, nodes, progress and
 * a tooltip. Node status comes from BatClientState (finished nodes, the active node and its
 * remaining and total ticks), and cost checks count the local player's main inventory plus
 * offhand. Left clicks send a Start payload for an available node or a Craft payload for an
 * unlocked formula, each with a click sound.
 */
package com.lorrira.client.bat;

import com.lorrira.bat.BatCraft;
import com.lorrira.bat.BatNode;
import com.lorrira.network.BatPayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Bat-Computer screen: a research tree and a crafting grid. It draws state from
 * {@link BatClientState} and sends {@link BatPayloads.Start} and {@link BatPayloads.Craft} requests.
 */
public class BatComputerScreen extends Screen {
    /**
     * Tree cell size and spacing; with 4 columns and 6 rows the panel is 4*(78+14)-14 = 354 by
     * 6*(30+8)-8 = 220 pixels.
     */
    private static final int NODE_W = 78;
    private static final int NODE_H = 30;
    private static final int GAP_X = 14;
    private static final int GAP_Y = 8;
    private static final int COLS = 4;
    private static final int ROWS = 6;

    private int left;
    private int top;

    public BatComputerScreen() {
        super(Component.translatable("block.lorrira.bat_computer"));
    }

    @Override
    protected void init() {
        // One gap fewer than cells, so the panel has no trailing gap on its right or bottom edge.
        int w = COLS * (NODE_W + GAP_X) - GAP_X;
        int h = ROWS * (NODE_H + GAP_Y) - GAP_Y;
        // Centres the panel, e.g. a 854 pixel wide screen gives left = (854-354)/2 = 250; top is
        // nudged 8 pixels down to leave room for the toggle and header.
        this.left = (this.width - w) / 2;
        this.top = (this.height - h) / 2 + 8;

        // Research | Crafting toggle above the panel.
        addRenderableWidget(Button.builder(modeLabel(), b -> {
            // The flag lives outside the screen, so render and mouseClicked pick up the switch on
            // their next call; the label is rebuilt because the button keeps its first message
            // otherwise.
            BatClientGear.craftingMode = !BatClientGear.craftingMode;
            b.setMessage(modeLabel());
        }).bounds(this.width / 2 - 60, Math.max(2, this.top - 44), 120, 16).build());
    }

    private static Component modeLabel() {
        return Component.translatable(BatClientGear.craftingMode ? "bat.screen.mode.crafting"
                : "bat.screen.mode.research");
    }

    // Crafting grid geometry (3 columns).
    private static final int CRAFT_W = 124;
    private static final int CRAFT_H = 26;
    /**
     * Crafting tiles are 124 wide with 8 pixel gaps, a 3*132-8 = 388 pixel row centred on screen;
     * tile 4 lands in column 4%3 = 1, 132 pixels right of the row start.
     */
    private int craftX(int i) { return (this.width - (3 * (CRAFT_W + 8) - 8)) / 2 + (i % 3) * (CRAFT_W + 8); }
    /**
     * Rows start at top-20 but no higher than y=24 and step 26+6 = 32 pixels, so tile 4 sits in
     * row 4/3 = 1.
     */
    private int craftY(int i) { return Math.max(24, this.top - 20) + (i / 3) * (CRAFT_H + 6); }

    /** Whether the player can currently afford a formula (creative always can). */
    private static boolean canCraft(BatCraft c) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player nothing is affordable, while creative players skip the item check.
        if (mc.player == null) return false;
        if (mc.player.isCreative()) return true;
        // Each cost is tested alone against the whole held count, so two costs naming the same
        // item are not added together.
        for (BatNode.Cost cost : c.costs) {
            if (count(BuiltInRegistries.ITEM.get(ResourceLocation.parse(cost.item()))) < cost.count()) return false;
        }
        return true;
    }

    /**
     * A formula with no required node is always unlocked.
     */
    private static boolean unlocked(BatCraft c) { return c.needs == null || BatClientState.has(c.needs); }

    /** Renders the Crafting view: a grid of gadget recipes. */
    private void renderCrafting(GuiGraphics g, int mx, int my) {
        // The index in values() fixes a tile's place, and mouseClicked maps clicks back with the
        // same index, so the enum order is the grid order.
        BatCraft[] all = BatCraft.values();
        BatCraft hovered = null;
        for (int i = 0; i < all.length; i++) {
            BatCraft c = all[i];
            int x = craftX(i), y = craftY(i);
            boolean open = unlocked(c);
            boolean can = open && canCraft(c);
            boolean hover = mx >= x && mx < x + CRAFT_W && my >= y && my < y + CRAFT_H;
            if (hover) hovered = c;

            // Locked tiles get a grey border, affordable ones green and unaffordable ones red.
            int border = !open ? 0xFF39424D : can ? 0xFF4CD071 : 0xFFB04A3A;
            int fill = hover ? 0xFF1E2A3C : 0xFF141C28;
            g.fill(x - 1, y - 1, x + CRAFT_W + 1, y + CRAFT_H + 1, border);
            g.fill(x, y, x + CRAFT_W, y + CRAFT_H, fill);

            Item result = BuiltInRegistries.ITEM.get(ResourceLocation.parse(c.result));
            g.renderItem(new ItemStack(result), x + 4, y + 5);
            // The amount prefix appears only for results of more than one, e.g. "4x Batarang"
            // style text.
            String name = (c.count > 1 ? c.count + "x " : "") + result.getDescription().getString();
            // Text starts right of the 16 pixel icon and is cut to CRAFT_W-28 = 96 pixels so it
            // stays inside the tile.
            g.drawString(font, font.plainSubstrByWidth(name, CRAFT_W - 28), x + 24, y + 4,
                    open ? 0xFFFFFFFF : 0xFF59636F, false);
            Component sub = !open ? Component.translatable("bat.screen.locked")
                    : can ? Component.translatable("bat.screen.craft_ready")
                    : Component.translatable("bat.screen.craft_missing");
            g.drawString(font, sub, x + 24, y + 15,
                    !open ? 0xFF59636F : can ? 0xFF4CD071 : 0xFFB04A3A, false);
        }

        // Widgets are drawn after the tiles but before the tooltip so the tooltip stays on top.
        super.render(g, mx, my, 0);

        if (hovered != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("bat.screen.cost").withStyle(ChatFormatting.DARK_AQUA));
            boolean creative = Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative();
            if (!unlocked(hovered)) {
                // Inserted at index 0 so the missing requirement sits above the cost header.
                lines.add(0, Component.translatable("bat.screen.requires",
                        Component.translatable(hovered.needs.nameKey())).withStyle(ChatFormatting.RED));
            }
            for (BatNode.Cost cost : hovered.costs) {
                Item it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(cost.item()));
                int have = count(it);
                // Creative players see every line green, while the held count shown is still the
                // real one.
                boolean ok = creative || have >= cost.count();
                lines.add(Component.literal(" " + cost.count() + "x ").append(it.getDescription())
                        .append(" (" + have + ")").withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            g.renderComponentTooltip(font, lines, mx, my);
        }
    }

    /**
     * Pixel position follows the node's own column and row, using the panel origin from init.
     */
    private int nodeX(BatNode n) { return left + n.col() * (NODE_W + GAP_X); }
    private int nodeY(BatNode n) { return top + n.row() * (NODE_H + GAP_Y); }

    private static ItemStack iconOf(BatNode n) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(n.icon()));
        return new ItemStack(item);
    }

    private enum State { DONE, ACTIVE, AVAILABLE, LOCKED }

    /**
     * Finished beats active and active beats locked; a parent id that byId cannot resolve is
     * ignored, so a node whose parents are all unknown is available.
     */
    private State stateOf(BatNode n) {
        if (BatClientState.has(n)) return State.DONE;
        if (n == BatClientState.active()) return State.ACTIVE;
        for (String pid : n.parents()) {
            BatNode p = BatNode.byId(pid);
            if (p != null && !BatClientState.has(p)) return State.LOCKED;
        }
        return State.AVAILABLE;
    }

    /**
     * Sums the main inventory and the offhand; armour slots are not counted.
     */
    private static int count(Item item) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        int total = 0;
        for (ItemStack s : mc.player.getInventory().items) {
            if (s.is(item)) total += s.getCount();
        }
        if (mc.player.getOffhandItem().is(item)) total += mc.player.getOffhandItem().getCount();
        return total;
    }

    /**
     * Left empty so the default background is not painted over the custom backdrop drawn in
     * render.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // no default background; render() paints its own
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Dark backdrop with scanlines.
        g.fillGradient(0, 0, this.width, this.height, 0xEE05080C, 0xEE0B1220);
        // One pixel faint white line every 4 pixels gives the scanline effect.
        for (int y = 0; y < this.height; y += 4) {
            g.fill(0, y, this.width, y + 1, 0x08FFFFFF);
        }

        // Mode-appropriate header over the active view.
        if (BatClientGear.craftingMode) {
            g.drawCenteredString(font, Component.translatable("bat.screen.craft_title"), this.width / 2,
                    Math.max(2, this.top - 44) - 11, 0xFFE8C84A);
            // The crafting view returns early and renderCrafting draws the widgets itself, so the
            // tree code below runs only in research mode.
            renderCrafting(g, mx, my);
            return;
        }
        g.drawCenteredString(font, Component.translatable("bat.screen.title"), this.width / 2,
                Math.max(2, this.top - 44) - 11, 0xFFE8C84A);

        // Links first, beneath nodes — unlocked edges lit, the rest dim.
        for (BatNode n : BatNode.values()) {
            // Links are drawn before any node so node boxes cover the wire ends; a link is lit
            // once its parent is finished.
            for (String pid : n.parents()) {
                BatNode p = BatNode.byId(pid);
                if (p != null) link(g, p, n, BatClientState.has(p) ? 0xFF4C9A5C : 0xFF39424D);
            }
        }

        // Nodes.
        BatNode hovered = null;
        for (BatNode n : BatNode.values()) {
            int x = nodeX(n), y = nodeY(n);
            State st = stateOf(n);
            // Border and fill colours are chosen per state; hovering later replaces only the fill.
            int border = switch (st) {
                case DONE -> 0xFF4CD071;
                case ACTIVE -> 0xFFE8B030;
                case AVAILABLE -> 0xFFD8E4F0;
                case LOCKED -> 0xFF39424D;
            };
            int fill = switch (st) {
                case DONE -> 0xFF10301A;
                case ACTIVE -> 0xFF342A0C;
                case AVAILABLE -> 0xFF141C28;
                case LOCKED -> 0xFF0C1016;
            };
            boolean hover = mx >= x && mx < x + NODE_W && my >= y && my < y + NODE_H;
            if (hover) { hovered = n; fill = 0xFF1E2A3C; }
            g.fill(x - 1, y - 1, x + NODE_W + 1, y + NODE_H + 1, border);
            g.fill(x, y, x + NODE_W, y + NODE_H, fill);

            g.renderItem(iconOf(n), x + 3, y + 3);
            // Name (single line, trimmed).
            int textColor = st == State.LOCKED ? 0xFF59636F : 0xFFFFFFFF;
            Component nm = Component.translatable(n.nameKey());
            g.drawString(font, font.plainSubstrByWidth(nm.getString(), NODE_W - 24), x + 22, y + 7, textColor, false);

            if (st == State.ACTIVE) {
                int barW = NODE_W - 8;
                // Progress is the finished share, e.g. 300 of 1200 ticks left gives 0.75, a bar of
                // round(70*0.75) = 53 pixels, clamped to 0 to 1 before drawing.
                float pct = 1f - (float) BatClientState.remaining() / (float) BatClientState.total();
                g.fill(x + 4, y + NODE_H - 8, x + 4 + barW, y + NODE_H - 4, 0xFF1A1405);
                g.fill(x + 4, y + NODE_H - 8, x + 4 + Math.round(barW * Math.max(0f, Math.min(1f, pct))),
                        y + NODE_H - 4, 0xFFE8B030);
                g.drawString(font, formatTime(BatClientState.remaining()), x + 22, y + 18, 0xFFE8B030, false);
            } else if (st == State.DONE) {
                g.drawString(font, Component.translatable("bat.screen.done"), x + 22, y + 18, 0xFF4CD071, false);
            } else if (st == State.LOCKED) {
                g.drawString(font, Component.translatable("bat.screen.locked"), x + 22, y + 18, 0xFF59636F, false);
            } else {
                // Nodes that are available show how long their research would take.
                g.drawString(font, formatTime(n.ticks()), x + 22, y + 18, 0xFF8FA0B2, false);
            }
        }

        // Tooltip comes last so it covers nodes and the toggle.
        super.render(g, mx, my, pt); // widgets (the view toggle)
        if (hovered != null) g.renderComponentTooltip(font, tooltip(hovered), mx, my);
    }

    /** Draws a simple right-angle wire from a parent's right edge to a child's left edge. */
    private void link(GuiGraphics g, BatNode from, BatNode to, int color) {
        // By default the wire runs from the parent's right-edge middle to the child's left-edge
        // middle, turning at the horizontal midpoint.
        int x1 = nodeX(from) + NODE_W, y1 = nodeY(from) + NODE_H / 2;
        int x2 = nodeX(to), y2 = nodeY(to) + NODE_H / 2;
        int midX = x1 + (x2 - x1) / 2;
        // back-edges (child left of parent) route through small jogs
        if (from.col() >= to.col()) { midX = x2 - 7; x1 = nodeX(from); g.fill(Math.min(x1, midX), y1, Math.max(x1, midX) + 1, y1 + 1, color); }
        // The three one-pixel segments use min and max plus one, so they draw the same whichever
        // way the points lie.
        g.fill(Math.min(x1, midX), y1, Math.max(x1, midX) + 1, y1 + 1, color);
        g.fill(midX, Math.min(y1, y2), midX + 1, Math.max(y1, y2) + 1, color);
        g.fill(Math.min(midX, x2), y2, Math.max(midX, x2) + 1, y2 + 1, color);
    }

    private static Component formatTime(int ticks) {
        // Rounds up to whole seconds at 20 ticks each: 1 to 20 ticks show 1s, 21 shows 2s, and
        // 1500 ticks give 75s shown as "1m 15s".
        int secs = (ticks + 19) / 20;
        return Component.literal(secs >= 60 ? (secs / 60) + "m " + (secs % 60) + "s" : secs + "s");
    }

    /**
     * Name and description always appear; finished nodes stop there, locked ones list unfinished
     * parents, and active or available ones add costs, time and a creative note.
     */
    private List<Component> tooltip(BatNode n) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(n.nameKey()).withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable(n.descKey()).withStyle(ChatFormatting.GRAY));
        State st = stateOf(n);
        if (st == State.DONE) return lines;
        if (st == State.LOCKED) {
            for (String pid : n.parents()) {
                BatNode p = BatNode.byId(pid);
                if (p != null && !BatClientState.has(p)) {
                    lines.add(Component.translatable("bat.screen.requires",
                            Component.translatable(p.nameKey())).withStyle(ChatFormatting.RED));
                }
            }
            return lines;
        }
        boolean creative = Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative();
        lines.add(Component.empty());
        lines.add(Component.translatable("bat.screen.cost").withStyle(ChatFormatting.DARK_AQUA));
        for (BatNode.Cost cost : n.costs()) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(cost.item()));
            int have = count(item);
            boolean ok = creative || have >= cost.count();
            lines.add(Component.literal(" " + cost.count() + "x ").append(item.getDescription())
                    .append(" (" + have + ")").withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        lines.add(Component.translatable("bat.screen.time", formatTime(n.ticks())).withStyle(ChatFormatting.DARK_GRAY));
        if (creative) lines.add(Component.translatable("bat.screen.creative").withStyle(ChatFormatting.LIGHT_PURPLE));
        return lines;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // In crafting mode the widgets get the click first so the toggle is not blocked by tiles
        // under it.
        if (button == 0 && BatClientGear.craftingMode) {
            if (super.mouseClicked(mx, my, button)) return true; // the Research|Crafting toggle
            BatCraft[] all = BatCraft.values();
            for (int i = 0; i < all.length; i++) {
                int x = craftX(i), y = craftY(i);
                // Locked tiles ignore clicks, but unaffordable unlocked tiles still send Craft,
                // leaving the check to the server.
                if (mx >= x && mx < x + CRAFT_W && my >= y && my < y + CRAFT_H && unlocked(all[i])) {
                    PacketDistributor.sendToServer(new BatPayloads.Craft(all[i].id));
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 1.0F));
                    return true;
                }
            }
            // Widgets were already offered this click above, so a miss ends here.
            return false;
        }
        // In tree mode only available nodes send Start; finished, active and locked ones fall
        // through.
        if (button == 0) {
            for (BatNode n : BatNode.values()) {
                int x = nodeX(n), y = nodeY(n);
                if (mx >= x && mx < x + NODE_W && my >= y && my < y + NODE_H && stateOf(n) == State.AVAILABLE) {
                    PacketDistributor.sendToServer(new BatPayloads.Start(n.id()));
                    Minecraft.getInstance().getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 1.0F));
                    return true;
                }
            }
        }
        // Other buttons and missed clicks reach the widgets, which holds the toggle in research
        // mode.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open, so research timers and inventory counts
        // keep changing under it.
        return false;
    }
}
