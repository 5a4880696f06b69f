package com.lorrira.hero;

import java.util.ArrayList;
import java.util.List;

import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Test kit for the hero roster: wear a suit, press keys as the player does, read what the HUD drew. */
public final class HeroKit {
    private HeroKit() {
    }

    /** Puts on the four pieces of the hero's suit, as the player does in the armour slots. */
    public static void suitUp(ServerPlayer player, Hero hero) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.heroPiece(hero, ArmorItem.Type.HELMET)));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.heroPiece(hero, ArmorItem.Type.CHESTPLATE)));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.heroPiece(hero, ArmorItem.Type.LEGGINGS)));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.heroPiece(hero, ArmorItem.Type.BOOTS)));
    }

    /** Holds the key down for the given ticks (the client sends the press, the server runs it). */
    public static void hold(StandInGame.Session game, KeyMapping key, int ticks) {
        KeyMapping.set(key.getKey(), true);
        game.tick(ticks);
    }

    public static void release(StandInGame.Session game, KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
        game.tick(2);
    }

    /** A short press: down for two ticks (press reaches the server), then up. */
    public static void press(StandInGame.Session game, KeyMapping key) {
        hold(game, key, 2);
        release(game, key);
    }

    /** Turns the player (on its client, which owns its rotation, and on the server) to look at a point. */
    public static void aim(StandInGame.Session game, Vec3 at) {
        for (Player p : new Player[] {game.player(), game.minecraft().player}) {
            Vec3 d = at.subtract(p.getEyePosition());
            float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
            float pitch = (float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance()));
            p.setYRot(yaw);
            p.setXRot(pitch);
            p.setYHeadRot(yaw);
        }
    }

    /** Moves the player (its client owns its position) and lets the server take it. */
    public static void moveTo(StandInGame.Session game, double x, double y, double z) {
        game.minecraft().player.setPos(x, y, z);
        game.player().setPos(x, y, z);
        game.tick(1);
    }

    /** Spawns a zombie on the ground this far in front (+z) of the player. */
    public static Monster zombie(StandInGame.Session game, double dx, double dz) {
        Monster zombie = EntityType.ZOMBIE.create(game.level());
        ServerPlayer p = game.player();
        zombie.moveTo(p.getX() + dx, p.getY(), p.getZ() + dz, 0, 0);
        game.level().addFreshEntity(zombie);
        return zombie;
    }

    /** Draws one HUD frame and returns the text it wrote. */
    public static List<String> hudText(Minecraft mc) {
        List<String> text = new ArrayList<>();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
                text.add(s);
                return x + font.width(s);
            }
        };
        mc.gui.render(g, mc.getTimer());
        return text;
    }
}
