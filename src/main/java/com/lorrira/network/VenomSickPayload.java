/*
 * Carries the sickness state for one entity: its id, a duration in ticks and a level, all as
 * VarInts.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Venom sickness on {@code entityId}: its duration in ticks and its level. */
public record VenomSickPayload(int entityId, int ticks, int level) implements CustomPacketPayload {
    public static final Type<VenomSickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "venom_sick"));
    /**
     * At 20 ticks per second, 200 ticks is 10 seconds and already needs a two-byte VarInt, since
     * only values up to 127 fit in one byte.
     */
    public static final StreamCodec<ByteBuf, VenomSickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VenomSickPayload::entityId,
            ByteBufCodecs.VAR_INT, VenomSickPayload::ticks,
            ByteBufCodecs.VAR_INT, VenomSickPayload::level,
            VenomSickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
