/*
 * Rewrites each generated loot stack in place to drop enchantments that EFConfig.isBanned rejects.
 * For every stack, doApply first filters the map from EnchantmentHelper.m_44831_. Then, for
 * EnchantedBookItem stacks, it filters the stored tag list and either swaps in an Items.f_42517_
 * stack or rebuilds a fresh Items.f_42690_ stack from the kept entries. Debug lines go through dbg
 * and appear only while EFConfig.debug() is on.
 */
package com.valdetor.enchantfilter.loot;

import com.valdetor.enchantfilter.config.EFConfig;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class StripBannedEnchantsModifier extends LootModifier {

    /**
     * Codec.unit ignores the serialized data and yields a new instance from the no-argument
     * constructor, so the modifier has no configurable fields.
     */
    public static final Codec<StripBannedEnchantsModifier> CODEC =
            Codec.unit(StripBannedEnchantsModifier::new);

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Wraps the message in the given terminal color and RESET and passes args to the SLF4J
     * placeholders; nothing is logged while debug is off.
     */
    private static void dbg(String color, String msg, Object... args) {
        if (!EFConfig.debug()) return;
        LOG.info(color + "[EnchantFilter] " + msg + RESET, args);
    }

    private static final String RESET = "\u001B[0m";
    private static final String GREEN = "\u001B[32m";
    private static final String CYAN  = "\u001B[36m";

    protected StripBannedEnchantsModifier() { super(new LootItemCondition[0]); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The loop is index-based because entries are replaced with set(i, ...); a replacement is
        // not revisited, and the same list object is returned.
        for (int i = 0; i < generatedLoot.size(); i++) {
            ItemStack stack = generatedLoot.get(i);

            // --- 1) 清理工具/护甲上的附魔
            Map<Enchantment, Integer> ench = EnchantmentHelper.m_44831_(stack);
            if (!ench.isEmpty()) {
                int before = ench.size();
                Map<Enchantment, Integer> filtered = ench.entrySet().stream()
                        .filter(e -> {
                            // Entries with no registry key are dropped along with banned ones; for
                            // example, three enchantments with one banned leave two, so removed is
                            // 1.
                            ResourceLocation enchantmentId = ForgeRegistries.ENCHANTMENTS.getKey(e.getKey());
                            return enchantmentId != null && !EFConfig.isBanned(enchantmentId.toString());
                        })
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                // m_44865_ is called only when at least one entry was dropped, so stacks without
                // banned enchantments are left alone by this step.
                if (filtered.size() != before) {
                    int removed = before - filtered.size();
                    EnchantmentHelper.m_44865_(filtered, stack);
                    dbg(GREEN, "Loot cleaned on item '{}': removed {} banned enchant(s).", stack.m_41786_().getString(), removed);
                }
            }

            // --- 2) 书：若全部是黑名单 → 换成普通书；部分保留 → 重建附魔书
            if (stack.m_41720_() instanceof EnchantedBookItem) {
                ListTag tags = EnchantedBookItem.m_41163_(stack);

                // This runs after step 1 on the same stack; each stored entry is cast to
                // CompoundTag and judged by its "id" string.
                List<CompoundTag> kept = tags.stream()
                    .map(t -> (CompoundTag) t)
                    .filter(storedTag -> !EFConfig.isBanned(storedTag.m_128461_("id")))
                    .toList();


                // A book with no stored entries skips both branches, because kept and tags are
                // then both empty and equal in size.
                if (!tags.isEmpty() && kept.isEmpty()) {
                    // 全部是黑名单 → 换成普通书
                    generatedLoot.set(i, new ItemStack(Items.f_42517_, stack.m_41613_()));
                    dbg(CYAN, "Loot replaced: Enchanted Book -> Book (all {} stored enchant(s) were banned).", tags.size());
                } else if (kept.size() != tags.size()) {
                    // 只去掉其中黑名单的 → 新建一本附魔书
                    int removed = tags.size() - kept.size();
                    // The new stack starts empty and keeps the original m_41613_ value. For
                    // example, three stored entries with one banned give removed 1 and two entries
                    // re-added. Ids that are not in the registry are skipped silently.
                    ItemStack replaced = new ItemStack(Items.f_42690_, stack.m_41613_());
                    for (CompoundTag tag : kept) {
                        ResourceLocation id = new ResourceLocation(tag.m_128461_("id"));
                        Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
                        if (enchantment != null) {
                            EnchantedBookItem.m_41153_(replaced, new EnchantmentInstance(enchantment, tag.m_128451_("lvl")));
                        }
                    }
                    generatedLoot.set(i, replaced);
                    dbg(CYAN, "Loot rebuilt: Enchanted Book (removed {} banned, kept {}).", removed, kept.size());
                }
            }
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
