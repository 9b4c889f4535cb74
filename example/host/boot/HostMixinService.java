// The host's Mixin service, the smallest that Mixin needs to weave the mod's mixin config into classes that
// HostClassLoader defines: class bytes from the class path, one client-and-server side, global properties in a map.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterDefault;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * One object serves Mixin as its service and as its class, bytecode, property and audit provider.
 * transform is the entry point: on first use it boots Mixin, which hands the transformer factory
 * back through offer. After that, every class's bytes pass through the transformer the factory
 * made.
 */
public final class HostMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IGlobalPropertyService, IMixinAuditTrail {
    /**
     * Collects one "mixin -> target" line per onApply call, in the order Mixin applies them.
     */
    public static final List<String> APPLIED = new ArrayList<>();
    /**
     * Name of the mixin config resource, which boot adds while Mixin is still in PREINIT.
     */
    public static final String CONFIG = "more_aero_links.mixins.json";
    /**
     * Filled in by offer during MixinBootstrap.init; boot needs it to create the transformer.
     */
    private static IMixinTransformerFactory factory;
    private static IMixinTransformer transformer;
    /**
     * True only while boot runs. Classes defined during boot, Mixin's own among them, get their
     * bytes back untouched instead of starting boot again.
     */
    private static boolean booting;
    /**
     * A static map, so every instance of this service reads and writes the same global properties.
     */
    private static final Map<String, Object> PROPERTIES = new HashMap<>();
    /**
     * Mixin's guard against nested transformation, with a maximum depth of 1.
     */
    private final ReEntranceLock lock = new ReEntranceLock(1);

    /**
     * Property keys are bare names. The property methods cast keys back to Key, so they accept
     * only keys made by resolveKey.
     */
    private record Key(String name) implements IPropertyKey {}

    // Boots Mixin on the first class the host defines; classes defined while it boots pass unchanged.
    static synchronized byte[] transform(String name, byte[] bytes) {
        if (transformer == null && !booting) boot();
        // The name is passed as both the original and the transformed name, because nothing is
        // remapped. Until boot has set transformer, the input array is returned unchanged.
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    // Loads every class that a mixin targets and that is not loaded yet, so that each mixin is applied.
    public static void audit() {
        // Requires transform to have booted Mixin first, since transformer stays null until then.
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
    }

    /**
     * The steps run in a fixed order. The bootstrap sets up this service and offers the factory,
     * and the config is added while still in PREINIT. The environment is then stepped to INIT and
     * DEFAULT, and only then is a transformer created.
     */
    private static void boot() {
        booting = true;
        try {
            MixinBootstrap.init();
            Mixins.addConfiguration(CONFIG);
            // gotoPhase is not public, so it is reached by reflection and called once per phase,
            // INIT before DEFAULT.
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = factory.createTransformer();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin did not boot", e);
        } finally {
            // Runs in finally, so a failed boot still clears the flag, and the next transform call
            // tries to boot again.
            booting = false;
        }
    }

    @Override public String getName() { return "MoreAeroLinksHost"; }
    @Override public boolean isValid() { return true; }
    @Override public void prepare() {}
    /**
     * PREINIT is the phase boot starts from before it steps the environment forward.
     */
    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
    /**
     * Of the internals Mixin offers, only the transformer factory is kept; every other one is
     * ignored.
     */
    @Override public void offer(IMixinInternal internal) { if (internal instanceof IMixinTransformerFactory f) factory = f; }
    @Override public void init() {}
    @Override public void beginPhase() {}
    @Override public void checkEnv(Object bootSource) {}
    @Override public ReEntranceLock getReEntranceLock() { return lock; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    /**
     * No external transformer chain or class tracker exists here, so both getters return null.
     */
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return this; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    /**
     * Every resource, class files included, is read through the system class loader, so targets
     * and mixins must be on the class path.
     */
    @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }
    /**
     * One side name, CLIENT, serves both the client code and the server code in the same process.
     */
    @Override public String getSideName() { return "CLIENT"; }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }
    @Override public ILogger getLogger(String name) { return new LoggerAdapterDefault(name); }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        // Resolves classes through the system class loader and initialises them unless initialize
        // is false.
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }
    /**
     * Parses the class file with ASM using the given reader flags. runTransformers is not
     * consulted, so the node always reflects the bytes on disk: for example, a.b.C is read from
     * a/b/C.class.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    /**
     * Builds the line as mixin name, then " -> ", then target class name.
     */
    @Override public void onApply(String className, String mixinName) { APPLIED.add(mixinName + " -> " + className); }
    @Override public void onPostProcess(String className) {}
    @Override public void onGenerate(String className, String generatorName) {}

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    /**
     * An unset name yields null. The cast to T is unchecked, so a value of the wrong type fails
     * only where the caller uses it.
     */
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(((Key) key).name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(((Key) key).name, value); }
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(((Key) key).name, defaultValue);
    }
    /**
     * The stored value, or the default, is turned into text with String.valueOf.
     */
    @Override public String getPropertyString(IPropertyKey key, String defaultValue) { return String.valueOf(getProperty(key, (Object) defaultValue)); }
}
