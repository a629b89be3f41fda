/*
 * Reuses the system-font theme, including its font policy change, and replaces only the third
 * primary color with a near-white gray.
 */
package net.talvomex.cpe.theme;

import javax.swing.plaf.ColorUIResource;

public class ProventiaMWhiteTheme extends ExperienceBlueSystemFont {

  private static final ColorUIResource primary3 = new ColorUIResource(240, 240, 240);

  protected ColorUIResource getPrimary3() {
    return primary3;
  }

  public String getName() {
    return "Proventia M White Applet Theme - System Font";
  }
}
