package atg.servlet.pagecompile.jsp12;

import atg.core.io.IndentPrintStream;
import atg.servlet.pagecompile.jsp12.pagetree.AbstractNode;
import atg.servlet.pagecompile.jsp12.pagetree.EnclosingNode;

import java.io.OutputStream;

/**
 * This is an iteration handler that generates a tree listing: the opening of a node prints
 * a BEGIN_NODE marker with the node's class and its primary lexeme, and the closing of a node
 * prints any parse error followed by an END_NODE marker.
 *
 */

class TreePrinter implements TreeIteratorHandler {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/TreePrinter.java#2 $$Change: 651448 $";

  /**
   * Constructor just takes the output stream to write to.
   */
  public TreePrinter (OutputStream pOS) {
    mIndentPrintStream = new IndentPrintStream(pOS);
  }

  /**
   * Close the private output stream.
   */
  void close () {
    mIndentPrintStream.close();
  } // end close

  IndentPrintStream mIndentPrintStream;

  /**
   * The handler routine that does the real print job.
   */
  public void doBeforeBody(AbstractNode thisNode,
		                       EnclosingNode parentNode)
    throws Jsp12PageCompileException {
    // The "[" opened here is closed by the "]" in doAfterBody, so each node and its children print
    // as one bracketed span.
    mIndentPrintStream.print("[BEGIN_NODE " + thisNode.getClass().getName() + ":");
    mIndentPrintStream.indent();
    // A node without a primary lexeme prints only its class name.
    if(thisNode.getPrimaryLexeme() != null)
      mIndentPrintStream.print(thisNode.getPrimaryLexeme().toString());
    mIndentPrintStream.indent();
  }

  /**
   * The handler routine that does the real print job.
   */
  public void doAfterBody(AbstractNode thisNode,
		                      EnclosingNode parentNode)
	  throws Jsp12PageCompileException {
    // The error text is printed before END_NODE so it falls inside the failing node's span.
    if(thisNode.isParseError()) {
      mIndentPrintStream.print("ERROR: " + thisNode.getParseErrorMessage());
      mIndentPrintStream.indent();
    }
    mIndentPrintStream.print("END_NODE " + thisNode.getClass().getName() + " ]");
    mIndentPrintStream.indent();
  }
}
