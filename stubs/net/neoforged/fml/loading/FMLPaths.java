// Stand-in for FML's FMLPaths (not the real loader): the game directory and its config folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    /** The game directory: the system property "lorrira.gamedir", else "run" under the working directory. */
    private static final Path ROOT = Path.of(System.getProperty("lorrira.gamedir", "run")).toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path path = relative.isEmpty() ? ROOT : ROOT.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
