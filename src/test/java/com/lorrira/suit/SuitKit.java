package com.lorrira.suit;

import java.util.ArrayList;
import java.util.List;

import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Shared steps of the suit tests: wearing a suit, pressing the mod's keys, spawning a mob. */
public final class SuitKit {
    private SuitKit() {
    }

    public static void wear(ServerPlayer player, SuitTier tier) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.HELMET)));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.CHESTPLATE)));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.LEGGINGS)));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.suitPiece(tier, ArmorItem.Type.BOOTS)));
    }

    /** A key goes down (held, one click queued), as the keyboard does. */
    public static void press(KeyMapping key) {
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
    }

    public static void release(KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
    }

    /** Press, one game tick, release, one more tick. */
    public static void tap(StandInGame.Session game, KeyMapping key) {
        press(key);
        game.tick(1);
        release(key);
        game.tick(1);
    }

    /** The player turns (on the client, which owns its view) to look at a point. */
    public static void lookAt(StandInGame.Session game, Vec3 point) {
        LocalPlayer client = Minecraft.getInstance().player;
        Vec3 to = point.subtract(client.getEyePosition());
        client.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        client.setXRot((float) Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance())));
        game.tick(1);
    }

    /** A right-click with the use key. */
    public static void use(StandInGame.Session game) {
        tap(game, Minecraft.getInstance().options.keyUse);
    }

    public static <T extends Mob> T spawn(StandInGame.Session game, EntityType<T> type, double x, double y, double z) {
        T mob = type.create(game.level());
        mob.moveTo(x, y, z, 0, 0);
        game.level().addFreshEntity(mob);
        return mob;
    }

    /** Draws one HUD frame and returns the text it wrote. */
    public static List<String> hudText() {
        Minecraft mc = Minecraft.getInstance();
        List<String> text = new ArrayList<>();
        var g = new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
                text.add(s);
                return x + font.width(s);
            }

            @Override
            public int drawString(Font font, Component s, int x, int y, int color, boolean shadow) {
                text.add(s.getString());
                return x + font.width(s);
            }
        };
        mc.gui.render(g, mc.getTimer());
        return text;
    }

    /** The flight-power percentage on the HUD's thrust bar. */
    public static int thrustGauge() {
        for (String line : hudText()) {
            if (line.startsWith("hud.lorrira.bar.thrust ")) {
                return Integer.parseInt(line.substring(23).replaceAll("%.*", ""));
            }
        }
        throw new AssertionError("no thrust bar on the HUD");
    }

    /** Leaves the game; the client ticks on without a player (title screen), dropping its suit state. */
    public static void stop(StandInGame.Session game) {
        game.stop();
        Minecraft.getInstance().tick();
    }
}
