// Stand-in game's client side: starts the client, and turns the key, type, click, scroll, size, clipboard and screen actions into what the game's window would do.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import org.lwjgl.glfw.GLFW;

public final class ScreenActions {
    /** Behind the HUD in a world: sky. */
    private static final int WORLD_BACKGROUND = 0xFF5A7FB0;
    /** Behind the menus outside a world. */
    private static final int MENU_BACKGROUND = 0xFF3B2A1E;
    private static final Map<String, Integer> KEY_NAMES = new HashMap<>();

    static {
        KEY_NAMES.put("escape", GLFW.GLFW_KEY_ESCAPE);
        KEY_NAMES.put("esc", GLFW.GLFW_KEY_ESCAPE);
        KEY_NAMES.put("enter", GLFW.GLFW_KEY_ENTER);
        KEY_NAMES.put("kp_enter", GLFW.GLFW_KEY_KP_ENTER);
        KEY_NAMES.put("tab", GLFW.GLFW_KEY_TAB);
        KEY_NAMES.put("backspace", GLFW.GLFW_KEY_BACKSPACE);
        KEY_NAMES.put("delete", GLFW.GLFW_KEY_DELETE);
        KEY_NAMES.put("insert", GLFW.GLFW_KEY_INSERT);
        KEY_NAMES.put("left", GLFW.GLFW_KEY_LEFT);
        KEY_NAMES.put("right", GLFW.GLFW_KEY_RIGHT);
        KEY_NAMES.put("up", GLFW.GLFW_KEY_UP);
        KEY_NAMES.put("down", GLFW.GLFW_KEY_DOWN);
        KEY_NAMES.put("home", GLFW.GLFW_KEY_HOME);
        KEY_NAMES.put("end", GLFW.GLFW_KEY_END);
        KEY_NAMES.put("page_up", GLFW.GLFW_KEY_PAGE_UP);
        KEY_NAMES.put("page_down", GLFW.GLFW_KEY_PAGE_DOWN);
        KEY_NAMES.put("space", GLFW.GLFW_KEY_SPACE);
        for (char c = 'a'; c <= 'z'; c++) {
            KEY_NAMES.put(String.valueOf(c), GLFW.GLFW_KEY_A + (c - 'a'));
        }
        for (char c = '0'; c <= '9'; c++) {
            KEY_NAMES.put(String.valueOf(c), GLFW.GLFW_KEY_0 + (c - '0'));
        }
        for (int i = 1; i <= 12; i++) {
            KEY_NAMES.put("f" + i, GLFW.GLFW_KEY_F1 + i - 1);
        }
    }

    /** A client tick lasts 50 ms; while a screen is open the ticks keep that pace (screens time things by the clock). */
    private static final long TICK_NANOS = 50_000_000L;
    private static long lastScreenTick;

    /** Where the mouse is (the last click or scroll); nothing is hovered before the first one. */
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ScreenActions() {
    }

    /** Starts the client: the one Minecraft instance, its options in the run folder, the 427 x 240 window. */
    public static void startClient() {
        System.setProperty("java.awt.headless", "true");
        KeyMapping.resetAll();
        Minecraft.start(StandInGame.runDir());
        mouseX = -1;
        mouseY = -1;
    }

    /** One client tick: queued tasks and the open screen's tick. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.loadKeys();
        mc.runTasks();
        if (mc.f_91080_ != null) {
            waitForTickTime();
            mc.f_91080_.m_86600_();
        }
        mc.runTasks();
    }

    /** At the end of a tick (after the client tick's END event): the particles the level was given since the last. */
    public static void printParticles() {
        int particles = Minecraft.m_91087_().takeParticleCount();
        if (particles > 0) {
            StandInGame.print("[particles] " + particles);
        }
    }

    private static void waitForTickTime() {
        long wait = lastScreenTick + TICK_NANOS - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastScreenTick = System.nanoTime();
    }

    /** The player leaves the world for the title screen. */
    public static void leaveWorld() {
        Minecraft mc = Minecraft.m_91087_();
        mc.setInMenu(true);
        mc.m_91152_(null);
    }

    /** The player comes back into the world (no screen open). */
    public static void joinWorld() {
        Minecraft mc = Minecraft.m_91087_();
        mc.setInMenu(false);
        mc.m_91152_(null);
    }

    /** Handles a client action; false if the verb is not one of them. */
    public static boolean handle(String verb, String[] args) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.loadKeys();
        switch (verb) {
            case "key" -> key(mc, args);
            case "type" -> type(mc, String.join(" ", args));
            case "click" -> click(mc, args);
            case "scroll" -> scroll(mc, args);
            case "size" -> size(mc, args);
            case "clipboard" -> mc.f_91068_.setFromOutside(String.join(" ", args));
            case "screen" -> screen(mc, args.length > 0 ? args[0] : null);
            default -> {
                return false;
            }
        }
        mc.runTasks();
        return true;
    }

    /** `key <name or GLFW code> [ctrl] [shift]`: to the open screen, else to the key mapping bound to it. */
    private static void key(Minecraft mc, String[] args) {
        if (args.length == 0) {
            StandInGame.print("[error] key: which key?");
            return;
        }
        Integer code = keyCode(args[0]);
        if (code == null) {
            StandInGame.print("[error] unknown key: " + args[0]);
            return;
        }
        int modifiers = 0;
        for (int i = 1; i < args.length; i++) {
            switch (args[i].toLowerCase(Locale.ROOT)) {
                case "ctrl", "control" -> modifiers |= GLFW.GLFW_MOD_CONTROL;
                case "shift" -> modifiers |= GLFW.GLFW_MOD_SHIFT;
                case "alt" -> modifiers |= GLFW.GLFW_MOD_ALT;
                default -> {
                    StandInGame.print("[error] unknown key modifier: " + args[i]);
                    return;
                }
            }
        }
        mc.m_91268_().setHeldModifiers(modifiers);
        try {
            Screen screen = mc.f_91080_;
            if (screen != null) {
                renderFrame(mc);
                // The main menu has no keys of its own: one it does not take reaches the key mappings.
                if (!screen.m_7933_(code, 0, modifiers) && screen instanceof TitleScreen) {
                    KeyMapping.click(InputConstants.Type.KEYSYM.m_84895_(code));
                }
            } else if (code == GLFW.GLFW_KEY_F1) {
                mc.f_91066_.f_92062_ = !mc.f_91066_.f_92062_;
            } else {
                KeyMapping.click(InputConstants.Type.KEYSYM.m_84895_(code));
            }
        } finally {
            mc.m_91268_().setHeldModifiers(0);
        }
    }

    /** A key name (escape, enter, a..z, 0..9, f1..f12, ...) or a GLFW key code of two digits or more. */
    private static Integer keyCode(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Integer code = KEY_NAMES.get(lower);
        if (code != null) {
            return code;
        }
        try {
            return Integer.parseInt(lower);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** `type <text>`: each character to the open screen. */
    private static void type(Minecraft mc, String text) {
        if (mc.f_91080_ == null) {
            return;
        }
        renderFrame(mc);
        for (char c : text.toCharArray()) {
            Screen screen = mc.f_91080_;
            if (screen == null) {
                return;
            }
            screen.charTyped(c, 0);
            mc.runTasks();
        }
    }

    /** `click <x> <y> [right]`: a press and a release at that place of the open screen. */
    private static void click(Minecraft mc, String[] args) {
        Screen screen = pointAt(mc, args, 2, "click <x> <y> [right]");
        if (screen == null) {
            return;
        }
        int button = args.length > 2 && args[2].equalsIgnoreCase("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        screen.m_6375_(mouseX, mouseY, button);
        mc.runTasks();
        if (mc.f_91080_ == screen) {
            screen.mouseReleased(mouseX, mouseY, button);
        }
    }

    /** `scroll <x> <y> <amount>`: the wheel turned over that place (positive = up). */
    private static void scroll(Minecraft mc, String[] args) {
        Screen screen = pointAt(mc, args, 3, "scroll <x> <y> <amount>");
        if (screen != null) {
            screen.mouseScrolled(mouseX, mouseY, Double.parseDouble(args[2]));
        }
    }

    /** Moves the mouse to the place the action names; the open screen, after a frame drawn, or null (none, or too few words). */
    private static Screen pointAt(Minecraft mc, String[] args, int words, String usage) {
        if (args.length < words) {
            StandInGame.print("[error] " + usage);
            return null;
        }
        // The screen gets whole GUI pixels here; the game passes fractional mouse positions scaled
        // from the window.
        mouseX = (int) Math.floor(Double.parseDouble(args[0]));
        mouseY = (int) Math.floor(Double.parseDouble(args[1]));
        Screen screen = mc.f_91080_;
        if (screen != null) {
            renderFrame(mc);
        }
        return screen;
    }

    /** `size <w> <h>`: the window's GUI size; the open screen is initialised again at it. */
    private static void size(Minecraft mc, String[] args) {
        if (args.length < 2) {
            StandInGame.print("[error] size <w> <h>");
            return;
        }
        int w = Integer.parseInt(args[0]);
        int h = Integer.parseInt(args[1]);
        if (w < 1 || h < 1) {
            StandInGame.print("[error] size must be positive");
            return;
        }
        mc.m_91268_().resize(w, h);
        if (mc.f_91080_ != null) {
            mc.f_91080_.init(mc, w, h);
        }
    }

    /** `screen [file.png]`: draws a frame (HUD overlays, then the open screen), prints each string drawn, writes the picture. */
    private static void screen(Minecraft mc, String file) {
        GuiGraphics g = renderFrame(mc);
        for (GuiGraphics.DrawnString s : g.drawnStrings()) {
            StandInGame.print("[draw] " + s.x() + " " + s.y() + " \"" + s.text() + "\"");
        }
        if (file != null) {
            Path path = Path.of(file);
            if (!path.isAbsolute()) {
                path = StandInGame.runDir().resolve(path);
            }
            try {
                Path parent = path.toAbsolutePath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                ImageIO.write(g.image(), "png", path.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            StandInGame.print("[picture] " + path);
        }
    }

    /** Draws one frame as the game does every frame: the HUD overlays in a world, then the open screen with its tooltip. */
    private static GuiGraphics renderFrame(Minecraft mc) {
        int w = mc.m_91268_().guiWidth();
        int h = mc.m_91268_().m_85446_();
        GuiGraphics g = new GuiGraphics(w, h, mc.f_91074_ != null ? WORLD_BACKGROUND : MENU_BACKGROUND);
        try {
            if (mc.f_91074_ != null) {
                ForgeGui.renderOverlays(g, 0f, w, h);
            }
            Screen screen = mc.f_91080_;
            if (screen != null) {
                // The partial tick is always 0 here; the game passes the fraction of a tick the
                // frame falls in.
                screen.renderWithTooltip(g, mouseX, mouseY, 0f);
            }
        } finally {
            g.dispose();
        }
        return g;
    }
}
