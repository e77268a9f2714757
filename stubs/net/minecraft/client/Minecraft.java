// Stand-in for Minecraft's client: the one game client with its window, font, options, screen, player and level.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import standin.StandInGame;
import standin.WorldActions;

public class Minecraft {
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public final Options f_91066_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** The player, while in a world. */
    public LocalPlayer f_91074_;
    /** The level the player is in, while in a world. */
    public ClientLevel f_91073_;
    /** The entity under the crosshair, if any. */
    public Entity f_91076_;
    /** What the crosshair points at, if anything. */
    public HitResult f_91077_;
    /** The open screen, or null. */
    public Screen f_91080_;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;
    private boolean inMenu;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private boolean runningTasks;
    private int particles;

    private Minecraft(Path runDir) {
        this.f_91066_ = new Options(runDir == null ? null : runDir.resolve("options.txt"));
    }

    /** Starts a new client whose options live in {@code runDir}; it becomes the one instance. */
    public static Minecraft start(Path runDir) {
        instance = new Minecraft(runDir);
        return instance;
    }

    /** The client. */
    public static Minecraft m_91087_() {
        // Built on first use here; Minecraft's getInstance only returns the instance made at
        // start-up and never creates one.
        if (instance == null) {
            instance = new Minecraft(null);
        }
        instance.followWorld();
        return instance;
    }

    /**
     * Makes the player, level and connection mirror the server's player "Dev": present while that player is
     * logged in (and the client has not left for the menu), same level as that player.
     */
    private void followWorld() {
        ServerPlayer mirrored = inMenu ? null : StandInGame.player();
        if (mirrored == null) {
            f_91074_ = null;
            f_91073_ = null;
            f_91076_ = null;
            f_91077_ = null;
            connection = null;
            return;
        }
        if (f_91074_ == null || f_91074_.mirrored() != mirrored) {
            f_91074_ = new LocalPlayer(mirrored);
            connection = new ClientPacketListener();
        }
        Level level = mirrored.m_9236_();
        if (f_91073_ == null || f_91073_.mirrored() != level) {
            f_91073_ = new ClientLevel(level, this);
        }
        Entity target = WorldActions.lookTarget();
        if (target != f_91076_) {
            f_91076_ = target;
            f_91077_ = target == null ? null : new EntityHitResult(target);
        }
    }

    /** Leaves the world for the title screen (true) or comes back into it (false). */
    public void setInMenu(boolean inMenu) {
        this.inMenu = inMenu;
        followWorld();
    }

    /** The integrated server, while in a world. */
    public MinecraftServer m_91092_() {
        return f_91074_ == null ? null : StandInGame.server();
    }

    /** The connection to the server, or null when not in a world. */
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : connection;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    /**
     * Opens a screen (null: none; outside a world, none means the title screen). The old screen is told it was
     * removed; the new one is initialised at the window's GUI size.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91074_ == null) {
            screen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.guiWidth(), window.m_85446_());
        }
        StandInGame.print("[screen] " + (screen == null ? "none" : simpleName(screen.getClass())));
        // The screen's init may have opened another screen already; the last one opened stays.
    }

    private static String simpleName(Class<?> type) {
        String name = type.getSimpleName();
        if (!name.isEmpty()) {
            return name;
        }
        String full = type.getName();
        return full.substring(Math.max(full.lastIndexOf('.'), full.lastIndexOf('$')) + 1);
    }

    /** Runs a task on the client thread: at once, or after the task now running when called from one. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
        if (!runningTasks) {
            runTasks();
        }
    }

    /** Runs the queued tasks. */
    public void runTasks() {
        runningTasks = true;
        try {
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
            }
        } finally {
            runningTasks = false;
        }
    }

    /** One particle was added to the level. */
    public void countParticle() {
        particles++;
    }

    /** How many particles were added since the last call. */
    public int takeParticleCount() {
        int n = particles;
        particles = 0;
        return n;
    }
}
