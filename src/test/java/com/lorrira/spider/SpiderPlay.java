package com.lorrira.spider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lorrira.Play;
import com.lorrira.registry.ModItems;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** What the SPIDER-area tests do as a player: dress, look, press keys, listen, and draw what the client sees. */
public final class SpiderPlay {
    private static final List<ResourceLocation> HEARD = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener(PlaySoundEvent.class, event -> {
            if (event.getSound() != null) HEARD.add(event.getSound().getLocation());
        });
    }

    private SpiderPlay() {
    }

    /** The sounds the client has played since the last call. */
    public static List<ResourceLocation> heard() {
        List<ResourceLocation> heard = List.copyOf(HEARD);
        HEARD.clear();
        return heard;
    }

    /**
     * Draws one entity as the level renderer does: the render types asked for, each with the count of vertices
     * written to it (models draw no vertices in the stand-in; lines and quads the mod writes itself do).
     */
    public static Map<RenderType, Integer> draw(Minecraft minecraft, Entity entity) {
        Map<RenderType, Integer> vertices = new HashMap<>();
        MultiBufferSource buffers = type -> new BufferBuilder(type.mode(), type.format()) {
            {
                vertices.putIfAbsent(type, 0);
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.merge(type, 1, Integer::sum);
                return super.addVertex(x, y, z);
            }
        };
        minecraft.getEntityRenderDispatcher().render(entity, 0, 0, 0, entity.getYRot(), 0f, new PoseStack(), buffers,
                0xF000F0);
        return vertices;
    }

    /** Draws one frame: the level with its entities, then the HUD and the screen. */
    public static void drawFrame(Minecraft minecraft) {
        minecraft.gameRenderer.render(minecraft.getTimer(), true);
    }

    public static void spiderSuit(LivingEntity who) {
        Play.wear(who, ModItems.SPIDER_SUIT_HELMET.get(), ModItems.SPIDER_SUIT_CHESTPLATE.get(),
                ModItems.SPIDER_SUIT_LEGGINGS.get(), ModItems.SPIDER_SUIT_BOOTS.get());
    }

    public static void ironSpiderSuit(LivingEntity who) {
        Play.wear(who, ModItems.IRON_SPIDER_HELMET.get(), ModItems.IRON_SPIDER_CHESTPLATE.get(),
                ModItems.IRON_SPIDER_LEGGINGS.get(), ModItems.IRON_SPIDER_BOOTS.get());
    }

    /** Turns the player's eyes towards a point (the client's turn reaches the server with its movement). */
    public static void look(Player player, Vec3 at) {
        player.lookAt(EntityAnchorArgument.Anchor.EYES, at);
    }
}
