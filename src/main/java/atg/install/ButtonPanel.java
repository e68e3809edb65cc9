/*
 * Builds a light-gray panel with Cancel, Back and Next buttons, added in that order. Each button
 * carries a fixed action command, which listeners dispatch on instead of the visible label.
 */
package atg.install;

import java.awt.Button;
import java.awt.Color;
import java.awt.Panel;

/**
 * Creates Panel with Cancel, Back, and Next buttons.
 */
public class ButtonPanel extends Panel
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/ButtonPanel.java#2 $$Change: 651448 $";


  //---------------------------------------
  // Constants
  //---------------------------------------
  static final String kCancel = " Cancel ";
  /**
   * The padding spaces are part of each label, and AWTInstall compares focused labels against
   * these exact strings.
   */
  static final String kBack = " <Back  ";
  static final String kNext = "  Next> ";
  
  
  //---------------------------------------
  // Members
  //---------------------------------------
  Button mCancelButton = new Button(kCancel);
  Button mBackButton = new Button(kBack);
  Button mNextButton = new Button(kNext);
  
    
  //---------------------------------------
  // Constructor
  //---------------------------------------
  /**
   * Constructs Panel with Cancel, Back, and Next buttons.
   */
  public ButtonPanel()
  {
	setBackground(Color.lightGray);
    // The command strings "cancel", "back" and "next" are what AWTInstall.actionPerformed tests,
    // independent of the label text.
    mCancelButton.setActionCommand("cancel");
    mBackButton.setActionCommand("back");
    mNextButton.setActionCommand("next");
    add(mCancelButton);
    add(mBackButton);
    add(mNextButton);
  }
}
