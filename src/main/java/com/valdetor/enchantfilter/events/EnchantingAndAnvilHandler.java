package com.valdetor.enchantfilter.events;

import com.valdetor.enchantfilter.config.EFConfig;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "enchant_filter", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnchantingAndAnvilHandler {
    private static final Logger LOG = LogUtils.getLogger();
    private static final String RESET = "\u001B[0m";
    private static final String YELLOW = "\u001B[33m";
    private static final String RED = "\u001B[31m";

    /**
     * Logs only when debugLogging is on. The ANSI codes colour the console output and are reset
     * after each message.
     */
    private static void dbg(String color, String msg, Object... args) {
        if (!EFConfig.debug()) return;
        LOG.info(color + "[EnchantFilter] " + msg + RESET, args);
    }

    private static boolean isBanned(Enchantment e) {
        return EFConfig.isBanned(e);
    }

    /* ===========================
       ANVIL FILTER
       =========================== */

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        LOG.info("[EnchantFilter] onAnvil fired");
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // The maps are copies, so stripping entries never changes the stacks in the slots.
        Map<Enchantment,Integer> leftMap  = new HashMap<>(EnchantmentHelper.m_44831_(left));
        Map<Enchantment,Integer> rightMap = new HashMap<>(EnchantmentHelper.m_44831_(right));

        // If right side is an enchanted book, normalize NBT to enchants map
        if (right.m_41720_() == Items.f_42690_) {
            // For this item the map is rebuilt from the stored list tag, and ids missing from the
            // registry are skipped.
            rightMap.clear();
            for (Tag t : EnchantedBookItem.m_41163_(right)) {
                CompoundTag tag = (CompoundTag) t;
                ResourceLocation id = new ResourceLocation(tag.m_128461_("id"));
                Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(id);
                if (e != null) rightMap.put(e, tag.m_128451_("lvl"));
            }
        }

        /* --- Remove banned from LEFT item --- */
        int bannedLeft = (int) leftMap.keySet().stream().filter(EnchantingAndAnvilHandler::isBanned).count();
        if (bannedLeft > 0) {
            // Banned enchantments on the left item are silently left off the result.
            leftMap.entrySet().removeIf(e -> isBanned(e.getKey()));
        }

        /* --- Evaluate RIGHT source --- */
        boolean rightHadAny = !rightMap.isEmpty();
        int bannedRight = (int) rightMap.keySet().stream().filter(EnchantingAndAnvilHandler::isBanned).count();
        int allowedRight = rightMap.size() - bannedRight;

        if (rightHadAny) {
            dbg(YELLOW, "Anvil: right enchants -> total={}, banned={}, allowed={}", rightMap.size(), bannedRight, allowedRight);
        }

        // If the right source had stuff but none are allowed after removal, disable the recipe.
        if (rightHadAny && allowedRight == 0) {
            event.setCanceled(true);
            dbg(RED, "Anvil: right slot contained only banned enchants -> recipe disabled.");
            return;
        }

        // Remove banned from RIGHT map (so they cannot be applied)
        if (bannedRight > 0) {
            rightMap.entrySet().removeIf(e -> isBanned(e.getKey()));
        }

        /* --- Early-out if nothing to change --- */
        boolean leftClean = leftMap.equals(EnchantmentHelper.m_44831_(left));
        boolean rightEmpty = rightMap.isEmpty();
        if (rightEmpty && leftClean) {
            // Nothing applied/removed -> do NOT override (let vanilla handle, e.g. rename only).
            return;
        }
        // Enchantments come only from a book or the same item; vanilla makes no recipe of other pairs.
        if (!rightEmpty && right.m_41720_() != Items.f_42690_ && right.m_41720_() != left.m_41720_()) return;

        /* --- Merge allowed enchants from RHS --- */
        List<Map.Entry<Enchantment,Integer>> ordered = rightMap.entrySet().stream()
                .sorted((a,b) -> {
                    ResourceLocation ra = ForgeRegistries.ENCHANTMENTS.getKey(a.getKey());
                    ResourceLocation rb = ForgeRegistries.ENCHANTMENTS.getKey(b.getKey());
                    return String.valueOf(ra).compareTo(String.valueOf(rb));
                })
                .toList();

        Map<Enchantment,Integer> outMap = new HashMap<>(leftMap);
        // Compatibility must hold in both directions against every other enchantment already in
        // the output; the same enchantment passes, so its levels can merge below.
        BiPredicate<Enchantment, Map<Enchantment,Integer>> compatible = (ench, map) ->
                map.keySet().stream().allMatch(other -> other == ench || (ench.m_44695_(other) && other.m_44695_(ench)));

        for (Map.Entry<Enchantment,Integer> entry : ordered) {
            Enchantment e = entry.getKey();
            int rLvl = entry.getValue();

            if (!(e.m_6081_(left) || left.m_41720_() == Items.f_42517_ || left.m_41720_() == Items.f_42690_)) continue;
            if (!compatible.test(e, outMap)) continue;

            int lLvl = outMap.getOrDefault(e, 0);
            int max = e.m_6586_();
            // Equal levels below max go up by one, e.g. 2 and 2 with max 3 give 3. Unequal levels
            // keep the higher. A new enchantment is capped, e.g. right 5 with max 3 gives 3.
            int newLvl = lLvl > 0 ? (lLvl == rLvl && lLvl < max ? lLvl + 1 : Math.max(lLvl, rLvl)) : Math.min(rLvl, max);

            outMap.put(e, newLvl);
        }

        ItemStack out = left.m_41777_();
        EnchantmentHelper.m_44865_(outMap, out);
        // Two of one damageable item repair as in vanilla: the right's durability plus 12% of the max.
        if (right.m_41720_() == left.m_41720_() && out.m_41763_()) {
            int maxDamage = out.m_41776_();
            out.m_41721_(Math.max(0, left.m_41773_() + right.m_41773_() - maxDamage - maxDamage * 12 / 100));
        }

        // If resulting output is effectively identical to left and we didn't apply anything, leave vanilla to handle
        if (ItemStack.m_150942_(out, left) && rightEmpty) {
            return;
        }

        // We are handling it: give custom output and cost
        event.setOutput(out);
        // Counts entries that merged into existing ones or were skipped. For example, left 2 plus
        // right 2 giving 3 outputs means diff 1 and cost 2. Prior work adds to it as in vanilla.
        int diff = Math.max(0, leftMap.size() + rightMap.size() - outMap.size());
        event.setCost((diff > 0 ? 2 : 1) + left.m_41610_() + right.m_41610_());
        out.m_41742_(Math.max(left.m_41610_(), right.m_41610_()) * 2 + 1);
        // Only one item is consumed from the right slot.
        if (right.m_41720_() == Items.f_42690_) event.setMaterialCost(1);

        if (EFConfig.debug()) {
            String applied = ordered.stream()
                    .map(e -> String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(e.getKey())))
                    .collect(Collectors.joining(", "));
            dbg(YELLOW, "Anvil result: '{}' | applied from right: [{}] | removed banned L/R: {}/{}",
                    out.m_41786_().getString(), applied, bannedLeft, bannedRight);
        }
    }

}
