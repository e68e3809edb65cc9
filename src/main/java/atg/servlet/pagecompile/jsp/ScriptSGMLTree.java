/*
 * Handles a script block whose Java body reaches the generated page only when its runat attribute
 * equals server, compared without regard to case. init records that choice once in mRunAtServer.
 * renderClass and renderService both check it and hand off to the inherited JavaSGMLTree rendering
 * only when it is set; otherwise neither emits anything.
 */
package atg.servlet.pagecompile.jsp;

import atg.servlet.pagecompile.JavaSGMLTree;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attributes;

import java.io.PrintWriter;

public class ScriptSGMLTree extends JavaSGMLTree {
  //-----------------------------------
  /** Class version string */
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/ScriptSGMLTree.java#2 $$Change: 651448 $";


  
  /**
   * Stays false unless init finds runat="server"; a missing runat attribute or any other value,
   * such as "client", leaves the script out of the generated class and service code.
   */
  boolean mRunAtServer;
  public void init (Object pContext, String pImage, int pStart, int pEnd, int pStartLine, int pEndLine, Attributes pAtts) {
    super.init (pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    String runAt =  pAtts.getAttributeStringValue("runat");
    if (runAt != null && runAt.equalsIgnoreCase("server"))
      mRunAtServer = true;
    System.err.println("Runat Server = " + mRunAtServer);
    mType = 1;
  }
  
  public void renderClass (PrintWriter pOut, RenderContext pCtx) {
    System.err.println("RenderClass = " + mRunAtServer);
    if (mRunAtServer)
      super.renderClass(pOut, pCtx);
  }

  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    System.err.println("RenderService = " + mRunAtServer);
    if (mRunAtServer)
      super.renderService(pOut, pCtx);
  }
}


/*
 * Parses jsp:script tags which look something like this:
 *  <script runat="server" language="javascript" ... >
 *    // java script code goes here
 *  </script>
 */
