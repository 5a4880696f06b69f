/*
 * Declares three custom packets for web research, each with a type id in the lorrira namespace and
 * a stream codec. Sync carries the unlocked ids, the selection, an open flag and a bench position
 * to the client. Unlock and Select carry a tech id string the other way, so the receiver must
 * resolve it, for example through WebTech.byId.
 */
package com.lorrira.spider.tech;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class WebTechPayloads {

    /** Server → client: current unlocks/selection, plus whether a bench GUI should be opened. */
    public record Sync(List<String> unlocked, String selected, boolean open, BlockPos bench)
            implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "webtech_sync"));
        /**
         * Codec pairs follow the record component order and feed the canonical constructor; the
         * bench position is always written, even when open is false.
         */
        public static final StreamCodec<ByteBuf, Sync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Sync::unlocked,
                ByteBufCodecs.STRING_UTF8, Sync::selected,
                ByteBufCodecs.BOOL, Sync::open,
                BlockPos.STREAM_CODEC, Sync::bench,
                Sync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: try to research this technology at this bench. */
    public record Unlock(String tech, BlockPos bench) implements CustomPacketPayload {
        public static final Type<Unlock> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "webtech_unlock"));
        public static final StreamCodec<ByteBuf, Unlock> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Unlock::tech,
                BlockPos.STREAM_CODEC, Unlock::bench,
                Unlock::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: equip this technology. */
    public record Select(String tech) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "webtech_select"));
        /**
         * Select sends only the id string, with no bench position.
         */
        public static final StreamCodec<ByteBuf, Select> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Select::tech,
                Select::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private WebTechPayloads() { }
}
