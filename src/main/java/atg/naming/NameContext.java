package atg.naming;

import java.util.Enumeration;

/**
 * NameContext declares all the methods necessary to implement
 * a generic namespace.
 */
public interface NameContext
  extends NameContextElement
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContext.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** Retrieves the object associated with the given name, or null if not bound */
  public Object getElement(String pName);

  //---------------------------------------------------------------------------
  /** Binds the given name to the given object */
  public void putElement(String pName, Object pElement);      

  //---------------------------------------------------------------------------
  /** Unbinds the given name */
  public void removeElement(String pName);

  //---------------------------------------------------------------------------
  /** Returns whether a given string is currently bound */
  public boolean isElementBound(String pName);

  //---------------------------------------------------------------------------
  /** Lists all the names bound */
  public Enumeration listElementNames();



  //---------------------------------------------------------------------------
  /** Returns an enumeration of all bound objects */
  public Enumeration listElements();


}
