/*
 * Links a player entity to a prey entity for the Venom head, sent as two VarInt entity ids on
 * channel lorrira:venom_head.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Venom head of the player {@code playerId} and its prey {@code preyId}. */
public record VenomHeadPayload(int playerId, int preyId) implements CustomPacketPayload {
    public static final Type<VenomHeadPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "venom_head"));
    /**
     * playerId is encoded before preyId, and receivers decode by position, so swapping the getter
     * order would swap the two roles.
     */
    public static final StreamCodec<ByteBuf, VenomHeadPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VenomHeadPayload::playerId,
            ByteBufCodecs.VAR_INT, VenomHeadPayload::preyId,
            VenomHeadPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
