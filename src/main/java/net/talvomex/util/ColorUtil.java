/*
 * Scales the red, green and blue channels of a color by a factor. darken multiplies by 1 -
 * percent, lighten by 1 + percent, and each channel is capped at 255.
 */
package net.talvomex.util;

import java.awt.Color;

public class ColorUtil {
    public static Color darken(Color source, double percent) {
        return adjust(source, 1.0 - percent);
    }

    public static Color lighten(Color source, double percent) {
        return adjust(source, 1.0 + percent);
    }

    private static Color adjust(Color source, double percentChange) {
        int[] rgb = {source.getRed(), source.getGreen(), source.getBlue()};
        int[] newRgb = {Math.min((int) (rgb[0] * percentChange), 255),
                Math.min((int) (rgb[1] * percentChange), 255),
                Math.min((int) (rgb[2] * percentChange), 255)};
        // When lightening, a channel that scaled to zero gets 255 times the increase instead. For
        // example, lighten by 0.5 turns a 0 channel into 127 and a 200 channel into 255.
        if (percentChange > 1) {
            newRgb[0] = newRgb[0] == 0 ? (int) (255 * (percentChange - 1)) : newRgb[0];
            newRgb[1] = newRgb[1] == 0 ? (int) (255 * (percentChange - 1)) : newRgb[1];
            newRgb[2] = newRgb[2] == 0 ? (int) (255 * (percentChange - 1)) : newRgb[2];
        }
        return new Color(newRgb[0], newRgb[1], newRgb[2]);
    }
}
