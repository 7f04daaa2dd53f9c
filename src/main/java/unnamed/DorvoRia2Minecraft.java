/*
 * Static helpers read the shared MapState.minecraft instance: two test the runtime type of its s
 * field, two build an ef from its A, d and e fields, and three forward calls to cv.a.
 */
package unnamed;

import dorvoria.MapState;

public class DorvoRia2Minecraft {
	public static Boolean isGameOver() {
		return MapState.minecraft.s instanceof zv;
	}
	
	public static Boolean isConflictWarning() {
		return MapState.minecraft.s instanceof da;
	}

	public static Integer getWidth() {
		// Each call builds a fresh ef from the same three fields; getHeight repeats this and reads
		// b() instead of a().
		return (new ef(MapState.minecraft.A, MapState.minecraft.d, MapState.minecraft.e)).a();
	}
	
	public static Integer getHeight() {
		return (new ef(MapState.minecraft.A, MapState.minecraft.d, MapState.minecraft.e)).b();
	}
	
	public static void drawPre(){
		cv.a.b();
	}
	
	public static void ldrawthree(double x, double y, double z, double u,
			double v) {
		cv.a.a(x, y, z, u, v);
	}
	
	public static void drawPost() {
		cv.a.a();
	}
}
