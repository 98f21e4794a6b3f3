/*
 * Defines a COMMON config with a "general" section that holds a list of banned enchantment ids and
 * three boolean switches, and offers ban lookups built on it. The ban list is parsed lazily into
 * an unmodifiable set of resource locations and kept in a volatile cache. Load and reload events
 * for this spec clear the cache, so the next lookup parses the new values. Each isBanned overload,
 * whether given a string, a resource location or an enchantment, ends in one lookup in that set.
 */
package com.valdetor.enchantfilter.config;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchant_filter", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EFConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final General GENERAL = new General(BUILDER);
    /**
     * Static fields initialise in textual order, so GENERAL has already defined its entries on
     * BUILDER before build() runs here. Swapping the two lines would produce a spec without those
     * entries.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private EFConfig() {}

    /* ---- registration ---- */
    public static void register() {
        // Registered as a COMMON config, stored under the file name enchant_filter-common.toml.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, SPEC, "enchant_filter-common.toml");
    }

    /* ---- cache (auto-invalidated on config reload) ---- */
    private static volatile Set<ResourceLocation> BANNED_CACHE = null;

    public static Set<ResourceLocation> getBannedEnchantRLs() {
        // The volatile field is read once into a local, so the null check and the return use the
        // same reference even if a reload clears the field in between.
        Set<ResourceLocation> cached = BANNED_CACHE;
        if (cached != null) return cached;
        List<? extends String> raw = GENERAL.bannedEnchantments.get();
        // Entries that parse to null are dropped, and duplicates collapse. LinkedHashSet keeps the
        // config order, so the list ["minecraft:mending", "minecraft:mending"] yields a
        // one-element set.
        Set<ResourceLocation> out = raw.stream()
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        Set<ResourceLocation> built = Collections.unmodifiableSet(out);
        BANNED_CACHE = built;
        return built;
    }

    public static boolean isBanned(String id) { return isBanned(ResourceLocation.m_135820_(id)); }
    public static boolean isBanned(ResourceLocation id) {
        // A null id counts as not banned, so callers never need their own null check.
        return id != null && getBannedEnchantRLs().contains(id);
    }

    public static boolean isBanned(Enchantment ench) {
        // An enchantment without a registry key yields a null key, which the overload above treats
        // as allowed.
        return isBanned(ForgeRegistries.ENCHANTMENTS.getKey(ench));
    }

    /* ---- helpers ---- */
    public static boolean debug() { return GENERAL.debugLogging.get(); }
    /**
     * Unlike the ban list, these helpers read the live config value on every call, with no cache.
     */
    public static boolean useMixinFilter() { return GENERAL.useMixinFilter.get(); }
    public static boolean fallbackLowerLevels() { return GENERAL.fallbackLowerLevels.get(); }

    /* ---- keep cache fresh ---- */
    @SubscribeEvent
    public static void onConfigLoad(ModConfigEvent.Loading e) {
        // Events for other mods' configs are ignored, because only this spec's cache is cleared.
        if (e.getConfig().getSpec() == SPEC) BANNED_CACHE = null;
    }
    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading e) {
        if (e.getConfig().getSpec() == SPEC) BANNED_CACHE = null;
    }

    /* ---- config values ---- */
    public static final class General {
        // List of enchantment resource locations to ban
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> bannedEnchantments;
        public final ForgeConfigSpec.BooleanValue debugLogging;
        public final ForgeConfigSpec.BooleanValue useMixinFilter;
        public final ForgeConfigSpec.BooleanValue fallbackLowerLevels;

        /**
         * Entries defined between push and pop land under the [general] table of the file.
         */
        General(ForgeConfigSpec.Builder b) {
            b.push("general");

            // The validator accepts only String elements, and an empty list is allowed, which bans
            // nothing.
            bannedEnchantments = b
                    .comment("List of banned enchantments as resource locations, e.g. minecraft:mending")
                    .defineListAllowEmpty(List.of("bannedEnchantments"),
                            () -> List.of("minecraft:mending", "minecraft:swift_sneak"),
                            o -> o instanceof String);

            // All three switches default to true.
            debugLogging = b.comment("Enable verbose colored logging for debugging")
                    .define("debugLogging", true);

            useMixinFilter = b.comment("Use mixin-level filtering of enchanting table options")
                    .define("useMixinFilter", true);

            fallbackLowerLevels = b.comment("If all options are banned, try lower enchant levels as a fallback")
                    .define("fallbackLowerLevels", true);

            b.pop();
        }
    }
}
