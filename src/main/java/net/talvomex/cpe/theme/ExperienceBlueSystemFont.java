/*
 * A Silver Plastic theme whose constructor replaces the look and feel's fonts with plain sans
 * serif ones, keeping the control font size that the Looks 1.x Plastic policy would choose.
 */
package net.talvomex.cpe.theme;

import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.FontSets;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.Silver;

import java.awt.Font;

public class ExperienceBlueSystemFont extends Silver {

   public ExperienceBlueSystemFont()  {
      super();


      int size = FontPolicies.getLooks1xPlasticPolicy().getFontSet("Plastic", null).getControlFont().getSize();

      // The font policy is set through a static call, so building this theme changes fonts for all
      // Plastic components; the fifth slot is fixed at 10 points.
      PlasticLookAndFeel.setFontPolicy(FontPolicies.createFixedPolicy(FontSets.createDefaultFontSet(
                                                                          new Font("sansserif", Font.PLAIN,size),
                                                                          null,null,null, 
                                                                          new Font("sansserif", Font.PLAIN,10)
                                                                          , null)));

      }
    
    public String getName() {
      return "Experience Blue - System Font";
    }
}
