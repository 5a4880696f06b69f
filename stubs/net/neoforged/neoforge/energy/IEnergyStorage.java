// Stand-in for NeoForge's IEnergyStorage (not the real loader): a store of energy units.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Takes up to toReceive units (only checks when simulate) and returns how many were accepted. */
    int receiveEnergy(int toReceive, boolean simulate);
}
