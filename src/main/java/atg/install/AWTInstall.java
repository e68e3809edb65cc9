/*
 * Steps through a sequence of install dialogs using one shared index. The constructor registers
 * this single object as action, key and focus listener on every dialog's three buttons, so clicks
 * from any dialog arrive in actionPerformed. focusGained records the focused button's label, and
 * keyReleased turns Enter into the matching action event. Back and Next hide the current dialog
 * and show its neighbour, and Next on the last dialog hides it and calls install.
 */
package atg.install;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Moves the user through a sequence of install dialogs using their Cancel,
 * Back and Next buttons, by mouse or by the Enter key.
 * 
 * @see atg.install.ButtonPanel
 * @see atg.install.InstallDialog
 */
public class AWTInstall implements Install, ActionListener, KeyListener, FocusListener
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/AWTInstall.java#2 $$Change: 651448 $";


  //---------------------------------------
  // Members
  //---------------------------------------
  InstallDialog[] mDialog;
  /**
   * Index of the dialog currently shown. It starts at 0, but nothing in this class makes
   * mDialog[0] visible.
   */
  int mIndex = 0;
  /**
   * Label of the button that most recently gained focus. It stays null until one does, and while
   * null, Enter does nothing.
   */
  String mLabel;


  //---------------------------------------
  // Constructor
  //---------------------------------------
  public AWTInstall(InstallDialog[] pDialog)
  {
	mDialog = pDialog;

	// Must follow the assignment above because it loops over mDialog.
	listenForEvents();
  }
  
  
  //---------------------------------------
  // ActionListener methods
  //---------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if (command.equals("cancel"))
    {
      String exitMsg="Are you sure you want to exit the installation?";
      // Cancel only opens the confirmation dialog and leaves mIndex and the visible dialog
      // unchanged.
      ExitDialog id = new ExitDialog("Exit Installation", exitMsg);
      id.setVisible(true);
    }
    else if (command.equals("back") && mIndex > 0)
    {
      // The post-decrement hides the current dialog before moving back. For example, with mIndex
      // 2, dialog 2 is hidden and dialog 1 is shown. The mIndex > 0 guard makes Back on the first
      // dialog do nothing.
      mDialog[mIndex--].setVisible(false);
      mDialog[mIndex].setVisible(true);
    }
    else if (command.equals("next"))
    {
      // With three dialogs, the last index is 2, so Next at index 2 ends the sequence instead of
      // reading past the array.
      if (mIndex == mDialog.length - 1)
      {
        mDialog[mIndex].setVisible(false);
        install();
      }
      else
      {
        mDialog[mIndex++].setVisible(false);
        mDialog[mIndex].setVisible(true);
      }
    }
  }


  void listenForEvents()
  {
    for (int i = 0; i < mDialog.length; i++)
    {
      // Handlers act on mDialog[mIndex], not on the event's source, so every dialog's buttons
      // drive the same shared position.
      mDialog[i].mButtons.mCancelButton.addActionListener(this);
      mDialog[i].mButtons.mBackButton.addActionListener(this);
      mDialog[i].mButtons.mNextButton.addActionListener(this);
      mDialog[i].mButtons.mCancelButton.addKeyListener(this);
      mDialog[i].mButtons.mBackButton.addKeyListener(this);
      mDialog[i].mButtons.mNextButton.addKeyListener(this);
      mDialog[i].mButtons.mCancelButton.addFocusListener(this);
      mDialog[i].mButtons.mBackButton.addFocusListener(this);
      mDialog[i].mButtons.mNextButton.addFocusListener(this);
    }
  }
  

  /**
   * Called after the last dialog; does nothing here.
   */
  public void install()
  {
  }
  
  
  //---------------------------------------
  // KeyListener methods
  //---------------------------------------
  public void keyTyped(KeyEvent e)
  {
  }
  
  
  public void keyPressed(KeyEvent e)
  {
  }
  
  
  public void keyReleased(KeyEvent e)
  {
    // Enter triggers the button that currently has the focus
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // The texts match the ButtonPanel labels, plus the " Agree " and "Install" labels that also
      // mean "next".
      if (mLabel == " Cancel ")
      {
        // A synthetic event carrying the command string sends Enter down the same path as a mouse
        // click.
        actionPerformed(new ActionEvent(mDialog[mIndex].mButtons.mCancelButton, ActionEvent.ACTION_PERFORMED, "cancel"));
      }
      else if (mLabel == "  Next> " || mLabel == " Agree " || mLabel == "Install")
      {
        actionPerformed(new ActionEvent(mDialog[mIndex].mButtons.mNextButton, ActionEvent.ACTION_PERFORMED, "next"));
      }
      else if (mLabel == " <Back  ")
      {
        actionPerformed(new ActionEvent(mDialog[mIndex].mButtons.mBackButton, ActionEvent.ACTION_PERFORMED, "back"));
      }
    }
  }
  

  //---------------------------------------
  // FocusListener methods
  //---------------------------------------
  public void focusGained(FocusEvent e)
  {
    // The cast holds because focus listening is registered only on the Buttons in listenForEvents.
    Button button = (Button) e.getComponent();
    mLabel = button.getLabel();
  }
  

  public void focusLost(FocusEvent e)
  {
  }
  
  
  //---------------------------------------
  // Main
  //---------------------------------------
  public static void main(String[] pArgs) 
  {
  }
}
