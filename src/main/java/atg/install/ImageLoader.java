package atg.install;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
   Utility class for loading Image objects from a .ZIP file. It doesn't print
   any messages. If an image couldn't be loaded correctly it will throw an
   exception which is caught and ignored.  The calling method will get
   null back.
*/
public class ImageLoader {
  /**
    revision information 
  */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/ImageLoader.java#2 $$Change: 651448 $";

  /**
      loadImage from a zip file
  */
  public static Image loadImage(String pImageName, String pImageSrc)
  {
    Image image = null;

    // closing the archive also closes any entry stream opened from it
    try (ZipFile zipfile = new ZipFile(pImageSrc))
    {
      ZipEntry zipentry = zipfile.getEntry(pImageName);

      if (zipentry != null)
      {
        // create the array to hold it the image bytes
        long size = zipentry.getSize();

        if (size > 0)
        {
          byte[] bytes = new byte[(int)size];

          // get the zipped stream for this Image entry
          InputStream istream = zipfile.getInputStream(zipentry);

          // read it from the zip to the byte array
          int offset = 0;
          int count;
          // A read may return fewer bytes than asked, so this loops until the array is full or the
          // stream ends. Bytes not filled stay zero.
          while (offset < bytes.length
                 && (count = istream.read(bytes, offset, bytes.length - offset)) > 0)
          {
            offset += count;
          }

          // close the stream
          istream.close();

          // make an image from the byte array
          image = Toolkit.getDefaultToolkit().createImage(bytes);
        }
      }
    }
    catch (ZipException ez) 
    {
    }
    catch (IOException eio)
    {
    }

    return image;
  }

  /**
      loadImage from the filesystem; doesn't return null if image is missing
  */
  public static Image loadImage(String pImageName)
  {
    // Never null here; a missing file shows only when the image is drawn or measured.
    return Toolkit.getDefaultToolkit().getImage(pImageName);
  }

  /**
    getImageSize returns the dimensions of an image
  */
  public static Dimension getImageSize(Image pImage)
  {
    // Either value is -1 until the image has loaded; the null observer means no later notice.
    return new Dimension(pImage.getWidth(null), pImage.getHeight(null));
  }

  // test driver
  public static void main(String[] pArgs)
  {
    if (pArgs.length != 2)
    {
      System.out.println("Usage: ImageLoader <image> <zipfile>");
      System.exit(1);
    }

    Image i = loadImage(pArgs[0], pArgs[1]);
    if (i != null)
      System.out.println("Image was loaded.");
    else
      System.out.println("Image failed to load.");

    System.exit(0);
  }
}
