package atg.ui.common;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A label of the development tools, whose font is named by a key of the
 * look and feel.
 */
public class DevLabel extends JLabel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/common/DevLabel.java#2 $$Change: 651448 $";

  public DevLabel(String pText)
  {
    super(pText);
  }

  /**
   * Sets the font: the look and feel's font of that key (the label font
   * if there is none), in the given point size.
   */
  public void setFont(String pFontKey, int pSize)
  {
    Font f = UIManager.getFont(pFontKey);
    if (f == null)
      f = UIManager.getFont("Label.font");
    if (f == null)
      f = getFont();
    setFont(f.deriveFont((float)pSize));
  }
}
