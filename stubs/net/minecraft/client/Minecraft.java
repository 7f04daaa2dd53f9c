/*
 * Stand-in for the game, written from this project's calls; it is not the game. It opens an LWJGL
 * window, holds a small block world and the player, and every frame runs the mods that ModLoader
 * hooks into the in-game tick. Its font renderer draws nothing: it keeps the strings of the frame.
 */
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import unnamed.ModLoader;
import unnamed.ef;

public class Minecraft {
	/** Texture store. */
	public Textures p = new Textures();
	/** The player. */
	public Player h = new Player();
	/** Font renderer. */
	public Font q = new Font();
	/** The world. */
	public World f = new World();
	/** The open screen, null when none. */
	public Screen s = null;
	/** Game settings. */
	public Settings A = new Settings();
	/** Display width and height. */
	public int d = 854, e = 480;

	/** The game's folder for name: user.home/.name, made when missing. */
	public static File a(String name) {
		File dir = new File(System.getProperty("user.home"), "." + name);
		dir.mkdirs();
		return dir;
	}

	/** Opens the window. */
	public Minecraft() throws Exception {
		Display.setDisplayMode(new DisplayMode(d, e));
		Display.setTitle("Game stand-in");
		Display.create();
	}

	/** One frame: input, a 2D projection of the GUI's size, then the in-game hooks. */
	public void frame() {
		Display.update();
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		ef gui = new ef(A, d, e);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, gui.a(), gui.b(), 0, -100, 100);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		q.drawn.clear();
		ModLoader.OnTick(this);
	}

	/** Starts the game with the mod: arrows turn and walk the player, Escape opens a menu. */
	public static void main(String[] args) throws Exception {
		Minecraft game = new Minecraft();
		game.f.plain(100);
		int[][] blocks = { { 5, 62, 3, 15 }, { -6, 61, -4, 15 }, { 9, 50, 12, 15 }, { -12, 40, 8, 15 },
				{ 3, 61, -8, 56 }, { -9, 62, 6, 56 }, { 14, 45, -10, 56 }, { -15, 30, -14, 56 },
				{ -3, 64, 7, 9 }, { -4, 64, 7, 9 }, { -3, 64, 8, 9 }, { 7, 64, -3, 11 }, { 8, 64, -3, 11 } };
		for (int[] b : blocks)
			game.f.set(b[0], b[1], b[2], b[3]);
		game.h.s = 0.5;
		game.h.t = 65;
		game.h.u = 0.5;
		ModLoader.load("unnamed.mod_DorvoRia");
		while (!Display.isCloseRequested()) {
			game.frame();
			while (Keyboard.next())
				if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE && Keyboard.getEventKeyState())
					game.s = game.s == null ? new Screen() : null;
			if (game.s == null) {
				game.h.y += Keyboard.isKeyDown(Keyboard.KEY_RIGHT) ? 3 : Keyboard.isKeyDown(Keyboard.KEY_LEFT) ? -3 : 0;
				double step = Keyboard.isKeyDown(Keyboard.KEY_UP) ? 0.2 : Keyboard.isKeyDown(Keyboard.KEY_DOWN) ? -0.2 : 0;
				game.h.s -= step * Math.sin(Math.toRadians(game.h.y));
				game.h.u += step * Math.cos(Math.toRadians(game.h.y));
			}
			Display.sync(60);
		}
		Display.destroy();
		// the mod's worker thread never ends by itself
		System.exit(0);
	}

	/** Texture store. */
	public static class Textures {
		private HashMap<String, Integer> loaded = new HashMap<String, Integer>();

		/** Uploads the image as a new texture, left bound, and returns its id. */
		public int a(BufferedImage image) {
			int w = image.getWidth(), ht = image.getHeight();
			ByteBuffer pixels = BufferUtils.createByteBuffer(w * ht * 4);
			for (int c : image.getRGB(0, 0, w, ht, null, 0, w))
				pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
			pixels.flip();
			int id = GL11.glGenTextures();
			b(id);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, ht, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
			return id;
		}

		/** Deletes a texture. */
		public void a(int id) {
			GL11.glDeleteTextures(id);
		}

		/** The texture of a PNG on the classpath, loaded once. */
		public int b(String path) {
			Integer id = loaded.get(path);
			if (id == null) {
				try {
					id = a(ImageIO.read(Minecraft.class.getResourceAsStream(path)));
				} catch (Exception ex) {
					throw new RuntimeException(path, ex);
				}
				loaded.put(path, id);
			}
			return id;
		}

		/** Binds a texture. */
		public void b(int id) {
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		}
	}

	/** The player: position s, t, u (x, y, z) and yaw y in degrees. */
	public static class Player {
		public double s, t, u;
		public float y;
	}

	/** Font renderer: keeps the strings drawn in the current frame. */
	public static class Font {
		public List<String> drawn = new ArrayList<String>();

		public void a(String text, int x, int y, int colour) {
			drawn.add(text);
		}
	}

	/** Blocks from x, z -128 to 127 and y 0 to 127; air (0) elsewhere. */
	public static class World {
		private byte[] blocks = new byte[256 * 256 * 128];

		private static int index(int x, int y, int z) {
			if (x < -128 || x > 127 || z < -128 || z > 127 || y < 0 || y > 127)
				return -1;
			return ((x + 128) * 256 + z + 128) * 128 + y;
		}

		/** The block id at a position. */
		public int a(int x, int y, int z) {
			int i = index(x, y, z);
			return i < 0 ? 0 : blocks[i] & 0xFF;
		}

		/** The height of a column: one above its top block. */
		public int d(int x, int z) {
			for (int y = 127; y >= 0; y--)
				if (a(x, y, z) != 0)
					return y + 1;
			return 0;
		}

		/** The game's builder: sets a block. */
		public void set(int x, int y, int z, int id) {
			blocks[index(x, y, z)] = (byte) id;
		}

		/** Stone below y 64 and grass at 64, for radius blocks around the spawn. */
		public void plain(int radius) {
			for (int x = -radius; x <= radius; x++)
				for (int z = -radius; z <= radius; z++)
					for (int y = 0; y <= 64; y++)
						set(x, y, z, y == 64 ? 2 : 1);
		}
	}

	/** A screen, such as a menu. */
	public static class Screen {
	}

	/** Game settings: while D is set, the mod treats the screen as covered. */
	public static class Settings {
		public boolean D;
	}
}
