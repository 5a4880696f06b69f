/*
 * Describes one Venom combat effect: the acting entity, an effect kind from the constants below, a
 * target entity id and a position.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Venom combat effect of the given {@code kind} (see constants), with a
 *  target entity id and a position. */
public record VenomFxPayload(int entityId, int kind, int target,
                             float x, float y, float z)
        implements CustomPacketPayload {
    public static final Type<VenomFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "venom_fx"));
    /**
     * Three VarInts are followed by three four-byte floats; floats keep about seven significant
     * digits, so near a coordinate of 1,000,000 the sent positions fall on 0.0625-block steps.
     */
    public static final StreamCodec<ByteBuf, VenomFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VenomFxPayload::entityId,
            ByteBufCodecs.VAR_INT, VenomFxPayload::kind,
            ByteBufCodecs.VAR_INT, VenomFxPayload::target,
            ByteBufCodecs.FLOAT, VenomFxPayload::x,
            ByteBufCodecs.FLOAT, VenomFxPayload::y,
            ByteBufCodecs.FLOAT, VenomFxPayload::z,
            VenomFxPayload::new);
    /**
     * These kind numbers are independent of VenomQuipPayload's: POUNCE is 2 here but 3 there, so
     * the kinds must come from this class.
     */
    public static final int LASH_HIT = 0;
    public static final int LASH_MISS = 1;
    public static final int POUNCE = 2;
    public static final int LAND = 3;
    public static final int SPIKES = 4;
    public static final int RAGE = 5;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
