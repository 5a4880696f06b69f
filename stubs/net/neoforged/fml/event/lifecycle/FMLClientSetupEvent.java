// Stand-in for FML's FMLClientSetupEvent (not the real loader): client set-up after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
