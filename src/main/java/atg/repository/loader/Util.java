package atg.repository.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utility methods for persisting and loading timestamps.
 *
 */
public class Util
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Util.java#2 $$Change: 651448 $";

  /**
   * Whole seconds only, so milliseconds are dropped on write. With the same default time zone, a
   * stored value of 12345 ms reads back as 12000 ms.
   */
  static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy MM dd HH:mm:ss";
  
  // -----------------------------------
 
  /**
   * Store the given timestamp in the specified file using the 
   * Util.DEFAULT_TIMESTAMP_FORMAT.
   * @param pTimeStamp The timestamp to store in the file, in milliseconds.
   * @param pFile The file in which to store the timestamp.
   * @throws IOException
   */
  public static void persistTimeStamp(long pTimeStamp, File pFile) 
    throws IOException {
    persistTimeStamp(pTimeStamp, pFile, DEFAULT_TIMESTAMP_FORMAT);
  }

  /**
   * Store the given timestamp in the specified file using the 
   * Util.DEFAULT_TIMESTAMP_FORMAT.
   * @param pTimeStamp The timestamp to store in the file.
   * @param pFile The file in which to store the timestamp.
   * @throws IOException
   */
  public static void persistTimeStamp(Date pTimeStamp, File pFile) 
    throws IOException {
    persistTimeStamp(pTimeStamp, pFile, DEFAULT_TIMESTAMP_FORMAT);
  }

  /**
   * Store the given timestamp in the specified file using the 
   * given format.
   * @param pTimeStamp The timestamp to store in the file, in milliseconds.
   * @param pFile The file in which to store the timestamp.
   * @param pFormat The java.text.SimpleDateFormat to use in formatting the timestamp.
   * @throws IOException
   */
  public static void persistTimeStamp(long pTimeStamp, File pFile, String pFormat)
    throws IOException {
    Date date = new Date(pTimeStamp);
    persistTimeStamp(date, pFile, pFormat);
  }

  /**
   * Store the given timestamp in the specified file using the 
   * given format.
   * @param pTimeStamp The timestamp to store in the file.
   * @param pFile The file in which to store the timestamp.
   * @param pFormat The java.text.SimpleDateFormat to use in formatting the timestamp.
   * @throws IOException
   */
  public static void persistTimeStamp(Date pTimeStamp, File pFile, String pFormat)
    throws IOException {

    FileWriter fw = null;

    try {
      // FileWriter truncates any earlier content, so the file holds only this timestamp.
      fw = new FileWriter(pFile);
      // Locale.US keeps the text independent of the default locale. The default time zone still
      // applies, so reading in another zone shifts the time.
      SimpleDateFormat formatter = new SimpleDateFormat(pFormat, Locale.US);
      String dateString = formatter.format(pTimeStamp);
      fw.write(dateString);
    }
    finally {
      // Closed in finally so a formatting or write failure still releases the file.
      if(fw != null) fw.close();
    }
  }

  /**
   * Read a timestamp that has been persisted by <code>persistTimeStamp</code>.
   * If the file is empty, returns <code>null</code>.  Throws a ParseException
   * if the file is not a valid format for Util.DEFAULT_TIMESTAMP_FORMAT.
   * @param pFile The file from which the timestamp will be loaded.
   * @return The stored timestamp, as a new java.util.Date object.
   * @throws IOException If unable to load from the file.
   * @throws ParseException If the formatting in the file does not match the
   * standard format.
   */
  public static Date loadPersistedTimeStamp(File pFile) 
    throws IOException, ParseException {

    return loadPersistedTimeStamp(pFile, DEFAULT_TIMESTAMP_FORMAT);
  }

  /**
   * Read a timestamp that has been persisted by <code>persistTimeStamp</code>.
   * If the file is empty, returns <code>null</code>.  A value in milliseconds
   * is accepted as well.  Throws a ParseException if the file is not a valid
   * format for the given format.
   * @param pFile The file from which the timestamp will be loaded.
   * @param pFormat The java.text.SimpleDateFormat to use to parse the timestamp.
   * @return The stored timestamp, as a new java.util.Date object.
   * @throws IOException If unable to load from the file.
   * @throws ParseException If the formatting in the file does not match the
   * given format.
   */
  public static Date loadPersistedTimeStamp(File pFile, String pFormat) 
    throws IOException, ParseException {

    FileReader fr = null;
    BufferedReader br = null;
    Date ret = null;

    try {
      fr = new FileReader(pFile);
      br = new BufferedReader(fr);
      // Only the first line is read; anything after it is ignored.
      String dateString = br.readLine();
      // An empty file, or an empty first line, gives null rather than an exception.
      if(null == dateString || dateString.length() == 0) return null;
      // A plain number is taken as milliseconds before the format is tried. A format producing
      // only digits, such as yyyyMMdd, would therefore be read as milliseconds.
      try {
        ret = new Date(Long.parseLong(dateString));
      }
      catch (NumberFormatException nfe) {
        SimpleDateFormat sdf = new SimpleDateFormat(pFormat, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        sdf.setLenient(false);
        ret = sdf.parse(dateString);
      }
    } 
    finally {
      if(br != null) br.close();
      if(fr != null) fr.close();
    }

    return ret;
  }


  // ------------------------------------
  /**
   * For testing.
   */
  public static void main(String[] pArgs) {
    try {
      int numOfTests = 0;
      int numOfErrors = 0;

      // Test storing/loading a date from a file, as a Date
      GregorianCalendar cal = new GregorianCalendar(2003, 3, 9, 16, 6);
      Date date = cal.getTime();
      numOfTests++;
      File test1 = File.createTempFile("util_test", null);
      Util.persistTimeStamp(date, test1);
      // The calendar constructor sets seconds and milliseconds to zero, so this round trip through
      // the seconds-only format can compare equal.
      Date check = Util.loadPersistedTimeStamp(test1);
      if(!check.equals(date)) {
        numOfErrors++;
        System.out.println("ERROR: loaded value \"" + check + 
                           "\" does not equal expected value \"" +
                           date + "\"");
      }

      // Test storing/loading a date from a file, as a long
      numOfTests++;
      File test2 = File.createTempFile("util_test", null);
      cal.set(Calendar.MONTH, Calendar.DECEMBER);
      date = cal.getTime();
      long dateInMillis = date.getTime();
      // The long overload still writes formatted text, so loading goes through the date format,
      // not the millisecond branch.
      Util.persistTimeStamp(dateInMillis, test2);
      long checkInMillis = Util.loadPersistedTimeStamp(test2).getTime();
      if(checkInMillis != dateInMillis) {
        numOfErrors++;
        System.out.println("ERROR: loaded value, " + checkInMillis + 
                           " does not equal expected value, " +
                           dateInMillis);
      }
        
      

      // Test loading from an empty file
      numOfTests++;
      File test3 = File.createTempFile("util_test", null);
      check = Util.loadPersistedTimeStamp(test3);
      if(check != null) {
        numOfErrors++;
        System.out.println("ERROR: loaded value, " + check + " is not null");
      }

      // clean up test files
      test1.delete();
      test2.delete();
      test3.delete();

      System.out.println("Test complete.  " + 
                         "Tests Run: " + numOfTests + 
                         " Errors: " + numOfErrors);
    }
    catch (Exception exc) {
      // Failures are only printed; errors do not change the exit status.
      exc.printStackTrace();
    }

  }
}
