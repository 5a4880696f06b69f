// Stand-in for NeoForge's IPayloadContext (not the real loader): the receiving side of one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the client's own player. */
    Player player();

    /** Runs the task on the game thread (the stand-in handles payloads there already, so it runs now). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
