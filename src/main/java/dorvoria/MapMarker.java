package dorvoria;

/**
 * One block marked by the detector.
 */
public final class MapMarker
{

	/** The block name*/
	private String blockName;
	/** X*/
	private int x;
	/** Z coordinate */
	private int z;
	/** Height relative to the player. */
	private int height;

	/**
	 * Create a marker.
	 * @param name The block name.
	 * @param x
	 * @param z
	 * @param height
	 */
	public MapMarker(String name, int x, int z, int height)
	{
		blockName = name;
		this.x = x;
		this.z = z;
		this.height = height;
	}

	/**
	 * The height from the player.
	 * @return int
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * MapRenderer uses this "x_z" form as the map key and rebuilds it for neighbour lookups, so
	 * the two must stay in step.
	 */
	public final String getKey()
	{
		return x + "_" + z;
	}

	public final int getX()
	{
		return x;
	}

	public final int getZ()
	{
		return z;
	}

	@Override
	public final String toString()
	{
		return blockName + "-" + x + "," + z;
	}
}
