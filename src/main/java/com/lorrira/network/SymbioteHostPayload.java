/*
 * Tells receivers whether one entity currently counts as a symbiote host, sent as an entity id and
 * a flag on channel lorrira:symbiote_host.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Whether the entity {@code entityId} is a symbiote host. */
public record SymbioteHostPayload(int entityId, boolean host) implements CustomPacketPayload {
    public static final Type<SymbioteHostPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "symbiote_host"));
    /**
     * The id is a VarInt of one to five bytes and the flag a single byte, so the packet body is
     * two to six bytes.
     */
    public static final StreamCodec<ByteBuf, SymbioteHostPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SymbioteHostPayload::entityId,
            ByteBufCodecs.BOOL, SymbioteHostPayload::host,
            SymbioteHostPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
