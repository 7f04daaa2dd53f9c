/*
 * Hooks into ModLoader's in-game tick and passes each tick's Minecraft instance to one
 * MinimapDetector, created in the constructor.
 */
package unnamed;

import dorvoria.MinimapDetector;

import net.minecraft.client.Minecraft;

public final class mod_DorvoRia extends BaseMod {

	private MinimapDetector detector = null;

	public mod_DorvoRia() {
		try {
			if (detector == null) {
				detector = new MinimapDetector();
			}
			// Registering here makes ModLoader call OnTickInGame each game tick.
			ModLoader.SetInGameHook(this, true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getVersion() {
		return "V1.24 [1.0.0]";
	}

	public final void load() {

	}

	public final boolean OnTickInGame(float tickTime, Minecraft minecraft) {
		detector.onTick(minecraft);
		// Returning true keeps this hook registered for later ticks.
		return true;
	}
}
