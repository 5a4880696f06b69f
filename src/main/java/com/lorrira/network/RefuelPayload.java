package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: grant back this much fuel. */
public record RefuelPayload(int amount) implements CustomPacketPayload {

    /**
     * The id "lorrira:refuel" must match on both sides for the packet to decode.
     */
    public static final Type<RefuelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "refuel"));

    /**
     * VarInt sizes: an amount of 0 to 127 takes one byte, up to 16383 takes two, and any negative
     * amount takes five.
     */
    public static final StreamCodec<ByteBuf, RefuelPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RefuelPayload::amount,
            RefuelPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
