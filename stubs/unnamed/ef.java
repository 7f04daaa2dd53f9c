/* Stand-in for the game's GUI size, written from this project's calls: plainly the display's. */
package unnamed;

import net.minecraft.client.Minecraft;

public class ef {
	private int width, height;

	public ef(Minecraft.Settings settings, int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The GUI's width. */
	public int a() {
		return width;
	}

	/** The GUI's height. */
	public int b() {
		return height;
	}
}
