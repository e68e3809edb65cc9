/*
 * Registry of SubviewTemplate objects keyed by their getName() value and backed by a Hashtable;
 * SubviewTemplate uses it to hold its nested subviews.
 */
package atg.rview;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

class SubviewTemplates {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SubviewTemplates.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SubviewTemplates() {
  }

  //-------------------------------------
  // Operations
  //-------------------------------------
  public void addTemplate(SubviewTemplate pTemplate) {
    // Adding a second template with the same name replaces the first; a null name or template
    // throws NullPointerException from the Hashtable.
    mTemplates.put(pTemplate.getName(), pTemplate);
  }

  public SubviewTemplate getTemplate(String pName) {
    return (SubviewTemplate) mTemplates.get(pName);
  }

  /**
   * Names come back in no fixed order.
   */
  public Enumeration getSubviewNames() { return mTemplates.keys(); }
  Dictionary mTemplates = new Hashtable();
}
