package atg.install;

import java.awt.event.ActionEvent;

/**
 * Asks whether to leave the installation: Yes ends the program, No goes
 * back to the installation.
 */
public class ExitDialog extends YesNoDialog
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/ExitDialog.java#2 $$Change: 651448 $";

  public ExitDialog(String pTitle, String pMessage)
  {
    super(pTitle, pMessage);
    setModal(true);
  }

  public void actionPerformed(ActionEvent pEvent)
  {
    super.actionPerformed(pEvent);
    if (isYes())
      System.exit(1);
    dispose();
  }
}
