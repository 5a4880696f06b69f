/*
 * Toggles a player's stealth on receivers, naming the player by a string id plus a flag that marks
 * the end of stealth.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Stealth (invisibility) sync for the player with the given UUID;
 * {@code off=true} means the stealth has ended.
 */
public record StealthPayload(String uuid, boolean off) implements CustomPacketPayload {
    public static final Type<StealthPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "stealth"));
    /**
     * The string is sent as a VarInt byte length followed by UTF-8 bytes, capped at 32767
     * characters; a 36-character UUID text costs 37 bytes, and the flag one more.
     */
    public static final StreamCodec<ByteBuf, StealthPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, StealthPayload::uuid,
            ByteBufCodecs.BOOL, StealthPayload::off,
            StealthPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
