package atg.servlet.pagecompile.jsp11;

import atg.servlet.pagecompile.OParamSGMLTree;
import atg.servlet.pagecompile.PageCompileException;
import atg.servlet.pagecompile.RenderContext;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

/**
 * This SGML Tree is a wrapper for regular oparam sgml trees and is designed
 * to handle all the odd stuff for JSPs
 *  
 */
public class JSPOParamSGMLTree
  extends OParamSGMLTree
  implements JSPConstants
{
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPOParamSGMLTree.java#2 $$Change: 651448 $";

  // class constant strings
  final static String kSubServletBaseClass = "PageSubServlet";

  // instance local var
  int mMaxTempVariables = 0;
  
  // List of JSP included file IDs used in this oparam.
  List mUsedIncludedFileIDsList = new ArrayList();

  
  // instance private var
  String mSubClassName;

  /**
   * The init method is overridden to deal with variable environments and
   * the list of included file IDs.
   */
  public void renderInit(PrintWriter pOut, RenderContext pCtx) 
  {
    // Outside a JSP render context this behaves as a plain oparam, with no variable environment or
    // included-file tracking.
    if (!(pCtx instanceof JSPRenderContext))
      {
      // It's not really a JSP Context
      super.renderInit(pOut,pCtx);
      return;
      }
    
    JSPRenderContext ctx = (JSPRenderContext)pCtx;
    
    Dictionary dictTagData = ctx.getTagData();
    // The enclosing environment, temp variable count and used-ID list are saved here. The nested
    // oparam's own values then do not leak into the enclosing page.
    VariableEnvironment venvRestore =
      (VariableEnvironment)dictTagData.get(JSP_VAR_ENVIRONMENT_TAGDATA_KEY);
    int cMaxTempVariablesRestore = ctx.getMaxTempVariables();
    
    VariableEnvironment varEnvTop = null;
    try {
      // On PageCompileException the error is printed and no environment is stored.
      varEnvTop = new VariableEnvironment(pCtx, this, null, null);
    } catch (PageCompileException ex) {
      pCtx.printErrorFinal(ex.toString());
    }
    if (varEnvTop != null)
      dictTagData.put(JSP_VAR_ENVIRONMENT_TAGDATA_KEY, varEnvTop);
    else
      dictTagData.remove(JSP_VAR_ENVIRONMENT_TAGDATA_KEY);
    // Reset this variable before we recurse and restore after we come back from recursion
    List listUsedIncludedFileIDsRestore = (List)dictTagData.get(JSP_USED_INCLUDED_FILE_ID_LIST_KEY);
    
    try
    {
      // The oparam gathers the IDs of included files into its own list. That list later declares
      // and closes its sub-file variables.
      dictTagData.put(JSP_USED_INCLUDED_FILE_ID_LIST_KEY, mUsedIncludedFileIDsList);
      super.renderInit(pOut,pCtx);
      // This keeps the highest temp count reached inside the oparam, for outputLocalVariables.
      mMaxTempVariables = ctx.getMaxTempVariables();
    }
    finally
    {
      // Restoring happens even after an exception. A key that was absent is removed rather than
      // put back, since Dictionary.put rejects null values.
      if (venvRestore == null)
        dictTagData.remove(JSP_VAR_ENVIRONMENT_TAGDATA_KEY);
      else
        dictTagData.put(JSP_VAR_ENVIRONMENT_TAGDATA_KEY, venvRestore);
      
      if (listUsedIncludedFileIDsRestore == null)
        dictTagData.remove(JSP_USED_INCLUDED_FILE_ID_LIST_KEY);
      else
        dictTagData.put(JSP_USED_INCLUDED_FILE_ID_LIST_KEY, listUsedIncludedFileIDsRestore);
      ctx.setMaxTempVariables(cMaxTempVariablesRestore);
    }
  }
  
  /**
   * Declares all the variables necessary for this page compile.
   */
  public void outputLocalVariables(RenderContext pCtx)
  {
    // Output the regular local vars
    super.outputLocalVariables(pCtx);
    
    // Temp variables are declared only when the oparam used any.
    if (mMaxTempVariables > 0)
      VariableEnvironment.declareTempVariables(pCtx, mMaxTempVariables);
    
    JSPPageProcessor.declareSubFileVariables(pCtx, mUsedIncludedFileIDsList);
  }

  protected void renderServiceClassCleanup(RenderContext pCtx, boolean pAnyParameters)
  {
    super.renderServiceClassCleanup (pCtx, pAnyParameters);
    // Sub-file variables are closed after the parent cleanup.
    JSPPageProcessor.closeSubFileVariables(pCtx, mUsedIncludedFileIDsList);
   }
}
