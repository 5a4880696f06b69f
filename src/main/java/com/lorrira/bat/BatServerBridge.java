package com.lorrira.bat;

import com.lorrira.client.bat.BatClientState;

import net.minecraft.world.entity.player.Player;

/**
 * Проверка открытых узлов дерева, работающая и на клиенте, и на сервере.
 */
public final class BatServerBridge {

    /** На клиенте смотрит синхронизированное состояние, на сервере — данные игрока; творческий режим открывает всё. */
    public static boolean canUse(Player player, BatNode node) {
        // Creative mode counts every node as unlocked on both sides. The client answer is only as
        // current as the last sync.
        return player.level().isClientSide
                ? BatClientState.has(node) || player.isCreative()
                : BatServer.has(player, node) || player.isCreative();
    }

    private BatServerBridge() {}
}
