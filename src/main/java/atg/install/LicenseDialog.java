package atg.install;

import java.awt.Color;
import java.awt.TextArea;

/**
  Defines a concrete dialog for entering a license agreement.  This
  is a subclass of InstallDialog.
  @see InstallDialog
*/
public class LicenseDialog extends InstallDialog
{
  /**
      revision information 
  */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/LicenseDialog.java#2 $$Change: 651448 $";

  /** Constant button text */
  static final String kAgree = " Agree ";

  /**
    Constructs a license screen dialog box.

    @param pTitle dialog title
    @param pLicense text of the license
  */
  public LicenseDialog(String pTitle, String pLicense)
  {
    super(pTitle);

    // " Agree ", spaces included, matches a label tested in InstallDialog.keyReleased, so Enter on
    // this button is routed as "next".
    mButtons.mNextButton.setLabel(kAgree);

    TextArea ta;

    ta = new TextArea("", 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    ta.setEditable(false);
    ta.setBackground(Color.lightGray);
    ta.append(pLicense);

    // With no constraint, this goes to the center of the dialog's BorderLayout, above the buttons.
    add(ta);
  }

  /**
    Test driver
  */
  public static void main(String []pArgs)
  {
    LicenseDialog id = new LicenseDialog("License Agreement", 
      "Do you agree?");
    id.setVisible(true);
  }
}
