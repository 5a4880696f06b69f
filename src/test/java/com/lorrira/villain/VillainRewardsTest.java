/*
 * Checks each of the five villains for his reward item when a player kills him, and checks that a
 * saved razor projectile loads back as a razor. The bosses are spawned one after another at the
 * same spot. Each one's single reward drop is discarded after it is counted, so the checks do not
 * depend on Map.of's iteration order.
 */
package com.lorrira.villain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

/** SPIDER-19: each villain drops his part for the web-tech bench when a player defeats him. */
class VillainRewardsTest {
    @Test
    void spider19_defeatedVillainsDropTheirRewards() {
        StandInGame.Session game = StandInGame.start("Spider19");
        try {
            Map<EntityType<? extends LivingEntity>, Item> rewards = Map.of(
                    ModEntities.ELECTRO.get(), ModItems.CONDUCTIVE_ENERGY_COMPONENT.get(),
                    ModEntities.GREEN_GOBLIN.get(), ModItems.GOBLIN_GLIDER_STABILISER.get(),
                    ModEntities.DOCTOR_OCTOPUS.get(), ModItems.MECHANICAL_CONTROL_CORE.get(),
                    ModEntities.VULTURE.get(), ModItems.FLIGHT_SYSTEM_COMPONENT.get(),
                    ModEntities.MYSTERIO.get(), ModItems.ILLUSION_TECH_COMPONENT.get());
            rewards.forEach((type, reward) -> {
                // Each boss spawns at 20.5, 20.5, and the tick lets it settle into the level
                // before the hit.
                LivingEntity boss = type.create(game.level());
                boss.moveTo(20.5, game.player().getY(), 20.5);
                game.level().addFreshEntity(boss);
                game.tick(1);
                // 10000 player-attack damage kills the boss in one hit and marks the player as the
                // killer.
                boss.hurt(game.level().damageSources().playerAttack(game.player()), 10000);
                game.tick(1);
                // Only item entities of this boss's reward within three blocks of its box count,
                // and there must be exactly one.
                var drops = game.level().getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(3),
                        item -> item.getItem().is(reward));
                assertEquals(1, drops.size(), type.getDescriptionId() + " drops " + reward);
                drops.getFirst().discard();
            });
        } finally {
            game.stop();
        }
    }

    /** A razor saved in flight (chunk unload) comes back a razor: no gravity, no blast. */
    @Test
    void savedRazorLoadsAsARazor() {
        StandInGame.Session game = StandInGame.start("Razor");
        try {
            // The razor is built directly, then saved and loaded into a fresh entity of the
            // registered type. Its kind and zero gravity must survive the round trip.
            VillainProjectile razor = new VillainProjectile(game.level(), game.player(), VillainProjectile.RAZOR);
            VillainProjectile loaded = ModEntities.VILLAIN_PROJECTILE.get().create(game.level());
            loaded.load(razor.saveWithoutId(new CompoundTag()));
            assertEquals(VillainProjectile.RAZOR, loaded.kind());
            assertEquals(0.0, loaded.getGravity());
        } finally {
            game.stop();
        }
    }
}
