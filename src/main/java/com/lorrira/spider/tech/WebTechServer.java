/*
 * Runs the server side of the web technology tree and keeps each player's state in the WEB_TECH
 * attachment. unlock, select and cycle all follow the same path: read the attachment with data(),
 * check the request, change it, store it back with setData, then push the result to the client
 * with sync. unlock only works within 8 blocks of a standing bench and charges item costs unless
 * the player is in creative. shoot fires the selected web through a per-player cooldown kept in
 * SHOT_READY as a game-time deadline. That map is shared static state, and login clears the
 * player's entry.
 */
package com.lorrira.spider.tech;

import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side logic for the web technology tree (client view in
 * {@link com.lorrira.spider.tech.WebTechClientState}): unlocking at the bench,
 * selecting, cycling and firing webs, with requirements, costs and cooldowns checked here.
 */
@EventBusSubscriber(modid = "lorrira")
public final class WebTechServer {
    /** When each player's next shot may fire. */
    private static final Map<UUID, Long> SHOT_READY = new HashMap<>();

    /**
     * Every mutating path below hands the returned object back through setData after changing it,
     * so new code should do the same.
     */
    public static WebTechData data(ServerPlayer player) {
        return player.getData(ModAttachments.WEB_TECH);
    }

    public static boolean has(ServerPlayer player, WebTech tech) {
        return data(player).has(tech);
    }

    /**
     * Sends the unlocked ids, the selected id, whether to open the screen and the bench position;
     * paths with no bench pass BlockPos.ZERO and false.
     */
    public static void sync(ServerPlayer player, boolean openUi, BlockPos bench) {
        WebTechData data = data(player);
        PacketDistributor.sendToPlayer(player, new WebTechPayloads.Sync(
                data.unlockedIds(), data.selected().id(), openUi, bench));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A shot cooldown, kept as a game time, is not carried into another world's clock.
        SHOT_READY.remove(event.getEntity().getUUID());
        // Sending on login lets the client view start from the stored attachment rather than an
        // empty state.
        if (event.getEntity() instanceof ServerPlayer player) sync(player, false, BlockPos.ZERO);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn sends the same snapshot again so the client state matches the server after the
        // player entity changes.
        if (event.getEntity() instanceof ServerPlayer player) sync(player, false, BlockPos.ZERO);
    }

    // ---------------------------------------------------------------- unlock

    public static void unlock(ServerPlayer player, String id, BlockPos bench) {
        WebTech tech = WebTech.byId(id);
        if (tech == null || tech.hidden()) return; // hidden techs can't be unlocked at the bench
        // 64.0 is a squared distance, so the player must be within 8 blocks of the bench centre,
        // and the block must still be a bench, so a broken bench rejects the request.
        if (!(player.distanceToSqr(Vec3.atCenterOf(bench)) <= 64.0
                && player.level().getBlockState(bench).is(ModBlocks.WEB_TECH_BENCH.get()))) return;

        WebTechData data = data(player);
        // Suit builds may be built again; everything else is one-time.
        if (data.has(tech) && !tech.isSuitBuild()) return;

        // A required id that byId cannot resolve is skipped rather than blocking, so only known,
        // unowned parents stop the unlock.
        for (String req : tech.requires()) {
            WebTech parent = WebTech.byId(req);
            if (parent != null && !data.has(parent)) {
                player.displayClientMessage(Component.translatable(
                        "message.lorrira.webtech.requires",
                        Component.translatable("webtech.lorrira." + req)), true);
                return;
            }
        }
        // Creative players (instabuild) skip both the check and the deduction.
        if (!player.getAbilities().instabuild) {
            // Every cost is checked before any is taken, so a shortfall in one item removes
            // nothing.
            if (!hasCosts(player.getInventory(), tech)) {
                player.displayClientMessage(Component.translatable("message.lorrira.webtech.missing"), true);
                return;
            }
            takeCosts(player.getInventory(), tech);
        }

        data.unlock(tech);
        if (tech.isSuitBuild()) {
            // Hand over the suit pieces.
            for (net.minecraft.world.item.Item piece : new net.minecraft.world.item.Item[] {
                    ModItems.IRON_SPIDER_HELMET.get(), ModItems.IRON_SPIDER_CHESTPLATE.get(),
                    ModItems.IRON_SPIDER_LEGGINGS.get(), ModItems.IRON_SPIDER_BOOTS.get()}) {
                ItemStack stack = new ItemStack(piece);
                // When the inventory cannot take a piece, it is dropped at the player instead of
                // being lost.
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
        }
        if (tech.isShot()) data.select(tech); // newest web picks itself
        player.setData(ModAttachments.WEB_TECH, data);

        player.level().playSound(null, bench, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.2F);
        player.level().playSound(null, bench, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.6F, 1.4F);
        player.displayClientMessage(Component.translatable("message.lorrira.webtech.unlocked",
                Component.translatable("webtech.lorrira." + tech.id())), false);
        // This sync carries the real bench position, unlike the other paths.
        sync(player, false, bench);
    }

    private static net.minecraft.world.item.Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private static boolean hasCosts(net.minecraft.world.entity.player.Inventory inv, WebTech tech) {
        for (WebTech.Cost cost : tech.costs()) {
            // countItem totals the item across all slots, so a cost can be met from several
            // partial stacks.
            if (inv.countItem(item(cost.item())) < cost.count()) return false;
        }
        return true;
    }

    private static void takeCosts(net.minecraft.world.entity.player.Inventory inv, WebTech tech) {
        for (WebTech.Cost cost : tech.costs()) {
            net.minecraft.world.item.Item want = item(cost.item());
            int left = cost.count();
            // Walks the slots in order and drains each matching stack until the count is met; for
            // a cost of 5 with stacks of 3 and 4, it takes 3 and then 2, leaving 2 behind.
            for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                var stack = inv.getItem(i);
                if (stack.is(want)) {
                    int n = Math.min(left, stack.getCount());
                    stack.shrink(n);
                    left -= n;
                }
            }
        }
        // Marks the inventory as changed once, after all the stacks have been shrunk.
        inv.setChanged();
    }

    // ---------------------------------------------------------------- select

    public static void select(ServerPlayer player, String id) {
        WebTech tech = WebTech.byId(id);
        WebTechData data = data(player);
        // Unknown ids, non-shot techs and locked techs are ignored silently, and no sync is sent
        // for them.
        if (tech == null || !tech.isShot() || !data.has(tech)) return;
        data.select(tech);
        player.setData(ModAttachments.WEB_TECH, data);
        sync(player, false, BlockPos.ZERO);
    }

    /**
     * Rotate to the next selectable shot web (unlocked ones, and Iron Spider-only ones
     * while wearing the Iron Spider suit).
     */
    public static void cycle(ServerPlayer player) {
        // Without the full suit, cycling does nothing and no message or sync is sent.
        if (!com.lorrira.spider.SpiderSuit.isWearingFullSuit(player)) return;
        WebTechData data = data(player);
        WebTech[] all = WebTech.values();
        int start = data.selected().ordinal();
        // Starts one past the current ordinal and wraps around, checking the current tech last.
        // With 5 values and a current ordinal of 3, the order is 4, 0, 1, 2, 3. If nothing
        // qualifies, the selection stays as it was.
        for (int k = 1; k <= all.length; k++) {
            WebTech next = all[(start + k) % all.length];
            if (!next.isShot()) continue;
            // Iron Spider-only webs qualify by being worn rather than by being unlocked.
            if (next.ironSpiderOnly() ? com.lorrira.nano.IronSpider.isWearing(player) : data.has(next)) {
                data.select(next);
                break;
            }
        }
        // The data is stored, announced and synced even when the selection did not change.
        player.setData(ModAttachments.WEB_TECH, data);
        player.displayClientMessage(Component.translatable("message.lorrira.webtech.selected",
                Component.translatable("webtech.lorrira." + data.selected().id())), true);
        sync(player, false, BlockPos.ZERO);
    }

    // ---------------------------------------------------------------- shoot

    /** Fire the selected web (or the basic shot if the selection isn't available). */
    public static void shoot(ServerPlayer player) {
        if (!com.lorrira.spider.SpiderSuit.isWearingFullSuit(player)) return;
        WebTechData data = data(player);
        WebTech tech = data.selected();
        if (tech.ironSpiderOnly() && !com.lorrira.nano.IronSpider.isWearing(player)) {
            tech = WebTech.BASIC; // Iron Spider-only webs need the Iron Spider suit
        }
        ServerLevel level = player.serverLevel();

        long now = level.getGameTime();
        Long ready = SHOT_READY.get(player.getUUID());
        // null means no shot has been fired since login, so the first shot is never blocked.
        if (ready != null && now < ready) return; // still on cooldown
        boolean advanced = data.has(WebTech.ADVANCED);
        // The cooldown comes from the tech actually fired, after the BASIC fallback. Advanced cuts
        // it to 60% and rounds, so 20 ticks becomes 12.
        int cooldown = advanced ? Math.round(tech.cooldown() * 0.6f) : tech.cooldown();
        // The deadline is recorded before the entity is spawned, so repeated requests in the same
        // tick are refused.
        SHOT_READY.put(player.getUUID(), now + cooldown);

        // Faster shots while wearing the Iron Spider suit.
        float speedMult = com.lorrira.nano.IronSpider.isWearing(player) ? 1.3f : 1.0f;
        WebShotEntity shot = new WebShotEntity(level, player, tech,
                data.has(WebTech.REINFORCED), advanced, speedMult);
        // Zero roll offset; launch speed is 3.0 with Advanced and 2.0 without, with a spread of
        // 0.5.
        shot.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f,
                advanced ? 3.0f : 2.0f, 0.5f);
        level.addFreshEntity(shot);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.0f,
                tech == WebTech.WEB_BOMB ? 0.5f : 1.3f);
        if (tech == WebTech.ELECTRIC) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEEHIVE_WORK, SoundSource.PLAYERS, 0.6f, 2.0f);
        }
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /** Pull range for this player, boosted by Reinforced web: read from the attachment on the
     *  server, from the synced web-tech state on the client. */
    public static double pullRange(net.minecraft.world.entity.player.Player player, double base) {
        // The server reads the player's attachment; any other player falls through to the
        // client-side synced copy.
        if (player instanceof ServerPlayer sp) {
            return has(sp, WebTech.REINFORCED) ? base * 1.5 : base;
        }
        return WebTechClientState.has(WebTech.REINFORCED) ? base * 1.5 : base;
    }

    private WebTechServer() {}
}
