package atg.install;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

/**
 * Last wizard screen. It shows the chosen settings in a read-only text area beside an image, and
 * its Next button reads "Install".
 */
public class FinishDialog extends InstallDialog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/FinishDialog.java#2 $$Change: 651448 $";

  // Label of the next button on the final section.
  static final String kInstall = "Install";

  TextArea mTextArea;

  /**
    Constructs a Finish dialog box.

    @param pTitle String title of the dialog volume
    @param pImage Image to display
  */
  public FinishDialog(String pTitle, Image pImage)
  {
    super(pTitle);
    
    // Only the label of the inherited Next button changes; the listeners that InstallDialog
    // attached to it stay in place.
    mButtons.mNextButton.setLabel(kInstall);

    // Set up a panel with constraints, for the image and textarea.
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Panel p = new Panel(gbl);
    p.setBackground(Color.lightGray);

    // Extra width is shared by weight: the image column gets 40 of 140 shares and the text area
    // gets 100.
    gbc.weightx = 40;
  
    // Now add the image
    if (pImage != null)
    {
      ImageCanvas ic = new ImageCanvas(pImage);
      gbl.setConstraints(ic, gbc);
      p.add(ic);
    }
    else
    {
      Label l = new Label("Image file missing");
      gbl.setConstraints(l, gbc);
      p.add(l);
    }

    // Now add the textarea
    mTextArea = new TextArea("", 15, 10, TextArea.SCROLLBARS_VERTICAL_ONLY);
    mTextArea.setEditable(false);

    // GridBagLayout.setConstraints stores a copy, so changing gbc here does not alter the image's
    // constraints.
    gbc.weightx = 100;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridheight = GridBagConstraints.REMAINDER; // last in column

    gbl.setConstraints(mTextArea, gbc);
    p.add(mTextArea);

    // Without a constraint this goes to the center of the dialog's BorderLayout, above the
    // buttons.
    add(p);
  }

  /**
    Sets the text displayed in the text area.
  */
  public void setInfo(String [] pInfo)
  {
    // Only the first element is shown; a null or empty array throws.
    mTextArea.setText(pInfo[0]);
  }

  /**
    Test program
  */
  public static void main(String[] pArgs)
  {
    if (pArgs.length != 1)
    {
      System.out.println("Usage: FinishDialog <image file>");
      System.exit(1);
    }
   
    Image i = ImageLoader.loadImage(pArgs[0]);
  
    String info[] = new String[1];
    
    info[0] = "Install choices:\n" +
              "    Admin Server: 8830\n" +
              "    HTTP Server: 8840\n" +
              "    DRP Server: 8850\n" +
              "    RMI Server: 8860\n";

    FinishDialog id = new FinishDialog("Start Installation", i); 
    id.setInfo(info);
    id.setVisible(true);
  }
}
