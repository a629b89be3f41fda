package net.talvomex.util;

/**
 * The HexRenderer class
 */
public class HexRenderer
{
  //---------------------------------------------------------------------------
  // CLASS MEMBERS
  //---------------------------------------------------------------------------

  protected final static String SPACER_INTRA = " "; // Spacing between elements
  protected final static String SPACER_INTER = "   "; // Spacing between sections
  /**
   * The default of 16 columns gives two groups of 8 bytes per line.
   */
  public final static int DEFAULT_COLUMNS = 16; // Default number of columns to render

  //---------------------------------------------------------------------------
  // COMMAND AND MODIFY METHODS
  //---------------------------------------------------------------------------

  public static String toHexChar(byte[] input)
  {
    return toHexChar(input, DEFAULT_COLUMNS);
  }

  /**
   * Each line shows a hex offset, the hex bytes, then the printable characters. Empty input gives
   * "". columns must be positive, because zero would never advance i.
   */
  public static String toHexChar(byte[] input, int columns)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < input.length; i += columns)
    {
      int j = columns;
      // The last line may be short, so j is clamped to the bytes left.
      if (j > input.length - i)
      {
        j = input.length - i;
      }
      // Offsets are padded to 4 hex digits but not cut, so offsets above 0xFFFF print wider.
      buffer.append(toPaddedHex(i, 4, '0'));
      buffer.append(SPACER_INTER);
      buffer.append(toFormattedLineHex(input, i, j, columns));
      buffer.append(SPACER_INTER);
      buffer.append(toFormattedLineChar(input, i, j, columns));
      buffer.append(System.getProperty("line.separator"));
    }
    return buffer.toString();
  }

  /**
   * Same layout as toHexChar, with a decimal column in place of characters.
   */
  public static String toHexDec(byte[] input, int columns)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < input.length; i += columns)
    {
      int j = columns;
      if (j > input.length - i)
      {
        j = input.length - i;
      }
      buffer.append(toPaddedHex(i, 4, '0'));
      buffer.append(SPACER_INTER);
      buffer.append(toFormattedLineHex(input, i, j, columns));
      buffer.append(SPACER_INTER);
      buffer.append(toFormattedLineDec(input, i, j, columns));
      buffer.append(System.getProperty("line.separator"));
    }
    return buffer.toString();
  }

  protected static String toFormattedLineChar(byte[] input, int begin, int length, int columns)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < length; i++)
    {
      int b = input[begin + i] & 255;
      String bufferByte = ".";
      // Bytes 32 to 126 and 160 to 254 are shown by casting to char; everything else is shown as '.'.
      if ((b >= 32 && b < 127) || (b >= 160 && b < 255)) // encode only viewable chars
      {
        bufferByte = Character.toString((char) b);
      }
      buffer.append(bufferByte);
    }
    // Padding keeps a short last line aligned with full ones.
    while (buffer.length() < columns)
    {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   * Renders a line of the given byte array as decimal numbers. This is a
   * helper method for toHexDec(). This method groups the data in 8 byte
   * sections.
   * @param input The byte array to render.
   * @param begin The index of the master byte array (buffer) at which to begin
   * rendering.
   * @param length The number of bytes to render. Typically this value will be
   * columns except when at the end of a buffer.
   * @param columns The number of columns to render. The table column widths are
   * based on a constant 4 characters per number.
   * @return A buffer containing the rendered text.
   */
  protected static String toFormattedLineDec(byte[] input, int begin, int length, int columns)
  {
    StringBuffer buffer = new StringBuffer();

    int leftColumns = length;

    for (int i = 0; i < leftColumns; i++)
    {
      // An extra space before every eighth byte separates the groups of 8.
      if (i > 0 && (i % 8 == 0))
      {
        buffer.append(" ");
      }
      int b = input[begin + i] & 255;
      String bufferByte = toPaddedDec(b, 3, ' ');
      buffer.append(" ");
      buffer.append(bufferByte);
    }
    // Pad buffer to full column length.
    int preferredSize = columns * 4 + (columns / 8) * (SPACER_INTRA.length());
    // For 16 columns this pads to 16*4 + 2*1 = 66 characters.
    while (buffer.length() < preferredSize)
    {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   *
   * Renders a line of the given byte array as hex numbers. This is a helper
   * method for toHexChar() and toHexDec(). This method groups the data in 8 byte sections.
   * @param input The byte array to render.
   * @param begin The index of the master byte array (buffer) at which to
   * begin rendering.
   * @param length The number of bytes to render. Typically this value will be
   * columns except at the end of a buffer.
   * @param columns The number of columns to render.
   * @return A buffer containing the rendered text.
   */
  protected static String toFormattedLineHex(byte[] input, int begin, int length, int columns)
  {
    StringBuffer buffer = new StringBuffer();

    int leftColumns = length;

    for (int i = 0; i < leftColumns; i++)
    {
      if (i > 0 && (i % 8 == 0))
      {
        buffer.append(SPACER_INTRA);
      }
      int b = input[begin + i] & 255;
      String bufferByte = toPaddedHex(b, 2, '0');
      buffer.append(" ");
      buffer.append(bufferByte);
    }
    // For 16 columns this pads to 16*3 + 2*1 = 50 characters.
    int preferredSize = columns * 3 + (columns / 8) * (SPACER_INTRA.length());
    while (buffer.length() < preferredSize)
    {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   * Returns decimal representation of the given integer, padded to the
   * specified length, using the specified pad character.
   * @param num The number to render as decimal.
   * @param len The number of characters to render, minimally.
   * @param pad The character to use for padding.
   * @return The padded decimal number as a String.
   */
  public static String toPaddedDec(int num, int len, char pad)
  {
    // When the number is already len digits or longer, padLen is zero or negative and nothing is
    // added or cut.
    String dec = Integer.toString(num);
    int padLen = len - dec.length();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < padLen; i++)
    {
      buf.append(pad);
    }
    buf.append(dec);
    return buf.toString();
  }

  /**
   * Returns hex representation of the given integer, padded to the
   * specified length, using the specified pad character.
   * @param num The number to render as hex.
   * @param len The number of characters to render, minimally.
   * @param pad The character to use for padding (zeros are good for hex
   * numbers).
   * @return The padded HEX number as a String.
   */
  public static String toPaddedHex(int num, int len, char pad)
  {
    // The byte and offset values passed in here are non-negative, so no two's complement digits
    // appear.
    String hex = Integer.toHexString(num).toUpperCase();
    int padLen = len - hex.length();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < padLen; i++)
    {
      buf.append(pad);
    }
    buf.append(hex);
    return buf.toString();
  }
}
