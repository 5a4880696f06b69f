// Stand-in for NeoForge's EnergyStorage (not the real loader): a bounded energy buffer with transfer limits.
package net.neoforged.neoforge.energy;

public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity, int maxReceive, int maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        if (maxReceive <= 0 || toReceive <= 0) {
            return 0;
        }
        // NeoForge clamps this at zero, but here energy above capacity gives a negative count.
        int accepted = Math.min(capacity - energy, Math.min(maxReceive, toReceive));
        if (!simulate) {
            energy += accepted;
        }
        return accepted;
    }
}
