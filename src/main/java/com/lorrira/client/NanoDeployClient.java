package com.lorrira.client;

import com.lorrira.nano.NanoDeploy;
import com.lorrira.nano.NanoTech;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Nanite particles for active deploys: for 50 ticks after a deploy starts, a cloud
 * spreads out from the entity's chest, kept within its width and height. Finished
 * or unknown entries are dropped.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class NanoDeployClient {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, all deploys are cleared.
        if (mc.level == null) {
            NanoDeploy.clear();
            return;
        }
        // No particles while paused.
        if (mc.isPaused()) return;
        Iterator<Map.Entry<Integer, Long>> it = NanoDeploy.active();
        while (it.hasNext()) {
            var e = it.next();
            Entity entity = mc.level.getEntity(e.getKey());
            long dt = mc.level.getGameTime() - e.getValue();
            // Entries whose entity is gone, whose start lies ahead of the current game time, or
            // that are 50 or more ticks old are removed.
            if (entity == null || dt < 0 || dt >= 50) {
                it.remove();
                continue;
            }
            float p = dt / 50f; // progress 0..1
            // The chest point, slightly forward along the body yaw.
            double yaw = Math.toRadians(entity instanceof LivingEntity l
                    ? l.yBodyRot : entity.getYRot());
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            // Proportions scale with the entity's height relative to 1.8 blocks.
            double scale = entity.getBbHeight() / 1.8;
            Vec3 reactor = entity.position().add(fx * 0.18 * scale, 1.30 * scale, fz * 0.18 * scale);
            RandomSource r = entity.level().getRandom();
            // The cloud spreads as the deploy progresses.
            double radius = (0.15 + p * 1.25) * scale;
            // Horizontal cap on how far a mote may sit from the entity's centre.
            double skin = 0.42 * scale;
            for (int i = 0; i < 10; i++) {
                // Gaussian components give a direction spread over all angles; y is stretched by
                // 1.6 so the cloud is taller than wide.
                Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian() * 1.6, r.nextGaussian()).normalize();
                Vec3 at = reactor.add(dir.scale(radius));
                double ox = at.x - entity.getX(), oz = at.z - entity.getZ();
                double flat = Math.sqrt(ox * ox + oz * oz);
                // Moves the mote back onto the circle of radius skin, keeping its height and
                // direction.
                if (flat > skin) at = new Vec3(entity.getX() + ox / flat * skin, at.y, entity.getZ() + oz / flat * skin);
                // Keep between the feet and the top of the bounding box.
                double y = Math.max(entity.getY() + 0.02, Math.min(entity.getY() + entity.getBbHeight(), at.y));
                // i = 0, 3, 6 and 9 are gold, so 4 of every 10 motes.
                entity.level().addParticle(i % 3 == 0 ? NanoTech.NANITES_GOLD : NanoTech.NANITES,
                        at.x, y, at.z, dir.x * 0.01, dir.y * 0.01, dir.z * 0.01);
            }
        }
    }

    private NanoDeployClient() {
    }
}
