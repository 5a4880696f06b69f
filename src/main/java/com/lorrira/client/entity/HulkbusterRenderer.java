/*
 * Draws both hulkbuster variants with one humanoid model, picking texture and scale from the
 * entity's standalone flag, and animates a dome that opens when a qualifying player is close. A
 * client tick handler advances each entity's openness in a static map keyed by entity id. The
 * renderer only reads that map: it interpolates between the last two ticks, eases the value and
 * hands it to the model for one draw.
 */
package com.lorrira.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.legion.HulkbusterEntity;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The Hulkbuster armor — Mk 1 and the standalone Mk 2, each with its own texture and scale.
 *
 * <p>The dome opens while an eligible player is near an unoccupied hulkbuster and closes
 * otherwise. The animation is purely cosmetic.
 */
public class HulkbusterRenderer extends HumanoidMobRenderer<HulkbusterEntity, HulkbusterModel<HulkbusterEntity>> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/hulkbuster_armor.png");
    public static final ResourceLocation MK2 =
            ResourceLocation.fromNamespaceAndPath("lorrira", "textures/entity/hulkbuster_mk2_armor.png");

    public HulkbusterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, HulkbusterModel.bake(), 1.2f);
    }

    @Override
    protected void scale(HulkbusterEntity entity, PoseStack pose, float partial) {
        // The standalone Mk 2 renders slightly smaller than the Mk 1.
        float s = (entity.standalone() ? 1.88f : 2.05f) * 0.738f;
        // Mk 1 ends at 2.05 × 0.738 ≈ 1.513, and the standalone Mk 2 at 1.88 × 0.738 ≈ 1.387.
        pose.scale(s, s, s);
    }

    // --- Dome state (render-smoothed openness, 0 shut .. 1 open) ---------

    private static final Map<Integer, float[]> DOME = new HashMap<>();
    /**
     * Blocks added on every side of the hulkbuster's bounding box when looking for a player.
     */
    private static final double REACH = 4.0;

    @Override
    public void render(HulkbusterEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float[] d = DOME.get(entity.getId());
        // An entity with no entry draws shut. The next line's smoothstep eases both ends, mapping
        // 0.25 to about 0.156 and leaving 0.5 at 0.5.
        float open = d == null ? 0f : Mth.lerp(partialTick, d[1], d[0]);
        ((HulkbusterModel) getModel()).domeOpen = open * open * (3f - 2f * open); // smoothstep
        // domeOpen is set just before drawing and zeroed after it, so the value does not stay on
        // the model once this entity is drawn.
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
        ((HulkbusterModel) getModel()).domeOpen = 0f;
    }

    /** Advances each nearby hulkbuster's dome openness once per client tick. */
    @EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
    public static final class DomeAnimation {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Leaving the world drops all state, so stale ids cannot match entities in the next
            // level.
            if (mc.level == null) { DOME.clear(); return; }
            // While paused nothing advances, and rendering interpolates between frozen values.
            if (mc.isPaused()) return;
            Set<Integer> seen = new HashSet<>();
            for (Entity e : mc.level.entitiesForRendering()) {
                if (!(e instanceof HulkbusterEntity hb)) continue;
                // A hulkbuster more than 64 blocks from the player is not marked seen. It loses
                // its entry below and starts shut when it comes back in range.
                if (mc.player == null || hb.distanceToSqr(mc.player) > 64 * 64) continue; // LOD
                seen.add(hb.getId());
                float[] d = DOME.computeIfAbsent(hb.getId(), k -> new float[2]); // [current, previous]
                // The dome opens only while nobody rides it, it is not lifting off, and a living
                // non-spectator player of form kind 0 is inside the inflated box.
                boolean someone = hb.getPassengers().isEmpty() && !hb.liftingOff()
                        && !mc.level.getEntitiesOfClass(Player.class, hb.getBoundingBox().inflate(REACH),
                                p -> p.isAlive() && !p.isSpectator()
                                        && HulkbusterForm.kind(p) == 0).isEmpty();
                d[1] = d[0];
                // Opening adds 0.08 per tick and closing takes away 0.06, so a full open takes
                // about 13 ticks and a full close about 17.
                d[0] = Mth.clamp(d[0] + (someone ? 0.08f : -0.06f), 0f, 1f);
                // This holds only on the tick the dome leaves fully shut, including the first tick
                // of a new entry, so the sound and smoke play once per opening.
                if (someone && d[0] > 0f && d[1] == 0f) {
                    // Dome starts opening: servo sound and a puff of smoke.
                    mc.level.playLocalSound(hb.getX(), hb.getY() + 3.0, hb.getZ(),
                            ModSounds.ASSEMBLER_SERVO.get(),
                            SoundSource.NEUTRAL, 0.8f, 0.7f, false);
                    for (int i = 0; i < 8; i++) {
                        mc.level.addParticle(ModParticles.SMOKE.get(),
                                hb.getX() + (hb.getRandom().nextDouble() - 0.5), hb.getY() + hb.getBbHeight() * 0.92,
                                hb.getZ() + (hb.getRandom().nextDouble() - 0.5), 0, 0.05, 0);
                    }
                }
            }
            DOME.keySet().retainAll(seen);
        }

        private DomeAnimation() {}
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(HulkbusterEntity entity) {
        return entity.standalone() ? MK2 : TEXTURE;
    }
}
