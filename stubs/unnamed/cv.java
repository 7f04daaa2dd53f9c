/*
 * Stand-in for the game's quad batcher, written from this project's calls: it draws the batch in
 * GL11 immediate mode.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public class cv {
	public static cv a = new cv();

	/** Starts a batch of quads. */
	public void b() {
		GL11.glBegin(GL11.GL_QUADS);
	}

	/** Adds a vertex at x, y, z with texture coordinates u, v. */
	public void a(double x, double y, double z, double u, double v) {
		GL11.glTexCoord2d(u, v);
		GL11.glVertex3d(x, y, z);
	}

	/** Draws the batch. */
	public void a() {
		GL11.glEnd();
	}
}
