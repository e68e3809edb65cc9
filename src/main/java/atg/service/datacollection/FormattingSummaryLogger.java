package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

import java.util.Date;

 /**
  * Formats SummaryItem objects. Property fields read the wrapped data item, and variable fields
  * read the SummaryItem itself.
  */
 public abstract class FormattingSummaryLogger extends FormattingLogger
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormattingSummaryLogger.java#2 $$Change: 651448 $";

  /**
   * Names are matched ignoring case, so "currenttime" is accepted.
   */
  private final static String[] mFormatVariableNameList = {
    "CurrentTime",    
    "CurrentTimeMillis",
    "SummaryFromTime",
    "SummaryFromTimeMillis",
    "SummaryToTime",
    "SummaryToTimeMillis",
    "SummaryCount" };

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  public boolean isValidFormatVariable(String pName)
  {
    // check is name is in the table
    if ( pName == null )
      return false;

    return canonicalVariableName(pName) != null;
  }

  /**
   * Returns the listed spelling of a variable name, matched ignoring case, or null if it is not
   * listed.
   */
  private String canonicalVariableName(String pName)
  {
    String[] list = mFormatVariableNameList;
    for ( int i=0; i<list.length; i++ ) {
      if ( list[i].equalsIgnoreCase(pName) )
        return list[i];
    }
    return null;
  }

  public void appendField(FormatField pFormatField,
                          Object pDataItem,
                          StringBuffer pBuffer)
  {
    int type = pFormatField.getType();
    String name = pFormatField.getName();
    SummaryItem sum = null;
    Object item = null;
    try {
      // If the item is not a SummaryItem, the error is logged and sum and item both stay null.
      sum = (SummaryItem) pDataItem;
      item = sum.getDataItem(); 
    }
    catch ( ClassCastException cce ) {
      if ( isLoggingError() )
        logError("expecting a SummaryItem, instead got: " +
                 pDataItem.getClass().getName());
    }

    // handle property of summary item data and property of summary item
    // use the appendDate method of pFormatField for appending dates
    switch( type ) {
    // property
    case FormatField.PROPERTY_TYPE: {
      try {
        // Read from the wrapped data item, not from the summary.
        Object o = DynamicBeans.getSubPropertyValue(item,name);
        // Unlike the base class, skipNullObject is not consulted; a null value is written as
        // "null".
        if ( o instanceof Date )
          pFormatField.appendDate((Date) o, pBuffer);
        else
          pBuffer.append( o );
      }
      catch ( PropertyNotFoundException infe ) {
        if ( isLoggingError() )
          logError("property: " + name 
          + " not found in class " + item.getClass());
      }
      break;
    } 
    
    // constant
    case FormatField.STRING_TYPE: {
      pBuffer.append(name); 
      break;
    }                                                           

    // variable
    case FormatField.VARIABLE_TYPE: {
      try {
        // always use the summary item to get variables: %SummaryCount is its summaryCount
        String variable = canonicalVariableName(name);
        Object o = DynamicBeans.getSubPropertyValue(sum,java.beans.Introspector.decapitalize(variable == null ? name : variable));
        if ( o instanceof Date )
          // this should be Date formatted 
          pFormatField.appendDate((Date) o, pBuffer);
        else
          pBuffer.append( o );
      }
      catch ( PropertyNotFoundException infe ) {
        if ( isLoggingError() )
          logError("property: " + name 
          + " not found in class " + sum.getClass());
      }
      break;
    }
    // Unknown types are ignored silently here, without the base class's error.
    default: {
      break;                                                                          
    }
    }
  }
}
