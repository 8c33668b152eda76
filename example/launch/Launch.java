/*
 * Boots the Mixin library once with this class as its service: it registers the configs named in
 * the manifest's MixinConfigs, moves the environment to the DEFAULT phase, creates the transformer
 * and transforms every mixin target at once. loader() then returns class loaders that define
 * hosted classes from the shared cache of transformed bytes and hand every other class to the
 * parent loader. The library's lookups of classes, bytecode and properties are answered from the
 * parent loader and static maps.
 */
package launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.Mixin;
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
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Start of the example host, in Forge's place: applies the mixin configs that the mod's manifest
 * names (MixinConfigs) with the Mixin library, then runs the host through a class loader that
 * passes the game's stand-in, the mod and the host through the mixin transformer. It is also the
 * Mixin service and global property service that the library looks up.
 */
public final class Launch extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker, IGlobalPropertyService {
    /**
     * Name prefixes of the classes the host loader defines itself; every other class comes from
     * the parent.
     */
    private static final List<String> HOSTED = List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.", "com.valnelio.", "host.");
    private static final ClassLoader PARENT = Launch.class.getClassLoader();
    /**
     * Transformed bytes by binary class name, shared by all loaders, so each class passes through
     * the transformer once.
     */
    private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
    private static final Map<IPropertyKey, Object> PROPERTIES = new ConcurrentHashMap<>();
    /**
     * Packages of the mixin classes; classes in them stay with the parent loader even when they
     * match HOSTED.
     */
    private static final List<String> MIXIN_PACKAGES = new ArrayList<>();
    /**
     * Captured in offer; boot needs it set before it calls createTransformer.
     */
    private static IMixinTransformerFactory factory;
    /**
     * Non-null once boot has finished, which is how loader knows not to boot again.
     */
    private static IMixinTransformer transformer;

    /**
     * Record equality by name means that keys resolved for the same name find the same property
     * entry.
     */
    private record Key(String name) implements IPropertyKey {}

    public static void main(String[] args) throws Throwable {
        try {
            loader().loadClass("host.Host").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            // Unwrapped, so a failure in the host surfaces with its own type.
            throw e.getCause();
        }
    }

    /** A fresh loader for the host and the game: each gets its own statics, all share the classes transformed once. */
    public static synchronized ClassLoader loader() {
        // Runs under the class lock, so boot happens once even with concurrent callers.
        if (transformer == null) boot();
        return new ClassLoader("host", PARENT) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!hosted(name)) return super.loadClass(name, resolve);
                // The per-name lock plus findLoadedClass ensures this loader defines each class at
                // most once.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    byte[] bytes = transformed(name);
                    return defineClass(name, bytes, 0, bytes.length);
                }
            }
        };
    }

    private static boolean hosted(String name) {
        // For example, host.Host is hosted, but a class under a package listed by a mixin config
        // is not, even when it matches a prefix.
        return HOSTED.stream().anyMatch(name::startsWith) && MIXIN_PACKAGES.stream().noneMatch(name::startsWith);
    }

    private static void boot() {
        // The manifest is found relative to META-INF/mods.toml, which resolves to
        // META-INF/MANIFEST.MF in the same jar or folder.
        try (InputStream input = new URL(PARENT.getResource("META-INF/mods.toml"), "MANIFEST.MF").openStream()) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            // Commas separate the configs, and spaces around them are dropped; "a.json , b.json"
            // gives a.json and b.json.
            List<String> configs = List.of(new Manifest(input).getMainAttributes().getValue("MixinConfigs").split("\\s*,\\s*"));
            configs.forEach(Mixins::addConfiguration);
            // gotoPhase is not public, so it is invoked reflectively to reach the DEFAULT phase
            // before the transformer is created.
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = factory.createTransformer();
            // Must come after the transformer exists, because transformed calls it.
            for (String config : configs) transformTargets(config);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply the mod's mixins", e);
        }
    }

    /** Transforms every target of the config's mixins now, so a mixin that cannot apply stops the start. */
    private static void transformTargets(String config) throws IOException, ClassNotFoundException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(PARENT.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The package gets a trailing dot, so prefix checks do not match a sibling package with a
        // longer name.
        String mixinPackage = json.get("package").getAsString() + ".";
        MIXIN_PACKAGES.add(mixinPackage);
        // Both the "mixins" and "client" arrays are read; an absent array counts as empty.
        for (String side : List.of("mixins", "client")) {
            for (JsonElement mixin : json.has(side) ? json.getAsJsonArray(side) : new JsonArray()) {
                ClassNode node = node(mixinPackage + mixin.getAsString(), 0);
                // @Mixin is kept only in the class file, so it appears among the invisible
                // annotations.
                for (AnnotationNode annotation : node.invisibleAnnotations) {
                    if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
                    // ASM stores annotation values as a flat name, value list, so names sit at
                    // even indices and "value" is followed by its list of target Types.
                    for (int i = 0; i < annotation.values.size(); i += 2)
                        if (annotation.values.get(i).equals("value")) for (Object target : (List<?>) annotation.values.get(i + 1)) transformed(((Type) target).getClassName());
                }
            }
        }
    }

    /**
     * Synchronized, so one thread transforms at a time and a name is never transformed twice. A
     * missing class file or a read failure becomes ClassNotFoundException.
     */
    private static synchronized byte[] transformed(String name) throws ClassNotFoundException {
        byte[] bytes = TRANSFORMED.get(name);
        if (bytes != null) return bytes;
        try (InputStream input = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) throw new ClassNotFoundException(name);
            bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        TRANSFORMED.put(name, bytes);
        return bytes;
    }

    @Override public String getName() { return "valnelio example host"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    /**
     * No transformer provider and no audit trail are given to the library.
     */
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return PARENT.getResourceAsStream(name); }
    @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }

    @Override
    public void offer(IMixinInternal internal) {
        // Keeps the transformer factory for boot while still letting the base class record the
        // offered internal.
        if (internal instanceof IMixinTransformerFactory transformerFactory) factory = transformerFactory;
        super.offer(internal);
    }

    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }
    /**
     * Classes the library asks for come from the parent, initialised unless a caller says
     * otherwise.
     */
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, PARENT); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, PARENT); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, PARENT); }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        // runTransformers is ignored; the node is always read from the parent's untransformed
        // bytes.
        return node(name, readerFlags);
    }

    private static ClassNode node(String name, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream input = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(input).accept(node, readerFlags);
            return node;
        }
    }

    @Override public void registerInvalidClass(String name) {}
    /**
     * True once the bytes are cached, whether or not any loader has defined the class yet.
     */
    @Override public boolean isClassLoaded(String name) { return TRANSFORMED.containsKey(name); }
    @Override public String getClassRestrictions(String name) { return ""; }

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(key); }
    @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) PROPERTIES.getOrDefault(key, defaultValue); }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        // A null value removes the key, because ConcurrentHashMap does not accept null values.
        if (value == null) PROPERTIES.remove(key);
        else PROPERTIES.put(key, value);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(key);
        // Non-string values are returned through toString; a missing key gives the default.
        return value == null ? defaultValue : value.toString();
    }
}
