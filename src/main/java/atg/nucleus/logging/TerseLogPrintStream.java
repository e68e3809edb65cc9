package atg.nucleus.logging;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * TerseLogPrintStream prints log events with an formatted
 * prefix.  Each line of printing is for one logMessage and has a basic
 * prefix of [e] hh:mm:ss name where the <b>e</b> is the character at
 * index 5 of the log event's identifier.
 * The name is an abbreviated form for the system component that logged the message.
 */

public class TerseLogPrintStream
  extends LogPrintStream
{   
  //----------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/TerseLogPrintStream.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  private DateFormat mDateFormat      = new SimpleDateFormat ("hh:mm:ss");
  /**
   * Each stream has its own name manager, so short names are unique only within this stream.
   */
  ShortLoggingNameManager mShortLoggingNameManager= new TerseShortLoggingNameManager();

  //-------------------------------------
  // constructor
  //-------------------------------------

  /**
   * Construct printer on pOut
   */

  public TerseLogPrintStream (OutputStream pOut)
  {
    super (pOut);
  }

  //-------------------------------------

  public TerseLogPrintStream (OutputStream pOut, boolean pSuppressTimestamp)
  {
    super (pOut, pSuppressTimestamp);
  }

  //-------------------------------------
  // printPrefix
  //-------------------------------------

  /**
   * Print the log event's prefix: [E] hh:mm:ss name where the E is the
   * character at index 5 of the log event's identifier.
   */

  protected void printPrefix ()
  {
    LogEvent e = getEvent ();
    // Without an event, no prefix is printed.
    if(e != null){
      String separator=" ";
      StringBuffer b = new StringBuffer ();
      String originator=e.getOriginator();
      String abbrev=null;
      if (originator!=null){
        // abbrev stays null for an event with no originator, and StringBuffer then appends the
        // text "null".
        abbrev=mShortLoggingNameManager.getShortName(originator);
      }
      
      String type=e.getIdentifier();
      b.append ('[');
      try {
        // This takes the single character at index 5. For example, the trace identifier "****
        // trace" gives "t". Identifiers shorter than 6 characters throw and are printed whole.
        b.append (type.substring (5, 6));
      }
      catch (StringIndexOutOfBoundsException ex) {
        // identifier too short: print it whole
        b.append(type);
      }
      b.append (']');
      b.append (separator);
      // The "hh" pattern is a 12-hour clock with no AM/PM marker, so two times 12 hours apart
      // print the same.
      b.append (getDateFormat ().format (e.getDateTimeStamp ()));
      b.append (separator);
      b.append (abbrev); /*originator name*/

      b.append (separator);
      // The doubled separator leaves two spaces between the prefix and the message.
      b.append (separator);
      mPrintStream.print (b);
    }
  }
 
  //-------------------------------------
  // get methods for dateFormat
  //-------------------------------------
  
  protected DateFormat getDateFormat()
  {
    return mDateFormat;
  }

  //-------------------------------------
  class TerseShortLoggingNameManager extends ShortLoggingNameManager{
    protected void printNewMapping(String pShortName, String pLongName){
      // New mappings go to System.out, not to this stream, tagged "[k]" so they can be told apart
      // from events.
      System.out.println("[k] "+pShortName+" --> "+pLongName);
    }//printNewMapping(String pShortName, String pLongName)
  }//end inner class
 
 //-------------------------------------
 
}
