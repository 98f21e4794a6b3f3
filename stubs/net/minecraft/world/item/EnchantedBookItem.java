// Stand-in for the game's EnchantedBookItem: its enchantments are stored under "StoredEnchantments".
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
    /** getEnchantments: the stored list of {id, lvl} compounds. */
    public static ListTag m_41163_(ItemStack stack) {
        return stack.getTag() == null ? new ListTag() : stack.getTag().getList("StoredEnchantments");
    }

    /** addEnchantment: a stored enchantment keeps the higher of its two levels. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
        ListTag stored = m_41163_(stack);
        String id = String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(instance.f_44947_));
        boolean isNew = true;
        for (Tag t : stored) {
            CompoundTag tag = (CompoundTag) t;
            if (tag.m_128461_("id").equals(id)) {
                if (tag.m_128451_("lvl") < instance.f_44948_) tag.put("lvl", instance.f_44948_);
                isNew = false;
                break;
            }
        }
        if (isNew) stored.add(EnchantmentHelper.storeEnchantment(id, instance.f_44948_));
        stack.getOrCreateTag().put("StoredEnchantments", stored);
    }
}
