// Stand-in for FML's FMLEnvironment (not the real loader): the side the game runs on.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in always runs the single-player game: client and integrated server in one process. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
