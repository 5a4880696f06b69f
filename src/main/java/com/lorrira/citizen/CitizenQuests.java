/*
 * Runs citizen favours, keeping each one in the citizen's `quest` tag under the keys "Type",
 * "Owner", "Since", "Target", "Count", "Progress" and "Cooldown". `talk` is the entry point when a
 * player interacts with a citizen. It either turns in or reports on the player's own favour, or it
 * rolls a new fetch or kill favour from the two tables. `reward` and `clear` reset the tag.
 * `clear` can leave a "Cooldown" time that blocks the next offer. `onKill` raises "Progress" on
 * matching kill favours near the killer, and `ready` lets other code test whether a tag can be
 * turned in. Each change to a tag is followed by `refreshQuest(player)` on that citizen.
 */
package com.lorrira.citizen;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Favours given by citizens. Talking to a citizen may hand out a favour; each citizen
 * can give out any number of favours over time. A player can hold only one ACTIVE
 * favour at a time - while any citizen is waiting on you, the other citizens won't
 * give you a new one. Sneak-clicking the citizen drops the favour.
 *
 * Two flavours:
 *   FETCH - bring items; they are taken when you talk to the citizen again.
 *   KILL  - kill mobs; progress is counted automatically via the death event.
 */
@EventBusSubscriber(modid = "lorrira")
public final class CitizenQuests {

    // --- quest definitions --------------------------------------------------

    private static final int FETCH = 1;
    /**
     * These codes are stored under "Type". Zero is what `getInt` returns for a missing key, so
     * zero means the citizen has no favour.
     */
    private static final int KILL = 2;

    /**
     * `min` and `max` are the inclusive bounds of the amount asked for, and `label` appears only
     * in the offer text.
     */
    private record FetchDef(Item item, int min, int max, String label) {}

    private record KillDef(EntityType<?> type, int min, int max, String label) {}

    /**
     * A fetch offer picks one entry uniformly, and the item's registry id is stored as "Target".
     */
    private static final FetchDef[] FETCHES = {
            new FetchDef(Items.WHEAT, 12, 24, "wheat"),
            new FetchDef(Items.BREAD, 6, 12, "bread"),
            new FetchDef(Items.COAL, 16, 32, "coal"),
            new FetchDef(Items.IRON_INGOT, 6, 12, "iron ingots"),
            new FetchDef(Items.STRING, 8, 16, "string"),
            new FetchDef(Items.LEATHER, 4, 8, "leather"),
            new FetchDef(Items.REDSTONE, 12, 24, "redstone dust"),
            new FetchDef(Items.GOLD_INGOT, 3, 6, "gold ingots"),
            new FetchDef(Items.COOKED_BEEF, 6, 10, "steak"),
            new FetchDef(Items.BONE, 8, 16, "bones"),
            new FetchDef(Items.ARROW, 16, 32, "arrows"),
            new FetchDef(Items.COD, 6, 10, "raw cod"),
            new FetchDef(Items.COPPER_INGOT, 8, 16, "copper ingots"),
            new FetchDef(Items.DIAMOND, 1, 2, "diamonds")
    };

    /**
     * `onKill` matches the dying entity's type id against the "Target" id written from these
     * entries.
     */
    private static final KillDef[] KILLS = {
            new KillDef(EntityType.ZOMBIE, 6, 10, "zombies"),
            new KillDef(EntityType.SKELETON, 5, 8, "skeletons"),
            new KillDef(EntityType.SPIDER, 5, 8, "spiders"),
            new KillDef(EntityType.CREEPER, 3, 5, "creepers"),
            new KillDef(EntityType.WITCH, 1, 2, "witches"),
            new KillDef(EntityType.ENDERMAN, 2, 3, "endermen"),
            new KillDef(EntityType.PILLAGER, 3, 5, "pillagers")
    };

    /**
     * 20 ticks × 60 × 2 = 2400 game ticks, which `clear` adds to the current game time.
     */
    private static final int COOLDOWN_TICKS = 20 * 60 * 2; // 2 min before this citizen offers a new favour

    // --- helpers ------------------------------------------------------------

    private static void say(ServerPlayer player, String text) {
        // A grey prefix is followed by the text in white, which keeps chatter apart from the gold
        // favour messages sent by `quest`.
        player.sendSystemMessage(Component.literal("<Citizen> ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE)));
    }

    private static void quest(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal("[Favour] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.YELLOW)));
    }

    /**
     * These ids are the "Target" strings, which `talk` and `ready` parse back with
     * `ResourceLocation.parse`.
     */
    private static String idOf(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private static String idOf(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    /**
     * Only the stacks in `items` are summed, so matching items held elsewhere in the inventory are
     * not counted.
     */
    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (var s : player.getInventory().items) {
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Shrinks stacks in slot order until `amount` has been removed. Callers first check `count` so
     * the whole amount is present, which is why no result is returned.
     */
    private static void take(ServerPlayer player, Item item, int amount) {
        for (var s : player.getInventory().items) {
            if (amount <= 0) break;
            if (s.is(item)) {
                int used = Math.min(amount, s.getCount());
                s.shrink(used);
                amount -= used;
            }
        }
    }

    /**
     * Falls back to dropping the stack in the world when the inventory cannot take it, so rewards
     * are not lost.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** Another citizen currently waiting on this player, if any (newest wins). */
    private static CitizenEntity otherFavour(ServerPlayer player, CitizenEntity self) {
        // Scans every living citizen in the player's level and keeps the one owned by this player
        // with the largest "Since". The citizen being talked to, and any citizen without a favour,
        // are skipped.
        CitizenEntity found = null;
        for (CitizenEntity c : player.serverLevel().getEntities(EntityTypeTest.forClass(CitizenEntity.class),
                (Predicate<CitizenEntity>) e -> e.isAlive())) {
            if (c == self || c.quest.getInt("Type") == 0 || !c.quest.hasUUID("Owner")) continue;
            if (c.quest.getUUID("Owner").equals(player.getUUID())
                    && (found == null || c.quest.getLong("Since") > found.quest.getLong("Since"))) {
                found = c;
            }
        }
        return found;
    }

    // --- interaction --------------------------------------------------------

    /** Called when a player talks to a citizen. */
    public static void talk(CitizenEntity citizen, ServerPlayer player) {
        // This is the citizen's live tag, the same object that `onKill` edits.
        CompoundTag q = citizen.quest;
        long now = player.serverLevel().getGameTime();
        RandomSource random = citizen.getRandom();
        int type = q.getInt("Type");
        // True only when a favour exists and its "Owner" is this player.
        boolean mine = type != 0 && q.hasUUID("Owner") && q.getUUID("Owner").equals(player.getUUID());
        // Computed before branching because it is needed both to retire an outdated favour and to
        // refuse a new offer.
        CitizenEntity other = otherFavour(player, citizen);

        // Someone else is waiting on this player: stay out of the way.
        if (type != 0 && !mine) {
            say(player, "Sorry, I'm already waiting on someone else for a favour.");
            return;
        }

        if (mine) {
            // Obsolete: they took a newer favour from a different citizen since - drop this one.
            if (other != null && other.quest.getLong("Since") > q.getLong("Since")) {
                say(player, "Looks like you've taken on a different favour. Forget about mine.");
                clear(citizen, player, false);
                return;
            }
            // Sneaking drops the favour with a cooldown, unlike the outdated-favour case.
            if (player.isShiftKeyDown()) {
                say(player, "No worries, I'll sort it out myself. Maybe.");
                quest(player, "Favour dropped.");
                clear(citizen, player, true);
                return;
            }
            if (type == FETCH) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(q.getString("Target")));
                int need = q.getInt("Count");
                // For need=12 the reward is 3+12/5=5 emeralds and 60 XP. For need=6 it is 3+1=4
                // emeralds and 40 XP.
                if (count(player, item) >= need) {
                    take(player, item, need);
                    reward(citizen, player, 3 + need / 5, need >= 10 ? 60 : 40, random);
                } else {
                    say(player, "Still waiting on " + need + " " + item.getDescription().getString()
                            + ". You have " + count(player, item) + ". (Sneak + click to drop this favour.)");
                }
            } else if (type == KILL) {
                int need = q.getInt("Count");
                int done = q.getInt("Progress");
                if (done >= need) {
                    // Progress already reached the count via `onKill`. For need=6 the reward is 10
                    // emeralds and 70 XP.
                    reward(citizen, player, 4 + need, 70, random);
                } else {
                    EntityType<?> et = BuiltInRegistries.ENTITY_TYPE
                            .get(ResourceLocation.parse(q.getString("Target")));
                    say(player, "Still " + (need - done) + " " + et.getDescription().getString()
                            + " to go. (" + done + "/" + need + ") (Sneak + click to drop this favour.)");
                }
            }
            // Returns whatever the type, so an owner never reaches the offer logic below.
            return;
        }

        // Still cooling down: just chat, no new favour.
        if (now < q.getLong("Cooldown")) {
            say(player, CitizenTalk.line(citizen.variant(), random));
            return;
        }
        // The chat line is said both before a new offer and before a refusal.
        say(player, CitizenTalk.line(citizen.variant(), random));

        // Only one favour per player across citizens; the other citizen keeps theirs.
        if (other != null) {
            quest(player, "You already have a favour going. Finish it first - the citizen who gave it has a ? over their head.");
            return;
        }

        // A fresh tag replaces the old one, which also discards the old "Cooldown".
        CompoundTag nq = new CompoundTag();
        nq.putUUID("Owner", player.getUUID());
        nq.putLong("Since", now);
        // A fetch favour and a kill favour are equally likely.
        if (random.nextBoolean()) {
            FetchDef d = FETCHES[random.nextInt(FETCHES.length)];
            // Inclusive range, e.g. min 12 and max 24 give nextInt(13), which yields 0..12, so the
            // count is 12..24.
            int n = d.min + random.nextInt(d.max - d.min + 1);
            nq.putInt("Type", FETCH);
            nq.putString("Target", idOf(d.item));
            nq.putInt("Count", n);
            quest(player, "Bring me " + n + " " + d.label + " and I'll make it worth your while.");
        } else {
            KillDef d = KILLS[random.nextInt(KILLS.length)];
            int n = d.min + random.nextInt(d.max - d.min + 1);
            nq.putInt("Type", KILL);
            nq.putString("Target", idOf(d.type));
            nq.putInt("Count", n);
            nq.putInt("Progress", 0);
            quest(player, "Those " + d.label + " are scaring everyone. Take out " + n + " of them and come back.");
        }
        citizen.quest = nq;
        citizen.refreshQuest(player);
    }

    private static void reward(CitizenEntity citizen, ServerPlayer player, int emeralds, int xp,
                               RandomSource random) {
        give(player, new ItemStack(Items.EMERALD, emeralds));
        // A bonus diamond is given with a 1 in 6 chance, on top of the emeralds.
        if (random.nextInt(6) == 0) {
            give(player, new ItemStack(Items.DIAMOND));
        }
        player.giveExperiencePoints(xp);
        quest(player, "Favour done! +" + emeralds + " emeralds and " + xp + " XP.");
        say(player, "Thank you! " + CitizenTalk.line(citizen.variant(), random));
        // Every turn-in ends with a cooldown, so the same citizen waits 2400 ticks before offering
        // again.
        clear(citizen, player, true);
    }

    /** Forget the current favour, optionally starting the cooldown before a new one. */
    private static void clear(CitizenEntity citizen, ServerPlayer player, boolean cooldown) {
        // The new tag has no "Type", so the citizen reads as having no favour.
        CompoundTag done = new CompoundTag();
        if (cooldown) done.putLong("Cooldown", player.serverLevel().getGameTime() + COOLDOWN_TICKS);
        citizen.quest = done;
        citizen.refreshQuest(player);
    }

    // --- shared state checks ------------------------------------------------

    /** Is this citizen's quest complete and awaiting turn-in? */
    static boolean ready(CompoundTag q, ServerPlayer owner) {
        // A kill favour needs only the tag, but a fetch favour needs the owner to count the
        // inventory. A null owner gives false.
        int type = q.getInt("Type");
        if (type == KILL) return q.getInt("Progress") >= q.getInt("Count");
        if (type == FETCH && owner != null) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(q.getString("Target")));
            return count(owner, item) >= q.getInt("Count");
        }
        return false;
    }

    // --- kill tracking ------------------------------------------------------

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only deaths whose source entity is a player count, which for a projectile is its
        // shooter.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        String id = idOf(event.getEntity().getType());
        // Only citizens inside the player's box grown by 128 blocks on each side are updated, so
        // kills made farther away from the quest giver are not counted.
        for (CitizenEntity c : player.serverLevel().getEntitiesOfClass(CitizenEntity.class,
                player.getBoundingBox().inflate(128))) {
            CompoundTag q = c.quest;
            if (q.getInt("Type") != KILL || !q.hasUUID("Owner")) continue;
            if (!q.getUUID("Owner").equals(player.getUUID())) continue;
            if (!id.equals(q.getString("Target"))) continue;
            // Progress stops at the count, so extra kills change nothing.
            if (q.getInt("Progress") >= q.getInt("Count")) continue;
            q.putInt("Progress", q.getInt("Progress") + 1);
            // The `true` argument sends the progress to the action bar rather than to chat.
            player.displayClientMessage(Component.literal("Favour: " + q.getInt("Progress") + "/"
                    + q.getInt("Count")), true);
            c.refreshQuest(player);
        }
    }

    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private CitizenQuests() {}
}
