package com.lorrira.legion;

import java.util.List;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.client.JarvisWheelScreen;
import com.lorrira.registry.ModEntities;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInGame;

/** What the player does: key presses, the Jarvis wheel, reading the HUD, suiting up, boarding a shell. */
final class Keys {
    /** A fresh press: the key is up for a tick first (whatever an earlier game left it in), then down for one. */
    static void press(StandInGame.Session game, KeyMapping key) {
        KeyMapping.set(key.getKey(), false);
        game.tick(1);
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
        game.tick(1);
        KeyMapping.set(key.getKey(), false);
        game.tick(1);
    }

    /** Holds J until the Jarvis wheel opens, points the mouse at the command's segment and clicks it. */
    static void wheel(StandInGame.Session game, int command) {
        Minecraft mc = game.minecraft();
        KeyMapping.set(ClientSuitEvents.JARVIS_KEY.getKey(), true);
        for (int i = 0; i < 10 && !(mc.screen instanceof JarvisWheelScreen); i++) game.tick(1);
        if (!(mc.screen instanceof JarvisWheelScreen)) throw new AssertionError("the Jarvis wheel did not open");
        double angle = command * Math.PI * 2 / 7;
        double scale = (double) mc.getWindow().getWidth() / mc.getWindow().getGuiScaledWidth();
        mc.mouseHandler.onMove(0L, mc.getWindow().getWidth() / 2.0 + Math.sin(angle) * 60 * scale,
                mc.getWindow().getHeight() / 2.0 - Math.cos(angle) * 60 * scale);
        mc.gameRenderer.render(mc.getTimer(), true);
        mc.mouseHandler.onPress(0L, 0, 1, 0);
        mc.mouseHandler.onPress(0L, 0, 0, 0);
        KeyMapping.set(ClientSuitEvents.JARVIS_KEY.getKey(), false);
        game.tick(1);
    }

    /** Draws one HUD frame in first person (the view the HUD is for) and returns the text it wrote. */
    static List<String> hudText(Minecraft mc) {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        return Play.hudText(mc);
    }

    /** Stands an empty standalone shell next to the player and boards it with M. */
    static void boardMk48(StandInGame.Session game) {
        HulkbusterMk2Entity shell = ModEntities.HULKBUSTER_MK2.get().create(game.level());
        shell.moveTo(game.player().getX() - 2, game.player().getY(), game.player().getZ(), 0, 0);
        game.level().addFreshEntity(shell);
        game.tick(1);
        press(game, ClientSuitEvents.ABILITY_9_KEY);
    }

    private Keys() {
    }
}
