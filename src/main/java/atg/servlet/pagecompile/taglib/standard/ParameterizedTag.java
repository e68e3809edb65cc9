package atg.servlet.pagecompile.taglib.standard;

import atg.core.net.URLUtils;
import atg.servlet.ParamStackQueryParams;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ParameterizedTag is the base class used by all of the delivery of
 * parameterized information to the common <jsp:plugin, <jsp:include,
 * and <jsp:forward tags.
 *
 */

class ParameterizedTag extends TagImpl {

  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/ParameterizedTag.java#2 $$Change: 651448 $";


  /**
   * Stays null until the first addParameter call. One binding is kept as a String and several as a
   * String[], with the newest value first.
   */
  Dictionary mParameters = null;

  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Takes no arguments, but will allocate the necessary hashtables as required.
   */
  
  public ParameterizedTag() {} 

  //-------------------------------------
  // addParameter
  //-------------------------------------

  /**
   * Assigns a parameter of the given name and value. It doesn't take
   * effect until a ParamServletRequest object uses these values for its
   * getParameter functions.
   */
 
  public void addParameter(String pName, String pValue) {
    if (mParameters == null)
      mParameters = new Hashtable();
    Object val = mParameters.get(pName);
    String vals[];
    // A second value turns the String into an array. For example, adding "a" and then "b" gives
    // {"b","a"}.
    if (val instanceof String) {
      vals = new String[2];
      vals[0] = pValue;
      vals[1] = (String)val;
      mParameters.put(pName, vals);
    }
    else if (val instanceof String[]) {
      vals = (String[])val;
      String tmp[] = new String[vals.length +1];
      // Shifts the existing values right by one so the new value sits at index 0. For example,
      // {"b","a"} plus "c" gives {"c","b","a"}.
      System.arraycopy(vals, 0, tmp, 1, vals.length); 
      vals = tmp;
      vals[0] = pValue;
      mParameters.put(pName, vals);
    }
    else {
      // The first binding is easy
      mParameters.put(pName, pValue);
    }
  }

  //-------------------------------------
  // getParameters
  //-------------------------------------

  /**
   * Returns the full set of assigned parameters as a Dictionary of
   * (name, value) pairs. Note that the hashtable is normally directly
   * accessed (i.e. not copied) so the implementation must be very careful
   * about not making any assumptions about its underlying implementation.
   */

  protected Dictionary getParameters() { return mParameters; }
  
  //-------------------------------------
  // getParametersAsQueryString
  //-------------------------------------

  /**
   * Returns a quick and dirty version of the parameters that have been
   * set on this tag (using jsp_param). This is returned as a String
   * to emulate a query string so that the Include/Fwd/Plugin tags
   * can re-use the underlying infrastructure without having to exploit
   * a general purpose wrapper.
   */
  
  protected String getParametersAsQueryString() {
    Dictionary parameters = getParameters();

    // Returns null when nothing was added, but an empty string for a dictionary that has no
    // entries.
    if (parameters == null)
      return null;
    
    Enumeration keys = mParameters.keys();
    StringBuffer buffer = new StringBuffer();
    boolean firsttime = true;

    while (keys.hasMoreElements()) {
      if (firsttime)
        firsttime = false;
      else
        buffer.append("&");

      String  name = (String)keys.nextElement();
      Object element = parameters.get(name);
      // Values wrapped by IncludeTag.getWrappedParameters are unwrapped here, so both forms
      // serialize the same way.
      if (element instanceof ParamStackQueryParams) {
        element = ((ParamStackQueryParams)element).getValues();
      }
        
      if (element instanceof String) {
        String  value = (String)element;
        buffer.append(URLUtils.escapeUrlString(name));
        buffer.append("=");
        buffer.append(URLUtils.escapeUrlString(value));
      }
      else if (element instanceof String []) {
        // Each value repeats the escaped name. For example, n with {"1","2"} gives "n=1&n=2".
        String values [] = (String [])element;
        for (int i = 0; i < values.length; i++) {
          String value = values[i];
          buffer.append(URLUtils.escapeUrlString(name));
          buffer.append("=");
          buffer.append(URLUtils.escapeUrlString(value));
          if (i < values.length -1)
            buffer.append("&");        
        }
      }
      
    }
    return buffer.toString();
  }

  //-------------------------------------
  // release
  //-------------------------------------

  public void release() {
    super.release();
    // Dropping the dictionary keeps params from one use out of the next use of a pooled tag.
    mParameters = null;
  }
  
}
