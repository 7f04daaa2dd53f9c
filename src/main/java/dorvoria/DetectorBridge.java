package dorvoria;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

/**
 * Bridge between the detector and the game. The methods in this class perform
 * low-level Minecraft calls or reflective calls to the
 * DorvoRia2Minecraft class for drawing, textures, screen size and
 * player position.
 */
public final class DetectorBridge {
	/**
	 * Calls the bridge's drawPost hook.
	 */
	@SuppressWarnings("unchecked")
	public static void invokeDrawPost() {
		// generate proxy call
		try {
			// The bridge class is looked up by name on every call and not cached. If the class or
			// method cannot be found, the exception is printed and the hook is skipped, so drawing
			// carries on without it.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			// invoke(null) below works only because the looked-up method is static. An instance
			// method would throw, and the exception would be caught.
			Method method = cls.getMethod("drawPost");
			method.invoke(null);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Calls the bridge's drawPre hook.
	 */
	@SuppressWarnings("unchecked")
	public static void invokeDrawPre() {
		// generate proxy call
		try {
			// Same lookup as invokeDrawPost. A failure here is printed and drawPre is skipped.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			Method method = cls.getMethod("drawPre");
			method.invoke(null);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Uploads an in-memory {@see BufferedImage} to a Minecraft texture.
	 * 
	 * @param image The image to be put on screen.
	 * @return The OpenGL ID of the generated texture.
	 */
	public static int uploadTexture(final BufferedImage image) {
		// update texture
		return MapState.minecraft.p.a(image);
	}
	
	/**
	 * Determines the player's current Y-axis position.
	 * 
	 * @return The player's Y-axis position.
	 */
	public static int getPlayerY() {
		// return Y-axis position
		return (int) MapState.minecraft.h.t;
	}
	
	/**
	 * Displays some text on screen.
	 * 
	 * @param text The text that has to be drawn.
	 * @param x The text's screen x-coordinates.
	 * @param y The text's screen y-coordinates.
	 * @param color The text's color.
	 */
	public static void drawString(final String text, final int x, final int y,
									final int color) {
		// draw the text on screen
		MapState.minecraft.q.a(text, x, y, color);
	}
	
	/**
	 * Samples the block at the input coordinates.
	 * 
	 * @param x The X-coordinate of the block which has to be sampled.
	 * @param y The Y-coordinate of the block which has to be sampled.
	 * @param z The Z-coordinate of the block which has to be sampled.
	 * @return the block's ID at the given coordinates.
	 */
	public static int sampleBlockId(final int x, final int y, final int z) {
		// MapState.minecraft must already be set, which onTick does on its first tick, or this
		// throws a NullPointerException.
		return MapState.minecraft.f.a(x, y, z);
	}
	
	/**
	 * Gets the heightmap level for some X-Z coordinate pair.
	 * 
	 * @param x The X-coordinate of the heightmap which has to be sampled.
	 * @param z The Z-coordinate of the heightmap which has to be sampled.
	 * @return the heightmap level at X-Z.
	 */
	public static int sampleHeight(final int x, final int z) {
		return MapState.minecraft.f.d(x, z);
	}
	
	/**
	 * Binds a texture through the render engine.
	 * 
	 * @param id The texture's OpenGL id.
	 */
	public static void bindTexture(final int id) {
		MapState.minecraft.p.b(id);
	}

	/**
	 * Gets the current game's window's height through the bridge class.
	 * 
	 * @return the window's height.
	 */
	@SuppressWarnings("unchecked")
	public static int getScreenHeight() {
		// store the screen's height here
		int height = 0;
		
		// generate proxy call
		try {
			// On any failure, including a missing class or a null result that cannot be unboxed,
			// height stays 0 and callers get 0.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			Method method = cls.getMethod("getHeight");
			height = (Integer)(method.invoke(null));
		} catch (Exception e) { e.printStackTrace(); }
		
		// return height
		return height;
	}
	
	/**
	 * Gets the current game's window's width through the bridge class.
	 * 
	 * @return the window's width.
	 */
	@SuppressWarnings("unchecked")
	public static int getScreenWidth() {
		// store the screen's width here
		int width = 0;
		
		// generate proxy call
		try {
			// Same fallback as the height. A 0 here becomes -5 after the right margin is taken off
			// in MinimapRenderer.updateScreenSize.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			Method method = cls.getMethod("getWidth");
			width = (Integer)(method.invoke(null));
		} catch (Exception e) { e.printStackTrace(); }
		
		// return width
		return width;
	}
	
	/**
	 * Looks up the render engine's texture for the given image path.
	 * 
	 * @param path The image path to look up.
	 * @return The texture's OpenGL id.
	 */
	public static int getTexture(final String path) {
		return MapState.minecraft.p.b(path);
	}
	
	/**
	 * Gets the player's rotation on the XZ plane.
	 * 
	 * @return The player's Y-axis rotation in degrees.
	 */
	public static float getPlayerYaw() {
		// return Y-axis rotation
		return MapState.minecraft.h.y;
	}
	
	/**
	 * Gets the player's X-axis position in integer-format for drawing on the map.
	 * 
	 * @return The player's X axis position only, as an integer.
	 */
	public static int getPlayerFloorX() {
		// A cast truncates toward zero, so negative values are shifted down by one first. For
		// example, -2.3 becomes -3.3 and casts to -3, while 2.7 casts to 2.
		return (int) ((MapState.minecraft.h.s < 0.0)
					// compensate for negative floating-point axis value loss
					? (MapState.minecraft.h.s - 1.0)
					: // no loss has taken place, simply cast to integer
					MapState.minecraft.h.s);
	}
	
	/**
	 * Gets the player's Z-axis position in integer-format for drawing on the map.
	 * 
	 * @return The player's Z axis position only, as an integer.
	 */
	public static int getPlayerFloorZ() {
		// Same negative adjustment as getPlayerFloorX, applied to the Z value.
		return (int) ((MapState.minecraft.h.u < 0.0)
					 // compensate for negative floating-point axis value loss
					 ? (MapState.minecraft.h.u - 1.0)
					 : // no loss has taken place, simply cast to integer
					 MapState.minecraft.h.u);
	}
	
	/**
	 * Passes a vertex to the bridge's ldrawthree hook. The z argument is
	 * ignored; 1.0 is always sent in its place.
	 * 
	 * @param x The vertex's X value.
	 * @param y The vertex's Y value.
	 * @param z Ignored.
	 * @param u The texture's U coordinate at the vertex.
	 * @param v The texture's V coordinate at the vertex.
	 */
	@SuppressWarnings("unchecked")
	public static void addVertex(double x, double y, double z, double u, double v) {
		// draw by calling the proxied ldrawthree
		try {
			// The parameter types must stay five primitive doubles to match the ldrawthree
			// signature. Double.class would not be found.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			
			// setup call and apply transforms
			Method method = cls.getMethod("ldrawthree", new Class[]{double.class, double.class, double.class, double.class, double.class});
			// Arguments go in the order x, y, z, u, v, with the caller's z replaced by 1.0.
			method.invoke(null, new Object[]{new Double(x),new Double(y),new Double(1D),new Double(u),new Double(v)});
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Determines whether the game has ended or not. This method returns false
	 * if the bridge call runs into an error.
	 * 
	 * @return Whether the game has ended or not.
	 */
	public static boolean checkGameOver() {
		// store the game over result here
		boolean result = false;
		
		// generate proxy call
		try {
			// A failure returns false, so onTick still wakes the worker rather than holding it on
			// a bridge error.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			Method method = cls.getMethod("isGameOver");
			result = (Boolean)(method.invoke(null));
		} catch (Exception e) { e.printStackTrace(); }
		
		// return game over flag
		return result;
	}
	
	/**
	 * Determines whether the bridge reports a conflict warning or not.
	 * 
	 * @return Whether a conflict is detected or not.
	 */
	public static boolean checkConflictWarning() {
		// store the conflict alert result here
		boolean result = false;
		
		// generate proxy call
		try {
			// As with checkGameOver, a failure returns false and does not block the worker
			// wake-up.
			Class cls = Class.forName("unnamed.DorvoRia2Minecraft");
			Method method = cls.getMethod("isConflictWarning");
			result = (Boolean)(method.invoke(null));
		} catch (Exception e) { e.printStackTrace(); }
		
		// return conflict flag
		return result;
	}
}
