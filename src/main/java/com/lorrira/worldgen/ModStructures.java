/*
 * Registers structure types and structure piece types under the "lorrira" namespace, one pair per
 * structure, with each type and its piece sharing a name in their two separate registries. A
 * structure type supplies the codec that reads the structure's definition from data. A piece type
 * rebuilds a saved piece from its tag when a chunk holding it is loaded. Both registers must be
 * attached to the mod event bus before any holder here, or any piece constructor that calls one,
 * can be used.
 */
package com.lorrira.worldgen;

import com.lorrira.asgard.AsgardCity;
import com.lorrira.citizen.CitizenVillage;
import com.lorrira.ultron.UltronFacilityPiece;
import com.lorrira.ultron.UltronFacilityStructure;
import com.lorrira.villain.electro.PowerStationPiece;
import com.lorrira.villain.electro.PowerStationStructure;
import com.lorrira.villain.goblin.OscorpLab;
import com.lorrira.villain.mysterio.MysterioStudio;
import com.lorrira.villain.ock.OctaviusLab;
import com.lorrira.villain.vulture.SalvageYard;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModStructures {

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModStructures() {}

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "lorrira");
    /**
     * Piece types live in their own registry, so a piece can reuse its structure's name without
     * clashing.
     */
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "lorrira");

    /**
     * The outer lambda is the supplier the register calls. The inner lambda implements
     * StructureType, whose single method returns the structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<TerroristBaseStructure>> TERRORIST_BASE =
            STRUCTURE_TYPES.register("terrorist_base", () -> () -> TerroristBaseStructure.CODEC);
    /**
     * The piece type is a factory taking the deserialization context and the saved tag. Only the
     * tag is passed on, to the piece's tag constructor.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> TERRORIST_BASE_PIECE =
            PIECE_TYPES.register("terrorist_base", () -> (context, tag) -> new TerroristBasePiece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<RuinedSanctumStructure>> RUINED_SANCTUM =
            STRUCTURE_TYPES.register("ruined_sanctum", () -> () -> RuinedSanctumStructure.CODEC);
    /**
     * Both RuinedSanctumPiece constructors call RUINED_SANCTUM_PIECE.get() themselves, so no
     * sanctum piece can be built before this entry is registered.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> RUINED_SANCTUM_PIECE =
            PIECE_TYPES.register("ruined_sanctum", () -> (context, tag) -> new RuinedSanctumPiece(tag));

    /**
     * The Ultron facility and power station use top-level Structure and Piece classes from other
     * packages. The entries from OSCORP_LAB on use nested classes.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<UltronFacilityStructure>> ULTRON_FACILITY =
            STRUCTURE_TYPES.register("ultron_facility", () -> () -> UltronFacilityStructure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ULTRON_FACILITY_PIECE =
            PIECE_TYPES.register("ultron_facility", () -> (context, tag) -> new UltronFacilityPiece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<PowerStationStructure>> POWER_STATION =
            STRUCTURE_TYPES.register("power_station", () -> () -> PowerStationStructure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> POWER_STATION_PIECE =
            PIECE_TYPES.register("power_station", () -> (context, tag) -> new PowerStationPiece(tag));

    /**
     * OscorpLab and the entries after it reach their codec and tag constructor through nested
     * classes. Asgard and the village name their structure classes CityStructure and
     * VillageStructure.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<OscorpLab.Structure>> OSCORP_LAB =
            STRUCTURE_TYPES.register("oscorp_lab", () -> () -> OscorpLab.Structure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> OSCORP_LAB_PIECE =
            PIECE_TYPES.register("oscorp_lab", () -> (context, tag) -> new OscorpLab.Piece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<OctaviusLab.Structure>> OCTAVIUS_LAB =
            STRUCTURE_TYPES.register("octavius_lab", () -> () -> OctaviusLab.Structure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> OCTAVIUS_LAB_PIECE =
            PIECE_TYPES.register("octavius_lab", () -> (context, tag) -> new OctaviusLab.Piece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<SalvageYard.Structure>> SALVAGE_YARD =
            STRUCTURE_TYPES.register("salvage_yard", () -> () -> SalvageYard.Structure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> SALVAGE_YARD_PIECE =
            PIECE_TYPES.register("salvage_yard", () -> (context, tag) -> new SalvageYard.Piece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<MysterioStudio.Structure>> MYSTERIO_STUDIO =
            STRUCTURE_TYPES.register("mysterio_studio", () -> () -> MysterioStudio.Structure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> MYSTERIO_STUDIO_PIECE =
            PIECE_TYPES.register("mysterio_studio", () -> (context, tag) -> new MysterioStudio.Piece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<AsgardCity.CityStructure>> ASGARD_CITY =
            STRUCTURE_TYPES.register("asgard_city", () -> () -> AsgardCity.CityStructure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ASGARD_CITY_PIECE =
            PIECE_TYPES.register("asgard_city", () -> (context, tag) -> new AsgardCity.Piece(tag));

    public static final DeferredHolder<StructureType<?>, StructureType<CitizenVillage.VillageStructure>> CITIZEN_VILLAGE =
            STRUCTURE_TYPES.register("citizen_village", () -> () -> CitizenVillage.VillageStructure.CODEC);
    /**
     * A name is the id under which saved pieces of its type are looked up, so renaming one changes
     * that id.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> CITIZEN_VILLAGE_PIECE =
            PIECE_TYPES.register("citizen_village", () -> (context, tag) -> new CitizenVillage.Piece(tag));
}
