package atg.install;

import java.awt.event.ActionEvent;

/**
 * A simple OK dialog box.
 *
 * @see atg.install.YesNoDialog
 * 
 */

public class OkDialog extends YesNoDialog {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/OkDialog.java#2 $$Change: 651448 $";

  static final String kOk = "  OK  ";
  boolean mExit;

  /**
   * Display an OK dialog box. Display the text in the dialog
   * and dispose on selection of the OK option.
   *
   * @param pTitle the title to display.
   * @param pMessage the message to display.
   * @param pExit: if true System.exit at OK otherwise not
   */
  public OkDialog(String pTitle, String pMessage, boolean pExit) {

    // The buttons changed below come from YesNoDialog, so they exist only after this call.
    super (pTitle, pMessage);
    mExit = pExit;
    // only display the OK button
    mButtons.mCancelButton.setVisible(false);
    mButtons.mNextButton.setLabel(kOk);
    // Modal is set before showing, so setVisible blocks the constructor until the dialog is
    // hidden.
    setModal(true);
    setVisible(true);
  }

  /**
   * Hide the dialog. 
   * If exiting was requested, exit when the user selects OK.
   */
  public void actionPerformed(ActionEvent pEvent) {
    
      // Any action hides the dialog, since OK is the only visible button; with mExit set the
      // installer ends with status 0.
      setVisible(false);
    if ( mExit == true )
    {
      System.exit(0); // exit the installer
    }
  }

  public static void main(String args[]) {
    String msg = "This is a simple Ok dialog box.";
    new OkDialog("Installation Complete", msg, true);
  }
}
