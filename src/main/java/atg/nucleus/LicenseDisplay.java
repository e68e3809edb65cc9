/*
 * Shows a license agreement in a frame and reports whether the user accepted it. The constructor
 * lays out a read-only text area above a row of two buttons and makes the frame visible. When a
 * button is clicked, actionPerformed records the choice, calls notifyAll and disposes of the
 * frame, which wakes a thread blocked in waitForInput. Both methods synchronize on the frame, so
 * they share its monitor and mAccepted.
 */
package atg.nucleus;

import atg.core.util.ResourceUtils;

import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * This component is put up to display the Dynamo license to the user
 * and ask for acceptance.
 *
 **/

public class LicenseDisplay extends Frame implements ActionListener {
  //-------------------------------------
  // constants
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/LicenseDisplay.java#2 $$Change: 651448 $";

  static final String sResourceBundleName = 
    "atg.nucleus.LicenseDisplayResources";

  /**
   * The title and button labels are read from this bundle under licenseDisplayTitle,
   * acceptButtonLabel and rejectButtonLabel.
   */
  static final ResourceBundle sResourceBundle =
    ResourceUtils.getBundle (sResourceBundleName);

  //-------------------------------------
  // member variables:
  //-------------------------------------

  Button mAcceptButton;
  Button mRejectButton;
  TextArea mTextArea;

  /**
   * Stays false until the accept button is clicked.
   */
  boolean mAccepted;

  //-------------------------------------
  // constructors:
  //-------------------------------------

  /**
   * Construct a license display.
   **/

  public LicenseDisplay (String pAgreement) {
    super (sResourceBundle.getString ("licenseDisplayTitle"));

    Container c1 = new Panel();
    // One row, two columns and a 5-pixel horizontal gap, so the buttons sit side by side at equal
    // width.
    c1.setLayout (new GridLayout (1, 2, 5, 0));

    mAcceptButton = new Button (sResourceBundle.getString ("acceptButtonLabel"));
    c1.add (mAcceptButton);
    mAcceptButton.setActionCommand ("accept");
    mAcceptButton.addActionListener (this);
    mRejectButton = new Button (sResourceBundle.getString ("rejectButtonLabel"));
    c1.add (mRejectButton);
    mRejectButton.setActionCommand ("reject");
    mRejectButton.addActionListener (this);

    setLayout (new GridBagLayout());

    // 25 rows by 80 columns.
    mTextArea = new TextArea (pAgreement, 25, 80);
    mTextArea.setEditable (false);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0; c.gridy = 0;
    c.gridwidth = 1; c.gridheight = 1;
    add (mTextArea, c);

    GridBagConstraints c2 = new GridBagConstraints();
    // A gridy of -1 is GridBagConstraints.RELATIVE, which puts the button panel just below the
    // text area.
    c2.gridx = 0; c2.gridy = -1;
    c2.gridwidth = 1; c2.gridheight = 1;
    c2.insets = new Insets (5, 5, 5, 5);
    add (c1, c2);

    pack();
    show();
  } // end constructor

  //-------------------------------------

  public synchronized void actionPerformed (ActionEvent pEvent) {
    String cmd = pEvent.getActionCommand();
    if ("accept".equals (cmd)) {
      mAccepted = true;
      // notifyAll must be called while holding the monitor, which the synchronized method
      // provides.
      notifyAll();
      dispose();
    }
    else if ("reject".equals (cmd)) {
      mAccepted = false;
      notifyAll();

      dispose();
    }
  }

  //-------------------------------------

  public boolean isAccepted() {
    return mAccepted;
  }

  //-------------------------------------

  public synchronized boolean waitForInput() {
    try {
      // wait releases the monitor, so actionPerformed can enter and call notifyAll.
      wait();
    }
    catch (InterruptedException exc) {
      // An interrupt returns false, the same result as a rejection.
      return false;
    }
    return isAccepted();
  } // end waitForInput

  //-------------------------------------
  // Test program; arg[0] is string to display

  public static void main (String[] pArgs) {
    // Expects pArgs[0] to exist.
    new LicenseDisplay (pArgs[0]);
  }

  //-------------------------------------
}
