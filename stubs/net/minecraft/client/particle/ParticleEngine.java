// Stand-in for Minecraft's ParticleEngine: only what More Aero Links calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    // Sprites named by the particle's assets/<ns>/particles/<path>.json "textures" list when it is on the class path, else one named after the type
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        InputStream in = id == null ? null : ParticleEngine.class.getResourceAsStream("/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json");
        // Read from the class path, where the game loads these definitions through its resource
        // manager on reload.
        if (in != null) try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures"))
                sprites.add(new TextureAtlasSprite(ResourceLocation.parse(e.getAsString())));
        } catch (IOException ignored) {
        }
        if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particle/" + id.getPath())));
        SpriteSet set = new SpriteSet() {
            // The game divides by lifetime directly; Math.max keeps a lifetime of 0 from throwing
            // here.
            public TextureAtlasSprite get(int age, int lifetime) { return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime)); }
            public TextureAtlasSprite get(RandomSource random) { return sprites.get(random.nextInt(sprites.size())); }
        };
        providers.put(type, registration.create(set));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        ClientLevel level = Minecraft.getInstance().level;
        Particle particle = provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    /**
     * Added at once and unbounded; the game queues new particles until its next tick and caps each
     * render type.
     */
    public void add(Particle particle) { particles.add(particle); }
    public List<Particle> particles() { return particles; }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
