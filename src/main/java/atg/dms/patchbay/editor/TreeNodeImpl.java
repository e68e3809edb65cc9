package atg.dms.patchbay.editor;

import atg.core.util.ArrayEnumeration;
import atg.core.util.EmptyEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * 
 * The TreeNodeImpl is a base class for TreeNode implementations.
 * 
 */
public abstract class TreeNodeImpl implements TreeNode
{
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/TreeNodeImpl.java#2 $$Change: 651448 $";

  /**
   * After the default constructor these stay null and false, which makes the node a leaf with no
   * parent.
   */
  TreeNode mParent;
  boolean mAllowsChildren;

  /**
   *
   * Constructs with parent and allows children flag
   * 
   */
  public TreeNodeImpl(TreeNode pParent, boolean pAllowsChildren)
  {
    mParent = pParent;
    mAllowsChildren = pAllowsChildren;
  }

  /**
   *
   * Default constructor
   * 
   */
  public TreeNodeImpl()
  {
  }

  /**
   *
   * Returns an array of TreeNode objects that are the children of this node.
   * Typically will return null or a zero-length array when this node is
   * not a parent node ("allowsChildren" returns false)
   * 
   */
  protected abstract TreeNode[] getChildNodes();

  /**
   *
   * Returns the child TreeNode at index childIndex
   * 
   */
  public TreeNode getChildAt(int pIndex)
  {
    TreeNode[] nodes = getChildNodes();
    // An index out of range, or a null child array, gives null instead of an exception.
    if (nodes == null || pIndex < 0 || pIndex >= nodes.length)
      return null;
    return nodes[pIndex];
  }

  /**
   *
   * Returns the number of children TreeNodes the receiver contains
   * 
   */
  public int getChildCount()
  {
    TreeNode[] nodes = getChildNodes();
    if (nodes == null)
      return 0;
    return nodes.length;
  }

  /**
   *
   * Returns the parent TreeNode of the receiver
   * 
   */
  public TreeNode getParent()
  {
    return mParent;
  }

  /**
   *
   * Returns the index of node in the receivers children. If the receiver does
   * not contain node, returns -1. Will only be called for node the parent as
   * this node.
   * 
   */
  public int getIndex(TreeNode pNode)
  {
    TreeNode[] nodes = getChildNodes();
    // Compares by identity, so an equal but distinct node is not found.
    for (int i = 0; nodes != null && i < nodes.length; i++)
      if (nodes[i] == pNode)
        return i;
    return -1;
  }

  /**
   *
   * Returns true if the receiver allows children
   * 
   */
  public boolean getAllowsChildren()
  {
    return mAllowsChildren;
  }

  /**
   *
   * Returns true if the receiver is a leaf
   * 
   */
  public boolean isLeaf()
  {
    // Depends only on the flag, not on the child count: a node that allows children but has none
    // is still not a leaf.
    return !mAllowsChildren;
  }

  /**
   *
   * Returns the children of the receiver as an Enumeration
   * 
   */
  public Enumeration children()
  {
    TreeNode[] nodes = getChildNodes();
    // A null child array gives an empty enumeration.
    if (nodes == null)
      return new EmptyEnumeration();

    return new ArrayEnumeration(nodes);
  }
}
