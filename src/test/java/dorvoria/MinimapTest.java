/*
 * Tests the mod with Threading=false, so every scan happens inside a frame. Each test makes a
 * fresh folder and world, loads the mod, drives it with key presses and frames, then checks the
 * HUD's strings, pixels read back from the window, the markers and the files the mod writes. The
 * player stands at 0.5, 65, 0.5 on grass at y 64. At yaw 0 a block at z 10 is read 10 pixels above
 * the centre, and one at x 10 is read 10 pixels left of it.
 */
package dorvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.minecraft.client.Minecraft;

import org.junit.Test;

/** The mod scanning on the tick (Threading=false), one fresh game folder and world a test. */
public class MinimapTest extends GameCase {
	/** The map's centre at its default place, right middle; at 2x a block is a pixel, ahead is up. */
	static final int X = 817, Y = 240;
	/**
	 * Colours as 0xRRGGBB, as pixel returns them; a pixel of 0 means nothing was drawn over the
	 * black clear.
	 */
	static final int GRASS = 0x74b44a, STONE = 0x686868, WATER = 0x3256ff, DIAMOND = 0x32c5ff;

	@Test
	public void settingsRebindTheKeysAndListTheMaterials() throws Exception {
		// After the rebinding, the default zoom key b does nothing. The material list is Iron then
		// Gold, so the first press of m moves from Iron to Gold.
		newGame("ZoomKey=Z", "MaterialKey=M", "DistanceKey=X", "DirectionKey=C", "Threading=false", "Iron=15", "Gold=14");
		load();
		press("b");
		assertFalse(hud(), hud().contains("Zoom Level"));
		press("z");
		assertTrue(hud(), hud().contains("Zoom Level: (4.0x)"));
		press("m");
		assertTrue(hud(), hud().contains("Material: Gold"));
		press("x");
		assertTrue(hud(), hud().contains("Distance filter: OFF"));
		press("c");
		assertTrue(hud(), hud().contains("Detection direction: Vertical"));
	}

	@Test
	public void coloursFileOverridesTheMapAndIsRewritten() throws Exception {
		newGame("Threading=false");
		write("materialsColours.txt", "Block:2:ff0000");
		load();
		assertEquals(0xff0000, pixel(X, Y));
		assertTrue(read("materialsColours.txt").contains("Block:1:686868\nBlock:2:ff0000\nBlock:3:79553a\n"));
	}

	@Test
	public void viewIsRestoredAtTheNextStart() throws Exception {
		newGame("Threading=false");
		load();
		press("b");
		press("n");
		// load creates a new mod with its renderers dropped, so 4x and Diamond can only come from
		// the saved view.
		load();
		assertTrue(hud(), hud().contains("Zoom 4x") && hud().contains("Diamond"));
	}

	@Test
	public void scanColoursTheMapAndMarksTheMaterial() throws Exception {
		newGame("Threading=false");
		patch(0, 64, 10, 9); // water ahead
		patch(10, 62, 0, 56); // diamond to the left, 3 below the player
		patch(-10, 55, 0, 56); // diamond to the right, too deep for a colour
		game.f.set(5, 60, 3, 15); // iron 5 below the player
		game.f.set(-6, 66, -4, 15); // iron 1 above the player
		load();
		assertEquals(WATER, pixel(X, Y - 10));
		assertEquals(DIAMOND, pixel(X - 10, Y));
		assertEquals(GRASS, pixel(X + 10, Y));
		// Only the two iron blocks are marked, since iron is the current material.
		assertEquals(2, MapRenderer.getInstance().getMarkers().size());
		// A marker's height is relative to the feet: 60 - 65 = -5, and 66 - 65 = 1.
		assertEquals(-5, marker(5, 3).getHeight());
		assertEquals(1, marker(-6, -4).getHeight());
		// vertical: air above the player's feet, stone below
		press("h");
		// 0 above the centre because nothing is drawn for air.
		assertEquals(0, pixel(X, Y - 10));
		assertEquals(STONE, pixel(X, Y + 10));
	}

	@Test
	public void hotkeysShowTheirMessageAndSaveTheView() throws Exception {
		newGame("Threading=false");
		load();
		// Each row holds a key, the message it shows and the line it saves; the first press takes
		// the zoom from 2x to 4x.
		String[][] keys = { { "b", "Zoom Level: (4.0x)", "ZoomLevel=0" }, { "n", "Material: Diamond", "Material=56" },
				{ "v", "Distance filter: OFF", "Filtered=false" }, { "h", "Detection direction: Vertical", "Vertical=true" } };
		for (String[] key : keys) {
			press(key[0]);
			assertTrue(hud(), hud().contains(key[1]));
			assertTrue(read("DorvoRia.current.settings").contains(key[2]));
		}
	}

	@Test
	public void hudDrawsTheMapTurnedWithThePlayer() throws Exception {
		newGame("Threading=false");
		patch(0, 64, 10, 9);
		load();
		for (String text : new String[] { "N", "E", "S", "W", "Zoom 2x", "Iron" })
			assertTrue(hud(), game.q.drawn.contains(text));
		assertEquals(WATER, pixel(X, Y - 10));
		// A yaw of 90 turns the map, so the water ahead at z 10 is now drawn 10 pixels left of the
		// centre.
		game.h.y = 90;
		frames(1);
		assertEquals(WATER, pixel(X - 10, Y));
	}

	@Test
	public void withoutThreadingTheTickScans() throws Exception {
		newGame("Threading=false");
		game.f.set(40, 60, 0, 15);
		load();
		game.h.s = 40.5;
		// With no worker thread, waiting does not scan; only the next frame's tick does.
		Thread.sleep(100);
		assertNull(marker(40, 0));
		frames(1);
		assertNotNull(marker(40, 0));
	}

	@Test
	public void positionAndBiggerPlaceTheMap() throws Exception {
		newGame("Threading=false", "Position=LEFT_TOP", "Bigger=2");
		load();
		assertEquals(GRASS, pixel(71, 74));
		assertEquals(GRASS, pixel(71 + 55, 74));
		assertEquals(0, pixel(X, Y));
		// an unknown Position keeps the right middle
		newGame("Threading=false", "Position=NOWHERE");
		load();
		assertEquals(GRASS, pixel(X, Y));
		assertEquals(0, pixel(71, 74));
	}

	@Test
	public void zoomCyclesThroughHideBackToTwoTimes() throws Exception {
		newGame("Threading=false");
		patch(0, 64, 20, 9);
		load();
		// From 2x the presses go 4x, hidden (nothing drawn, so the list prints as "[]"), 1x, and
		// back to 2x.
		for (String label : new String[] { "Zoom 4x", null, "Zoom 1x", "Zoom 2x" }) {
			press("b");
			if (label == null)
				assertEquals("[]", hud());
			else
				assertTrue(hud(), hud().contains(label));
		}
		// Back at 2x, water at z 20 lies 20 pixels above the centre.
		assertEquals(WATER, pixel(X, Y - 20));
	}

	@Test
	public void materialKeyWrapsToTheFirst() throws Exception {
		newGame("Threading=false", "Diamond=56", "Gold=14", "Iron=15");
		load();
		// Starting from Iron, as the HUD shows on a fresh start, the presses run Diamond, Gold,
		// Iron: the step after the last material wraps to the first.
		for (String name : new String[] { "Diamond", "Gold", "Iron" }) {
			press("n");
			assertTrue(hud(), hud().contains("Material: " + name));
		}
	}

	@Test
	public void distanceFilterLimitsTheMarkerRange() throws Exception {
		newGame("Threading=false", "Distance=5");
		game.f.set(3, 60, 0, 15);
		// This block lies one block deeper than the marked one, and it is marked only once v turns
		// the filter off.
		game.f.set(-3, 59, 0, 15);
		load();
		assertNotNull(marker(3, 0));
		assertNull(marker(-3, 0));
		press("v");
		assertNotNull(marker(-3, 0));
	}

	@Test
	public void neighbouringMarkersArePruned() throws Exception {
		newGame("Threading=false");
		// The three touching iron blocks yield one marker and the far block at -8, -8 the other,
		// so there are 2 in all.
		game.f.set(4, 60, 4, 15);
		game.f.set(5, 60, 4, 15);
		game.f.set(5, 60, 5, 15);
		game.f.set(-8, 60, -8, 15);
		load();
		assertEquals(2, MapRenderer.getInstance().getMarkers().size());
	}

	@Test
	public void settingsWithOnlyKnownKeysKeepTheDefaultMaterials() throws Exception {
		newGame("Threading=false");
		load();
		press("n");
		assertTrue(hud(), hud().contains("Material: Diamond"));
	}

	@Test
	public void badColourLineIsSkippedAndTheRestApply() throws Exception {
		newGame("Threading=false");
		// "brown" is not hex, so that line is skipped, while the grass line still turns the centre
		// blue.
		write("materialsColours.txt", "Block:3:brown", "Block:2:0000ff");
		load();
		assertEquals(0x0000ff, pixel(X, Y));
	}

	@Test
	public void noKeyActsWhileAScreenIsOpen() throws Exception {
		newGame("Threading=false");
		load();
		// While a screen is open, b neither zooms nor saves, and the map and HUD are not drawn.
		// Once it closes, one frame brings the HUD back, still at 2x.
		game.s = new Minecraft.Screen();
		press("b");
		assertEquals("[]", hud());
		assertEquals(0, pixel(X, Y));
		assertFalse(new File(folder, "DorvoRia.current.settings").exists());
		game.s = null;
		frames(1);
		assertTrue(hud(), hud().contains("Zoom 2x"));
	}
}
