/*
 * Builds a light-gray panel with an image, or a placeholder label when no image is given, beside
 * the caller's checkboxes stacked in a grid, and reports the choices through getInfo. When a
 * CheckboxGroup is supplied the boxes act as exclusive choices and only the selected label is
 * returned; otherwise each result slot mirrors one checkbox. getInfo reads the checkboxes' state
 * at the moment it is called.
 */
package atg.install;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;

/**
 *
 * Display an image and multiple options.
 * This dialog presents options using mutually exclusive or independent
 * checkboxes depending on how the dialog is instantiated.
 *
 */

public class OptionsDialog extends InstallDialog {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/OptionsDialog.java#2 $$Change: 651448 $";

  /**
   * The caller's own checkboxes, added unchanged; their count sets both the grid rows and the
   * length of the array getInfo returns.
   */
  Checkbox[] mOptions;
  /**
   * Non-null selects group mode, in which getInfo reads only the group's current selection.
   */
  CheckboxGroup mGroup;

  public OptionsDialog(String pTitle, String pText, Checkbox[] pOptions,
                       CheckboxGroup pGroup, Image pImage) {
    super(pTitle);
    
    mOptions = pOptions;
    mGroup  = pGroup;
    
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
    
    // Create a new panel for the options
    Panel optsPanel = new Panel(new GridLayout(mOptions.length,2));
    optsPanel.setBackground(Color.lightGray);

    // Display the options
    for (int i=0; i<mOptions.length; i++) {
      optsPanel.add(mOptions[i]);
    }
    
    // Add the option panel and display it with constraints
    gbc.weightx = 100.0;
    gbc.anchor = GridBagConstraints.EAST;
    // REMAINDER makes the options panel the last cell in its grid-bag row, to the right of the
    // image.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(optsPanel,gbc);
    p.add(optsPanel);

    add(p);
  }
  
  public String[] getInfo() {
    String[] info = new String[mOptions.length];
	if (mGroup != null) {
      // In group mode only slot 0 is filled and the rest stay null; three options with the second
      // selected give {"This is option 2", null, null}.
      info[0] = mGroup.getSelectedCheckbox().getLabel();
	} else { 
      for (int i=0; i < mOptions.length; i++) {
        // Unchecked options leave null at their own index so results line up with mOptions;
        // options 1 and 3 checked give {label1, null, label3}.
        if (mOptions[i].getState()) {
          info[i] = mOptions[i].getLabel();
        } else {
          info[i] = (String)null;
        }
      }
	}
    return info;
  }

  public static void main(String args[]) {
    if (args.length != 1) {
      System.out.println("Usage: OptionsDialog <image file>");
      System.exit(1);
    }
    
    Image i = ImageLoader.loadImage(args[0]);
    // Sharing one group makes the three boxes exclusive, with option 1 preselected.
    CheckboxGroup group = new CheckboxGroup();
    Checkbox options[] =  {
      new Checkbox("This is option 1",true,group),
      new Checkbox("This is option 2",false,group),
      new Checkbox("This is option 3",false,group)
    };
    
    OptionsDialog id = 
      new OptionsDialog("Select Option","--explanatory text--",
                        options,group,i);
    id.setVisible(true);
  }
}
