package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Write a file with the representation of the component properties of the configuration.</p>
 * @beta 
 */
public class RepresentationFlatFileOutput {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/RepresentationFlatFileOutput.java#2 $$Change: 651448 $";

  ApplicationLogging mLogging = null;
  public String mFileName   = null;
  Representation     mRepresentation = null;

  /**
   * Constructor
   *
   * @param pRepresentation a Representation
   * @param pFileName       a String name of target file
   */
  public RepresentationFlatFileOutput(Representation pRepresentation, String pFileName) {
    mFileName  = pFileName;
    mRepresentation = pRepresentation;
  }

  /**
   * Constructor
   *
   * @param pRepresentation a Representation
   * @param pFileName       a String name of target file
   * @param pCreator        an object doing the logging. It must
   *                        implement atg.nucleus.logging.ApplicationLogging
   */
  public RepresentationFlatFileOutput(Representation pRepresentation, String pFileName, Object pCreator) {
    mFileName  = pFileName;
    mRepresentation = pRepresentation;
    // The creator is kept as the logger only if it implements ApplicationLogging. Any other object
    // leaves logging off without an error.
    if (pCreator != null) {
      if (ApplicationLogging.class.isAssignableFrom(pCreator.getClass())) {
        mLogging = (ApplicationLogging) pCreator;
      }
    }
  }

  /**
   * Writes the component properties of the representation to the file.
   * Nothing is written if the file cannot be opened.
   */
  public void output() {

      if (mLogging != null && mLogging.isLoggingDebug()) {
          mLogging.logDebug("Attempting to write component properties to: " + mFileName);
      }
      // Without a representation or a table, no file is opened or created.
      if (mRepresentation == null) {
          return;
      }
      Hashtable ht = mRepresentation.getComponentPropertyTable();
      if (ht == null) {
          return;
      }

      PrintWriter out = null;

      // Open failures are logged when a logger is set, and the null check below then ends output.
      try {
          out = new PrintWriter(new BufferedWriter(new FileWriter(mFileName)), true);
      }
      catch (Exception ex) {
          if (mLogging != null && mLogging.isLoggingError()) {
              mLogging.logError("Unable to open file for component properties: " + mFileName, ex);
          }
      }
      if (out == null) {
          return;
      }

      // Containers are written in Hashtable order, so the file order is not sorted.
      Enumeration e = ht.elements();

      while (e.hasMoreElements()) {
          // Get one of the values.
          PropertyContainer p = (PropertyContainer) e.nextElement();
          p.output(out);
      }

      // close
      try {
          // out cannot be null here because of the early return. Closing flushes the buffered
          // writer.
          if (out != null)
              out.close();
      }
      catch (Exception ioe) {
      }
  }
}
