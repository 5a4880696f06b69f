package com.lorrira.hero.beast;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

class BeastPowersTest {
    static void press(StandInGame.Session game, KeyMapping key) {
        KeyMapping.set(key.getKey(), true);
        KeyMapping.click(key.getKey());
        game.tick(1);
        KeyMapping.set(key.getKey(), false);
        game.tick(1);
    }

    @Test
    void hero21_beastPouncesBaresClawsAndSharpensSenses() {
        StandInGame.Session game = StandInGame.start("Hero21");
        try {
            ServerPlayer p = game.player();
            ArmorItem.Type[] types = {ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
            for (ArmorItem.Type t : types) {
                p.setItemSlot(t.getSlot(), new ItemStack(ModItems.heroPiece(Hero.BEAST, t)));
            }
            game.tick(5);
            double bare = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            press(game, ClientSuitEvents.DISASSEMBLE_KEY); // G: claws out
            assertTrue(BeastPowers.clawsOut(p));
            assertEquals(bare + 5, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);

            double y = p.getY();
            press(game, ClientSuitEvents.WEAPON_KEY); // R: pounce from the ground
            game.tick(2);
            assertTrue(p.getY() > y + 1, "leapt to " + p.getY());

            press(game, ClientSuitEvents.SUIT_UTILITY_KEY); // V: keen senses
            game.tick(100);
            assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        } finally {
            game.stop();
        }
    }
}
