// Stand-in for NeoForge's ModConfigSpec: only what More Aero Links calls.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.Deque;

public class ModConfigSpec {
    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();

        public Builder push(String name) { path.push(name); return this; }

        public Builder pop() { path.pop(); return this; }

        public Builder comment(String comment) { return this; }

        public Builder translation(String key) { return this; }

        public DoubleValue defineInRange(String name, double def, double min, double max) { return new DoubleValue(def, min, max); }

        public IntValue defineInRange(String name, int def, int min, int max) { return new IntValue(def, min, max); }

        public ModConfigSpec build() { return new ModConfigSpec(); }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T defaultValue) { value = defaultValue; }

        /**
         * Returns the held value even before any config loads, unlike NeoForge, which throws then;
         * values here never come from a file.
         */
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double def, double min, double max) {
            super(def);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double value) { super.set(Math.max(min, Math.min(max, value))); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int def, int min, int max) {
            super(def);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer value) { super.set(Math.max(min, Math.min(max, value))); }
    }
}
