// Stand-in for Minecraft's ReloadableServerResources: only what More Aero Links calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// Reads data/<ns>/{damage_type,tags/<registry>,loot_table}/** from the class path (plus addData), once the registries are filled.
public final class ReloadableServerResources {
    private static final Map<String, String> EXTRA = new LinkedHashMap<>();
    private static final Map<TagKey<?>, List<JsonElement>> TAGS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, JsonObject> LOOT = new HashMap<>();

    private ReloadableServerResources() {}

    public static void addData(String path, String json) { EXTRA.put(path, json); }

    public static void load() {
        TAGS.clear(); LOOT.clear();
        try {
            for (String c : List.of("world.level.block.Blocks", "world.item.Items", "world.level.material.Fluids", "world.damagesource.DamageTypes"))
                Class.forName("net.minecraft." + c, true, ReloadableServerResources.class.getClassLoader()); // the game's Bootstrap
            for (URL u : Collections.list(ReloadableServerResources.class.getClassLoader().getResources("data"))) {
                URI uri = u.toURI();
                if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) {}
                Path root = Path.of(uri);
                try (Stream<Path> s = Files.walk(root)) {
                    for (Path f : s.filter(f -> f.toString().endsWith(".json")).toList()) read(root.relativize(f).toString().replace('\\', '/'), Files.readString(f));
                }
            }
        } catch (Exception e) { throw new IllegalStateException("data pack", e); }
        EXTRA.forEach(ReloadableServerResources::read);
        TAGS.keySet().forEach(ReloadableServerResources::bind);
    }

    private static void read(String path, String text) {
        int i = path.indexOf('/');
        String ns = path.substring(0, i), rest = path.substring(i + 1, path.length() - 5);
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        if (rest.startsWith("damage_type/")) {
            var id = ResourceLocation.fromNamespaceAndPath(ns, rest.substring(12));
            if (!BuiltInRegistries.DAMAGE_TYPE.containsKey(id))
                Registry.register(BuiltInRegistries.DAMAGE_TYPE, id, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        } else if (rest.startsWith("loot_table/")) LOOT.put(ResourceLocation.fromNamespaceAndPath(ns, rest.substring(11)), json);
        else if (rest.startsWith("tags/")) {
            int j = rest.indexOf('/', 5);
            TagKey<?> tag = TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(rest.substring(5, j))), ResourceLocation.fromNamespaceAndPath(ns, rest.substring(j + 1)));
            List<JsonElement> list = TAGS.computeIfAbsent(tag, k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) list.clear();
            json.getAsJsonArray("values").forEach(list::add);
        }
    }

    private static Set<ResourceLocation> ids(TagKey<?> tag, Set<TagKey<?>> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (JsonElement e : TAGS.getOrDefault(tag, List.of())) {
            String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (id.startsWith("#")) out.addAll(ids(TagKey.create(tag.registry(), ResourceLocation.parse(id.substring(1))), new HashSet<>(seen)));
            else out.add(ResourceLocation.parse(id));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(TagKey<?> tag) {
        Registry reg = BuiltInRegistries.REGISTRY.get(tag.registry().location());
        // Ids with no registry entry are skipped without error, whereas Minecraft refuses to load
        // a tag whose required entries are missing.
        if (reg != null) for (ResourceLocation id : ids(tag, new HashSet<>()))
            reg.getHolder(ResourceKey.create(reg.key(), id)).ifPresent(h -> ((net.minecraft.core.Holder.Reference) h).bindTags(List.of(tag)));
    }

    /**
     * Covers only a small part of loot tables: rolls must be a plain integer, each roll picks one
     * passing item entry uniformly, weights and functions such as count setting are ignored, and
     * other entry types throw; Minecraft evaluates full loot tables.
     */
    public static List<ItemStack> getBlockDrops(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = id == null ? null : LOOT.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        List<ItemStack> out = new ArrayList<>();
        if (table == null) return out;
        for (JsonElement p : table.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!passes(pool, state)) continue;
            for (int r = pool.get("rolls").getAsInt(); r > 0; r--) {
                List<JsonObject> ok = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!entry.get("type").getAsString().equals("minecraft:item")) throw new IllegalArgumentException("loot entry " + entry);
                    if (passes(entry, state)) ok.add(entry);
                }
                if (ok.isEmpty()) continue;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ok.get(ThreadLocalRandom.current().nextInt(ok.size())).get("name").getAsString())));
                if (!stack.isEmpty()) out.add(stack);
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean passes(JsonObject holder, BlockState state) {
        if (!holder.has("conditions")) return true;
        for (JsonElement c : holder.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            switch (cond.get("condition").getAsString()) {
                // Always passes here, whereas in Minecraft it fails at random for blocks broken by
                // an explosion.
                case "minecraft:survives_explosion" -> {}
                case "minecraft:block_state_property" -> {
                    if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(ResourceLocation.parse(cond.get("block").getAsString()))) return false;
                    if (cond.has("properties")) for (var e : cond.getAsJsonObject("properties").entrySet()) {
                        Property p = state.getProperties().stream().filter(q -> q.getName().equals(e.getKey())).findFirst().orElse(null);
                        if (p == null || !p.getName(state.getValue(p)).equals(e.getValue().getAsString())) return false;
                    }
                }
                default -> throw new IllegalArgumentException("loot condition " + cond);
            }
        }
        return true;
    }
}
