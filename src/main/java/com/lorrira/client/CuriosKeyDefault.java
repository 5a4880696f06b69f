package com.lorrira.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gives the Curios key a default bind, once.
 *
 * <p>Waits for the world to load, finds the first {@code key.curios} entry in
 * the normal {@link KeyMapping} list, and if it is unbound binds the first key
 * from a short list that nothing else holds. A marker file in the config
 * directory makes it once-only; after that the bind is entirely the player's
 * own.</p>
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class CuriosKeyDefault {

    /** GLFW key codes, best default first: I, then ;, then ' . */
    private static final int[] CANDIDATES = {
            73, 59, 39,
    };

    /**
     * Static, so the check runs at most once per game session.
     */
    private static boolean done;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (done || mc.player == null) {
            return;
        }
        // Set before any test, so an absent Curios or a failed write is not retried until the next
        // launch.
        done = true;

        Path flag = FMLPaths.CONFIGDIR.get().resolve("lorrira-curios-key.flag");
        if (Files.exists(flag)) {
            return;
        }

        KeyMapping curios = null;
        for (KeyMapping mapping : mc.options.keyMappings) {
            // The first mapping whose name starts with key.curios is taken.
            if (mapping.getName().startsWith("key.curios")) {
                curios = mapping;
                break;
            }
        }
        if (curios == null) {
            return; // Curios absent this session: no flag is written, so it tries again next time.
        }

        // An existing bind is left alone, but the flag is still written.
        if (curios.isUnbound()) {
            for (int code : CANDIDATES) {
                InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
                boolean taken = false;
                for (KeyMapping other : mc.options.keyMappings) {
                    // Scans every mapping, skipping Curios itself.
                    taken |= other != curios && other.getKey().equals(key);
                }
                if (!taken) {
                    curios.setKey(key);
                    // Rebuilds the key lookup so the new bind works immediately, then persists it.
                    KeyMapping.resetMapping();
                    mc.options.save();
                    break;
                }
            }
        }

        // Written even if every candidate was taken. Only the file's existence is checked.
        try {
            Files.writeString(flag, "LorriRa has set the Curios key once; delete this file "
                    + "to let it do so again.\n");
        } catch (IOException ignored) {
            // Config dir missing or read-only: the worst case is being helpful twice.
        }
    }

    private CuriosKeyDefault() {
    }
}
