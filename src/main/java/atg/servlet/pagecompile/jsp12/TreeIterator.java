package atg.servlet.pagecompile.jsp12;

import atg.core.io.IndentPrintStream;
import atg.servlet.pagecompile.jsp12.pagetree.AbstractNode;
import atg.servlet.pagecompile.jsp12.pagetree.EnclosingNode;

import java.util.ArrayList;
import java.util.Stack;

/**
 *
 * This class iterates over the page tree in document order.  It calls the doBeforeBody()
 * method of the handler for each node when the node is reached, and the doAfterBody()
 * method once the node and all of its children have been visited.
 *
 * This does in-order depth first traversal but actively manages a stack of NodeAndState objects
 * to keep track of the current parent and the next child.
 *
 */

public class TreeIterator {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/TreeIterator.java#2 $$Change: 651448 $";

  static final boolean mkDebug = false;
  IndentPrintStream mDebugStream = null;

  class NodeAndState {
    EnclosingNode mNode;
    int mIndex = 0;

    /**
     * Creates a new instance with the specified enclosing node.  The state object is created
     * with an index of zero, which indicates that we haven't started the body of the parent yet.
     */
    public NodeAndState (EnclosingNode pNode) {
      mNode = pNode;
    } // end ctor

    /**
     * Get the node that this state object is storing information for.
     */
    EnclosingNode getEnclosingNode () {
      return mNode;
    } // end getEnclosingNode


    /**
     * This gets the next child node in order of appearance in the document, or null once all
     * children have been returned.  If we're just starting iteration inside the body of this
     * node then it returns the very first node.
     */
    AbstractNode getNextChildNode() {
      // mIndex only advances when a child is returned, so after the last child every further call
      // returns null.
      if(mIndex < mNode.getNumChildNodes())
        return mNode.getChildNode(mIndex++);
      else
        return null;
    } // end getNextChildNode

    /**
     * Returns true once all child nodes of this node have been returned.
     */
    boolean isFinished () {
      return (mIndex >= mNode.getNumChildNodes());
    } // end isFinished
  } // end class NodeAndState

  public static Jsp12PageCompileException[] iterate (EnclosingNode pTreeRoot,
    TreeIteratorHandler pHandler) {
    TreeIterator iter = new TreeIterator();
    return iter.doIteration(pTreeRoot, pHandler);
  } // end iterate

  /**
   * This routine pushes the tree root onto the stack of node-and-state iterators, walks the
   * tree, and at the end calls doAfterBody() for the tree root node.  It then returns any errors
   * that it encountered.  This does not throw errors raised by the handler; it collects the
   * errors and returns them for more efficient reporting.
   */
  Jsp12PageCompileException[] doIteration (EnclosingNode pTreeRoot,
    TreeIteratorHandler pHandler) {
    // Now push the root into the state stack so that it doesn't become empty.
    startEnclosingNode(pTreeRoot);

    // Handler exceptions are collected here rather than thrown, so one bad node does not stop the
    // walk. The caller gets every error in visit order.
    ArrayList errorList = new ArrayList();

    try{pHandler.doBeforeBody(pTreeRoot, null);}
    catch(Jsp12PageCompileException pcex){errorList.add(pcex);}

    // The root's entry is pushed first and popped last, so the loop ends right after the root's
    // doAfterBody call.
    while(!mNodeAndStateStack.isEmpty()){

      // loop fetching the child nodes of the enclosing node on top of the stack.
      AbstractNode curNode = null;
      // The top is re-read on every pass because pushing an enclosing child changes it. The loop
      // then goes on with that child's children, which gives depth-first document order.
      while((curNode = getTopNodeAndState().getNextChildNode()) != null) {
        try{pHandler.doBeforeBody(curNode, getTopNodeAndState().getEnclosingNode());}
	catch(Jsp12PageCompileException pcex){errorList.add(pcex);}

        // An enclosing child is pushed rather than finished here. Its doAfterBody runs only when
        // its entry is popped after all its children.
        if(curNode instanceof EnclosingNode) {
          startEnclosingNode((EnclosingNode)curNode);
        } // end if we found an enclosing node in the body
        else {
          // A leaf gets doAfterBody right after doBeforeBody, with the same parent.
          try{pHandler.doAfterBody(curNode, getTopNodeAndState().getEnclosingNode());}
          catch(Jsp12PageCompileException pcex){errorList.add(pcex);}
        }
      } // end loop over body

      // The top entry has no children left. Popping it exposes its parent, which is passed as
      // pEnclosingNode, or null once the root itself is popped.
      EnclosingNode unfinishedEncloser = finishTopEnclosingNode();

      try{pHandler.doAfterBody(unfinishedEncloser, mNodeAndStateStack.isEmpty() ? null :
	getTopNodeAndState().getEnclosingNode());}
      catch(Jsp12PageCompileException pcex){errorList.add(pcex);}
    } // end loop over all parents

    // If no handler call threw, this is an empty array, never null.
    Jsp12PageCompileException[] returnErrors = new Jsp12PageCompileException[errorList.size()];
    for(int i = 0; i < errorList.size(); i++)
      returnErrors[i] = (Jsp12PageCompileException)errorList.get(i);
    return returnErrors;
  } // end doIteration


  Stack mNodeAndStateStack = new Stack();

  /**
   * Get the node-and-state object on the top of the stack.
   * This does not check that the stack is nonempty.  It
   * will throw an exception if the stack is empty.
   */
  NodeAndState getTopNodeAndState () {
    return (NodeAndState)mNodeAndStateStack.peek();
  } // end getTopNodeAndState

  /**
   * Create a NodeAndState object for the given node and push it onto the stack.
   */
  void startEnclosingNode (EnclosingNode pNode) {
    NodeAndState nas = new NodeAndState(pNode);
    mNodeAndStateStack.push(nas);
  } // end startEnclosingNode

  /**
   * Pop the node-and-state object off the top of the stack and return the actual node
   * in the NodeAndState.
   */
  EnclosingNode finishTopEnclosingNode () {
    return ((NodeAndState)mNodeAndStateStack.pop()).getEnclosingNode();
  } // end finishTopEnclosingNode
}
