package dorvoria;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * The map state is all the things you can change or are generated from the generation.
 */
public final class MapState {
	/** The instance of Minecraft that is running this game. */
	public static Minecraft minecraft = null;
	/** Contains the colour of ALL the existing blocks. */
	private int[] blockColours = new int[3000];
	/** Contains the current rotation taken from it's relative player. */
	private float rotation = 0;
	/** Is the map is rotated? */
	private boolean rotated = false;
	/** Is cave mode enabled? */
	private boolean caveMode = false;
	/** Is block marker filtered (fast detection)? default: true. */
	private boolean filtered = true;
	/** Is the map rendered vertically? default: false. */
	private boolean vertical = false;
	/** Player position at the last render. */
	private int anchorX = 0;
	private int anchorZ = 0;
	private int anchorY = 0;
	/** All sub map have their generated image. */
	private BufferedImage[] images = new BufferedImage[4];
	/** The applied material for finding. */
	private int material = ConfigManager.ironId;
	/** Set of materials. */
	private HashMap materials = new HashMap();
	/** Player yaw at the last rotation update. */
	private float lastAngle = 0;
	/** Current zoom level. */
	private int zoomLevel = 1;

	/**
	 * Constructor.
	 */
	public MapState() {
		try {
			// images[i] has side 32 * 2^i, equal to size * 32 in the renderer for zoom level i.
			images[0] = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			images[1] = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			images[2] = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
			images[3] = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);

			// Colours are loaded before the saved settings, and setZoomLevel also updates
			// MinimapRenderer.
			ConfigManager.loadBlockColours(this);
			ConfigManager.loadCurrentSettings(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Go to the next material in the list.
	 */
	public final void nextMaterial() {
		// Steps to the next key in HashMap order and wraps to the first; an empty map, or a
		// material not in it, leaves material unchanged.
		Set keys = materials.keySet();
		Iterator it = keys.iterator();
		
		while (it.hasNext()) {
			int key = ((Integer) it.next()).intValue();
			
			if (key == material) {
				if (it.hasNext())
					material = ((Integer) it.next());
				else
					material = ((Integer) keys.iterator().next());
			}
		}
	}

	/**
	 * Get colour of the specified ID.
	 * @param id
	 * @return int
	 */
	public final int getColour(int id) {
		// id must be between 0 and 2999.
		return blockColours[id];
	}

	/**
	 * Get the mat name
	 * @return String
	 */
	public final String getMaterialName() {
		// Returns null when the current material is not in the map.
		return (String) materials.get(material);
	}

	/**
	 * Get the current rotation.
	 * @return float
	 */
	public final float getRotation() {
		return rotation;
	}

	/**
	 * There is more than one image. This is the one for the zoom level.
	 * @param level
	 * @return BufferedImage
	 */
	public final BufferedImage getImage(int level) {
		return images[level];
	}

	/**
	 * Get the last applied material.
	 * @return int
	 */
	public final int getMaterial() {
		return material;
	}

	/**
	 * Get the zoom level of the map.
	 * @return int
	 */
	public final int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Has the player moved?
	 * @return boolean
	 */
	public final boolean hasMoved() {
		return (anchorX != DetectorBridge.getPlayerFloorX()) || (anchorZ != DetectorBridge.getPlayerFloorZ()) || (anchorY != DetectorBridge.getPlayerY());
	}

	/**
	 * Is the map is currently rotated.
	 * @return boolean
	 */
	public final boolean isRotated() {
		return rotated;
	}

	/**
	 * Is the marker is filtered?
	 * @return boolean
	 */
	public final boolean isFiltered() {
		return filtered;
	}

	/**
	 * Is cave mode enabled?
	 * @return boolean
	 */
	public final boolean isCaveMode() {
		return caveMode;
	}

	/**
	 * Is the ID one of the configured materials?
	 * @param id
	 * @return boolean
	 */
	public final boolean hasMaterial(int id) {
		// Keys are Integer, so the id is boxed before the lookup.
		return materials.containsKey(new Integer(id));
	}

	/**
	 * Is the map is a vertical one?
	 * @return boolean
	 */
	public final boolean isVertical() {
		return vertical;
	}

	/**
	 * Update the rotation of the map.
	 */
	public final void updateRotation() {
		if (lastAngle != DetectorBridge.getPlayerYaw()) {
			// Rotation moves opposite to the yaw change and is kept within 0 to 360, e.g. 10 with
			// yaw going from 0 to 30 gives 340.
			rotation += lastAngle - DetectorBridge.getPlayerYaw();
			lastAngle = DetectorBridge.getPlayerYaw();

			if (rotation >= 360) {
				while (rotation >= 360)
					rotation -= 360;
			}
			if (rotation < 0) {
				while (rotation < 0)
					rotation += 360;
			}

			MinimapRenderer.getInstance().setRotation(rotation);
			rotated = true;
		}
	}

	/**
	 * Set block colours, loaded from materialsColours.txt.
	 * @param colours
	 */
	public final void setBlockColours(int[] colours) {
		// Keeps the array passed in, so later changes to it show here.
		blockColours = colours;
	}

	/**
	 * Enable/Disable the block filter.
	 * @param flag
	 */
	public final void setFiltered(boolean flag) {
		filtered = flag;
	}

	/**
	 * Enable/Disable the cave mode.
	 * @param flag
	 */
	public final void setCaveMode(boolean flag) {
		caveMode = flag;
	}

	/**
	 * The anchor is set to the current player location. If there is any move
	 * from this point. The map will re-render.
	 * @param x
	 */
	public final void setAnchorX(int x) {
		anchorX = x;
	}

	/**
	 * The anchor is set to the current player location. If there is any move
	 * from this point. The map will re-render.
	 * @param z
	 */
	public final void setAnchorZ(int z) {
		anchorZ = z;
	}

	/**
	 * The anchor is set to the current player location. If there is any move
	 * from this point. The map will re-render.
	 * @param y
	 */
	public final void setAnchorY(int y) {
		anchorY = y;
	}

	/**
	 * Set the material ID used for detection by the renderer.
	 * @param id
	 */
	public final void setMaterial(int id) {
		material = id;
	}

	/**
	 * Set the materials from a configuration file.
	 * @param map
	 */
	public final void setMaterials(HashMap map) {
		materials = map;
	}

	/**
	 * Set if the map is vertical.
	 * @param flag
	 */
	public final void setVertical(boolean flag) {
		vertical = flag;
	}

	/**
	 * Set zoom level.
	 * @param level
	 */
	public final void setZoomLevel(int level) {
		MinimapRenderer.getInstance().setZoomLevel(level);
		zoomLevel = level;
	}
}
