package atg.servlet.pagecompile.jsp12;

import atg.servlet.pagecompile.jsp12.pagetree.AbstractNode;
import atg.servlet.pagecompile.jsp12.pagetree.EnclosingNode;

/**
 *
 * This interface is implemented by all classes that traverse over the parse tree, regardless of
 * whether they're trying to semantically validate the tree or resolve references within it.
 *
 */

public interface TreeIteratorHandler {
  /**
   * TreeIterator calls doBeforeBody and doAfterBody once each per node, root included. A
   * Jsp12PageCompileException thrown here is recorded and the walk goes on.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/TreeIteratorHandler.java#2 $$Change: 651448 $";

  /**
   * Handle a node before its body is visited; pEnclosingNode is null for the tree root.
   */
  void doBeforeBody (AbstractNode pNode, EnclosingNode pEnclosingNode)
    throws Jsp12PageCompileException;

  /**
   * Handle a node after its body is visited; pEnclosingNode is null for the tree root.
   */
  void doAfterBody (AbstractNode pNode, EnclosingNode pEnclosingNode)
    throws Jsp12PageCompileException;

} // end interface TreeIteratorHandler
