package com.lorrira.hero;

import com.lorrira.Play;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Test kit for the hero roster: wear a suit, press keys as the player does, read what the HUD drew. */
public final class HeroKit {
    private HeroKit() {
    }

    /** Puts on the four pieces of the hero's suit, as the player does in the armour slots. */
    public static void suitUp(ServerPlayer player, Hero hero) {
        Play.wear(player, ModItems.heroPiece(hero, ArmorItem.Type.HELMET), ModItems.heroPiece(hero, ArmorItem.Type.CHESTPLATE),
                ModItems.heroPiece(hero, ArmorItem.Type.LEGGINGS), ModItems.heroPiece(hero, ArmorItem.Type.BOOTS));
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
}
