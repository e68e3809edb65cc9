/*
 * Shows a non-resizable window at the screen origin, sized to the whole screen, as soon as it is
 * constructed. It cannot be closed, because window events are enabled and then discarded.
 */
package atg.install;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Creates the full screen background frame for the install screen.
 */
public class BackGround extends Frame
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/BackGround.java#2 $$Change: 651448 $";

  //---------------------------------------
  Color mBackColor;
  String mTitle;


  //---------------------------------------
  // Constructors
  //---------------------------------------
  public BackGround(String pTitle, Color pBackColor)
  {
    // The title goes to Frame and is also kept in mTitle, which the overridden getTitle returns.
    super(pTitle);
    mTitle = pTitle;
    mBackColor = pBackColor;
    setBackground(mBackColor);
    setSize(getToolkit().getScreenSize().width,
            getToolkit().getScreenSize().height);
    setLocation(0, 0);
    setResizable(false);
    // Enabling the mask makes processWindowEvent run even with no listener attached, so its empty
    // override can swallow close requests.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setVisible(true);
  }


  public BackGround(String pTitle)
  {
    // The default colour is RGB 0, 0, 200.
    this(pTitle, new Color(0, 0, 200));
  }


  //---------------------------------------
  // Utility methods
  //---------------------------------------
  /**
   * Ignores all window events, so the background cannot be closed.
   */
  @Override
  protected void processWindowEvent(WindowEvent e)
  {
  }


  public void setBackColor(Color pColor)
  {
    mBackColor = pColor;
  }


  public Color getBackColor()
  {
    return mBackColor;
  }


  @Override
  public void setTitle(String pTitle)
  {
    // Only mTitle changes; Frame's own setTitle is not called, so the displayed title stays the
    // one passed to the constructor.
    mTitle = pTitle;
  }


  @Override
  public String getTitle()
  {
    return mTitle;
  }

  //---------------------------------------
  // Main - launch constructor
  //---------------------------------------
  public static void main(String[] pArgs)
  {
    new BackGround("Setup");
  }

}
