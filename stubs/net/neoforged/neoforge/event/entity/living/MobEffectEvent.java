// Stand-in for NeoForge's MobEffectEvent (not the real loader): events of mob effects being applied, removed or running out.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Asked before an effect is added; a listener may refuse it. */
    public static class Applicable extends MobEffectEvent {
        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }

        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        public void setResult(Result result) {
            this.result = result;
        }

        /** Whether the effect goes on: forced by APPLY, refused by DO_NOT_APPLY, else as the entity decides. */
        public boolean getApplicationResult(boolean entityAccepts) {
            return result == Result.APPLY || result == Result.DEFAULT && entityAccepts;
        }
    }

    /** An effect is being removed before it ran out (milk, commands, code); cancel to keep it. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        public Remove(LivingEntity living, Holder<MobEffect> effect, @Nullable MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }

    /** An effect ran out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
