/*
 * Syncs whether one entity's visor is open, as a VarInt entity id followed by a single boolean
 * byte on channel lorrira:visor.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Visor state of {@code entityId} (open/closed).
 */
public record VisorPayload(int entityId, boolean open) implements CustomPacketPayload {
    public static final Type<VisorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "visor"));
    /**
     * The entity id is written first, then the flag; true means open, following the record
     * component's name.
     */
    public static final StreamCodec<ByteBuf, VisorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VisorPayload::entityId,
            ByteBufCodecs.BOOL, VisorPayload::open,
            VisorPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
