/*
 * Stores, as mutable state, the set of unlocked BatNode ids, the node currently running with its
 * start and end times, and a base block position, all persisted through CODEC. begin sets the
 * node, the times and the base together. clearActive resets the node and times but leaves base in
 * place. Node ids are kept as strings and resolved through BatNode.byId when read.
 */
package com.lorrira.bat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public final class BatData {
    /**
     * Every field uses fieldOf, so input missing any of the five fails to decode. The set is
     * written as a list and rebuilt through the private constructor.
     */
    public static final Codec<BatData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("unlocked").forGetter(d -> new ArrayList<>(d.unlocked)),
            Codec.STRING.fieldOf("active").forGetter(d -> d.active),
            Codec.LONG.fieldOf("start").forGetter(d -> d.startTime),
            Codec.LONG.fieldOf("end").forGetter(d -> d.endTime),
            Codec.LONG.fieldOf("base").forGetter(d -> d.base)
    ).apply(i, (unlocked, active, start, end, base) -> new BatData(unlocked, active, start, end, base)));

    /**
     * base() treats this sentinel as "no position stored".
     */
    public static final long NO_BASE = Long.MIN_VALUE;

    /**
     * The LinkedHashSet drops duplicate ids, for example from a decoded list, and keeps unlock
     * order for unlockedIds and encoding.
     */
    private final Set<String> unlocked = new LinkedHashSet<>();
    /**
     * An empty string means nothing is active, and active() returns null in that case.
     */
    private String active = "";
    private long startTime;
    private long endTime;
    private long base = NO_BASE;

    public BatData() {
    }

    private BatData(List<String> unlocked, String active, long start, long end, long base) {
        this.unlocked.addAll(unlocked);
        this.active = active;
        this.startTime = start;
        this.endTime = end;
        this.base = base;
    }

    public boolean has(BatNode node) {
        return this.unlocked.contains(node.id());
    }

    public void unlock(BatNode node) {
        this.unlocked.add(node.id());
    }

    public List<String> unlockedIds() {
        return new ArrayList<>(this.unlocked);
    }

    @Nullable
    public BatNode active() {
        return this.active.isEmpty() ? null : BatNode.byId(this.active);
    }

    public long endTime() {
        return this.endTime;
    }

    public long startTime() {
        return this.startTime;
    }

    public void begin(BatNode node, long now, long ticks, BlockPos computer) {
        this.active = node.id();
        this.startTime = now;
        // For example, now 1000 and ticks 200 give an endTime of 1200.
        this.endTime = now + ticks;
        this.base = computer.asLong();
    }

    public void clearActive() {
        this.active = "";
        // base is deliberately left as it was.
        this.startTime = 0L;
        this.endTime = 0L;
    }

    @Nullable
    public BlockPos base() {
        // Decodes the long with BlockPos.of, the inverse of the asLong packing used in begin.
        return this.base == NO_BASE ? null : BlockPos.of(this.base);
    }
}
