/*
 * Reads and writes the plain-text settings files kept in the directory returned by
 * Minecraft.a("minecraft"). loadBlockColours builds a 3000-entry colour table indexed by block id
 * from built-in colours and "Block:id:hex" lines, rewrites that file, then hands the table to
 * MapState. loadSettings reads key=value properties, applies the known keys to the MinimapDetector
 * and to the MapRenderer and MinimapRenderer singletons, and treats every leftover key as a
 * material name mapped to a block id. loadCurrentSettings and saveCurrentSettings round-trip zoom
 * level, material, filter and vertical flags through a second file in that directory.
 */
package dorvoria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;

/**
 * This class is for loading important setting file. Materials import, block
 * colours, current settings etc.
 */
public final class ConfigManager
{

	/**
	 * Each known key is removed from the loaded Properties once applied, so any key not named by
	 * one of these fields is read as a material entry.
	 */
	private static String biggerProp = "Bigger";
	private static String directionKeyProp = "DirectionKey";
	private static String distanceProp = "Distance";
	private static String distanceKeyProp = "DistanceKey";
	private static String filteredProp = "Filtered";
	/**
	 * Block ids paired with the names "Diamond" and "Iron" form the default material list; lavaId
	 * and waterId are also read by MapRenderer to colour liquids near the player.
	 */
	private static int diamondId = 56;
	public static int ironId = 15;
	public static int lavaId = 11;
	public static int waterId = 9;
	private static String materialProp = "Material";
	private static String materialKeyProp = "MaterialKey";
	private static String positionProp = "Position";
	private static String threadingProp = "Threading";
	private static String verticalProp = "Vertical";
	private static String zoomKeyProp = "ZoomKey";
	private static String zoomLevelProp = "ZoomLevel";

	/**
	 * Load the block colours from a file. Only colours that differ from the
	 * default one are written back.
	 * <p>
	 * Set the new block colours to the state.
	 * </p>
	 * @param state
	 */
	@SuppressWarnings("unchecked")
	public static void loadBlockColours(MapState state)
	{
		// Ids used as indexes must lie in 0..2999; 0xFF00FF is the "no colour" sentinel, and
		// entries still holding it are skipped when the file is rewritten.
		int[] blockColours = new int[3000];

		for (int i = 0; i < blockColours.length; i++)
			blockColours[i] = 0xFF00FF;

		File materialsColours = new File(Minecraft.a("minecraft"), "materialsColours.txt");

		// Built-in colours go in before the file is read, so any matching file line overrides
		// them.
		blockColours[1] = 0x686868;
		blockColours[2] = 0x74b44a;
		blockColours[3] = 0x79553a;
		blockColours[4] = 0x959595;
		blockColours[5] = 0xbc9862;
		blockColours[6] = 0x946428;
		blockColours[7] = 0x333333;
		blockColours[8] = 0x3256ff;
		blockColours[9] = 0x3256ff;
		blockColours[10] = 0xd96514;
		blockColours[11] = 0xd96514;
		blockColours[12] = 0xddd7a0;
		blockColours[13] = 0x747474;
		blockColours[14] = 0xfefb5d;
		blockColours[15] = 0xe9e9e9;
		blockColours[16] = 0x720000;
		blockColours[17] = 0x342919;
		blockColours[18] = 0x164d0c;
		blockColours[19] = 0xe5e54e;
		blockColours[20] = 0xffffff;
		blockColours[24] = 0xc6bd6d;
		blockColours[35] = 0xf1f1f1;
		blockColours[37] = 0xf1f902;
		blockColours[38] = 0xf7070f;
		blockColours[39] = 0x916d55;
		blockColours[40] = 0x9a171c;
		blockColours[41] = 0xfefb5d;
		blockColours[42] = 0xe9e9e9;
		blockColours[43] = 0xa8a8a8;
		blockColours[44] = 0xa8a8a8;
		blockColours[45] = 0xaa543b;
		blockColours[46] = 0xdb441a;
		blockColours[47] = 0xb4905a;
		blockColours[48] = 0x1f471f;
		blockColours[49] = 0x101018;
		blockColours[50] = 0xffd800;
		blockColours[51] = 0xc05a01;
		blockColours[52] = 0x265f87;
		blockColours[53] = 0xbc9862;
		blockColours[54] = 0x8f691d;
		blockColours[55] = 0x480000;
		blockColours[56] = 0x32c5ff;
		blockColours[57] = 0x82e4e0;
		blockColours[58] = 0xa26b3e;
		blockColours[59] = 0x00E210;
		blockColours[60] = 0x633F24;
		blockColours[61] = 0x747474;
		blockColours[62] = 0x747474;
		blockColours[63] = 0xb4905a;
		blockColours[64] = 0x7a5b2b;
		blockColours[65] = 0xac8852;
		blockColours[66] = 0xa4a4a4;
		blockColours[67] = 0x9e9e9e;
		blockColours[68] = 0x9f844d;
		blockColours[69] = 0x695433;
		blockColours[70] = 0x8f8f8f;
		blockColours[71] = 0xc1c1c1;
		blockColours[72] = 0xbc9862;
		blockColours[73] = 0x960200;
		blockColours[74] = 0x960200;
		blockColours[75] = 0x290000;
		blockColours[76] = 0xfd0000;
		blockColours[77] = 0x747474;
		blockColours[78] = 0xfbffff;
		blockColours[79] = 0x8ebfff;
		blockColours[80] = 0xffffff;
		blockColours[81] = 0x11801E;
		blockColours[82] = 0xffffff;
		blockColours[83] = 0xa1a7b2;
		blockColours[84] = 0xaadb74;
		blockColours[85] = 0x9b664b;
		blockColours[86] = 0xbc9862;
		blockColours[87] = 0x582218;
		blockColours[88] = 0x996731;
		blockColours[89] = 0xcda838;
		blockColours[90] = 0x732486;
		blockColours[91] = 0xffc88d;

		blockColours[247] = 0x11FF00;
		blockColours[248] = 0x99FFCC;
		blockColours[249] = 0xCC99FF;

		// Read configuration file
		BufferedReader reader = null;
		try
		{
			// A missing file skips reading but still reaches the write below, so the first run
			// creates the file from the built-in table.
			if (!materialsColours.exists())
			{
			}
			else
			{
				reader = new BufferedReader(new FileReader(materialsColours));

				String line = null;

				while ((line = reader.readLine()) != null)
				{
					// A line such as "Block:56:32c5ff" sets blockColours[56] to 0x32c5ff; lines
					// whose first field is not "Block" or that do not split into exactly three
					// parts are ignored.
					String[] elements = line.split(":");
					try
					{
						if (elements[0].equals("Block") && elements.length == 3)
							blockColours[Integer.parseInt(elements[1])] = Integer.parseInt(elements[2], 16);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						// A colour that is not valid hex resets that id to the sentinel, which
						// leaves it out of the rewritten file.
						blockColours[Integer.parseInt(elements[1])] = 0xff00ff;
					}
				}

				reader.close();
			}

			// Write configuration file
			PrintWriter writer = new PrintWriter(new FileWriter(materialsColours));

			// Entries are written in ascending id order; Integer.toHexString drops leading zeros,
			// so 0x00E210 is written as "e210", which parses back to the same value.
			for (int i = 0; i < blockColours.length; i++)
			{
				if (blockColours[i] == 0xff00ff)
					continue;
				writer.println("Block:" + (i) + ":" + Integer.toHexString(blockColours[i]));
			}

			writer.close();
		}
		catch (Exception e)
		{
			// Any read or write failure ends up here; the table is still passed on below with
			// whatever was set before the failure.
			e.printStackTrace();
			// close the reader that a bad line left open
			if (reader != null) try { reader.close(); } catch (Exception x) { }
		}
		state.setBlockColours(blockColours);
	}

	/**
	 * Load the settings file: keys, search distance, threading, scale,
	 * position and the list of materials. Writes a default file if none exists.
	 * @param minimapDetector is a {@link MinimapDetector}.
	 * @param mapState is a {@link MapState}.
	 * @see MinimapDetector
	 * @see MapState
	 */
	@SuppressWarnings("unchecked")
	public static void loadSettings(MinimapDetector minimapDetector, MapState mapState)
	{
		// Lines are key=value, parsed by Properties.load.
		File config = new File(Minecraft.a("minecraft"), "DorvoRia.settings");

		// Maps Integer block id to material name.
		HashMap materials = new HashMap();
		try
		{
			if (config.exists())
			{
				Properties properties = new Properties();
				BufferedReader reader = new BufferedReader(new FileReader(config));
				properties.load(reader);
				reader.close();

				if (properties.containsKey(materialKeyProp))
				{
					// Keyboard.getKeyIndex turns a key name such as "B" into its LWJGL key code.
					minimapDetector.setMaterialKey(Keyboard.getKeyIndex(properties.getProperty(materialKeyProp)));
					properties.remove(materialKeyProp);
				}
				if (properties.containsKey(zoomKeyProp))
				{
					minimapDetector.setZoomKey(Keyboard.getKeyIndex(properties.getProperty(zoomKeyProp)));
					properties.remove(zoomKeyProp);
				}
				if (properties.containsKey(distanceKeyProp))
				{
					minimapDetector.setDistanceKey(Keyboard.getKeyIndex(properties.getProperty(distanceKeyProp)));
					properties.remove(distanceKeyProp);
				}
				if (properties.containsKey(directionKeyProp))
				{
					minimapDetector.setDirectionKey(Keyboard.getKeyIndex(properties.getProperty(directionKeyProp)));
					properties.remove(directionKeyProp);
				}
				if (properties.containsKey(distanceProp))
				{
					// A non-numeric value throws to the outer catch, skipping every later setting
					// and the setMaterials call.
					MapRenderer.getInstance().setSearchRange(Integer.parseInt(properties.getProperty(distanceProp)));
					properties.remove(distanceProp);
				}
				if (properties.containsKey(threadingProp))
				{
					minimapDetector.setThreaded(Boolean.parseBoolean(properties.getProperty(threadingProp)));
					properties.remove(threadingProp);
				}
				if (properties.containsKey(biggerProp))
				{
					MinimapRenderer.getInstance().setScale(Float.parseFloat(properties.getProperty(biggerProp)));
					properties.remove(biggerProp);
				}
				else
				{
					// Without a Bigger entry the minimap scale is reset to 1.
					MinimapRenderer.getInstance().setScale(1F);
				}
				if (properties.containsKey(positionProp))
				{
					// The first value is horizontal (0 left, 1 centre, 2 right) and the second is
					// vertical (0 top, 1 middle, 2 bottom); for example, "LEFT_BOTTOM" gives 0 and
					// 2.
					String mode = properties.getProperty(positionProp);
					// Unrecognised text keeps 2 and 1, the same as RIGHT_MIDDLE; the first value
					// goes to setHorizontalMode, the second to setPositionMode.
					int x = 2;
					int y = 1;

					if (mode.equals("RIGHT_MIDDLE"))
					{
						x = 2;
						y = 1;
					}
					else if (mode.equals("RIGHT_TOP"))
					{
						x = 2;
						y = 0;
					}
					else if (mode.equals("RIGHT_BOTTOM"))
					{
						x = 2;
						y = 2;
					}
					else if (mode.equals("LEFT_MIDDLE"))
					{
						x = 0;
						y = 1;
					}
					else if (mode.equals("LEFT_TOP"))
					{
						x = 0;
						y = 0;
					}
					else if (mode.equals("LEFT_BOTTOM"))
					{
						x = 0;
						y = 2;
					}
					else if (mode.equals("CENTER_TOP"))
					{
						x = 1;
						y = 0;
					}
					MinimapRenderer.getInstance().setHorizontalMode(x);
					MinimapRenderer.getInstance().setPositionMode(y);
					properties.remove(positionProp);
				}

				// Materials
				if (properties.size() > 0)
				{
					// Only material entries remain here: "Diamond=56" puts 56 mapped to "Diamond".
					// If two names share an id, the later one in iteration order replaces the
					// earlier; a non-numeric value throws to the outer catch.
					Iterator iterator = properties.keySet().iterator();

					while (iterator.hasNext())
					{
						String key = (String) iterator.next();
						materials.put(Integer.parseInt(properties.getProperty(key)), key);
					}
				}

				// A file with no material entries still yields the two default materials.
				if (materials.size() == 0)
				{
					materials.put(diamondId, "Diamond");
					materials.put(ironId, "Iron");
				}
			}
			else
			{
				materials.put(diamondId, "Diamond");
				materials.put(ironId, "Iron");
				// The default file holds only two key bindings and two materials; other settings
				// keep whatever values their objects already had.
				PrintWriter writer = new PrintWriter(new FileWriter(config));
				writer.println(zoomKeyProp + "=B");
				writer.println(materialKeyProp + "=N");
				writer.println("Diamond=" + diamondId);
				writer.println("Iron=" + ironId);
				writer.close();
			}
			// Skipped when any step above throws, so the state keeps its previous materials map.
			mapState.setMaterials(materials);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get settings from last usage. Mainly for zoom, vertical, material and
	 * filter.
	 * @param mapState is a {@link MapState}.
	 * @see MapState
	 */
	public static void loadCurrentSettings(MapState mapState)
	{
		File config = new File(Minecraft.a("minecraft"), "DorvoRia.current.settings");

		try
		{
			// Without a saved file the state's own field defaults stay untouched.
			if (!config.exists())
				return;

			Properties properties = new Properties();
			BufferedReader reader = new BufferedReader(new FileReader(config));
			properties.load(reader);
			reader.close();

			// MapState.setZoomLevel also forwards the level to MinimapRenderer; the level indexes
			// MapState's four images, so 0..3 is expected.
			if (properties.containsKey(zoomLevelProp))
				mapState.setZoomLevel(Integer.parseInt(properties.getProperty(zoomLevelProp)));
			else
				mapState.setZoomLevel(1);
			// With no saved material, nextMaterial steps from the current material to the
			// following key of the materials map, wrapping to the first key.
			if (properties.containsKey(materialProp))
				mapState.setMaterial(Integer.parseInt(properties.getProperty(materialProp)));
			else
				mapState.nextMaterial();
			// Filtered and vertical keep their current values when their keys are absent.
			if (properties.containsKey(filteredProp))
				mapState.setFiltered(Boolean.parseBoolean(properties.getProperty(filteredProp)));
			if (properties.containsKey(verticalProp))
				mapState.setVertical(Boolean.parseBoolean(properties.getProperty(verticalProp)));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Save settings in order to get it back next time you run Minecraft.
	 * @param mapState is a {@link MapState}.
	 * @see MapState
	 */
	public static void saveCurrentSettings(MapState mapState)
	{
		File config = new File(Minecraft.a("minecraft"), "DorvoRia.current.settings");

		try
		{
			// The file is overwritten with the four keys loadCurrentSettings reads, for example
			// "ZoomLevel=2".
			PrintWriter writer = new PrintWriter(new FileWriter(config));
			writer.println(zoomLevelProp + "=" + mapState.getZoomLevel());
			writer.println(materialProp + "=" + mapState.getMaterial());
			writer.println(filteredProp + "=" + mapState.isFiltered());
			writer.println(verticalProp + "=" + mapState.isVertical());

			writer.close();
		}
		catch (Exception e)
		{
			// Failures are only printed, so a failed save leaves the previous file, or a partly
			// written one, for the next load.
			e.printStackTrace();
		}
	}

}
