/*
 * Wraps every villager trade listing at levels 1 to 5 so that each offer is checked when it is
 * generated rather than when the event fires. Each wrapper calls the original listing and then
 * drops the offer by returning null in two cases: when the result is an enchanted book whose
 * stored enchantments include a banned id, or when the result item's own enchantments include a
 * banned one. Only the result item is checked. Because the ban set is queried per offer, cache
 * refreshes on config reload apply to offers generated afterwards.
 */
package com.valdetor.enchantfilter.events;

import com.valdetor.enchantfilter.config.EFConfig;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "enchant_filter", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerTradeHandler {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * ANSI escape sequences colour the debug text, and RESET ends each message so the colour does
     * not bleed into later log lines.
     */
    private static final String RESET = "\u001B[0m";
    private static final String MAG = "\u001B[35m";
    private static final String CYAN = "\u001B[36m";

    /**
     * Returns before building the message when debugging is off. Args fill SLF4J {} placeholders.
     */
    private static void dbg(String color, String msg, Object... args) {
        if (!EFConfig.debug()) return;
        LOG.info(color + "[EnchantFilter] " + msg + RESET, args);
    }

    @SubscribeEvent
    public static void onTrades(VillagerTradesEvent event) {
        ResourceLocation profId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(event.getType());
        LOG.info("[EnchantFilter] onVillagerTrades fired for {}", profId);
        // The trades map is keyed by villager level. Levels with no list or an empty list are
        // skipped.
        for (int level = 1; level <= 5; level++) {
            List<VillagerTrades.ItemListing> list = event.getTrades().get(level);
            if (list == null || list.isEmpty()) continue;
            // Effectively final copies are needed for capture by the wrapper lambda below.
            int fLevel = level;
            String fProf = String.valueOf(profId);
            for (int i = 0; i < list.size(); i++) {
                // The original listing is captured before the slot is overwritten, so the wrapper
                // delegates to it and does not call itself.
                var base = list.get(i);
                // Wrap each listing so offers carrying banned enchantments are dropped
                list.set(i, (entity, random) -> {
                    MerchantOffer offer = base.m_213663_(entity, random);
                    // When the original produces no offer, null passes straight through.
                    if (offer == null) return null;
                    ItemStack result = offer.m_45368_();
                    // Book enchantments are stored as compound tags whose "id" string is parsed by
                    // the string overload of isBanned.
                    if (result.m_41720_() instanceof EnchantedBookItem) {
                        ListTag tags = EnchantedBookItem.m_41163_(result);
                        boolean banned = tags.stream().map(t -> (CompoundTag) t)
                                .anyMatch(tag -> EFConfig.isBanned(tag.m_128461_("id")));
                        if (banned) {
                            dbg(MAG, "Trade removed (prof={}, lvl={}): enchanted book contained banned enchant(s).", fProf, fLevel);
                            return null;
                        }
                    }
                    // This second check also covers non-book results. An enchantment with no
                    // registry key counts as allowed.
                    boolean itemHasBanned = EnchantmentHelper.m_44831_(result).entrySet().stream().anyMatch(e ->
                            EFConfig.isBanned(ForgeRegistries.ENCHANTMENTS.getKey(e.getKey())));
                    if (itemHasBanned) {
                        dbg(MAG, "Trade removed (prof={}, lvl={}): result '{}' had banned enchant(s).", fProf, fLevel, result.m_41786_().getString());
                        return null;
                    }
                    dbg(CYAN, "Trade kept (prof={}, lvl={}): result '{}'.", fProf, fLevel, result.m_41786_().getString());
                    return offer;
                });
            }
        }
    }
}
