/*
 * Checks what the client renders for the shared suit shell, the grapple hook's line and a
 * venom-dosed mob. Some tests draw a whole frame and then inspect the shared model's part
 * visibility. Others draw a single client-side entity through SpiderPlay.draw, which records each
 * render type requested and how many vertices were written to it.
 */
package com.lorrira.spider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrira.Play;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lorrira.client.spider.SpiderSuitModels;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.GrappleHookEntity;
import com.lorrira.suit.SuitKit;
import com.lorrira.suit.SuitTier;
import com.lorrira.suit.VenomRounds;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** SPIDER-13, 29 and 32: what the client draws for the shared suit meshes and the grapple hook. */
class SpiderRenderTest {
    @Test
    void spider13_sharedSuitMeshShowsEachCowlsExtras() {
        StandInGame.Session game = StandInGame.start("Spider13");
        try {
            // Third-person view makes the frame draw the player's own armour, which is what sets
            // the shared shell's head parts.
            game.minecraft().options.setCameraType(CameraType.THIRD_PERSON_BACK);
            SpiderPlay.spiderSuit(game.player());
            game.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.BATMAN_COWL.get()));
            game.tick(2);
            SpiderPlay.drawFrame(game.minecraft());
            // The same shell object is inspected after both frames, so each draw must toggle the
            // head extras to match the current helmet.
            HumanoidModel<LivingEntity> shell = SpiderSuitModels.outerModel();
            assertTrue(shell.head.getChild("bat_ear_left").visible);
            assertFalse(shell.head.getChild("wolverine_fin_left").visible);
            game.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.WOLVERINE_COWL.get()));
            game.tick(2);
            SpiderPlay.drawFrame(game.minecraft());
            assertFalse(shell.head.getChild("bat_ear_left").visible);
            assertTrue(shell.head.getChild("wolverine_fin_left").visible);
        } finally {
            // The camera option is put back to first person even on failure, so later tests do not
            // start in third person.
            game.minecraft().options.setCameraType(CameraType.FIRST_PERSON);
            game.stop();
        }
    }

    @Test
    void spider32_grappleHookDrawsItsLineToTheOwner() {
        StandInGame.Session game = StandInGame.start("Spider32");
        try {
            SuitKit.wear(game.player(), SuitTier.MARK_47);
            game.tick(2);
            // Pitch -30 aims the player upward before the ability key fires the hook.
            game.minecraft().player.setXRot(-30);
            Play.press(ClientSuitEvents.ABILITY_2_KEY);
            game.tick(3);
            GrappleHookEntity hook = game.minecraft().level.getEntitiesOfClass(GrappleHookEntity.class,
                    game.minecraft().player.getBoundingBox().inflate(20)).getFirst();
            Map<RenderType, Integer> drawn = SpiderPlay.draw(game.minecraft(), hook);
            // A line strip of 16 segments needs 17 vertices, one more than its segment count.
            assertEquals(17, drawn.get(RenderType.lineStrip()), "the line's 16 segments");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider29_venomSickMobsGetAGreenSheen() {
        StandInGame.Session game = StandInGame.start("Spider29");
        try {
            Mob mob = ModEntities.SYMBIOTE.get().create(game.level());
            // With no AI the mob stays where it was placed while the test draws it.
            mob.setNoAi(true);
            mob.moveTo(0.5, game.player().getY(), 4.5);
            game.level().addFreshEntity(mob);
            game.tick(2);
            RenderType sheen = RenderType.entityTranslucent(
                    ResourceLocation.fromNamespaceAndPath("lorrira", "textures/misc/white.png"));
            // The renderer draws the client's copy, looked up by the server entity's id.
            Entity seen = game.minecraft().level.getEntity(mob.getId());
            assertFalse(SpiderPlay.draw(game.minecraft(), seen).containsKey(sheen));
            VenomRounds.dose(mob);
            // Two ticks let the dosed state reach the client before drawing again.
            game.tick(2);
            assertTrue(SpiderPlay.draw(game.minecraft(), seen).containsKey(sheen), "the sheen is drawn");
        } finally {
            game.stop();
        }
    }
}
