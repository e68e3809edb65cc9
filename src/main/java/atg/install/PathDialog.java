package atg.install;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Prompt the user for a path name
 *
 * A simple dialog that accepts a path name.
 * The next button accepts the path and creates any
 * of the component directories if necessary.
 * On browse a native file dialog will be displayed with
 * the initial path set.
 *
 *
 */

public class PathDialog extends InstallDialog {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/PathDialog.java#2 $$Change: 651448 $";

  String mPath = null;
  TextField mTextField;
  
  public PathDialog(String pTitle, String pPath, String pMessage, Image pImage) {
    super(pTitle);
    mPath = pPath;
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Panel p = new Panel(gbl);
    p.setBackground(Color.lightGray);
    
    // Create and add the image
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
    
    // Create a new panel for the explanatory text and text field
    Panel p2 = new Panel(new BorderLayout());
    // The text area is 8 rows by 30 columns, read-only and without scrollbars, so long messages
    // are cut off.
    TextArea ta = new TextArea(pMessage,8,30,TextArea.SCROLLBARS_NONE);
    ta.setEditable(false);
    p2.add(ta,"North");  

    // Display the text field
    mTextField = new TextField(mPath,20);
    p2.add(mTextField,"South");

    // Add the message panel and display it with constraints
    gbc.weightx = 100.0;
    gbl.setConstraints(p2,gbc);
    p.add(p2);
    
    add(p);
  }
  
  /**
   * Commands must match "Browse..." or "next" exactly; any other action is ignored.
   */
  public void actionPerformed(ActionEvent pEvent) {
    String command = pEvent.getActionCommand();
    if (command.equals("Browse...")) {
      Frame frame = new Frame();
      FileDialog fd = new FileDialog(frame,mTitle);
      fd.setDirectory(mPath);
      fd.setVisible(true);
      // Only the chosen directory is kept; a file name picked in the dialog is dropped.
      mTextField.setText(fd.getDirectory());
      frame.dispose();
    }
    else if (command.equals("next")) {
      validatePath();
    }
  }
  
  public void setPath(String pPath) { 
    mPath = pPath;
    return;
  }
  
  public String getPath() { return mPath; }
  
  /**
  * Create the directory to hold config data if it does not exist.
  * Allow the installer to complete even if there is a problem here
  */
  void validatePath() {
    String sep = System.getProperty("file.separator");
    String path = mTextField.getText();
    // The stored path always ends with a separator; for example, "/opt/dynamo" becomes
    // "/opt/dynamo/".
    if (!path.endsWith(sep)) {
      path = path + sep;
    }
    try {
      File f = new File(path);
      // The result of mkdirs is not checked, so the path is stored whether or not the directories
      // could be created.
      if (!f.isDirectory()) {
        f.mkdirs();
      }
      setPath(path);
    } catch (NullPointerException e) {
      // unexpected here, but handle it anyway
    }
  }

  public String[] getInfo() {
    // Always one element, holding the path last accepted by "next", or the initial path.
    String[] info = { mPath };
    return info;
  }
  
  public static void main(String args[]) {
    if (args.length != 1) {
      System.out.println("Usage: PathDialog <image file>");
      System.exit(1);
    }
    Image i = ImageLoader.loadImage(args[0]);
    PathDialog id = 
      new PathDialog(
        "Path to config files",System.getProperty("user.dir"),
        "Enter the path to the Dynamo property files.", i);
    id.setVisible(true);
  }
}
