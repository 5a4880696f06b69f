/*
 * Carries the firing entity's id and a beam kind under lorrira:hero_beam, both written as VarInts.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A beam of the given kind fired by {@code entityId}. */
public record HeroBeamPayload(int entityId, int kind) implements CustomPacketPayload {

    public static final Type<HeroBeamPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "hero_beam"));

    /**
     * entityId goes first and then kind, and the decoder passes them to the constructor in that
     * order.
     */
    public static final StreamCodec<ByteBuf, HeroBeamPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HeroBeamPayload::entityId,
            ByteBufCodecs.VAR_INT, HeroBeamPayload::kind,
            HeroBeamPayload::new);

    /**
     * Returns TYPE so the packet is matched to this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
