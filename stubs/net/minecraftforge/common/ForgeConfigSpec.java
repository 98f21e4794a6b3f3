// Stand-in for Forge's ForgeConfigSpec: each value's path, default, comment and validator, checked
// and corrected by NightConfig's ConfigSpec; a value answers from the loaded file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private CommentedConfig config;

    /**
     * Only stores the config, unlike Forge's setConfig, which also corrects an incorrect config,
     * saves it to its file and clears cached values.
     */
    public void setConfig(CommentedConfig config) { this.config = config; }

    /** Sets each missing or invalid value to its default and writes the comments; returns how many were corrected. */
    public int correct(CommentedConfig config) {
        int corrected = spec.correct(config);
        comments.forEach(config::setComment);
        return corrected;
    }

    public static class Builder {
        private final ForgeConfigSpec built = new ForgeConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> path = path(List.of(name));
            built.spec.define(path, defaultValue, value -> value instanceof Boolean);
            return new BooleanValue(built, path);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, Supplier<List<? extends T>> defaultSupplier,
                                                                      Predicate<Object> elementValidator) {
            List<String> path = path(name);
            built.spec.defineList(path, defaultSupplier.get(), elementValidator);
            return new ConfigValue<>(built, path);
        }

        public ForgeConfigSpec build() { return built; }

        private List<String> path(List<String> name) {
            List<String> path = new ArrayList<>(section);
            path.addAll(name);
            if (comment != null) built.comments.put(path, comment);
            comment = null;
            return path;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final List<String> path;

        ConfigValue(ForgeConfigSpec spec, List<String> path) {
            this.spec = spec;
            this.path = path;
        }

        /**
         * Reads the loaded config on each call, unlike Forge, which caches the value until a
         * reload clears it.
         */
        public T get() { return spec.config.get(path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, List<String> path) { super(spec, path); }
    }
}
