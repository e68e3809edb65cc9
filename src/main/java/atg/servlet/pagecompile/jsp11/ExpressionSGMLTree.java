/*
 * Represents a JSP expression as a Java-code tree node, differing from its superclass only by a
 * fixed type code and by answering false to getUseServletUtilToString.
 */
package atg.servlet.pagecompile.jsp11;

import atg.servlet.pagecompile.JavaSGMLTree;
import atg.sgmlparser.Attributes;

public class ExpressionSGMLTree 
  extends
    JavaSGMLTree
{
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/ExpressionSGMLTree.java#2 $$Change: 651448 $";

  public void init(Object pContext, String pImage, int pStart, int pEnd, 
                   int pStartLine, int pEndLine, Attributes pAtts)
  {
    super.init(pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    // Assigned after super.init, so this value remains whatever the superclass init sets.
    mType = 5;
  }

  protected boolean getUseServletUtilToString()
  {
    return false;
  }
}
