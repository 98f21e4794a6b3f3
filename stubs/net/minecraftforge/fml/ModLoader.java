// Stand-in for Forge's mod loader and the game's event bus, in one: loads the mod from the
// classpath as Forge does, weaves its mixins in Mixin's place, loads and reloads its configs,
// and loads its global loot modifiers.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.spongepowered.asm.mixin.injection.Inject;

public final class ModLoader {
    private static final String M_44817_ =
            "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;m_44817_(ILnet/minecraft/world/item/ItemStack;Z)Ljava/util/List;";

    public final IEventBus modBus = new IEventBus();
    /** The game's bus (MinecraftForge.EVENT_BUS). */
    public final IEventBus gameBus = new IEventBus();
    public final List<ModConfig> configs;
    private final Path gameDir;
    private final Map<ModConfig, String> readConfigs = new HashMap<>();
    private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

    public ModLoader(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        Config.setInsertionOrderPreserved(true); // config files keep the order the mod defines
        URL modsToml = getClass().getClassLoader().getResource("META-INF/mods.toml");
        List<Config> mods = TomlFormat.instance().createParser().parse(modsToml).get("mods");
        List<String> modIds = mods.stream().map(mod -> mod.<String>get("modId")).toList();
        weaveMixins(new URL(modsToml, "MANIFEST.MF"));

        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
        Class<?> modClass = null;
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> c = Class.forName(name.substring(0, name.length() - ".class".length()), false, getClass().getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null) {
                    if (!modIds.contains(mod.value())) throw new IllegalStateException("@Mod " + mod.value() + " is not listed in mods.toml");
                    modClass = c;
                }
                Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && modIds.contains(subscriber.modid())) {
                    subscribe(c, subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : gameBus);
                }
            }
        }
        // Only one @Mod class is constructed here, the last one the walk finds, while Forge
        // constructs every mod it loads.
        modClass.getDeclaredConstructor().newInstance();
        // RegisterEvent is posted once for all registries, while Forge posts it once per registry.
        modBus.post(new RegisterEvent());

        configs = context.configs;
        for (ModConfig config : configs) {
            loadConfig(config);
            modBus.post(new ModConfigEvent.Loading(config));
        }

        // Modifiers are read once from the classpath at load, while Forge reads them from data
        // packs on each reload.
        for (JsonElement entry : json("data/forge/loot_modifiers/global_loot_modifiers.json").getAsJsonArray("entries")) {
            ResourceLocation id = new ResourceLocation(entry.getAsString());
            JsonObject modifier = json("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
            ResourceLocation type = new ResourceLocation(modifier.get("type").getAsString());
            lootModifiers.add(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type).decode(modifier));
        }
    }

    /** Reads again each config whose file changed since it was read, and posts Reloading. */
    public void reloadChangedConfigs() throws IOException {
        // Changes are found only when this is called, by comparing file text, while Forge watches
        // the files and reloads on its own.
        for (ModConfig config : configs) {
            if (!Files.readString(configFile(config)).equals(readConfigs.get(config))) {
                loadConfig(config);
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** A loot roll's stacks, passed through the global loot modifiers. */
    public ObjectArrayList<ItemStack> rollLoot(ObjectArrayList<ItemStack> loot) {
        // Each modifier gets a new LootContext built with no arguments, not the roll's own context
        // as in Forge.
        for (IGlobalLootModifier modifier : lootModifiers) loot = modifier.apply(loot, new LootContext());
        return loot;
    }

    /** A missing file is written from the defaults; a missing or invalid value is corrected and the file saved. */
    private void loadConfig(ModConfig config) throws IOException {
        Path file = configFile(config);
        Files.createDirectories(file.getParent());
        boolean existed = Files.exists(file);
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        loaded.load();
        if (config.getSpec().correct(loaded) > 0 || !existed) loaded.save();
        config.getSpec().setConfig(loaded);
        readConfigs.put(config, Files.readString(file));
    }

    private Path configFile(ModConfig config) {
        return gameDir.resolve("config").resolve(config.getFileName());
    }

    private static void subscribe(Class<?> c, IEventBus bus) {
        for (Method method : c.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            @SuppressWarnings("unchecked")
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            bus.addListener(type, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            });
        }
    }

    /**
     * In Mixin's place: for each mixin config the manifest's MixinConfigs names, each
     * {@code @Inject(at = @At("RETURN"))} method whose refmap-mapped target is m_44817_ is run by it.
     */
    private void weaveMixins(URL manifest) throws Exception {
        String mixinConfigs;
        try (InputStream in = manifest.openStream()) {
            mixinConfigs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
        }
        if (mixinConfigs == null) return;
        for (String name : mixinConfigs.split(",")) {
            JsonObject mixinConfig = json(name.trim());
            JsonObject mappings = json(mixinConfig.get("refmap").getAsString()).getAsJsonObject("mappings");
            for (JsonElement mixin : mixinConfig.getAsJsonArray("mixins")) {
                Class<?> c = Class.forName(mixinConfig.get("package").getAsString() + "." + mixin.getAsString());
                JsonObject targets = mappings.getAsJsonObject(c.getName().replace('.', '/'));
                for (Method method : c.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    // Only @Inject methods at RETURN whose mapped target is M_44817_ are hooked,
                    // while Mixin applies every injection.
                    if (inject == null || targets == null || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("RETURN"))) continue;
                    for (String target : inject.method()) {
                        if (targets.has(target) && targets.get(target).getAsString().equals(M_44817_)) {
                            method.setAccessible(true);
                            EnchantmentHelper.RETURN_HOOKS.put(method, inject.cancellable());
                        }
                    }
                }
            }
        }
    }

    private JsonObject json(String name) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
