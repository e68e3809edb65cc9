package atg.ui.common.wizard;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A page of a wizard: a panel with a title and the field that gets the
 * focus when it is shown. validatePage decides whether the wizard may
 * leave it.
 */
public class DefaultWizardPage extends JPanel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/common/wizard/DefaultWizardPage.java#2 $$Change: 651448 $";

  /** The size of the space between parts of a page */
  public static final Dimension DEFAULT_WIZARD_SPACER_SIZE = new Dimension(8, 8);

  String mTitle;
  Component mFirstField;

  public DefaultWizardPage(String pTitle)
  {
    mTitle = pTitle;
  }

  public String getTitle() { return mTitle; }

  /** The field that gets the focus when the page is shown */
  public Component getFirstField() { return mFirstField; }
  public void setFirstField(Component pFirstField) { mFirstField = pFirstField; }

  /**
   * Returns true if the page's input is complete; pFinish is true when the
   * wizard is about to finish.
   */
  public boolean validatePage(boolean pFinish)
  {
    return true;
  }
}
