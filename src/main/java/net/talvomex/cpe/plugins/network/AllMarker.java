package net.talvomex.cpe.plugins.network;

/**
 * A simple object that stands in for the value of ALL through its
 * string form.
 */
final class AllMarker
{
	private final AllCheckboxTypeComponentTest owner;

	AllMarker(AllCheckboxTypeComponentTest owner)
	{
		this.owner = owner;
	}

	/**
	 * Only the string form matters, because setValue compares toString() with "ALL".
	 */
	public String toString()
	{
		return "ALL";
	}
}
