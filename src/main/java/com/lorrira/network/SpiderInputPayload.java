/*
 * Serializes a player's web and crawl movement state by hand: two flags interleaved with three
 * Vec3 values, each written as three raw doubles. The write and read helpers must walk the fields
 * in the same order, and the Vec3 helpers are shared with the visual payload so both records keep
 * one vector layout.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Spider-Man's movement input: whether a web is attached and its anchor, and
 * whether the player crawls, with the surface normal and heading.
 */
public record SpiderInputPayload(boolean web, Vec3 anchor, boolean crawl, Vec3 normal, Vec3 heading)
        implements CustomPacketPayload {
    public static final Type<SpiderInputPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "spider_input"));
    /**
     * ofMember pairs the instance writer with the static reader; the encoded form is a fixed 74
     * bytes (1 + 24 + 1 + 24 + 24).
     */
    public static final StreamCodec<ByteBuf, SpiderInputPayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> p.write(buf),
                    SpiderInputPayload::read);

    private void write(ByteBuf buf) {
        buf.writeBoolean(web);
        writeVec(buf, anchor);
        buf.writeBoolean(crawl);
        writeVec(buf, normal);
        writeVec(buf, heading);
    }

    private static SpiderInputPayload read(ByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // exactly the order write produced it.
        return new SpiderInputPayload(buf.readBoolean(), readVec(buf), buf.readBoolean(),
                readVec(buf), readVec(buf));
    }

    /**
     * Each vector takes 24 bytes in x, y, z order; the vector must be non-null even when its flag
     * is false, because its fields are read regardless.
     */
    static void writeVec(ByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x);
        buf.writeDouble(v.y);
        buf.writeDouble(v.z);
    }

    static Vec3 readVec(ByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
