/*
 * Registers five NeoForge data attachment types under the "lorrira" namespace through one deferred
 * register. Each entry pairs a factory for its default value with a codec, so the value is created
 * on first access and written into the holder's saved data. Four of them are also marked to copy
 * on death, so they carry over to the respawned player; the float charge is not. The suppliers are
 * stored as registry handles and only resolve once ATTACHMENTS has been registered on the mod
 * event bus.
 */
package com.lorrira.registry;

import com.mojang.serialization.Codec;
import com.lorrira.bat.BatData;
import com.lorrira.bat.BatLoadout;
import com.lorrira.spider.tech.WebTechData;
import com.lorrira.strange.SorceryData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Holds the mod's data attachments. */
public final class ModAttachments {
    /**
     * Private constructor, because the class only holds static registry handles.
     */
    private ModAttachments() {}

    /**
     * The namespace prefixes every id, e.g. "lorrira:sorcery". Saved data is keyed by these ids,
     * so renaming one leaves older saves unread.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "lorrira");

    /**
     * The builder runs lazily at registration. The no-argument SorceryData constructor supplies
     * the default, and the codec handles save and load.
     */
    public static final Supplier<AttachmentType<SorceryData>> SORCERY = ATTACHMENTS.register(
            "sorcery",
            () -> AttachmentType.builder(SorceryData::new)
                    .serialize(SorceryData.CODEC)
                    .copyOnDeath()
                    .build());

    /** Kinetic charge, persisted but reset on death. */
    public static final Supplier<AttachmentType<Float>> KINETIC = ATTACHMENTS.register(
            "kinetic",
            () -> AttachmentType.builder(() -> 0f)
                    .serialize(Codec.FLOAT)
                    .build());

    /** Bat data, persisted + copy on death. */
    public static final Supplier<AttachmentType<BatData>> BAT = ATTACHMENTS.register(
            "bat",
            () -> AttachmentType.builder(BatData::new)
                    .serialize(BatData.CODEC)
                    .copyOnDeath()
                    .build());

    /** Bat gear loadout, persisted + copy on death. */
    public static final Supplier<AttachmentType<BatLoadout>> BAT_GEAR = ATTACHMENTS.register(
            "bat_gear",
            () -> AttachmentType.builder(BatLoadout::new)
                    .serialize(BatLoadout.CODEC)
                    .copyOnDeath()
                    .build());

    /** Spider's web/tech state, persisted + copy on death. */
    public static final Supplier<AttachmentType<WebTechData>> WEB_TECH = ATTACHMENTS.register(
            "web_tech",
            () -> AttachmentType.builder(WebTechData::new)
                    .serialize(WebTechData.CODEC)
                    .copyOnDeath()
                    .build());
}
