package atg.service.registry;

import atg.security.AccessRight;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 *
 * A simple extension of DefaultMutableTreeNode.
 *
 **/
public class RegistryTreeNode
  extends DefaultMutableTreeNode
  implements Comparable
{
  static final long serialVersionUID = -6555752025066059045L;

  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/RegistryTreeNode.java#2 $$Change: 651448 $";

  /**
   * Starts false and changes only through setPopulated.
   */
  boolean mPopulated = false;

  /**
   * Leaves the user object null, and nearly every method below needs a RegistryTreeObject set
   * first.
   */
  public RegistryTreeNode()
  {
    this(null);
  }

  public RegistryTreeNode(RegistryTreeObject pObject)
  {
    super(pObject);
  }

  public RegistryTreeObject getRegistryTreeObject()
  {
    return (RegistryTreeObject) getUserObject();
  }

  public void setRegistryTreeObject(RegistryTreeObject pObject)
  {
    setUserObject(pObject);
  }


  public Descriptor getDescriptor()
  {
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.getDescriptor();
  }


  /** @return <tt>true</tt> if this directory is populated, <tt>false</tt> if it is not. <p>A directory
   * is considered populated as soon as one of its children is returned.  This method provides a way
   * to optimize repeated queries of resources - especially when the number of resources in a single
   * directory is extremely large.
   */
  public boolean isPopulated()
  {
    return mPopulated;
  }

  public void setPopulated(boolean pPopulated)
  {
    mPopulated = pPopulated;
  }

  // The user-object must conform to the ClientSecuredObject interface:
  public boolean isSecured()
  {
    return getRegistryTreeObject().isSecured();
  }


  public boolean isOwnerSupported()
  {
    // Needs a ClientSecuredObject on the tree object. isSecured, doesAccessRightApply and
    // hasAccess have defaults when none is set.
    return getRegistryTreeObject().isOwnerSupported();
  }


  public boolean isACLSupported()
  {
    return getRegistryTreeObject().isACLSupported();
  }

  public boolean doesAccessRightApply( AccessRight pRight )
  {
    return getRegistryTreeObject().doesAccessRightApply(pRight);
  }

  public boolean doesAccessRightApply(String pName)
  {
    return getRegistryTreeObject().doesAccessRightApply(pName);
  }


  public boolean hasAccess( AccessRight pRight )
  {
    return getRegistryTreeObject().hasAccess(pRight);
  }

  public boolean hasAccess(String pName)
  {
    return getRegistryTreeObject().hasAccess(pName);
  }

  //==========================================================================================

  public int compareTo(Object pObject)
  {
    // Same order as RegistryTreeObject: directories first, then names ignoring case. pObject must
    // be a RegistryTreeNode holding a tree object.
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.compareTo(((RegistryTreeNode) pObject).getUserObject());
  }

  public boolean getAllowsChildren()
  {
    // Only directory nodes allow children, and Swing's insert rejects children for the rest.
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.getAllowsChildren();
  }

  public String toString()
  {
    return getRegistryTreeObject().toString();
  }
}
