/*
 * Tests that right-clicking the bracelets item equips them in a bracelet accessory slot and that,
 * once worn, they are drawn on the player's model. Each test starts its own session, equips
 * through the shared helper and stops the session in finally.
 */
package com.lorrira.accessory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

class AccessoryTest {
    /**
     * Puts a fresh bracelets stack in the main hand and runs the right-click as the server handles
     * it, then ticks twice before any assertion, including the one made on the client-side player.
     */
    static void equipBracelets(StandInGame.Session game) {
        ServerPlayer p = game.player();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.COLANTOTTE_BRACELETS.get()));
        p.gameMode.useItem(p, game.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        game.tick(2);
    }

    @Test
    void hero38_rightClickingBraceletsPutsThemOnAFreeBraceletSlot() {
        StandInGame.Session game = StandInGame.start("Hero38");
        try {
            equipBracelets(game);
            ServerPlayer p = game.player();
            // An empty hand together with exactly one worn item shows that the stack left the hand
            // for the slot.
            assertTrue(p.getMainHandItem().isEmpty());
            assertEquals(1, Accessories.worn(p).size());
            assertEquals("bracelet", Accessories.worn(p).get(0).slot());
            assertTrue(Accessories.has(game.minecraft().player, ModItems.COLANTOTTE_BRACELETS.get()));
        } finally {
            game.stop();
        }
    }

    @Test
    void hero39_wornBraceletsAreDrawnOnThePlayer() {
        StandInGame.Session game = StandInGame.start("Hero39");
        try {
            equipBracelets(game);
            var mc = game.minecraft();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            Set<RenderType> drawn = new HashSet<>();
            MultiBufferSource.BufferSource real = mc.renderBuffers().bufferSource();
            // Wraps the real buffer source: each RenderType asked for is recorded, and the real
            // buffer is still returned, so rendering goes on unchanged.
            MultiBufferSource recorder = type -> {
                drawn.add(type);
                return real.getBuffer(type);
            };
            mc.getEntityRenderDispatcher().render(mc.player, 0, 0, 0, 0, 1f, new PoseStack(), recorder, 0xF000F0);
            // Passes only if some part of the player render asked for a cutout, no-cull entity
            // layer with exactly this texture.
            assertTrue(drawn.contains(RenderType.entityCutoutNoCull(
                    ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/accessory/arc.png"))));
        } finally {
            game.stop();
        }
    }
}
