package atg.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A utility class to provide application level access
 * to Java properties files.
 * Properties are accessed via the Properties base class, which
 * supports a hierarchical ordering of Properties through defaults.
 *
 */

public class PropertiesFile extends Properties {
  /**
   * A fixed serialVersionUID keeps serialized instances compatible across builds.
   */
  static final long serialVersionUID = 7841927693508137229L;
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/PropertiesFile.java#2 $$Change: 651448 $";

  protected String mPath;

  /**
   * Create a Properties object rooted at a file.
   * Can be used to create a new properties file or
   * load an existing one.
   *
   * @param pPath the path to the properties file.
   */
  public PropertiesFile(String pPath) {
    mPath = pPath;
    // Loads at once; a missing file leaves the object empty.
    load();
  }

  /**
   * Create a hierarchical Properties object
   *
   * @param pPath the path to the properties file.
   * @param pProps a properties object containing defaults
   */
  public PropertiesFile(String pPath, Properties pProps) {
    // This constructor does not read the file; call load() to add its entries on top of the
    // defaults.
    super(pProps);
    mPath = pPath;
  }

  /**
   * Store Properties in file
   * Places the contents into a typical Java properties file.
   *
   * @param pHeader the comment string
   */
  public void save(String pHeader) {
    try {
      File f = new File(mPath);
      // Parent directories are created only for a new file; a bare name such as "a.properties" has
      // no parent and is written to the current directory.
      if (!f.exists()) {
        String parent = f.getParent();
        if (parent != null) {
          File dir = new File(parent);
          dir.mkdirs();
        }
      }
      try (FileOutputStream out = new FileOutputStream(f)) {
        store(out,pHeader);
      }
    } catch (IOException e) {
      System.err.println("Error opening file "+mPath);
    } catch (NullPointerException e) {
      System.err.println("NullPointerException:"+e.getMessage());
    } catch (SecurityException e) {
      System.err.println("Access denied: "+mPath);
    }
  }

  /**
   * Load the properties from the file at the path.
   * A missing or unreadable file is ignored.
   *
   * @see java.util.Properties#load(InputStream)
   */
  public void load() {
    // Loading adds to the existing entries and replaces matching keys; it never clears the others.
    try {
      try (FileInputStream in = new FileInputStream(new File(mPath))) {
        load(in);
      }
    } catch (FileNotFoundException e) {
      // A missing file is not an error and leaves current entries and defaults unchanged.
      ;
    } catch (SecurityException e) {
      System.err.println("Access denied: "+mPath);
    }
    catch (IOException e) { ; }
  }

  /**
   * Sets the path
   *
   * @param pPath the path.
   */
  public void setPath(String pPath) { mPath = pPath; }
 
  /**
   * Get the path
   *
   * @return The path to the Properties.
   */
  public String getPath() { return mPath; }

  public static void main(String args[]) {
    if (args.length != 1) {
      System.err.println("Usage: PropertiesFile < file>");
      System.exit(1);
    }
    
    PropertiesFile pf = new PropertiesFile(args[0]);
    // Sample entries are written only when the file was missing or empty, so later runs just list
    // it.
    if (pf.isEmpty()) {
      pf.put("New England","Patriots");
      pf.put("Peabody","Tanners");
      pf.save("Super Bowl Contenders");
    }
    pf.list(System.out);
  }
}
