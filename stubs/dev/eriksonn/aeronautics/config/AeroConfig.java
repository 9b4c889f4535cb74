// Stand-in for Create Aeronautics' AeroConfig: only what More Aero Links calls.
package dev.eriksonn.aeronautics.config;

import java.util.function.Supplier;

public final class AeroConfig {
    private static final Server SERVER = new Server();

    public static Server server() { return SERVER; }

    public static final class Server {
        public final Blocks blocks = new Blocks();
    }

    public static final class Blocks {
        /**
         * Fixed at 16 here unless set; Aeronautics loads it from server config.
         */
        public final Value<Integer> hotAirBurnerMaxRange = new Value<>(16);
    }

    public static final class Value<T> implements Supplier<T> {
        private T value;

        Value(T value) { this.value = value; }

        @Override public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    private AeroConfig() {}
}
