package com.lorrira.gun;

/** Ammunition calibres; each is bound to its cartridge item at registration. */
public enum Calibre {
    NINE_MM("cartridge_9mm"),
    ACP_45("cartridge_45_acp"),
    NATO_556("cartridge_556_nato"),
    SOVIET_762("cartridge_762x39"),
    NATO_762("cartridge_762_nato"),
    GAUGE_12("shotgun_shell_12_gauge"),
    GRENADE_40("grenade_40mm"),
    BMG_50("cartridge_50_bmg"),
    AE_50("cartridge_50_ae");

    /**
     * This id also builds the tooltip key "calibre.lorrira.<itemId>" in GunItem.
     */
    public final String itemId;
    private java.util.function.Supplier<? extends net.minecraft.world.item.Item> item;

    Calibre(String itemId) { this.itemId = itemId; }

    /**
     * Call this before item(). An unbound calibre has a null supplier, and item() then throws.
     */
    public void bind(java.util.function.Supplier<? extends net.minecraft.world.item.Item> item) { this.item = item; }
    public net.minecraft.world.item.Item item() { return item.get(); }
}
