package atg.install;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
    Defines a standard installation dialog.
    Each screen in the installer wizard is implemented as an extension
    of this class.  This class adds the next, back and cancel buttons and
    includes several methods that link the dialog with the Installer.

    <P>You would call the following methods to use the dialog.  
    <pre>
    dialog.setInfo(a String)
    dialog.setVisible(true)
    a String array = dialog.getInfo()
    </pre>
    This will show you the String passed in setInfo and
    return a String array.  The return value will be
    used by the Installer.

    <P>The reason for making this class modular like this is to provide
    convenient ways for the Installer to use multiple sub-dialogs.  The
    Prompt interface ensures uniformity across dialogs.
    @see ButtonPanel
    @see Prompt
*/

public class InstallDialog extends Dialog
     implements Prompt, ActionListener, KeyListener, FocusListener
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/InstallDialog.java#2 $$Change: 651448 $";

  /**
      height of the dialog
  */
  static final int kHeight = 360;
  
  /**
      width of the dialog
  */
  static final int kWidth = 480; 

  int mHeight;
  int mWidth;
  String mTitle;

  ButtonPanel mButtons;
  String mLabel;
 
  /**
    Constructs an install dialog box.

    @param pTitle dialog title
  */
  public InstallDialog(String pTitle)
  {
    // Each dialog gets its own new Frame as owner.
    super(new Frame(), pTitle);
    
    mTitle = pTitle;
    mHeight = kHeight;
    mWidth = kWidth;

    setBackground(Color.lightGray);

    // The buttons must exist before the listeners below are attached.
    mButtons = new ButtonPanel();

    mButtons.mCancelButton.addActionListener(this);
    mButtons.mBackButton.addActionListener(this);
    mButtons.mNextButton.addActionListener(this);

    mButtons.mCancelButton.addFocusListener(this);
    mButtons.mBackButton.addFocusListener(this);
    mButtons.mNextButton.addFocusListener(this);

    mButtons.mCancelButton.addKeyListener(this);
    mButtons.mBackButton.addKeyListener(this);
    mButtons.mNextButton.addKeyListener(this);
    
    add(mButtons, BorderLayout.SOUTH);

    setResizable(false);
    setSize(mWidth, mHeight);

    // Centering uses mWidth and mHeight, not the current size, so they must be set first. On a
    // 1024x768 screen the dialog goes to (272, 204).
    center();
  }

  //----------------------------------------

  /**
    Positions the dialog box in the center of the screen.
  */
  public void center()
  {
    setLocation(getToolkit().getScreenSize().width/2 - mWidth/2,
      getToolkit().getScreenSize().height/2 - mHeight/2);
  }
  
  /**
    This needs to be overriden for any buttons to appear on this
    dialog, but putting in an empty method gets rid of ambiguity.
  */
  public void actionPerformed(ActionEvent e) {}

  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}

  /**
    Always check for ENTER to allow keyboard-only navigation.
    Check the mLabel instance variable to make sure that the
    Enter event comes from the button with focus.
    Translate the event to fit this dialog.
  */
  public void keyReleased(KeyEvent e)
  {
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // == compares references, so a match needs the label to be the same String instance as these
      // literals, with the exact spacing. Labels from string constants such as
      // LicenseDialog.kAgree qualify.
      if(mLabel == " Cancel ")
      {
        actionPerformed(new ActionEvent(mButtons.mCancelButton,
                                        ActionEvent.ACTION_PERFORMED,
                                        "cancel"));
      }
      else if(mLabel == "  Next> " || mLabel == " Agree ")
      {
        actionPerformed(new ActionEvent(mButtons.mNextButton,
                                        ActionEvent.ACTION_PERFORMED,
                                        "next"));
      }
      else if(mLabel == " <Back  ")
      {
        actionPerformed(new ActionEvent(mButtons.mBackButton,
                                        ActionEvent.ACTION_PERFORMED,
                                        "back"));
      }
    }
  }

  public void focusGained(FocusEvent e)
  {
    // Focus listeners are added only to the three Buttons, so the cast holds.
    Button b = (Button)e.getComponent();
    mLabel = b.getLabel();
  }
  
  public void focusLost(FocusEvent e)
  {}
  
  /*------------- Prompt interface -------------------*/
  
  /**
    Used by Installer to get information about this dialog.
    Returns null here; you should probably implement this in a subclass.
  
    @return String[] null
  */
  public String[] getInfo()
  {
    // Null unless a subclass overrides it.
    return null;
  }

  /**
    Sets up the text in the dialog.  You should probably implement this in
    a subclass.
  
    @param pInfo String list of filenames
  */
  public void setInfo(String [] pInfo)
  {
  }

  /**
    Test driver
  */
  public static void main(String[] pArgs)
  {
    InstallDialog id = new InstallDialog("Install Dialog");
    id.setVisible(true);
  }
}
