/*
 * Sends a single Venom quip selector; the packet holds no entity id, only the kind number drawn
 * from the constants.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Venom quip of the given {@code kind} (see constants). */
public record VenomQuipPayload(int kind) implements CustomPacketPayload {
    public static final Type<VenomQuipPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "venom_quip"));
    /**
     * There is a single VarInt field, so every listed kind from 0 to 12 encodes in one byte.
     */
    public static final StreamCodec<ByteBuf, VenomQuipPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VenomQuipPayload::kind,
            VenomQuipPayload::new);
    /**
     * This numbering is separate from VenomFxPayload's kinds; LASH is 2 here, and 2 means POUNCE
     * there.
     */
    public static final int MERGE = 0;
    public static final int SEPARATE = 1;
    public static final int LASH = 2;
    public static final int POUNCE = 3;
    public static final int SPIKES = 4;
    public static final int RAGE = 5;
    public static final int EAT = 6;
    public static final int HUNGRY = 7;
    public static final int TAKEOVER = 8;
    public static final int HURT = 9;
    public static final int KILL = 10;
    public static final int IDLE = 11;
    public static final int FIRE = 12;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
