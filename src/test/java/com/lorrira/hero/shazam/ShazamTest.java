/*
 * Covers Shazam's change and lightning. With the Shazam bolt in the inventory or in a Curios
 * necklace slot, the disassemble key turns the player into Shazam. A second press, or death, puts
 * back what was worn before. The second test shows that armour slots that were empty are empty
 * again afterwards. The third test checks a bare-fist attack damage of 10, poison immunity, a bolt
 * at the aimed zombie, and a volley on two others that costs the player under 5 health.
 */
package com.lorrira.hero.shazam;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroKit;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

class ShazamTest {
    /**
     * Short name for the head slot, which the first two tests check repeatedly.
     */
    private static final EquipmentSlot HEAD = EquipmentSlot.HEAD;

    @Test
    void hero7_sayingTheWordSwapsArmourForTheSuitAndBack() {
        StandInGame.Session game = StandInGame.start("HeroA7");
        try {
            var player = game.player();
            // A Storm helmet is worn first, so the test can watch a piece of non-Shazam armour
            // survive the swap.
            var helmet = ModItems.heroPiece(Hero.STORM, ArmorItem.Type.HELMET);
            player.setItemSlot(HEAD, new ItemStack(helmet));
            // The bolt is placed in inventory slot 5, not in the hand.
            player.getInventory().setItem(5, new ItemStack(ModItems.SHAZAM_BOLT.get()));
            game.tick(3);

            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertTrue(HeroServer.is(player, Hero.SHAZAM));
            // Both the server player and the client player must report Shazam, so the change has
            // to reach the client.
            assertTrue(HeroServer.is(game.minecraft().player, Hero.SHAZAM));
            game.tick(30);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY); // change back
            assertTrue(player.getItemBySlot(HEAD).is(helmet), "the stashed helmet is back on");
            // An empty chest slot after changing back means the suit's piece was taken off, not
            // left beside the restored helmet.
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());

            game.tick(5);
            // He changes again after five ticks so the death path can be checked while he is
            // Shazam.
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertTrue(HeroServer.is(player, Hero.SHAZAM));
            // 1000 magic damage kills outright, and the stashed helmet must be back on the
            // corpse's head slot.
            player.hurt(player.damageSources().magic(), 1000);
            assertTrue(player.isDeadOrDying());
            assertTrue(player.getItemBySlot(HEAD).is(helmet), "death changes him back");
        } finally {
            game.stop();
        }
    }

    @Test
    void hero7_theBoltWornAsANecklaceAnswersTooAndTheEmptySlotsStayEmpty() {
        StandInGame.Session game = StandInGame.start("HeroA7b");
        try {
            var player = game.player();
            // The bolt goes into slot 0 of the necklace slot type. orElseThrow fails the test if
            // the player has no Curios inventory.
            CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace").getStacks()
                    .setStackInSlot(0, new ItemStack(ModItems.SHAZAM_BOLT.get()));
            game.tick(3);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            assertTrue(HeroServer.is(player, Hero.SHAZAM));
            game.tick(30);
            HeroKit.press(game, ClientSuitEvents.DISASSEMBLE_KEY);
            // Nothing was worn beforehand, so all four armour slots must be empty after changing
            // back; the slot name labels any failure.
            for (EquipmentSlot slot : new EquipmentSlot[] {HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                assertTrue(player.getItemBySlot(slot).isEmpty(), slot.name());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero8_shazamCallsLightningAtAimAndOnNearbyFoes() {
        StandInGame.Session game = StandInGame.start("HeroA8");
        try {
            var player = game.player();
            HeroKit.suitUp(player, Hero.SHAZAM);
            var aimed = Play.zombie(game, 0, 10);
            game.tick(3);
            // A total of 10 against the vanilla player's base of 1.0 is the +9 noted in the
            // message.
            assertEquals(10, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "+9 on the bare fist");
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
            // hasEffect is false straight after addEffect, so the poison is refused at once.
            assertFalse(player.hasEffect(MobEffects.POISON));

            HeroKit.aim(game, aimed.position().add(0, 1, 0));
            HeroKit.press(game, ClientSuitEvents.WEAPON_KEY);
            assertTrue(aimed.getHealth() < aimed.getMaxHealth());

            var left = Play.zombie(game, -6, 0);
            var right = Play.zombie(game, 6, 2);
            HeroKit.press(game, ClientSuitEvents.ABILITY_2_KEY); // volley
            // A single volley press must hurt both the left and the right zombie.
            assertTrue(left.getHealth() < left.getMaxHealth() && right.getHealth() < right.getMaxHealth());
            // Health above max - 5 means less than 5 damage reached him while bolts fell around
            // him.
            assertTrue(player.getHealth() > player.getMaxHealth() - 5, "his own bolts do not hurt him");
        } finally {
            game.stop();
        }
    }
}
