package atg.install;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

/**
   Puts up an image depending on the specified filename.  Inherits from
   Canvas.

   @see java.awt.Canvas
*/
public class ImageCanvas extends Canvas 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/ImageCanvas.java#2 $$Change: 651448 $";

  Image mImage = null;
  
  /**
   * Toolkit.getImage returns an Image even for a missing file, so paint then draws that empty
   * image, not the "Missing image." text.
   */
  public ImageCanvas(String pImage)
  {
    mImage = getToolkit().getImage(pImage);
    // Blocking here means getSize reports real dimensions before the canvas is placed.
    waitForImage();
    repaint();
  }

  public ImageCanvas(Image pImage)
  {
    mImage = pImage;
    waitForImage();
    repaint();
  }

  public void paint(Graphics g)
  {
    if (mImage == null) 
    {
      g.drawString("Missing image.", 5, 40);
    } 
    else 
    {
      g.drawImage(mImage, 0, 0, this);
    }
  }
  
  public Image getImage()
  {
    return mImage;
  }

  public void setImage(Image pImage)
  {
    mImage = pImage;
    repaint();
  }

  public Dimension getSize()
  {
    // Overrides Component.getSize so layout uses the image size. Width and height are -1 while
    // unknown, and a null image throws.
    return new Dimension(mImage.getWidth(this), mImage.getHeight(this));
  }

  public void printSize()
  {  
    System.out.println("The image dimensions are " 
                       + getSize().width + " x "
                       + getSize().height);
  }

  public static void main(String []pArgs) 
  {
    // Print something if we don't have an argument
    if (pArgs.length != 1) 
    {
      System.out.println("Usage: ImageCanvas <image file>");
      System.exit(1);
    }

    Window f = new Window(new Frame());
    ImageCanvas ic = new ImageCanvas(pArgs[0]);
    // For a 1024x768 screen and a 200x100 image, the window goes to (412, 334).
    f.setLocation(f.getToolkit().getScreenSize().width/2 -
      ic.getSize().width/2,
      f.getToolkit().getScreenSize().height/2 -
      ic.getSize().height/2);

    f.add(ic);
    f.setSize(ic.getSize());
    f.setVisible(true);
    ic.printSize();
    }

  /**
    Waits until the image is loaded so that its size is known
    before it is displayed, letting it center nicely when calling
    setLocation.
  */
  void  waitForImage()
  {
    if (mImage != null)
    {
      MediaTracker  mt = new MediaTracker (this);
      // The tracker holds only this image, so the id only groups it for waitForAll.
      mt.addImage(mImage, 1);
      // If interrupted, the wait ends early and the image may still be loading.
      try { mt.waitForAll(); } catch (InterruptedException ex) {}
    }
  }
}
