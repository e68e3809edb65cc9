package atg.install;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;

/**
 * A dialog that shows a message and asks Yes (the Next button) or No
 * (the Cancel button); the Back button is hidden. After the dialog is
 * hidden, isYes() tells the answer.
 *
 * @see atg.install.InstallDialog
 */
public class YesNoDialog extends InstallDialog
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/YesNoDialog.java#2 $$Change: 651448 $";

  static final String kYes = "  Yes  ";
  static final String kNo = "  No  ";
  static final int kDialogHeight = 180;

  boolean mYes;
  TextArea mMessage;

  public YesNoDialog(String pTitle, String pMessage)
  {
    super(pTitle);
    mHeight = kDialogHeight;
    setSize(mWidth, mHeight);
    center();
    mMessage = new TextArea(pMessage, 4, 50, TextArea.SCROLLBARS_NONE);
    mMessage.setEditable(false);
    add(mMessage, BorderLayout.CENTER);
    mButtons.mBackButton.setVisible(false);
    mButtons.mNextButton.setLabel(kYes);
    mButtons.mCancelButton.setLabel(kNo);
  }

  /** The answer: true if Yes was chosen */
  public boolean isYes() { return mYes; }

  /** Records the answer and hides the dialog */
  public void actionPerformed(ActionEvent pEvent)
  {
    mYes = "next".equals(pEvent.getActionCommand());
    setVisible(false);
  }
}
