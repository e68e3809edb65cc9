package atg.repository.tojava.runtime;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * This is an internal interface intended only for use by the wrapper classes in
 * method stubs.  It may change release-to-release.
 * <p>
 * This interface represents the frame of "specialized behavior" that must be
 * present in every corresponding repository instance/type bean.
 */
public interface RJObject
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RJObject.java#2 $$Change: 651448 $";

  //-------------------------------------
  // API
  //-------------------------------------
  /**
   * An EJB always contains a "dirty or not" state, and can be made to write its
   * contents to disk.  So we take advantage of that.
   */
  public void
  writeInstance ()
    throws EJBException;

  /**
   * Declared alongside writeInstance. Like it, prepareInstanceForWrite reports failure through the
   * unchecked EJBException, so callers are not made to catch anything.
   */
  public void
  prepareInstanceForWrite ()
    throws EJBException;
  
  //-------------------------------------
  /**
   * A bean has to remember to remove itself from its container when it is
   * removed.  ALL beans refer back to their own Home for this, so that method
   * is available to all of them, and it is a way to remove the bean from its
   * container.
   */
  public void
  remove ()
    throws RemoveException;
  //-------------------------------------
  /**
   * Return the {@link EJBLocalHome EJBLocalHome} for this class
   */
  public EJBLocalHome
  getEJBLocalHome ();
  //-------------------------------------
  /**
   * Check the equality of this bean with another bean, by using
   * {@link EJBLocalObject#isIdentical(EJBLocalObject) }.
   */
  public boolean
  isIdentical (EJBLocalObject pLobj);

  //-------------------------------------
  /**
   * Return the name of the item descriptor of this bean.
   */
  public String
  _getItemDescriptorName ();

  //-------------------------------------
  // special "late-bound typechecking" methods
  //-------------------------------------
  /**
   * Return the class of the interface object.  In an actual object, this must
   * return our EJBLocalObject and not EJBObject, with the obvious
   * consequence that EJBLocalObject must not extend EJBObject.
   */
  public Class 
  _getObjectInterfaceClass ();

  //-------------------------------------  

}
