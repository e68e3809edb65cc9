/*
 * Shows an image beside a column of label and text-field pairs, one per key, each field pre-filled
 * from the value at the same index. On the "next" action the current field texts are copied into a
 * new array and handed to setInfo, which stores it and rewrites the fields; getInfo returns that
 * stored array. pKey and pValue are parallel, since the constructor reads pValue at every index of
 * pKey.
 */
package atg.install;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

/**
 *
 * Display an image and a properties list.
 * Values for the property may be edited
 *
 *
 */

public class PropertiesDialog extends InstallDialog {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/PropertiesDialog.java#2 $$Change: 651448 $";

  /**
   * One field per key, indexed like mKey.
   */
  TextField[] mText;
  /**
   * Starts as the caller's array itself; after "next" it is replaced by a fresh array of the
   * edited texts.
   */
  String[] mValue;
  String[] mKey;

  public PropertiesDialog(String pTitle, String pText, String[] pKey,
                          String[] pValue, Image pImage) {
    super(pTitle);
    
    mKey = pKey;
    mValue = pValue;
    mText = new TextField[mKey.length];
    
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Panel p = new Panel(gbl);
    p.setBackground(Color.lightGray);
    
    // display the image
    gbc.weightx = 40.0;
    if (pImage != null) {
      ImageCanvas ic = new ImageCanvas(pImage);
      gbl.setConstraints(ic,gbc);
      p.add(ic);
    } else {
      Label l = new Label("Image file missing");
      gbl.setConstraints(l,gbc);
      p.add(l);
    }
    
    // Create a new panel for the properties
    Panel propsPanel = new Panel(new GridLayout(mKey.length*2,1));
    propsPanel.setBackground(Color.lightGray);

    // Display the properties
    for (int i=0; i<mKey.length; i++) {
      propsPanel.add(new Label(mKey[i]));
      // The key text is only a starting value; the field is set to the matching value two lines
      // below.
      mText[i] = new TextField(mKey[i]);
      propsPanel.add(mText[i]);
      mText[i].setText(mValue[i]);
    }
    
    // Add the properties panel and display it with constraints
    gbc.weightx = 100.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(propsPanel,gbc);
    p.add(propsPanel);

    add(p);
  }
  
  public String[] getInfo() {
    return mValue;
  }

  public void setInfo(String[] pInfo) {
    // Stores the given array and writes it into the fields by index, so pInfo must be no longer
    // than mText.
    mValue = pInfo;
    for (int i=0; i<pInfo.length; i++) {
      mText[i].setText(pInfo[i]);
    }
    return;
  }
  
  public void actionPerformed(ActionEvent pEvent) {
    // Sized from mValue while filled over mText, so the two must have the same length for every
    // index to be filled.
    String[] info = new String[mValue.length];
    String command = pEvent.getActionCommand();
    // Any other command leaves mValue as it was, so edits are kept only through "next".
    if (command.equals("next")) {
      for (int i=0; i<mText.length; i++) {
	info[i] = mText[i].getText();
      }
      setInfo(info);
    }
  }
  
  public static void main(String args[]) {
    if (args.length != 1) {
      System.out.println("Usage: PropertiesDialog <image file>");
      System.exit(1);
    }
    
    Image image = ImageLoader.loadImage(args[0]);
    String[] keys = { "Admin port", "HTTP port", "DRP port" };
    String[] values = { "8830", "8840", "8850" };
    PropertiesDialog id = 
      new PropertiesDialog("Set Server Ports","--explanatory text--",
                           keys,values,image);
    id.setVisible(true);
    
    String[] info = id.getInfo();
    System.out.println("There are "+info.length+" items.");
    for (int i=0; i<info.length; i++) {
      System.out.println(info[i]);
    }
  }
}
