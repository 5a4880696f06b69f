// Stand-in for Minecraft's Level (not the real game): block states, block entities and entities of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** Plains (warm enough for rain), for levels whose registries hold no biomes. */
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(Biomes.PLAINS, new Biome(true, 0.8f, 0.4f));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private final Set<BlockPos> randomTickers = new HashSet<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private Holder<Biome> biome;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    private record ScheduledTick(BlockPos pos, Block block, long dueTime) {
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
                    boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    // --- identity, time, weather -------------------------------------------------------------

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public abstract RecipeManager getRecipeManager();

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public int getMoonPhase() {
        return (int) (Math.floorDiv(dayTime, 24000L) % 8L + 8L) % 8;
    }

    /** The sun's angle as a fraction of a turn: 0 at noon, 0.5 at midnight. */
    public float getTimeOfDay(float partialTick) {
        // The fraction here is linear in time and adds partialTick; the game's
        // DimensionType.timeOfDay ignores partial ticks and bends this fraction with a cosine
        // term.
        long t = dimensionType.fixedTime().orElse(dayTime);
        return (float) Mth.frac((t + partialTick) / 24000.0 - 0.25);
    }

    /** Daytime: from dawn (tick 23000 of the day) until dusk (tick 13000), in a dimension with a day cycle. */
    public boolean isDay() {
        // This stub judges day by the clock; the game's isDay is true when the cached sky
        // darkening is below 4.
        if (dimensionType.hasFixedTime()) return false;
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    public float getRainLevel(float partialTick) {
        // The partial tick is ignored here; the game interpolates between the previous and current
        // rain level.
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2f;
    }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && thunderLevel * rainLevel > 0.9f;
    }

    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        if (getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY()) return false;
        return getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // The angle is ignored here; the game stores it with the spawn position.
        this.sharedSpawnPos = pos.immutable();
    }

    public Difficulty getDifficulty() {
        // This is always NORMAL here because no shown code sets the field; the game reads the
        // difficulty from level data.
        return difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // This passes gameTime where the game passes the chunk's inhabited time, so here local
        // difficulty rises with the level's age.
        return new DifficultyInstance(getDifficulty(), getDayTime(), gameTime, moonBrightness());
    }

    private float moonBrightness() {
        return switch (getMoonPhase()) {
            case 0 -> 1.0f;
            case 1, 7 -> 0.75f;
            case 2, 6 -> 0.5f;
            case 3, 5 -> 0.25f;
            default -> 0.0f;
        };
    }

    // --- heights, biome, light ---------------------------------------------------------------

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // This accepts 30,000,000 exactly; the game's horizontal check excludes that value.
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) <= 30_000_000 && Math.abs(pos.getZ()) <= 30_000_000;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // Every position gets one biome, looked up once; the game reads biomes per position from
        // chunks.
        if (biome == null) {
            biome = registryAccess.<Biome>registry(Registries.BIOME).flatMap(r -> r.getHolder(Biomes.PLAINS))
                    .<Holder<Biome>>map(h -> h).orElse(PLAINS);
        }
        return biome;
    }

    /** The one biome of this (flat) level. */
    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = columnTops.get(columnKey(x, z));
        if (top == null) return getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= getMinBuildHeight(); y--) {
            pos.setY(y);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinBuildHeight();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        Integer top = columnTops.get(columnKey(pos.getX(), pos.getZ()));
        if (top == null || top < pos.getY()) return true;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), 0, pos.getZ());
        for (int y = pos.getY() + 1; y <= top; y++) {
            at.setY(y);
            BlockState state = getBlockState(at);
            if (state.canOcclude() || !state.getFluidState().isEmpty()) return false;
        }
        return true;
    }

    /** Light of one layer: sky light 15 under open sky, block light falling off by distance from emitters. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        // Block light here falls off by Manhattan distance through any blocks, walls included; the
        // game's light engine spreads light only through blocks that let it pass, and sky light
        // also reaches covered spots sideways.
        int light = getBlockState(pos).getLightEmission();
        for (BlockPos source : lightSources) {
            int d = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY())
                    + Math.abs(source.getZ() - pos.getZ());
            if (d < 15) light = Math.max(light, getBlockState(source).getLightEmission() - d);
        }
        return light;
    }

    /** How much the sky light is dimmed (0 at noon, 11 at midnight), more under rain and thunder. */
    public int getSkyDarken() {
        // This is recomputed on each call with its own curve; the game caches the darkening once
        // per tick from time and weather.
        double sunHeight = Math.cos(2 * Math.PI * getTimeOfDay(1.0f));
        double light = 1.0 - Mth.clamp(0.5 - sunHeight, 0.0, 1.0);
        light *= (1.0 - 0.3 * getRainLevel(1.0f)) * (1.0 - 0.3 * getThunderLevel(1.0f));
        return (int) Math.round((1.0 - light) * 11.0);
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = getBrightness(LightLayer.SKY, pos) - getSkyDarken();
        return Math.max(sky, getBrightness(LightLayer.BLOCK, pos));
    }

    // --- blocks -----------------------------------------------------------------------------

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        // Each call builds a new chunk object, unlike the game's cached chunks, so identity checks
        // across calls fail.
        return new LevelChunk(this, new ChunkPos(pos));
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        // Any in-bounds position counts here; the game requires a chunk loaded at entity-ticking
        // level.
        return isInWorldBounds(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        if (state.getLightEmission() > 0) lightSources.add(key); else lightSources.remove(key);
        if (state.isRandomlyTicking()) randomTickers.add(key); else randomTickers.remove(key);
        updateColumnTop(key, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (!isClientSide) {
            old.onRemove(this, key, state, moved);
        } else if (blockChanged && old.hasBlockEntity()) {
            removeBlockEntity(key);
        }
        if (getBlockState(key) != state) return true;
        if (!state.hasBlockEntity() && blockEntities.containsKey(key)) removeBlockEntity(key);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(key);
            if (be == null || blockChanged && !be.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
                if (created != null) setBlockEntity(created);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide) state.onPlace(this, key, old, moved);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            blockUpdated(key, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = key.relative(d);
                BlockState neighbor = getBlockState(np);
                BlockState updated = neighbor.updateShape(d.getOpposite(), state, this, np, key);
                // Neighbours are rewritten straight through setBlock; the game's updateOrDestroy
                // instead destroys a neighbour whose new shape is air, with drops, and the game
                // also runs indirect shape updates.
                if (updated != neighbor) setBlock(np, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(key, old, state, flags);
        return true;
    }

    private void updateColumnTop(BlockPos pos, BlockState state) {
        long key = columnKey(pos.getX(), pos.getZ());
        Integer top = columnTops.get(key);
        if (!state.isAir()) {
            if (top == null || pos.getY() > top) columnTops.put(key, pos.getY());
        } else if (top != null && top == pos.getY()) {
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), 0, pos.getZ());
            for (int y = top - 1; y >= getMinBuildHeight(); y--) {
                at.setY(y);
                if (!getBlockState(at).isAir()) {
                    columnTops.put(key, y);
                    return;
                }
            }
            columnTops.remove(key);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState left = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, left, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        // The event is sent before the change and even if setBlock fails; the game sends it only
        // after a successful removal and also plays the break effect.
        gameEvent(GameEvent.BLOCK_DESTROY, Vec3.atCenterOf(pos), GameEvent.Context.of(entity, state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // This updates in Direction.values() order and handles each update at once; the game uses
        // west, east, down, up, north, south through a collecting updater with a chain depth
        // limit.
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block fromBlock, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, fromBlock, fromPos, false);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds a tick, duplicates included; the game keeps one pending tick per position
        // and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    // --- redstone -----------------------------------------------------------------------------

    /** The signal the block at pos gives towards the given direction (a solid block passes on direct signals). */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        // This tests isSolidRender where the game tests isRedstoneConductor.
        return state.isSolidRender(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getDirectSignalTo(BlockPos pos) {
        int signal = 0;
        for (Direction d : Direction.values()) {
            BlockPos from = pos.relative(d);
            signal = Math.max(signal, getBlockState(from).getDirectSignal(this, from, d));
        }
        return signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (hasSignal(pos.relative(d), d)) return true;
        }
        return false;
    }

    // --- block entities -------------------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    // --- entities ---------------------------------------------------------------------------

    @Override
    public boolean addFreshEntity(Entity entity) {
        // This rejects only the same object already registered under its id; the game also refuses
        // an entity whose UUID is already in the level.
        if (entity.isRemoved() || entitiesById.get(entity.getId()) == entity) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** An entity still in this level (not removed, not moved to another level). */
    private boolean isLive(Entity entity) {
        return !entity.isRemoved() && entity.level() == this;
    }

    /** Takes an entity out of this level's list (it was discarded or moved to another level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        entitiesById.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity != null && isLive(entity) ? entity : null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (isLive(e) && e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(this::isLive).toList();
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && isLive(p)) players.add(p);
        }
        return players;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && isLive(e) && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box,
                                                  Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!isLive(e) || !e.getBoundingBox().intersects(box)) continue;
            T cast = test.tryCast(e);
            if (cast != null && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    /** Every entity of the level that passes the type test and the filter. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!isLive(e)) continue;
            T cast = test.tryCast(e);
            if (cast != null && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (isLive(e) && type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T cast = type.cast(e);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance,
                                   @Nullable Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (best < 0 || d < best)) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, maxDistance,
                creativePlayers ? e -> !e.isSpectator() : e -> !e.isSpectator() && !((Player) e).isCreative());
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // --- collisions and ray casts -------------------------------------------------------------

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // The entity is ignored and only block shapes are checked; the game also uses the entity's
        // collision context and checks the world border and hard-colliding entities.
        int x0 = Mth.floor(box.minX), x1 = Mth.floor(box.maxX);
        int y0 = Mth.floor(box.minY), y1 = Mth.floor(box.maxY);
        int z0 = Mth.floor(box.minZ), z1 = Mth.floor(box.maxZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - Mth.frac(from.x) : Mth.frac(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - Mth.frac(from.y) : Mth.frac(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - Mth.frac(from.z) : Mth.frac(from.z));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int guard = 0; guard < 4096; guard++) {
            pos.set(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Direction facing = Direction.getNearest(delta.x, delta.y, delta.z).getOpposite();
        return BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }

    @Nullable
    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        FluidState fluid = state.getFluidState();
        BlockHitResult best = clipShape(context.getBlockShape(state, this, pos), pos, from, to);
        if (context.isFluidHit(fluid)) {
            // Any fluid the context accepts counts as a full cube here; the game clips against the
            // fluid's own shape.
            BlockHitResult fluidHit = clipShape(Shapes.block(), pos, from, to);
            if (fluidHit != null && (best == null
                    || from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(best.getLocation()))) {
                best = fluidHit;
            }
        }
        return best;
    }

    /** Ray against each box of a shape placed at pos (slab method); nearest hit with the face entered. */
    @Nullable
    private static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        if (shape.isEmpty()) return null;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        boolean inside = false;
        for (AABB part : shape.toAabbs()) {
            AABB box = part.move(pos);
            double tMin = 0, tMax = 1;
            Direction face = null;
            double[] origin = {from.x, from.y, from.z};
            double[] dir = {dx, dy, dz};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP},
                    {Direction.NORTH, Direction.SOUTH}};
            boolean miss = false;
            for (int a = 0; a < 3 && !miss; a++) {
                if (Math.abs(dir[a]) < 1.0e-12) {
                    if (origin[a] < min[a] || origin[a] > max[a]) miss = true;
                    continue;
                }
                double t1 = (min[a] - origin[a]) / dir[a];
                double t2 = (max[a] - origin[a]) / dir[a];
                Direction f1 = faces[a][0], f2 = faces[a][1];
                if (t1 > t2) {
                    double tt = t1; t1 = t2; t2 = tt;
                    Direction ff = f1; f1 = f2; f2 = ff;
                }
                if (t1 > tMin) {
                    tMin = t1;
                    face = f1;
                }
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) miss = true;
            }
            if (miss) continue;
            if (tMin < bestT) {
                bestT = tMin;
                bestFace = face;
                inside = face == null;
            }
        }
        if (bestT == Double.MAX_VALUE) return null;
        Vec3 at = new Vec3(from.x + dx * bestT, from.y + dy * bestT, from.z + dz * bestT);
        if (bestFace == null) bestFace = Direction.getNearest(dx, dy, dz).getOpposite();
        return new BlockHitResult(at, bestFace, pos.immutable(), inside);
    }

    // --- explosions ---------------------------------------------------------------------------

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
                             ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        return explode(source, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, double x, double y,
                             double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The decay choices are fixed here; the game takes them from the explosion drop decay
        // rules, whose defaults give these values. No NeoForge explosion start event is posted.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING)
                    ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            case TNT -> Explosion.BlockInteraction.DESTROY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, radius, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(isClientSide);
        gameEvent(source, GameEvent.EXPLODE, new Vec3(x, y, z));
        return explosion;
    }

    // --- sounds, particles, events (nothing is played or drawn; a server level sends its sounds on) ---

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
    }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, Vec3.atCenterOf(pos), GameEvent.Context.of(entity));
    }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(event, pos, GameEvent.Context.of(entity));
    }

    /** Announces a game event; on the server NeoForge's VanillaGameEvent is posted for it. */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        // Only the NeoForge event is posted; the game's server level also passes the event to
        // registered listeners such as sculk sensors.
        if (!isClientSide) NeoForge.EVENT_BUS.post(new VanillaGameEvent(this, event, pos, context));
    }

    // --- ticking ----------------------------------------------------------------------------

    /** One game tick: time, scheduled block ticks, block entity tickers, then entities. */
    public void tick() {
        // Block entities tick before entities here, while the game ticks them after; weather and
        // fluid ticks are not run.
        gameTime++;
        if (!dimensionType.hasFixedTime() && gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        tickScheduledBlocks();
        tickRandomBlocks();
        tickBlockEntities();
        tickEntities();
    }

    private void tickScheduledBlocks() {
        if (isClientSide || scheduledTicks.isEmpty()) return;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.dueTime() <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        // Due ticks run in the order they were scheduled; the game orders them by due time and
        // priority.
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block()) && this instanceof net.minecraft.server.level.ServerLevel server) {
                state.tick(server, t.pos(), random);
            }
        }
    }

    /** Random ticks: the game picks randomTickSpeed (3) of the 4096 blocks of each chunk section per tick. */
    private void tickRandomBlocks() {
        if (isClientSide || randomTickers.isEmpty()
                || !(this instanceof net.minecraft.server.level.ServerLevel server)) return;
        int speed = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        for (BlockPos pos : List.copyOf(randomTickers)) {
            // Each ticking block is chosen on its own with chance speed/4096 (3/4096 by default),
            // rather than by the game's picking of speed random positions per section near
            // players.
            if (random.nextInt(4096) >= speed) continue;
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    private void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickEntity(entity);
            // Only direct passengers are ticked; the game also ticks passengers of passengers in
            // turn.
            for (Entity passenger : entity.getPassengers()) {
                if (!passenger.isRemoved() && passenger.getVehicle() == entity) tickEntity(passenger);
            }
        }
        entities.removeIf(e -> {
            boolean gone = e.isRemoved() || e.level() != this;
            if (gone) entitiesById.remove(e.getId(), e);
            return gone;
        });
    }

    /** Ticks one entity between the NeoForge entity tick events (a cancelled Pre skips the tick). */
    public void tickEntity(Entity entity) {
        if (!isClientSide) entity.checkDespawn();
        if (entity.isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
        if (entity.isPassenger()) entity.rideTick(); else entity.tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    @Override
    public void close() {
        entities.clear();
        entitiesById.clear();
        blockEntities.clear();
    }
}
