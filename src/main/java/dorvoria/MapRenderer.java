package dorvoria;

import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * This class is the main renderer center. From here the detection is handled.
 * <p>
 * Generate the map each iteration.
 * </p>
 * <p>
 * Handle some map markers in the field.
 * </p>
 * @see MapMarker
 * @see MapState
 */
public final class MapRenderer
{
	/** Static instance */
	private static MapRenderer instance = null;
	/** Vertical distance searched around the player when filtered. */
	private int searchRange = 10;
	/** Markers */
	private HashMap markers = new HashMap();

	/**
	 * Get the instance
	 * @return MapRenderer
	 */
	public static MapRenderer getInstance()
	{
		// Created on first call and shared afterwards; ConfigManager sets the search range on this
		// same instance.
		if (instance == null)
			instance = new MapRenderer();

		return instance;
	}

	/**
	 * Remove the markers that neighbour another marker.
	 */
	private synchronized void removeNeighbors()
	{
		for (int i = 0; i < markers.size(); i++)
		{
			// The values array is rebuilt on each pass, and the loop bound rereads the size, so
			// removals shorten the remaining loop.
			MapMarker marker = (MapMarker) markers.values().toArray()[i];

			// Keys are "x_z" strings as built by MapMarker.getKey, so each lookup checks one of
			// the eight cells around this marker.
			if (markers.containsKey((marker.getX() - 1) + "_" + (marker.getZ() - 1)))
				markers.remove((marker.getX() - 1) + "_" + (marker.getZ() - 1));
			if (markers.containsKey(marker.getX() + "_" + (marker.getZ() - 1)))
				markers.remove(marker.getX() + "_" + (marker.getZ() - 1));
			if (markers.containsKey((marker.getX() + 1) + "_" + (marker.getZ() - 1)))
				markers.remove((marker.getX() + 1) + "_" + (marker.getZ() - 1));

			if (markers.containsKey((marker.getX() - 1) + "_" + (marker.getZ())))
				markers.remove((marker.getX() - 1) + "_" + (marker.getZ()));
			if (markers.containsKey((marker.getX() + 1) + "_" + (marker.getZ())))
				markers.remove((marker.getX() + 1) + "_" + (marker.getZ()));

			if (markers.containsKey((marker.getX() - 1) + "_" + (marker.getZ() + 1)))
				markers.remove((marker.getX() - 1) + "_" + (marker.getZ() + 1));
			if (markers.containsKey(marker.getX() + "_" + (marker.getZ() + 1)))
				markers.remove(marker.getX() + "_" + (marker.getZ() + 1));
			if (markers.containsKey((marker.getX() + 1) + "_" + (marker.getZ() + 1)))
				markers.remove((marker.getX() + 1) + "_" + (marker.getZ() + 1));
		}
	}

	/**
	 * Get markers
	 * @return HashMap
	 */
	public final HashMap getMarkers()
	{
		return markers;
	}

	/**
	 * Main method for generating map everything is generated here.
	 * @param state is a {@link MapState}.
	 */
	public final void render(MapState state)
	{
		// A fresh map each render drops markers from the previous position; a map taken earlier
		// from getMarkers keeps its old contents.
		markers = new HashMap();

		int zoomLevel = state.getZoomLevel();

		// The image side is size * 32, e.g. zoom 2 gives size 4 and a 128 x 128 image, which
		// matches images[2] in MapState.
		int size = (int) Math.pow(2, zoomLevel); // 1 = 2, 2 = 4, 3 = 8

		int x = DetectorBridge.getPlayerFloorX();
		int z = DetectorBridge.getPlayerFloorZ();
		int y = DetectorBridge.getPlayerY();

		// The vertical view swaps the axes: x takes the player height, z the floor X and y the
		// floor Z.
		if (state.isVertical())
		{
			x = DetectorBridge.getPlayerY();
			z = DetectorBridge.getPlayerFloorX();
			y = DetectorBridge.getPlayerFloorZ();
		}

		// Anchors hold the player's own position, also in the vertical view, as hasMoved compares it.
		state.setAnchorX(DetectorBridge.getPlayerFloorX());
		state.setAnchorY(DetectorBridge.getPlayerY());
		state.setAnchorZ(DetectorBridge.getPlayerFloorZ());

		BufferedImage image;

		// Set the start position
		if (!state.isVertical())
			z += size * 16;

		// Centres the window on the player, e.g. size 2 scans x from px - 32 to px + 31 and z from
		// pz + 32 down to pz - 31.
		x -= size * 16;

		// Scan the map
		for (int scanX = 0; scanX < size * 32; scanX++)
		{
			for (int scanZ = 0; scanZ < size * 32; scanZ++)
			{
				int colour = 0x737373;

				// Set only inside a circle of radius size * 16 - (int) sqrt(size) around the
				// centre, e.g. 62 for size 4; only those cells get sampled colours.
				boolean inCircle = false;

				// Is this in the zone circle ?
				if (Math.sqrt(((size * 16) - scanX) * ((size * 16) - scanX) + ((size * 16) - scanZ) * ((size * 16) - scanZ)) < (size * 16) - (int) Math.sqrt(size))
					inCircle = true;

				int height = DetectorBridge.sampleHeight(x + scanX, z - scanZ);
				if (state.isVertical())
					height = DetectorBridge.sampleHeight(x + scanX, z - scanZ);

				if (inCircle)
				{
					colour = state.getColour(DetectorBridge.sampleBlockId(x + scanX, y - 1, z - scanZ));

					if (state.isVertical())
						colour = state.getColour(DetectorBridge.sampleBlockId(z + (int) Math.round((scanZ - (size * 16)) * Math.cos((Math.PI / 2) + Math.toRadians(state.getRotation()))), x + scanX, y - (int) Math.round((scanZ - (size * 16)) * Math.sin((Math.PI / 2) + Math.toRadians(state.getRotation())))));

					// Marker
					if (!state.isVertical())
					{
						int fromCoord = 2;
						// The marker scan runs from 2 up to the column height; the filter narrows
						// it to the player height plus or minus searchRange, e.g. y 40 and range
						// 10 gives 30 to 49.
						int toCoord = height;

						if (state.isFiltered())
						{
							fromCoord = Math.max(2, y - searchRange);
							toCoord = Math.min(height, y + searchRange);

							if (state.isVertical())
							{
								fromCoord = -2;
								toCoord = 2;
							}
						}

						for (int scanY = fromCoord; scanY < toCoord; scanY++)
						{
							// Only the lowest match in a column is kept, and the key is x_z, so
							// there is one marker per column with its height relative to the
							// player.
							if (DetectorBridge.sampleBlockId(x + scanX, scanY, z - scanZ) == state.getMaterial())
							{
								MapMarker marker = new MapMarker(state.getMaterialName().substring(0, 1), x + scanX, z - scanZ, scanY - y);
								markers.put(marker.getKey(), marker);
								break;
							}
						}
						// The colour scan covers 3 blocks each way, e.g. y 40 gives 37 to 42; the
						// lowest lava, water or configured block wins.
						fromCoord = Math.max(2, y - 3);
						toCoord = Math.min(height, y + 3);
						if (state.isVertical())
						{
							fromCoord = -2;
							toCoord = 2;
						}
						for (int scanY = fromCoord; scanY < toCoord; scanY++)
						{
							int id = DetectorBridge.sampleBlockId(x + scanX, scanY, z - scanZ);
							if (state.isVertical())
								id = DetectorBridge.sampleBlockId(z - scanZ, x + scanX, scanY);
							if (id == ConfigManager.lavaId)
							{
								colour = state.getColour(ConfigManager.lavaId);
								break;
							}
							else if (id == ConfigManager.waterId)
							{
								colour = state.getColour(ConfigManager.waterId);
								break;
							}
							else if (state.hasMaterial(id))
							{
								colour = state.getColour(id);
								break;
							}
						}
					}
				}
				// Stored colours have a zero top byte, so anything not given full alpha here,
				// including the grey outside the circle, is drawn transparent.
				if (colour != state.getColour(0) && colour != 0 && inCircle)
					colour = (0xFF << 24) + colour;
				image = state.getImage(zoomLevel);
				// scanZ is the column and scanX the row, and the zoom level must be 0 to 3 to pick
				// an image.
				image.setRGB(scanZ, scanX, colour);
			}
		}
		// Runs after every marker is placed, so pruning sees the whole scan.
		removeNeighbors();
	}

	/**
	 * Set search range
	 * @param range
	 */
	public final void setSearchRange(int range)
	{
		this.searchRange = range;
	}

}
