/*
 * Stand-in for the mod loader's base class of a mod, written from this project's calls;
 * it is not the loader's code.
 */
package unnamed;

import net.minecraft.client.Minecraft;

public abstract class BaseMod {
	public abstract String getVersion();

	public abstract void load();

	/** Run every frame while the mod is hooked into the in-game tick. */
	public boolean OnTickInGame(float tickTime, Minecraft game) {
		return false;
	}
}
