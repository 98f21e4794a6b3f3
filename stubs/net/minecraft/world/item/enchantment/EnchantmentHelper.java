// Stand-in for the game's EnchantmentHelper. In Mixin's place, m_44817_ also runs the RETURN
// injectors that the loader found for it in the mod's mixin configs.
package net.minecraft.world.item.enchantment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class EnchantmentHelper {
    /** The RETURN injectors woven into m_44817_, each with whether it is cancellable. */
    public static final Map<Method, Boolean> RETURN_HOOKS = new LinkedHashMap<>();

    /** getEnchantments: an enchanted book's stored ones, else the stack's own. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        ListTag list = stack.m_41720_() == Items.f_42690_ ? EnchantedBookItem.m_41163_(stack)
                : stack.getTag() == null ? new ListTag() : stack.getTag().getList("Enchantments");
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (Tag t : list) {
            CompoundTag tag = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) map.put(enchantment, tag.m_128451_("lvl"));
        }
        return map;
    }

    /** setEnchantments: writes the stack's own list; on an enchanted book it adds stored ones instead. */
    public static void m_44865_(Map<Enchantment, Integer> map, ItemStack stack) {
        boolean book = stack.m_41720_() == Items.f_42690_;
        ListTag list = new ListTag();
        map.forEach((enchantment, level) -> {
            list.add(storeEnchantment(String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment)), level));
            if (book) EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(enchantment, level));
        });
        if (list.isEmpty()) stack.removeTagKey("Enchantments");
        else if (!book) stack.getOrCreateTag().put("Enchantments", list);
    }

    public static CompoundTag storeEnchantment(String id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.put("id", id);
        tag.put("lvl", level);
        return tag;
    }

    /**
     * getAvailableEnchantmentResults: each enchantment the stack takes (a book takes all; treasure
     * only when allowed) at the highest level whose cost window holds the power.
     */
    public static List<EnchantmentInstance> m_44817_(int power, ItemStack stack, boolean allowTreasure) {
        List<EnchantmentInstance> offers = new ArrayList<>();
        boolean book = stack.m_41720_() == Items.f_42517_;
        for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if (enchantment.treasure && !allowTreasure || !book && !enchantment.m_6081_(stack)) continue;
            for (int level = enchantment.m_6586_(); level >= 1; level--) {
                if (enchantment.costWindowHolds(level, power)) {
                    offers.add(new EnchantmentInstance(enchantment, level));
                    break;
                }
            }
        }
        for (Map.Entry<Method, Boolean> hook : RETURN_HOOKS.entrySet()) {
            CallbackInfoReturnable<List<EnchantmentInstance>> cir = new CallbackInfoReturnable<>("m_44817_", hook.getValue(), offers);
            try {
                hook.getKey().invoke(null, power, stack, allowTreasure, cir);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
            offers = cir.getReturnValue();
        }
        return offers;
    }
}
