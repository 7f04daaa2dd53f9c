/*
 * Stand-in for the game's mod loader, written from this project's calls; it is not the loader.
 * It creates and loads a mod from its class and runs the mods hooked into the in-game tick.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ModLoader {
	private static List<BaseMod> inGameHooks = new ArrayList<BaseMod>();

	/** Creates a mod from its class, loads it and prints its name with its version. */
	public static BaseMod load(String className) throws Exception {
		BaseMod mod = (BaseMod) Class.forName(className).newInstance();
		mod.load();
		System.out.println("Mod loaded: " + className + " " + mod.getVersion());
		return mod;
	}

	/** Adds the mod to the in-game tick, or removes it when enable is false. */
	public static void SetInGameHook(BaseMod mod, boolean enable, boolean useClock) {
		inGameHooks.remove(mod);
		if (enable)
			inGameHooks.add(mod);
	}

	/** Run by the game every frame: each hooked mod's OnTickInGame. */
	public static void OnTick(Minecraft game) {
		for (BaseMod mod : new ArrayList<BaseMod>(inGameHooks))
			mod.OnTickInGame(0F, game);
	}
}
