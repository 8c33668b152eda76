/*
 * Runs a mod inside a headless client loop and an optional integrated server, driven by one text
 * line at a time. The constructor scans each mod file for classes carrying Forge's @Mod or
 * @Mod.EventBusSubscriber. It constructs the @Mod classes, registers the client-side subscribers
 * and then posts the setup events. Both sides use the same loop: drain a task queue for 50 ms,
 * then post tick events. The client loop runs on the caller's thread, and the server loop runs on
 * a Server thread started on first use. Work crosses threads through the client and server calls,
 * and SimpleChannel messages are routed by deliver into the same queues and counted so that run
 * can settle after each line.
 */
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.commands.CommandRuntimeException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The example host: the game's and Forge's part around the mod. It loads the mod as Forge does,
 * runs the integrated server on a thread of its own and the client on the thread that calls
 * clientLoop, both at 20 ticks a second, and takes one line at a time (see the README). After each
 * line it waits until the messages it caused have arrived.
 */
public final class Host implements AutoCloseable {
    /**
     * One tick is 50 ms in nanoseconds, which gives loop its 20 ticks a second.
     */
    private static final long TICK = TimeUnit.MILLISECONDS.toNanos(50);
    private final Path world;
    private final EventBus modBus = new EventBus();
    private final Minecraft minecraft = Minecraft.m_91087_();
    /**
     * Client-thread work, drained by clientLoop between ticks and filled by client(), deliver,
     * join and leave.
     */
    private final BlockingQueue<Runnable> clientTasks = new LinkedBlockingQueue<>();
    /**
     * clientTicks counts finished client ticks, and traffic counts every message handed to
     * deliver, dropped ones included; settle watches both.
     */
    private final AtomicLong clientTicks = new AtomicLong(), traffic = new AtomicLong();
    /**
     * Set by close; clientLoop checks it before each 50 ms window and again before running the
     * tick.
     */
    private volatile boolean closed;
    /**
     * The nanoTime up to which a "lag" line keeps the server thread asleep; until then settle does
     * not wait for server ticks.
     */
    private volatile long lagUntil;
    /**
     * Null until the first server call and set back to null by stop, so the next server call
     * starts a fresh Server.
     */
    private volatile Server server;
    /**
     * Last pointer position given by an input line, in screen coordinates; "draw" reuses it.
     */
    private double mouseX, mouseY;

    /** The integrated server and the server-side state of the players. */
    private final class Server extends Thread {
        /**
         * Created on the thread that constructs the Server, which also registers it with
         * ServerLifecycleHooks before the thread starts.
         */
        final MinecraftServer game = new MinecraftServer(world);
        /**
         * join, leave and respawn change this list directly, and they all run on the server
         * thread.
         */
        final List<ServerPlayer> players = game.m_6846_().m_11314_();
        /**
         * Filled by the RegisterCommandsEvent posted when the thread starts; command runs lines
         * against it.
         */
        final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        final AtomicLong ticks = new AtomicLong();
        /**
         * Cleared by stop; loop then ends after the current batch of tasks without another tick.
         */
        volatile boolean running = true;
        /**
         * The player the local client plays as, which is the first player to join while none is
         * set; deliver sends its messages to the client queue.
         */
        ServerPlayer client;

        Server() {
            super("Server thread");
            // A daemon thread, so a server that is never stopped does not keep the JVM alive.
            setDaemon(true);
            ServerLifecycleHooks.setCurrentServer(game);
        }

        @Override
        public void run() {
            // Posted on the server thread before loop starts draining tasks, so a queued command
            // never runs before registration.
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
            loop(tasks, ticks, () -> running, () -> {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                // Iterates a copy because leave removes from players; disconnected players are
                // removed once per tick, after the END event.
                for (ServerPlayer player : List.copyOf(players)) if (player.f_8906_.isDisconnected()) leave(player);
            });
        }
    }

    /**
     * Sets the config folder and the message transport before any mod class is constructed, so
     * both are in place for mod constructors.
     */
    public Host(Path world, Path config) throws IOException {
        this.world = world;
        FMLPaths.CONFIGDIR.set(config);
        // From here on, every SimpleChannel send goes through this host's deliver.
        SimpleChannel.transport = this::deliver;
        List<Class<?>> marked = new ArrayList<>();
        for (ModList.ModFile mod : ModList.get().getMods()) {
            Path root = mod.getFile().findResource("");
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    // The bytes are checked with ASM first, so unmarked classes are never loaded;
                    // forName with initialize false loads a marked class without running its
                    // static initialisers.
                    if (!marked(Files.readAllBytes(file))) continue;
                    // Example: root/com/x/Foo.class relativizes to com/x/Foo.class, becomes
                    // com.x.Foo.class, and dropping its last six characters (".class") leaves
                    // com.x.Foo.
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    marked.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Every @Mod class is constructed, in walk order, before any subscriber is registered.
        for (Class<?> type : marked) if (type.isAnnotationPresent(Mod.class)) construct(type);
        for (Class<?> type : marked) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers whose value includes Dist.CLIENT are registered; Bus.MOD goes to
            // this host's modBus and any other bus to the Forge bus.
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT))
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        // Work that listeners queued on the setup event runs right after the post, on this thread.
        setup.work.forEach(Runnable::run);
        modBus.post(new RegisterKeyMappingsEvent());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        // Each reload listener registered through the event is reloaded once, against the client's
        // resource manager.
        reload.listeners.forEach(listener -> listener.onResourceManagerReload(minecraft.m_91098_()));
    }

    /** Whether a class carries @Mod or @Mod.EventBusSubscriber, read without loading it. */
    private static boolean marked(byte[] bytes) {
        // A one-element array, so the anonymous visitor can set the result.
        boolean[] found = {false};
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Only class-level annotations reach this visitor, since SKIP_CODE skips method
                // bodies and visitMethod returns null by default. Visible and invisible
                // annotations both count, and returning null skips their values.
                found[0] |= descriptor.equals(Type.getDescriptor(Mod.class)) || descriptor.equals(Type.getDescriptor(Mod.EventBusSubscriber.class));
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }

    /**
     * Needs a public no-argument constructor. A RuntimeException thrown by the constructor
     * propagates unchanged; other causes and reflection failures become IllegalStateException.
     */
    private static void construct(Class<?> type) {
        try {
            type.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException failure) throw failure;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // Exits with status 2 unless there are exactly two arguments.
        if (args.length != 2) {
            System.err.println("Arguments: <world folder> <config folder>");
            System.exit(2);
        }
        Host host = new Host(Path.of(args[0]), Path.of(args[1]));
        // The console thread feeds non-blank lines until end of input, then closes the host, which
        // ends clientLoop and lets main return.
        Thread console = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) if (!line.isBlank()) host.run(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            host.close();
        }, "Console");
        console.setDaemon(true);
        console.start();
        // The main thread becomes the client thread and stays in the loop until close.
        host.clientLoop();
    }

    /** Starts the client on a thread of its own, for a caller that feeds the lines itself. */
    public static Host start(Path world, Path config) throws IOException {
        Host host = new Host(world, config);
        // clientLoop runs on this daemon thread, so callers may block in client() or server() from
        // their own thread.
        Thread client = new Thread(host::clientLoop, "Render thread");
        client.setDaemon(true);
        client.start();
        return host;
    }

    public void clientLoop() {
        loop(clientTasks, clientTicks, () -> !closed, () -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            // The open screen, if there is one, ticks between the START and END events.
            if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
    }

    /**
     * Each pass runs tasks as they arrive until 50 ms after the pass began, then runs tick and
     * counts it. Long tasks delay the tick, and the next deadline is measured afresh, so missed
     * ticks are never made up.
     */
    private static void loop(BlockingQueue<Runnable> tasks, AtomicLong ticks, BooleanSupplier running, Runnable tick) {
        try {
            while (running.getAsBoolean()) {
                long end = System.nanoTime() + TICK;
                for (long left; (left = end - System.nanoTime()) > 0; ) {
                    Runnable task = tasks.poll(left, TimeUnit.NANOSECONDS);
                    if (task != null) guarded(task);
                }
                // Checked again, so a stop or close that ran in this batch prevents one more tick.
                if (!running.getAsBoolean()) break;
                guarded(tick);
                // Counted even when the tick threw, because guarded has already swallowed the
                // exception.
                ticks.incrementAndGet();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop and leaves the thread's interrupt flag set.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A RuntimeException is printed and swallowed so that one failing task or tick does not end a
     * loop; Errors still propagate. Tasks from call are FutureTasks, which catch their own
     * failures, so the caller still sees them.
     */
    private static void guarded(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null target means the message goes to the server: it runs on the server thread with the
     * client player as sender. A message for the client player runs on the client thread with
     * null. Messages for other players are only printed. Messages for the server are dropped when
     * none is running, but they are still counted.
     */
    private void deliver(ServerPlayer target, Object message, Consumer<ServerPlayer> receive) {
        traffic.incrementAndGet();
        // Read once, so a concurrent stop cannot change the server between the checks.
        Server current = server;
        if (target == null && current != null) current.tasks.add(() -> receive.accept(current.client));
        else if (target != null && current != null && target == current.client) clientTasks.add(() -> receive.accept(null));
        else if (target != null) System.out.println("[net] " + target.m_36316_().getName() + " <- " + message.getClass().getSimpleName());
    }

    /** Runs work on the client thread and returns its result. */
    public <T> T client(Callable<T> work) { return call(clientTasks, work); }

    /** Runs work on the server thread, starting the server if needed, and returns its result. */
    public <T> T server(Callable<T> work) { return call(server().tasks, work); }

    /**
     * Blocks the calling thread until the queue's owner runs the task. It must not be called from
     * the thread that drains the same queue, or it waits forever. An interrupt becomes
     * IllegalStateException.
     */
    private static <T> T call(BlockingQueue<Runnable> tasks, Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        tasks.add(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException failure) throw failure;
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized, so concurrent first callers start only one Server thread.
     */
    private synchronized Server server() {
        if (server == null) {
            server = new Server();
            server.start();
        }
        return server;
    }

    /**
     * A name-based (MD5, version 3) UUID of "OfflinePlayer:" plus the name, so the same name
     * always maps to the same id; join uses it for saved data and skin uses it for the profile.
     */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** One console line; what it does is printed. */
    public void run(String line) {
        // A line that lacks an argument fails with an index exception, which is caught below and
        // printed.
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                // server() starts a server first if none is running.
                case "join" -> server(() -> join(words[1]));
                case "leave" -> server(() -> online(words[1], player -> leave(player)));
                case "die" -> server(() -> online(words[1], this::respawn));
                case "dim" -> server(() -> online(words[1], player -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
                    System.out.println("[server] " + words[1] + " changed dimension");
                }));
                case "stop" -> {
                    // Does not start a server just to stop it.
                    if (server != null) server(this::stop);
                }
                case "lag" -> {
                    // Seconds to nanoseconds, for example "lag 1.5" gives 1,500,000,000.
                    long nanos = (long) (Double.parseDouble(words[1]) * 1e9);
                    lagUntil = System.nanoTime() + nanos;
                    // The sleep blocks the server thread, so queued tasks and ticks wait behind
                    // it; lagUntil stops settle from waiting on server ticks in the meantime.
                    server().tasks.add(() -> sleep(nanos));
                    System.out.println("[server] busy for " + words[1] + " s");
                }
                // Sleeps on the calling thread while both loops keep running.
                case "wait" -> sleep((long) (Double.parseDouble(words[1]) * 1e9));
                case "skin" -> client(() -> skin(words[1], words.length > 2 ? words[2] : null));
                default -> {
                    // A line starting with "/" runs as a server command without the slash; any
                    // other word goes to input on the client thread.
                    if (line.startsWith("/")) server(() -> command(line.substring(1)));
                    else client(() -> input(words, line));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("[host] " + e);
        }
        // Runs after every line, including lines that failed.
        settle();
    }

    /** Waits until no message has travelled for three ticks of each side. */
    private void settle() {
        long seen;
        do {
            seen = traffic.get();
            Server current = server;
            // The targets are three ticks past the current counts; with no server, the server
            // target is unused.
            long client = clientTicks.get() + 3, ticks = current == null ? 0 : current.ticks.get() + 3;
            // The server condition is skipped when there is no server, it has stopped, or it is
            // lagging, so only client ticks are awaited. The outer loop repeats when a message
            // arrived while waiting, so chains of replies each get their own three ticks.
            while (clientTicks.get() < client || current != null && current.running && System.nanoTime() >= lagUntil && current.ticks.get() < ticks)
                sleep(TimeUnit.MILLISECONDS.toNanos(5));
        } while (traffic.get() != seen);
    }

    private static void sleep(long nanos) {
        try {
            TimeUnit.NANOSECONDS.sleep(nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns Void so it fits a Callable. Only the first player whose profile name matches exactly
     * gets the action.
     */
    private Void online(String name, Consumer<ServerPlayer> action) {
        server.players.stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst()
                .ifPresentOrElse(action, () -> System.out.println("[server] " + name + " is not online"));
        return null;
    }

    private Void command(String command) {
        try {
            // Syntax and command failures are printed below; any other exception propagates
            // through call to run, which prints it.
            server.commands.execute(command, new CommandSourceStack(4));
        } catch (CommandSyntaxException | CommandRuntimeException e) {
            System.out.println("[command] failed: " + e.getMessage());
        }
        return null;
    }

    private Void join(String name) throws IOException {
        Server current = server;
        UUID id = uuid(name);
        // A second join with the same name is refused, because the id is derived from the name.
        if (current.game.m_6846_().m_11259_(id) != null) {
            System.out.println("[server] " + name + " is already online");
            return null;
        }
        ServerPlayer player = new ServerPlayer(current.game, new GameProfile(id, name));
        CompoundTag saved = NbtIo.m_128937_(current.game.m_6846_().file(id).toFile());
        // When saved data exists for this id, its "ForgeData" compound is merged into the new
        // player's persistent data.
        if (saved != null) player.getPersistentData().m_128391_(saved.m_128469_("ForgeData"));
        // The first player to join while no client player is set becomes the client player, and
        // its level and LocalPlayer are built on the client thread.
        boolean client = current.client == null;
        if (client) {
            current.client = player;
            clientTasks.add(() -> {
                minecraft.f_91073_ = new ClientLevel();
                minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, player.m_36316_());
            });
        }
        // The snapshot is taken before the add, so the new player is not paired with itself; each
        // existing player then starts tracking in both directions.
        List<ServerPlayer> others = List.copyOf(current.players);
        current.players.add(player);
        System.out.println("[server] " + name + " joined" + (client ? " on this client" : ""));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ServerPlayer other : others) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
        }
        return null;
    }

    private void leave(ServerPlayer player) {
        Server current = server;
        // The logged-out event is posted before removal, so handlers still find the player in the
        // list.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        current.game.m_6846_().m_6765_(player);
        current.players.remove(player);
        System.out.println("[server] " + player.m_36316_().getName() + " left");
        // Other players are done here; the client player's client side is torn down on the client
        // thread.
        if (player != current.client) return;
        current.client = null;
        clientTasks.add(() -> {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            minecraft.m_91152_(null);
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
        });
    }

    private void respawn(ServerPlayer player) {
        Server current = server;
        // The new ServerPlayer takes the old one's index. Clone gets both players so that handlers
        // can copy data across, and it is posted before the respawn event.
        ServerPlayer respawned = new ServerPlayer(current.game, player.m_36316_());
        current.players.set(current.players.indexOf(player), respawned);
        // Keeps deliver routing the client's messages to the new player.
        if (player == current.client) current.client = respawned;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
        System.out.println("[server] " + player.m_36316_().getName() + " died and respawned");
    }

    /**
     * Runs on the server thread it stops. Every player leaves first, iterating over a copy because
     * leave removes from the list; then the stopped event is posted. Clearing running ends the
     * loop after this batch, and clearing server makes the next server call start a fresh one.
     */
    private Void stop() {
        Server current = server;
        for (ServerPlayer player : List.copyOf(current.players)) leave(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        current.running = false;
        server = null;
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("[server] stopped");
        return null;
    }

    /** The client's player working the open screen; coordinates are the screen's. */
    private Void input(String[] words, String line) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("[client] no screen is open: " + line);
            return null;
        }
        switch (words[0]) {
            case "click", "release", "drag", "scroll", "move" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
                // Screen coordinates are scaled for the mouse; for example, with scale 2, "click
                // 10 20" moves the mouse to 20,40 and the screen receives 10,20.
                int scale = minecraft.m_91268_().getGuiScale();
                minecraft.f_91067_.moveTo(mouseX * scale, mouseY * scale);
                // The button is the fourth word, default 0. For drag, the third and fourth words
                // are the deltas and the optional sixth word is the button.
                int button = words.length > 3 && !words[0].equals("drag") ? Integer.parseInt(words[3]) : 0;
                switch (words[0]) {
                    case "click" -> screen.m_6375_(mouseX, mouseY, button);
                    case "release" -> screen.m_6348_(mouseX, mouseY, button);
                    case "drag" -> screen.m_7979_(mouseX, mouseY, words.length > 5 ? Integer.parseInt(words[5]) : 0, Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    case "scroll" -> screen.m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
                    default -> screen.m_94757_(mouseX, mouseY);
                }
            }
            case "key" -> screen.m_7933_(Integer.parseInt(words[1]), 0, 0);
            case "keyup" -> screen.m_7920_(Integer.parseInt(words[1]), 0, 0);
            // substring(4) drops "type", and each remaining character is typed in order.
            case "type" -> line.trim().substring(4).trim().chars().forEach(c -> screen.charTyped((char) c));
            // Draws at the last pointer position, truncated to int.
            case "draw" -> screen.m_88315_(new GuiGraphics(), (int) mouseX, (int) mouseY, 0);
            default -> System.out.println("[host] unknown line: " + line);
        }
        return null;
    }

    /** What the client draws for a player: in the world and in the player list, and the texture. */
    private Void skin(String name, String file) throws IOException {
        GameProfile profile = new GameProfile(uuid(name), name);
        LocalPlayer self = minecraft.f_91074_;
        // Uses the client's own player when the name's id matches it; otherwise it uses a new
        // RemotePlayer in the current level.
        AbstractClientPlayer entity = self != null && self.m_20148_().equals(profile.getId()) ? self : new RemotePlayer(minecraft.f_91073_, profile);
        PlayerInfo info = new PlayerInfo(profile);
        System.out.println("[skin] " + name + " in world " + entity.getSkinTextureLocation() + " model " + entity.getModelName() + " loaded " + entity.isSkinLoaded()
                + ", in list " + info.getSkinLocation() + " model " + info.getModelName());
        // Without a file name, it only prints what would be drawn.
        if (file == null) return null;
        DynamicTexture texture = minecraft.m_91097_().getTexture(entity.getSkinTextureLocation());
        if (texture == null) {
            System.out.println("[skin] no texture is registered at " + entity.getSkinTextureLocation());
            return null;
        }
        NativeImage pixels = texture.getPixels();
        BufferedImage image = new BufferedImage(pixels.m_84982_(), pixels.m_85084_(), BufferedImage.TYPE_INT_ARGB);
        // Red and blue are swapped in each pixel before it is stored as ARGB.
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, NativeImage.swapRedBlue(pixels.m_84985_(x, y)));
        ImageIO.write(image, "png", new File(file));
        System.out.println("[skin] wrote " + file);
        return null;
    }

    @Override
    public void close() {
        // The server is stopped through run, which settles, before closed is set, so the client
        // loop is still running to carry out leave's client-side tasks.
        if (server != null) run("stop");
        closed = true;
    }
}
