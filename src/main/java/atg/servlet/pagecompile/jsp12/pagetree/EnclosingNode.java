package atg.servlet.pagecompile.jsp12.pagetree;

import java.util.ArrayList;
import java.util.List;

import atg.jspparser.ParsedElement;

/**
 * A node of the JSP 1.2 page tree with a body of child nodes: the page
 * itself or an action with a body.
 */
public class EnclosingNode extends AbstractNode
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/pagetree/EnclosingNode.java#1 $$Change: 651448 $";

  //-------------------------------------
  List<AbstractNode> mChildNodes = new ArrayList<AbstractNode>();

  //-------------------------------------
  public EnclosingNode(ParsedElement pPrimaryLexeme) {
    super(pPrimaryLexeme);
  }

  public int getNumChildNodes() {
    return mChildNodes.size();
  }

  public AbstractNode getChildNode(int pIndex) {
    return mChildNodes.get(pIndex);
  }

  public void addChildNode(AbstractNode pNode) {
    mChildNodes.add(pNode);
  }
}
