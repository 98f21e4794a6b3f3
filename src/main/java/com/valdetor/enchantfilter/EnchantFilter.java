/*
 * Mod entry point: its constructor registers the loot-modifier deferred register on the mod event
 * bus and then registers the common config spec.
 */
package com.valdetor.enchantfilter;

import com.valdetor.enchantfilter.config.EFConfig;
import com.valdetor.enchantfilter.loot.EFGlobalLootModifiers;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(EnchantFilter.MODID)
public class EnchantFilter {
    public static final String MODID = "enchant_filter";

    public EnchantFilter() {
        IEventBus MOD_BUS = FMLJavaModLoadingContext.get().getModEventBus();
        EFGlobalLootModifiers.DEFERRED.register(MOD_BUS);
        EFConfig.register();
    }
}
