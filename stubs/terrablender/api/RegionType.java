// Stand-in for TerraBlender's RegionType (not the real biome library): the dimension a region adds biomes to.
package terrablender.api;

public enum RegionType {
    OVERWORLD,
    NETHER
}
