// Stand-in for FML's IModBusEvent (not the real loader): marks events posted on the mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
