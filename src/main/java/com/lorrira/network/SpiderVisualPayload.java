/*
 * Sends the spider-mode state for a given entity, using the input payload's flag and vector layout
 * behind a leading entity id. Encoding reuses SpiderInputPayload's vector helpers, so a change to
 * that layout changes both packets.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Animation state for a player in spider mode, identified by entity id.
 */
public record SpiderVisualPayload(int entityId, boolean web, Vec3 anchor, boolean crawl,
        Vec3 normal, Vec3 heading) implements CustomPacketPayload {
    public static final Type<SpiderVisualPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_visual"));
    public static final StreamCodec<ByteBuf, SpiderVisualPayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> p.write(buf),
                    SpiderVisualPayload::read);

    private void write(ByteBuf buf) {
        // The id is a fixed four-byte int rather than a VarInt, which makes the whole packet 78
        // bytes.
        buf.writeInt(entityId);
        buf.writeBoolean(web);
        SpiderInputPayload.writeVec(buf, anchor);
        buf.writeBoolean(crawl);
        SpiderInputPayload.writeVec(buf, normal);
        SpiderInputPayload.writeVec(buf, heading);
    }

    private static SpiderVisualPayload read(ByteBuf buf) {
        // Argument order mirrors write field for field; swapping any two reads would misalign
        // every later field.
        return new SpiderVisualPayload(buf.readInt(), buf.readBoolean(),
                SpiderInputPayload.readVec(buf), buf.readBoolean(),
                SpiderInputPayload.readVec(buf), SpiderInputPayload.readVec(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
