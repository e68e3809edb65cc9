package atg.servlet.sessionsaver;

import java.util.Vector;

/**
 * Represents a list of components on a page.
 *
 */
public class SavedComponents
{
  //-------------------------------------
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SavedComponents.java#2 $$Change: 651448 $";

  Vector mComponents = new Vector ();
  /**
   * Cached name array. It is rebuilt lazily and cleared on every add, so it always reflects the
   * current component list.
   */
  String[] mComponentNames = null;

  //-------------------------------------
  /**
   * Return the number of saved components.
   **/
  //-------------------------------------
  public int getSavedComponentCount ()
  {
    return (mComponents.size ());
  }

  //-------------------------------------
  /**
   * Return the <code>SavedComponent</code> at the index specified.
   **/
  //-------------------------------------
  public SavedComponent getSavedComponent (int pIndex)
  {
    return ((SavedComponent) mComponents.elementAt (pIndex));
  }

  //-------------------------------------
  /**
   * Return the <code>SavedComponent</code> with the specified name.
   **/
  //-------------------------------------
  public SavedComponent getSavedComponent (String pName)
  {
    int ix = getSavedComponentIndex (pName);
    if (ix < 0) {
      return (null);
    }
    return (getSavedComponent (ix));
  }

  //-------------------------------------
  /**
   * Return the index for the specified component name.
   **/
  //-------------------------------------
  public int getSavedComponentIndex (String pName)
  {
    // This is a linear scan, and the first component with a matching name wins. Every stored
    // component must have a non-null name.
    for (int i = 0, li = getSavedComponentCount (); i < li; i++) {
      SavedComponent sc = getSavedComponent (i);
      if (sc.getComponentName ().equals (pName)) {
        return (i);
      }
    }
    return (-1);
  }

  //-------------------------------------
  /**
   * This method is synchronized.
   **/
  //-------------------------------------
  public synchronized void addSavedComponent (SavedComponent pComponent)
  {
    mComponents.addElement (pComponent);
    // Clearing the cache under the same lock that builds it stops a concurrent getComponentNames
    // from keeping a stale array.
    mComponentNames = null;
  }

  //-------------------------------------
  /**
   * Returns an array of component names...
   **/
  //-------------------------------------
  public String[] getComponentNames ()
  {
    // The same cached array goes to every caller, so changing its contents changes what later
    // callers see.
    synchronized (this) {
      if (mComponentNames == null) {
        String[] cn = new String[getSavedComponentCount ()];
        for (int i = 0; i < getSavedComponentCount (); i++) {
          cn[i] = getSavedComponent (i).getComponentName ();
        }
        mComponentNames = cn;
      }
    }
    return (mComponentNames);
  }
}
