package com.lorrira.suit;

import java.util.function.IntConsumer;

/**
 * Indirection for refuelling the suit: whoever owns the fuel state installs a sink.
 * Until one is set, refuels are ignored.
 */
public final class FuelBridge {

    /**
     * No-op default: any refuel made before set is silently discarded.
     */
    private static IntConsumer sink = amount -> {};

    public static void set(IntConsumer consumer) {
        sink = consumer;
    }

    public static void refuel(int amount) {
        sink.accept(amount);
    }

    private FuelBridge() {}
}
