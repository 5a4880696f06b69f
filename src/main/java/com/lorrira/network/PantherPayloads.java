package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Panther-specific networking payloads. */
public final class PantherPayloads {

    /** Server → client: the wearer's kinetic charge percentage. */
    public record Kinetic(int entityId, int percent) implements CustomPacketPayload {
        /**
         * Ids under the "lorrira" namespace must be unique across all registered payloads.
         */
        public static final Type<Kinetic> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("lorrira", "panther_kinetic"));
        /**
         * Both ints are VarInts: 0 to 127 takes one byte, so 0 to 100 percent costs one byte,
         * while a negative value costs five.
         */
        public static final StreamCodec<ByteBuf, Kinetic> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Kinetic::entityId,
                ByteBufCodecs.VAR_INT, Kinetic::percent,
                Kinetic::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private PantherPayloads() {}
}
