package com.lorrira.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Provokes — or resets — the Terrorist in response to player actions. */
@EventBusSubscriber(modid = "lorrira")
public final class TerroristBaseEvents {

    /** A player who dies is forgotten by the Terrorist. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Fires for every living entity; only players are forgotten.
        if (event.getEntity() instanceof ServerPlayer player) {
            TerroristEntity.forget(player.serverLevel(), player);
        }
    }

    /** Respawn equals a clean slate — the Terrorist forgets the player. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Also forgets on respawn, since the respawn level can differ from the level of death.
        if (event.getEntity() instanceof ServerPlayer player) {
            TerroristEntity.forget(player.serverLevel(), player);
        }
    }

    /** Breaking a block provokes the Terrorist. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server levels act; client-side levels are skipped.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            TerroristEntity.provoke(serverLevel, event.getPos(), event.getPlayer(), true);
        }
    }

    /** Right-clicking a container block provokes the Terrorist. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock also fires on the client, so only server levels act. The container check
        // limits provocation to storage-like blocks, not doors or buttons.
        if (event.getLevel() instanceof ServerLevel serverLevel
                && serverLevel.getBlockEntity(event.getPos()) instanceof BaseContainerBlockEntity) {
            TerroristEntity.provoke(serverLevel, event.getPos(), event.getEntity(), true);
        }
    }

    private TerroristBaseEvents() {
    }
}
