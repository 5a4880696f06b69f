// Stand-in for NeoForge's IKeyConflictContext (not the real NeoForge): when a key mapping is active.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
