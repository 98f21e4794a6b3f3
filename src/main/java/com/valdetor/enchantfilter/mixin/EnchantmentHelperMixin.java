/*
 * Hooks the return of EnchantmentHelper's getAvailableEnchantmentResults(int, ItemStack, boolean)
 * and replaces the result with a copy that has no banned enchantments. If filtering leaves
 * nothing, it calls m_44817_ again with the treasure flag inverted. When fallbackLowerLevels is
 * on, it then tries lower and then higher levels and takes the first non-empty filtered pool;
 * otherwise it returns an empty list. EF_GUARD marks the retry window per thread, and
 * filterAllowed applies the same filter to every retry.
 */
package com.valdetor.enchantfilter.mixin;

import com.valdetor.enchantfilter.config.EFConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public abstract class EnchantmentHelperMixin {
    /**
     * This per-thread flag is false by default; it is set only around the retries and cleared in
     * finally.
     */
    private static final ThreadLocal<Boolean> EF_GUARD = ThreadLocal.withInitial(() -> false);

    // --- logging colors ---
    private static final Logger LOG = LogUtils.getLogger();
    private static final String RESET = "\u001B[0m";
    private static final String GRN   = "\u001B[32m"; // original pool / successful retries
    private static final String YEL   = "\u001B[33m"; // filtered summary
    private static final String RED   = "\u001B[31m"; // warnings

    @Inject(
        method = "getAvailableEnchantmentResults(ILnet/minecraft/world/item/ItemStack;Z)Ljava/util/List;",
        at = @At("RETURN"),
        cancellable = true
    )
    private static void ef$filterBannedOnEnchantTable(
            int level, ItemStack stack, boolean allowTreasure,
            CallbackInfoReturnable<List<EnchantmentInstance>> cir) {

        // Config: allow disabling mixin path entirely
        if (!EFConfig.useMixinFilter()) return;

        // Prevent re-entrancy
        if (EF_GUARD.get()) return;

        List<EnchantmentInstance> original = cir.getReturnValue();
        // A null or empty result is left as returned, since there is nothing to filter and no
        // retries are made.
        if (original == null || original.isEmpty()) return;

        // --- print original pool ---
        if (EFConfig.debug()) {
            LOG.info(GRN + "[EF] Original pool @lvl {} ({} enchants):" + RESET, level, original.size());
            original.forEach(e ->
                    LOG.info("  - {}", ForgeRegistries.ENCHANTMENTS.getKey(e.f_44947_))
            );
        }

        // --- filter banned ---
        List<EnchantmentInstance> filtered = new ArrayList<>(original);
        // Filtering works on a copy, so the list the target produced is never modified.
        filtered.removeIf(e -> EFConfig.isBanned(e.f_44947_));

        // Any surviving entry ends the work here, even when nothing was removed; only an
        // all-banned pool goes on to the retries.
        if (!filtered.isEmpty()) {
            if (filtered.size() != original.size() && EFConfig.debug()) {
                LOG.info(YEL + "[EF] Filtered {} banned enchants, left {}" + RESET,
                        original.size() - filtered.size(), filtered.size());
            }
            cir.setReturnValue(filtered);
            return;
        }

        // --- retries (inverted treasure flag) ---
        if (EFConfig.debug())
            LOG.warn(RED + "[EF] All enchants banned @lvl {}. Retrying..." + RESET, level);

        try {
            // While the flag is set, a nested run of this injector on the same thread returns at
            // the guard check. Each retry result therefore comes back unfiltered and is filtered
            // by filterAllowed instead.
            EF_GUARD.set(true);

            // Retry once with inverted treasure flag
            List<EnchantmentInstance> retry = EnchantmentHelper.m_44817_(level, stack, !allowTreasure);
            List<EnchantmentInstance> got = filterAllowed(retry);
            if (!got.isEmpty()) {
                if (EFConfig.debug())
                    LOG.info(GRN + "[EF] Got pool with inverted treasure flag: {} enchants" + RESET, got.size());
                cir.setReturnValue(got);
                return;
            }

            // Optional fallback: decrement level, then increase slightly
            if (EFConfig.fallbackLowerLevels()) {
                // Counts down from level - 1 to 1 with the original treasure flag. For example,
                // level 5 tries 4, 3, 2 and 1, while level 1 or below tries level 1 once because
                // of Math.max.
                for (int newLvl = Math.max(1, level - 1); newLvl >= 1; newLvl--) {
                    retry = EnchantmentHelper.m_44817_(newLvl, stack, allowTreasure);
                    got = filterAllowed(retry);
                    if (!got.isEmpty()) {
                        if (EFConfig.debug())
                            LOG.info(GRN + "[EF] Got pool at lower level {}: {} enchants" + RESET, newLvl, got.size());
                        cir.setReturnValue(got);
                        return;
                    }
                }

                // Try up to +3 levels (from original)
                for (int up = level + 1; up <= level + 3; up++) {
                    retry = EnchantmentHelper.m_44817_(up, stack, allowTreasure);
                    got = filterAllowed(retry);
                    if (!got.isEmpty()) {
                        if (EFConfig.debug())
                            LOG.info(GRN + "[EF] Got pool at higher level {}: {} enchants" + RESET, up, got.size());
                        cir.setReturnValue(got);
                        return;
                    }
                }
            }
        } finally {
            // Clearing the flag in finally keeps an exception during a retry from leaving it set,
            // which would make later calls on this thread skip filtering.
            EF_GUARD.set(false);
        }

        if (EFConfig.debug())
            LOG.warn(RED + "[EF] No valid enchants found, slot will be empty" + RESET);
        // Reached when fallbacks are off or every retry filtered down to nothing, so the
        // all-banned original is never returned.
        cir.setReturnValue(List.of());
    }

    private static List<EnchantmentInstance> filterAllowed(List<EnchantmentInstance> in) {
        // Unlike the main path, a null retry result is accepted here and becomes an immutable
        // empty list, which the caller treats as a failed retry.
        if (in == null || in.isEmpty()) return List.of();
        List<EnchantmentInstance> out = new ArrayList<>(in);
        out.removeIf(e -> EFConfig.isBanned(e.f_44947_));
        return out;
    }
}
