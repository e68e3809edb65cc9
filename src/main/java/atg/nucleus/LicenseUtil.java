package atg.nucleus;

import atg.core.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Properties;

/**
 * This LicenseUtil class provides access to the license file stored in
 * the Dynamo install directory, combined with the limitation clauses
 * from the PlatformLicense.properties file.
 */

class LicenseUtil {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/LicenseUtil.java#2 $$Change: 651448 $";


  static String mLicenseText = null;

  
 /**
  * Returns the complete license text. The text is generated on the
  * first call and cached afterwards.
  **/

  static synchronized String getFullLicenseText(){
    // Built once and cached for the life of the class. Both methods are synchronized, so
    // concurrent first calls generate the text only once.
    if (mLicenseText == null){ 
      mLicenseText = generateLicenseText();
    }
    return mLicenseText;
  }

 /**
  * This method is responsible for reading the license file, and 
  * the properties file to create the license text. The limitation
  * clause text, if any, replaces the part of the license between the
  * first and last "***" markers.
  *
  * The files read by this method are located within the Dynamo
  * install directory as:
  *
  * <PRE>
  * &lt;DYNAMO_ROOT&gt;/license.txt_en_US - Internationalised license file
  * &lt;DYNAMO_ROOT&gt;/license.txt - accessed if no foreign language license file
  * &lt;DYNAMO_ROOT&gt;/localconfig/PlatformLicense.properties - details limitation clauses
  * </PRE>
  **/

 private static synchronized String generateLicenseText(){

    String answer = "";
    try { 
      File fileBase = null;
      //Get location of dynamo server install based on atg.dynamo.home property
      if ( DynamoEnv.getProperty("atg.dynamo.home") != null) {
        // If the property is unset, fileBase stays null, and the files below resolve against the
        // working directory.
        fileBase = new File(DynamoEnv.getProperty("atg.dynamo.home"));
      }
      
      
      //look for internationalised file, fall back to generic
      File f = new File(fileBase, "license.txt_" + Locale.getDefault().toString());

      if (!f.canRead()) {
        f = new File(fileBase, "license.txt");
      }
      
      Properties p = new Properties();
      FileInputStream fi = null;
      try { 
        //Get limitation clause from properties file in DAS structure. 
        p.load(fi = new  FileInputStream(new File(fileBase, "localconfig" + File.separator + "PlatformLicense.properties")));
      } catch (Exception e){
        //We can ignore missing properties, as no limitations means the generic license is used.
      } finally {
        if (fi != null){
          fi.close();
        }
      }
      
      String genericLicense = FileUtils.readFileString(f);
      //Logic for applying limitation clause text.
      String licenseLimitations = p.getProperty("limitations");

      if (licenseLimitations == null){
        answer = genericLicense;
      } else {
        int start = genericLicense.indexOf("***");
        // A single marker gives start == end, and the text is kept as is.
        int end =  genericLicense.lastIndexOf("***");
        int len = genericLicense.length();
        if ( start == -1 || end == -1 || start == end){
          answer = genericLicense;
        } else {
          // Everything from the first "***" to the end of the last "***" is replaced. For example,
          // "A***x***B" gives "A" + clause + "B".
          answer = genericLicense.substring(0,start)+formatLimitClause(licenseLimitations) + genericLicense.substring(end + 3, len);
        }
      }

    } catch (IOException e) {
      // This also covers failures to close the properties stream, not just failures to read the
      // license file.
      System.err.println("*** ERROR: can't read license.txt file in the directory: "
          + System.getProperty ("user.dir"));
      answer = "missing license file";
    }
    return answer;
  }

  private static String formatLimitClause(String text){
    String formattedText = "";

    // break the paragraph up into lines
    BreakIterator iter = BreakIterator.getLineInstance();
    // ignore line break characters in the specified text
    text = text.replace('\n',' ').trim();
    iter.setText(text);
    int start = iter.first();
    int lineStart = start;
    // use the start and end index to gather the data out of the text
    for (int end = iter.next(); end != BreakIterator.DONE; start = end, end = iter.next()) {
      // A new line starts when a segment would end more than 74 characters past the current line
      // start. Continuation lines begin with one space.
      if (end > lineStart + 74){
        // Add a new line extra padding, don't align under *
        formattedText = formattedText + "\n ";
        lineStart = start;
      }
      formattedText = formattedText + text.substring(start,end);
    }
    return formattedText;
  }


  public static void main(String[] argv){
    System.out.println(getFullLicenseText());
  }
}
