package atg.servlet.sessionsaver;

import java.util.Vector;

/**
 * Represents a particular component which has saveable properties.
 *
 */
public class SavedComponent
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SavedComponent.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Return the component name. This can be used to look up the component in the nucleus.
   **/
  public String getComponentName ()
  {
    return mComponentName;
  }

  /**
   * Set the component name. This can be used to look up the component in the nucleus.
   **/
  public void setComponentName (String pComponentName)
  {
    mComponentName = pComponentName;
  }

  String mComponentName;
  /**
   * Properties are kept in insertion order. Duplicate names are not rejected.
   */
  Vector mProperties = new Vector ();

  //-------------------------------------
  /**
   * Create an empty <code>SavedComponent</code>.
   **/
  public SavedComponent ()
  {
  }
  
  //-------------------------------------
  /**
   * Create an <code>SavedComponent</code> for the named component.
   **/
  public SavedComponent (String pComponentName)
  {
    setComponentName (pComponentName);
  }

  //-------------------------------------
  /**
   * Return the number of saved properties.
   **/
  //-------------------------------------
  public int getSavedPropertyCount ()
  {
    return (mProperties.size ());
  }

  //-------------------------------------
  /**
   * Return the <code>SavedProperty</code> at the index specified.
   **/
  //-------------------------------------
  public SavedProperty getSavedProperty (int pIndex)
  {
    // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
    return ((SavedProperty) mProperties.elementAt (pIndex));
  }

  //-------------------------------------
  /**
   * Return the <code>SavedProperty</code> that matches <code>pPropertyName</code>.
   **/
  //-------------------------------------
  public SavedProperty getSavedProperty (String pPropertyName)
  {
    // This is a linear scan, and the first property with a matching name wins. A null
    // pPropertyName finds nothing, but a stored property with a null name throws
    // NullPointerException.
    for (int i = 0, is = getSavedPropertyCount (); i < is; i++) {
      SavedProperty sp = getSavedProperty (i);
      if (sp.getPropertyName ().equals (pPropertyName)) {
        return (sp);
      }
    }
    return (null);
  }

  //-------------------------------------
  /**
   * Add a saved property to a component...
   **/
  public void addSavedProperty (SavedProperty pProperty)
  {
    mProperties.addElement (pProperty);
  }
}
