// Stand-in for FML's FMLCommonSetupEvent (not the real loader): common set-up after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
