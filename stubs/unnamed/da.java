/* Stand-in for the game's conflict-warning screen, written from this project's calls. */
package unnamed;

import net.minecraft.client.Minecraft;

public class da extends Minecraft.Screen {
}
