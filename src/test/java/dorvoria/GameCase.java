package dorvoria;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import unnamed.BaseMod;
import unnamed.ModLoader;

/**
 * Runs the mod as the game does: the game stand-in's window, a fresh game folder, a plain world
 * with the player on the grass at the spawn, the mod loaded through ModLoader, keys pressed
 * through the X server.
 */
public abstract class GameCase {
	protected static Minecraft game;
	protected static BaseMod mod;
	protected static File folder;

	/** A fresh game folder holding the given settings lines, if any, and a fresh world. */
	protected static void newGame(String... settings) throws Exception {
		// The window opens in the constructor and is reused by every later game, so it is created
		// only once.
		if (game == null)
			game = new Minecraft();
		// A new empty user.home each game gives a.("minecraft") a fresh folder, so no settings or
		// colours carry over from an earlier test.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		folder = Minecraft.a("minecraft");
		if (settings.length > 0)
			write("DorvoRia.settings", settings);
		// The player stands at the centre of block 0, 0 on the grass at y 64, facing yaw 0.
		game.f = new Minecraft.World();
		game.f.plain(70);
		game.h.s = 0.5;
		game.h.t = 65;
		game.h.u = 0.5;
		game.h.y = 0;
		// While a screen is open the mod's keys do nothing and the HUD is not drawn.
		game.s = null;
	}

	/**
	 * Has ModLoader create the mod, as at a new start of the game: the mod before is unhooked and
	 * the renderers' singletons are dropped. Then runs two frames.
	 */
	protected static void load() throws Exception {
		// Without unhooking, the mod from the previous load would keep ticking next to the new
		// one.
		if (mod != null)
			ModLoader.SetInGameHook(mod, false, false);
		// The renderers are singletons, so without this the new mod would reuse the old renderers
		// and their markers.
		for (Class<?> singleton : new Class<?>[] { MinimapRenderer.class, MapRenderer.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		mod = ModLoader.load("unnamed.mod_DorvoRia");
		frames(2);
	}

	protected static void frames(int n) {
		for (int i = 0; i < n; i++)
			game.frame();
	}

	/** Presses and releases a key, then waits out the overlay's guard. */
	protected static void press(String key) throws Exception {
		xdotool("keydown", key);
		game.frame();
		xdotool("keyup", key);
		frames(25);
	}

	private static void xdotool(String action, String key) throws Exception {
		new ProcessBuilder("xdotool", action, key).inheritIO().start().waitFor();
		// Gives the X server time to deliver the key before the next frame reads the keyboard.
		Thread.sleep(30);
	}

	protected static void write(String name, String... lines) throws Exception {
		Files.write(new File(folder, name).toPath(), Arrays.asList(lines));
	}

	protected static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	/** The strings the HUD drew in the last frame. */
	protected static String hud() {
		return game.q.drawn.toString();
	}

	/** The colour in the window at x, y (from the top left) of the last frame. */
	protected static int pixel(int x, int y) {
		ByteBuffer rgb = BufferUtils.createByteBuffer(3);
		// GL counts rows from the bottom, so y 0 reads row e - 1, which is 479 at a height of 480.
		GL11.glReadPixels(x, game.e - 1 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, rgb);
		// The mask undoes sign extension: a byte of -1 becomes 255, not -1.
		return (rgb.get(0) & 0xFF) << 16 | (rgb.get(1) & 0xFF) << 8 | rgb.get(2) & 0xFF;
	}

	/** Sets a 3 x 3 patch of blocks around x, z at height y. */
	protected static void patch(int x, int y, int z, int id) {
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++)
				game.f.set(x + dx, y, z + dz, id);
	}

	protected static MapMarker marker(int x, int z) {
		// Markers are keyed by "x_z", such as "5_3".
		return (MapMarker) MapRenderer.getInstance().getMarkers().get(x + "_" + z);
	}
}
