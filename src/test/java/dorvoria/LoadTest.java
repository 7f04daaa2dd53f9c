/*
 * Tests the mod on a first start, when no settings file exists yet and it scans on a worker
 * thread. start builds one game folder and world and loads the mod once for the whole class, so
 * every test shares that mod, world and folder. workerScansWhenThePlayerMoves also leaves the
 * player at x 40.5 for any test that runs after it.
 */
package dorvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mod as the game first starts it: no files yet, so it scans on its worker thread. */
public class LoadTest extends GameCase {
	@BeforeClass
	public static void start() throws Exception {
		newGame();
		// An iron block 5 below the player's feet at 65, which the first scan can reach.
		game.f.set(5, 60, 3, 15);
		load();
	}

	@Test
	public void loadsAndHooksIntoTheTick() {
		assertEquals("V1.24 [1.0.0]", mod.getVersion());
		frames(1);
		assertTrue(hud(), hud().contains("Zoom 2x"));
	}

	@Test
	public void firstStartWritesTheDefaultSettings() throws Exception {
		// newGame() passed no lines, so this exact text, keys in this order, comes from the mod's
		// own first start.
		assertEquals("ZoomKey=B\nMaterialKey=N\nDiamond=56\nIron=15\n", read("DorvoRia.settings"));
	}

	@Test
	public void workerScansWhenThePlayerMoves() throws Exception {
		// the tick doesn't scan in threaded mode: it wakes the worker
		awaitMarker(5, 3);
		// This block is out of the first scan's reach, so its marker can only come from a scan
		// made after the move.
		game.f.set(40, 60, 0, 15);
		game.h.s = 40.5;
		awaitMarker(40, 0);
	}

	@Test
	public void workerWaitsForTheNextTick() throws Exception {
		frames(1);
		for (Thread worker : Thread.getAllStackTraces().keySet())
			if (worker.getName().equals("DorvoRia")) {
				// Polls for up to about 5 seconds (500 × 10 ms) until the worker blocks again
				// after the frame woke it.
				for (int i = 0; i < 500 && worker.getState() != Thread.State.WAITING; i++)
					Thread.sleep(10);
				assertEquals(Thread.State.WAITING, worker.getState());
				return;
			}
		fail("no worker");
	}

	private static void awaitMarker(int x, int z) throws InterruptedException {
		// Each round runs a frame, which wakes the worker, then sleeps 10 ms to give it time.
		for (int i = 0; i < 500 && marker(x, z) == null; i++) {
			frames(1);
			Thread.sleep(10);
		}
		assertNotNull(marker(x, z));
	}
}
