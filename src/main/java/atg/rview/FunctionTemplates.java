package atg.rview;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FunctionTemplates is a collection of function templates.  It is used to get the
 * (unique) FunctionTemplate corresponding to a function name.
 */
class FunctionTemplates {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/FunctionTemplates.java#2 $$Change: 651448 $";

  /**
   * Keyed by function name. Hashtable rejects null keys and values, so every template must have a
   * non-null name.
   */
  Dictionary mTemplates;

  /**
   * Create a FunctionTemplates.
   */
  public FunctionTemplates() {
    mTemplates = new Hashtable();
  }

  /**
   * Add a template to the list of function templates.
   *
   * @param pTemplate is the template to add
   */
  public void addFunction(FunctionTemplate pTemplate) {
    // A second template with the same name replaces the first one without any warning.
    mTemplates.put(pTemplate.getName(), pTemplate);
  }

  /**
   * Get the template with the given name.
   * @param pName is the name of the function requested
   * @return the template with the given name
   */
  public FunctionTemplate getFunction(String pName) {
    // Returns null for an unknown name. A null name throws NullPointerException.
    return (FunctionTemplate)mTemplates.get(pName);
  }

  /**
   * Get the enumeration of function names.
   * @return the enumeration of function names
   */
  public Enumeration getFunctionNames() {
    // The enumeration order is not defined.
    return mTemplates.keys();
  }
}
