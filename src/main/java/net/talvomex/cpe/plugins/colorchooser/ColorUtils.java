/*
 * Converts between java.awt.Color and rrggbb hex strings. getColor validates before it builds the
 * Color. Validation tries the same parse and turns a NumberFormatException into
 * InvalidColorException, the only checked failure that callers see.
 */
package net.talvomex.cpe.plugins.colorchooser;

import java.awt.Color;

public class ColorUtils
{
	public static String getHexValue(Color aColor)
	{
		// Each channel becomes two lowercase hex digits, so Color(0, 255, 16) gives "00" + "ff" +
		// "10" = "00ff10".
		String red = getHexValue(aColor.getRed());
		String green = getHexValue(aColor.getGreen());
		String blue = getHexValue(aColor.getBlue());

		return red + green + blue;
	}

	public static Color getColor(String hexColorValue) throws InvalidColorException
	{
		validateHexColorValue(hexColorValue);
		return getColorObject(hexColorValue);
	}

	public static void validateHexColorValue(String hexColorValue) throws InvalidColorException
	{
		// Only the first six characters are read later, so this length check keeps substring from
		// throwing. Longer strings pass the check.
		if (hexColorValue == null || hexColorValue.length() < 6)
			throw new InvalidColorException();

		try
		{
			// For example, "00gg00" fails here because Integer.decode("0xgg") throws
			// NumberFormatException.
			getColorObject(hexColorValue);
		}
		catch (NumberFormatException nfe)
		{
			throw new InvalidColorException();
		}
	}

	private static Color getColorObject(String hexColorValue)
	{
		String red = hexColorValue.substring(0,2);
		String green = hexColorValue.substring(2,4);
		String blue = hexColorValue.substring(4,6);

		return new Color(getIntValue(red), getIntValue(green), getIntValue(blue));
	}

	private static String getHexValue(int intValue)
	{
		String hexValue = Integer.toHexString(intValue);

		// toHexString drops leading zeros, so 5 gives "5". The padding keeps every channel two
		// digits wide.
		if (hexValue.length() == 1)
			hexValue = "0" + hexValue;

		return hexValue;
	}

	private static int getIntValue(String hexValue)
	{
		hexValue = "0x" + hexValue;
		return Integer.decode(hexValue).intValue();
	}

	public static class InvalidColorException extends Exception
	{
	}
}
