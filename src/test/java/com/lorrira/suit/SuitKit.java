package com.lorrira.suit;

import com.lorrira.Play;
import com.lorrira.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.phys.Vec3;

/** Shared steps of the suit tests: wearing a suit, pressing the mod's keys, spawning a mob. */
public final class SuitKit {
    private SuitKit() {
    }

    /** Puts the four pieces of a suit tier on, as the player does in the armour slots. */
    public static void wear(ServerPlayer player, SuitTier tier) {
        Play.wear(player, ModItems.suitPiece(tier, ArmorItem.Type.HELMET), ModItems.suitPiece(tier, ArmorItem.Type.CHESTPLATE),
                ModItems.suitPiece(tier, ArmorItem.Type.LEGGINGS), ModItems.suitPiece(tier, ArmorItem.Type.BOOTS));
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
        Play.tap(game, Minecraft.getInstance().options.keyUse);
    }

    /** The flight-power percentage on the HUD's thrust bar. */
    public static int thrustGauge() {
        for (String line : Play.hudText(Minecraft.getInstance())) {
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
