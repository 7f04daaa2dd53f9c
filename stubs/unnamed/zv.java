/* Stand-in for the game's game-over screen, written from this project's calls. */
package unnamed;

import net.minecraft.client.Minecraft;

public class zv extends Minecraft.Screen {
}
