/*
 * Packs an entity id and a tick count into one custom packet under lorrira:deadpool_fx, both
 * written as VarInts.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Deadpool effect on {@code entityId} lasting {@code ticks}. */
public record DeadpoolFxPayload(int entityId, int ticks) implements CustomPacketPayload {

    public static final Type<DeadpoolFxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "deadpool_fx"));

    /**
     * entityId is written first and then ticks; the constructor receives them in that order.
     */
    public static final StreamCodec<ByteBuf, DeadpoolFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DeadpoolFxPayload::entityId,
            ByteBufCodecs.VAR_INT, DeadpoolFxPayload::ticks,
            DeadpoolFxPayload::new);

    /**
     * Returns TYPE so the packet is matched to this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
