package com.lorrira.legion;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lorrira")
public final class HulkbusterEvents {

    private HulkbusterEvents() { }

    /** A punch from inside the shell deals 22 extra damage and knocks the target back. */
    @SubscribeEvent
    public static void onPunch(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // A player as the direct entity limits this to melee, so projectiles are excluded. The
        // damage must also land a swing, so a unibeam fired from inside the shell gets no bonus.
        if (!(event.getSource().getDirectEntity() instanceof Player p)
                || !com.lorrira.suit.Jackhammers.isSwing(event)) return;
        if (event.getSource().getEntity() == p && event.getSource().is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK)
                && com.lorrira.legion.HulkbusterEntity.isPiloting(p))
        {
            // A flat 22 is added, whatever the base damage.
            event.setAmount(event.getAmount() + 22f);
            net.minecraft.world.entity.LivingEntity t = event.getEntity();
            // knockback pushes against the given vector, so pointing it toward the player throws
            // the target away.
            t.knockback(2.5, p.getX() - t.getX(), p.getZ() - t.getZ());
            t.push(0, 0.4, 0);
            t.hurtMarked = true;
            p.level().playSound(null, t.getX(), t.getY(), t.getZ(), net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.5f);
        }
    }

    /** Scales damage reaching a pilot by the hulkbuster kind; damage that bypasses invulnerability is left alone. */
    @SubscribeEvent
    public static void onPilotHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        // Void, kill and similar damage passes through at full strength.
        if (event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        int kind = com.lorrira.legion.HulkbusterForm.kind(p);
        // Kind 0 means no active form. Merely riding a shell does not scale damage.
        if (kind == 0) return;
        event.setAmount(event.getAmount() * com.lorrira.legion.HulkbusterForm.damageScale(kind));
    }

    /** 25× break speed for a pilot on blocks with a destroy speed below 50. */
    @SubscribeEvent
    public static void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event) {
        // Without a position, the check uses the world origin. Obsidian, at exactly 50, is not
        // sped up.
        if (com.lorrira.legion.HulkbusterEntity.isPiloting(event.getEntity())
                && event.getState().getDestroySpeed(event.getEntity().level(),
                        event.getPosition().orElse(net.minecraft.core.BlockPos.ZERO)) < 50f)
            event.setNewSpeed(event.getOriginalSpeed() * 25f);
    }
}
