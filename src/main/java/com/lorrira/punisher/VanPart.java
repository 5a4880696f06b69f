package com.lorrira.punisher;

import net.minecraft.util.StringRepresentable;

/** What a battle-van block is within the van. */
public enum VanPart implements StringRepresentable {
    /**
     * The serialized names are the block-state property values; renaming one breaks saved blocks
     * and model files.
     */
    HULL("hull"),
    WHEEL("wheel"),
    WINDOW("window"),
    LOCKER("locker"),
    /** The cab block doubles as a place to sit. */
    SEAT("seat"),
    LIGHT("light"),
    SKULL("skull");

    private final String name;

    VanPart(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
