package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Stark watch command. */
public record StarkWatchPayload(int command) implements CustomPacketPayload {
    public static final Type<StarkWatchPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "stark_watch"));
    /**
     * Channel lorrira:stark_watch. The command is a single VAR_INT, and commands 0 to 127 fit
     * in one byte.
     */
    public static final StreamCodec<ByteBuf, StarkWatchPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StarkWatchPayload::command,
            StarkWatchPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
