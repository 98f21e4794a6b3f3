// Stand-in for the game's MerchantOffer: the stack a villager sells.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack result;

    public MerchantOffer(ItemStack result) { this.result = result; }

    /** getResult */
    public ItemStack m_45368_() { return result; }
}
