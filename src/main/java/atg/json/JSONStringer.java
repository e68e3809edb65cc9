package atg.json;

import java.io.StringWriter;

public class JSONStringer 
extends JSONWriter 
{    
  //---------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------

  public static String    CLASS_VERSION   = "$Id: //product/DAS/version/10.0.3/Java/atg/json/JSONStringer.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  
  public JSONStringer()
  {
    // Output is buffered in memory so that toString can return the built text.
    super(new StringWriter());
  }
  
  /**
   * Return the JSON string. This method is used to obtain the product of the
   * <code>JSONStringer</code> instance. It will return null if there was a
   * problem in the construction of the JSON string.
   * @return The JSON string.
   */
  public String toString()
  { 
    // The text is returned only when the writer's mode is 'd'; in any other mode the result is
    // null.
    return this.mode == 'd' ? this.writer.toString() : null;
  }

} // end of class
