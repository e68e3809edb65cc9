package atg.servlet.pagecompile.jsp11;

import atg.servlet.pagecompile.JavaSGMLTree;
import atg.sgmlparser.Attributes;

/**
 * Declaration block handled as Java code. It differs from JavaSGMLTree only by setting mType to 1
 * after the parent's init.
 */
public class DeclarationSGMLTree extends JavaSGMLTree {

  //-----------------------------------
  /** Class version string */
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/DeclarationSGMLTree.java#2 $$Change: 651448 $";

  public void init (Object pContext, String pImage, int pStart, int pEnd, int pStartLine, int pEndLine, Attributes pAtts) {
    super.init (pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    mType = 1;
  }
}

    
/*
 * Parses jsp:declaration tags which look something like this:
 *  <declaration>
 *    // java code goes here
 *  </declaration>
 */
