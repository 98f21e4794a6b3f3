// The start: the stand-in game's console. Loads the mod with the working directory as the game
// directory, then runs one command a line from standard input and prints one result line each.
// An item is written id, id{enchantment=level,...} (an enchanted book's stored ones), and *N for a count;
// Damage=N and RepairCost=N in the braces set those tags.
package net.minecraft.server;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Console {
    private static final Pattern ITEM = Pattern.compile("([^{*]+)(?:\\{(.*)\\})?(?:\\*(\\d+))?");
    private final ModLoader game;

    public Console(ModLoader game) { this.game = game; }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new ModLoader(Path.of("").toAbsolutePath()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) System.out.println(console.run(line.trim()));
        }
    }

    public String run(String line) {
        String[] words = line.split("\\s+");
        try {
            game.reloadChangedConfigs();
            return switch (words[0]) {
                case "anvil" -> anvil(item(words[1]), item(words[2]));
                case "trade" -> trade(words[1], Integer.parseInt(words[2]), item(words[3]));
                case "loot" -> loot(words);
                case "table" -> table(Integer.parseInt(words[1]), item(words[2]));
                default -> "error: unknown command " + words[0];
            };
        } catch (Exception e) {
            return "error: " + e;
        }
    }

    private String anvil(ItemStack left, ItemStack right) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right);
        if (game.gameBus.post(event)) return "canceled";
        if (event.getOutput() == null) return "vanilla";
        return "output " + show(event.getOutput()) + " cost " + event.getCost() + " material " + event.getMaterialCost();
    }

    private String trade(String profession, int level, ItemStack sold) {
        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        trades.put(level, new ArrayList<>(List.of((entity, random) -> new MerchantOffer(sold))));
        // Forge posts this event once for each profession when trades are loaded, with lists for
        // levels 1 to 5; here it is posted again for each command and holds only the one listing
        // at the asked level.
        game.gameBus.post(new VillagerTradesEvent(trades, lookup(ForgeRegistries.VILLAGER_PROFESSIONS, profession, "profession")));
        MerchantOffer offer = trades.get(level).get(0).m_213663_(null, null);
        return offer == null ? "no offer" : "offer " + show(offer.m_45368_());
    }

    private String loot(String[] words) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (int i = 1; i < words.length; i++) loot.add(item(words[i]));
        return "loot" + game.rollLoot(loot).stream().map(stack -> " " + show(stack)).collect(Collectors.joining());
    }

    private static String table(int power, ItemStack stack) {
        // The game's enchanting table raises the power by the item's enchantability and a random
        // amount, then draws a weighted random few from this list; here the whole list is printed
        // for the raw power.
        List<EnchantmentInstance> offers = EnchantmentHelper.m_44817_(power, stack, false);
        return "offers " + (offers.isEmpty() ? "none" : offers.stream()
                .map(offer -> ForgeRegistries.ENCHANTMENTS.getKey(offer.f_44947_) + "=" + offer.f_44948_)
                .collect(Collectors.joining(" ")));
    }

    private static ItemStack item(String text) {
        Matcher m = ITEM.matcher(text);
        if (!m.matches()) throw new IllegalArgumentException("not an item: " + text);
        ItemStack stack = new ItemStack(lookup(ForgeRegistries.ITEMS, m.group(1), "item"), m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        if (m.group(2) != null && !m.group(2).isEmpty()) {
            for (String pair : m.group(2).split(",")) {
                String[] idAndLevel = pair.split("=", 2);
                if (Character.isUpperCase(idAndLevel[0].charAt(0))) stack.getOrCreateTag().put(idAndLevel[0], Integer.parseInt(idAndLevel[1]));
                else enchantments.put(lookup(ForgeRegistries.ENCHANTMENTS, idAndLevel[0], "enchantment"), Integer.parseInt(idAndLevel[1]));
            }
        }
        EnchantmentHelper.m_44865_(enchantments, stack);
        return stack;
    }

    private static <V> V lookup(ForgeRegistry<V> registry, String id, String what) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        V value = location == null ? null : registry.getValue(location);
        if (value == null) throw new IllegalArgumentException("unknown " + what + " " + id);
        return value;
    }

    /** Tags and enchantments sorted, so that a line does not hang on a map's order. */
    private static String show(ItemStack stack) {
        String enchantments = Stream.concat(Stream.of("Damage=" + stack.m_41773_(), "RepairCost=" + stack.m_41610_()).filter(tag -> !tag.endsWith("=0")),
                EnchantmentHelper.m_44831_(stack).entrySet().stream().map(e -> ForgeRegistries.ENCHANTMENTS.getKey(e.getKey()) + "=" + e.getValue()))
                .sorted().collect(Collectors.joining(","));
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (enchantments.isEmpty() ? "" : "{" + enchantments + "}")
                + (stack.m_41613_() > 1 ? "*" + stack.m_41613_() : "");
    }
}
