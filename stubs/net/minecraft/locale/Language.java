// Stand-in for Minecraft's Language: only what More Aero Links calls.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

// The host fills it from en_us.json files (loadFromJson); empty means keys are shown as they are.
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public static Language getInstance() { return INSTANCE; }

    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        o.entrySet().forEach(e -> output.accept(e.getKey(), e.getValue().getAsString()));
    }
    public void load(InputStream in) throws IOException {
        try (in) { loadFromJson(in, entries::put); }
    }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public boolean has(String key) { return entries.containsKey(key); }
}
