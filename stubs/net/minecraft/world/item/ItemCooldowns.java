// Stand-in for Minecraft's ItemCooldowns (not the real game): per-item cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    private record Cooldown(int startTime, int endTime) {
    }

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        Cooldown cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime() - cooldown.startTime();
        float left = cooldown.endTime() - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /**
     * Unlike Minecraft's ItemCooldowns, neither tick nor addCooldown here calls the
     * onCooldownEnded or onCooldownStarted hooks.
     */
    public void tick() {
        tickCount++;
        for (Iterator<Cooldown> it = cooldowns.values().iterator(); it.hasNext(); ) {
            if (it.next().endTime() <= tickCount) it.remove();
        }
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
    }

}
