package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.service.dynamo.LangLicense;

import java.io.PrintWriter;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base for loggers that write one formatted line per data item to mLogStream. Subclasses own
 * opening and closing that stream; while it is null, items are counted but dropped.
 */
public abstract class FormattingLogger extends GenericService implements DataCollector,LogListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormattingLogger.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  static ResourceBundle sResourceBundle;
    
  /**
   * Loads the bundle once, in the licensed default locale. getString throws
   * MissingResourceException for an unknown key.
   */
  static String getResource(String pResourceName) {
    if (sResourceBundle == null) {
      sResourceBundle = 
        ResourceBundle.getBundle("atg.service.ServiceResources", 
                                 LangLicense.getLicensedDefault());
    }
    if (sResourceBundle == null) {
      // this really should not happen
      return pResourceName;
    }
    return sResourceBundle.getString(pResourceName);
  }
  
  //----------------------------------------
  //mLogStream
  //  The stream used to log items.  This value may be null if there is
  //  an error preventing the log stream from being opened or when it
  //  is closed.
  //----------------------------------------
  PrintWriter mLogStream = null;
    
  //----------------------------------------
  //mBuffer
  //  The buffer used to log items that is reused.
  //----------------------------------------
  StringBuffer mBuffer = new StringBuffer(80);

  //----------------------------------------
  // mCurrentTime
  //  This is a cached value for the current time
  //  set and used by subclasses.
  //----------------------------------------
  long mCurrentTime = 0;

  //----------------------------------------
  //mCount
  //  Keeps track of how many items logged.
  //----------------------------------------
  // get method only, no need to synchronize
  int mCount;
  /**
   * Read without locking, so the value may trail concurrent writes slightly.
   */
  public int getCount()
  {
    return mCount;
  }

  //----------------------------------------
  //mFormatFields
  //  The array of FormatField that forms the format of the item to be logged.
  //----------------------------------------
  FormatField mFormatFields[];
  /**
   * Stores the caller's array as given; sanitizeFormatFields later replaces it with a new array
   * rather than editing it.
   */
  public synchronized void setFormatFields(FormatField[] pFormatFields)
  {
    mFormatFields = pFormatFields;
  }
  public synchronized FormatField[] getFormatFields()
  {
    // Returns a copy so callers cannot reorder or replace entries in the live format.
    FormatField ret[] = new FormatField[mFormatFields.length];
    System.arraycopy(mFormatFields,0,ret,0,mFormatFields.length);
    return ret;
  }
  
  //----------------------------------------
  //mFieldDelimiter
  //  This string is the character or words used between fields.  The
  //  default is the tab character.
  //----------------------------------------
  String mFieldDelimiter = "\t";
  public void setFieldDelimiter(String pFieldDelimiter)
  {
    mFieldDelimiter = pFieldDelimiter;
  }

  public String getFieldDelimiter()
  {
    return mFieldDelimiter;
  }

  //----------------------------------------
  //mLineTerminator
  //  This string is the character or word used as a line separator. The
  //  default is the linefeed character.
  //----------------------------------------
  String mLineTerminator = "\n";
  public void setLineTerminator(String pLineTerminator)
  {
    mLineTerminator = pLineTerminator;
  }
  public String getLineTerminator()
  {
    return mLineTerminator;
  }

  //-----------------------------
  // skipNullObject
  // determines whether the logger will write something in the output if a
  // property value is null; if set to true the property is skipped
  //-----------------------------
  boolean mSkipNullObject = false;
  /**
   * Sets mSkipNullObject
   * @param pSkipNullObject - true if you want logger to skip null property values
   */
  public void setSkipNullObject(boolean pSkipNullObject) {
    mSkipNullObject = pSkipNullObject;
  }

  /**
   * returns current value of skipNullObject field
   * @return - true if we are configured to skip logging null property values
   */
  public boolean isSkipNullObject()
  {
    return mSkipNullObject;
  }

  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------
  public void sanitizeFormatFields()
  {
    // Keeps only fields that pass isValidFormatField, in their original order, and logs each one
    // dropped. A null array is left null.
    if ( mFormatFields == null )
      return;

    Vector validFields = new Vector();
    for ( int i=0; i<mFormatFields.length; i++ ) {
      FormatField f = mFormatFields[i];
      if ( isValidFormatField(f) ) 
        validFields.addElement(f);
      else if ( isLoggingError() )
        logError("invalid format field: " + f);
    }

    // A new array is built, so the array passed to setFormatFields is not modified.
    mFormatFields = new FormatField[validFields.size()];
    validFields.copyInto(mFormatFields);
  }

  /**
   * A field needs a non-empty name. Type 3 fields also need a name the subclass accepts. Every
   * other type passes here, including unknown ones, which appendField reports on each write.
   */
  public boolean isValidFormatField(FormatField pField)
  {
    if ( pField == null )
      return false;

    // if we have an invalid name, the field is invalid
    String name = pField.getName();
    int type = pField.getType();
    if (name == null || name.length() < 1) 
      return false;

    // some special types like variables (type 3) need checking
    if ( type == FormatField.VARIABLE_TYPE ) 
      return isValidFormatVariable(name);
    
    return true;
  }

  // override me
  public boolean isValidFormatVariable(String pName)
  {
    // The base class knows no variables, so every type 3 field is dropped at start unless a
    // subclass overrides this.
    return false;
  }
                                                                
  //----------------------------------------
  /**
      Receives a data item to log.

      If this instance has not been started, then the logged item is
      ignored.

      @beaninfo description: Responsible for logging log items
  */
  public synchronized void logEvent (LogEvent pLogEvent) {
    addDataItem(pLogEvent);
  }
  
  //----------------------------------------
  /**
      Receives a data item to log.

      If this instance has not been started, then the logged item is
      ignored.
   */
  public synchronized void addDataItem(Object pDataItem) {
    // Counted and timestamped before the write, so the count includes items dropped because no
    // stream is open.
    mCount++;
    // Set before writing so any subclass formatting this item sees its arrival time.
    mCurrentTime = System.currentTimeMillis();
    writeDataItem (pDataItem);
  }

  //----------------------------------------
  /**
      Starts the data collector service.  Invalid format fields are
      removed before any items are logged.

      @beaninfo description: starts this logger
  */
  public void doStartService ()
  throws ServiceException
  {
    // Fields are checked only here; fields set after start are used unchecked.
    sanitizeFormatFields();
  }

  //----------------------------------------
  /**
      Stops the data collector service.

      @beaninfo description: stops this logger
  */      
  public void doStopService()
  throws ServiceException
  {
    // Only flushes; closing the stream is left to subclasses.
    flush();
  }

  //---------------------------------------------------------------------------
  /**
      Flushes any items waiting to be written.

      @beaninfo description: forces any waiting events to be written
  */
  public synchronized void flush()
  {
    if (mLogStream != null)
      mLogStream.flush();
  }

  public void appendField(FormatField pFormatField,
                          Object pDataItem,
                          StringBuffer pBuffer)
  {
    // A null field is not handled here; writeDataItem skips null entries before calling.
    int type = pFormatField.getType();
    String name = pFormatField.getName();

    switch( type ) {

    // property
    case FormatField.PROPERTY_TYPE: {
      try {
        Object o = DynamicBeans.getSubPropertyValue(pDataItem,name);
        if ( o instanceof Date )
          // use the possibly optimized method 
          pFormatField.appendDate((Date) o, pBuffer);
        else if (null == o && isSkipNullObject()){
          // log message to debug and bail out
          if (isLoggingDebug())
            logDebug("Object is null and SkipNullObject is true. We skip property " + name + " for logging.");
          // Nothing is appended, but writeDataItem still adds the delimiter, so later columns keep
          // their positions.
          break;
        }
        else  
          // handle like any ordinary object
          pBuffer.append( o );
      }
      catch ( PropertyNotFoundException infe ) {
        // A missing property leaves the column empty and the line is still written.
        if ( isLoggingError() )
          logError("property: " + name 
                   + " not found in class " + pDataItem.getClass());
      }
      break;
    } 
    
    // constant
    case FormatField.STRING_TYPE: {
      // For a constant, the name itself is the literal text written.
      pBuffer.append(name); 
      break;
    }                                                           
    default: {
      // In this class, type 3 variables also end up here.
      if ( isLoggingError() )
        logError("unexpected format field type: " + type);
      break;                                                                          
    }
    }
  }

  // locally synchronized for very short time
  synchronized void writeDataItem(Object pItem)
  {
    // check that we are running ok
    if ( mLogStream == null ) {
      // cannot open stream
      if (isLoggingError()) {
        // Tells apart "not started" from "started but the stream could not be opened".
        if ( !isRunning() ) 
          logError( getResource("loggerNotStarted") );
        else
          logError( getResource("cannotOpenLogStream") );
      }
      // The item is dropped and is not kept for a later write.
      return;
    }

    // clear buffer
    mBuffer.setLength(0);

    // append fields and delimiters
    int num = mFormatFields.length;
    // Every field but the last is followed by the delimiter; the last gets the terminator. Fields
    // a, b, c with the defaults give "a\tb\tc\n".
    for ( int i=0; i<num; i++ ) {
      FormatField f = mFormatFields[i];
      // A null entry is skipped together with its delimiter.
      if ( f == null ) continue;

      // append field
      appendField(f,pItem,mBuffer);

      // append delimiter/line ending
      if ( i == num-1 ) {
        // A null delimiter or terminator means nothing is written in its place.
        if ( mLineTerminator != null )
          mBuffer.append(mLineTerminator);
      }
      else {
        if (mFieldDelimiter != null )
          mBuffer.append(mFieldDelimiter);
      }
    }

    // print to stream
    mLogStream.print(mBuffer);
    // Flushed after every item, so each line reaches the file as soon as it is logged.
    mLogStream.flush();
  }
}
