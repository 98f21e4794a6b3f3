/*
 * Registers the codec of StripBannedEnchantsModifier under the id strip_banned_enchants in a
 * deferred register for global loot modifier serializers in the enchant_filter namespace. The
 * entry exists only once DEFERRED is registered to a mod event bus.
 */
package com.valdetor.enchantfilter.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EFGlobalLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> DEFERRED =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "enchant_filter");

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> STRIP_BANNED =
            DEFERRED.register("strip_banned_enchants", () -> StripBannedEnchantsModifier.CODEC);
}
