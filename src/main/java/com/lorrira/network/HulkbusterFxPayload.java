/*
 * Packages an entity id and two int fields into one custom network payload, sent as three
 * variable-length ints.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HulkbusterFxPayload(int entityId, int kind, int target) implements CustomPacketPayload {
    public static final Type<HulkbusterFxPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "hulkbuster_fx"));
    /**
     * Encodes and decodes the fields in exactly this order, then rebuilds the record through its
     * constructor, so changing the order breaks decoding between peers.
     */
    public static final StreamCodec<ByteBuf, HulkbusterFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HulkbusterFxPayload::entityId,
            ByteBufCodecs.VAR_INT, HulkbusterFxPayload::kind,
            ByteBufCodecs.VAR_INT, HulkbusterFxPayload::target,
            HulkbusterFxPayload::new);

    /**
     * Four named values, 0 to 3; the record never checks kind or target against them, so any int
     * passes through unchanged.
     */
    public static final int CLAMP = 0;
    public static final int HAMMER = 1;
    public static final int GAS = 2;
    public static final int MISSILES = 3;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
