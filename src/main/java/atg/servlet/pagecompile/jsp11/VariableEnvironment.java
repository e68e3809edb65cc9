package atg.servlet.pagecompile.jsp11;

import java.util.Hashtable;

import atg.servlet.pagecompile.PageCompileException;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.SGMLTree;

/**
 * The scripting variables visible in one part of a JSP page (the page or
 * an oparam body), within the environment that encloses it; also declares
 * the temporary variables generated code uses.
 */
public class VariableEnvironment implements JSPConstants
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/VariableEnvironment.java#1 $$Change: 651448 $";

  RenderContext mContext;
  SGMLTree mOwner;
  VariableEnvironment mParent;
  Hashtable mVariables = new Hashtable();

  //-------------------------------------
  /**
   * @param pOwner the node whose body the environment covers
   * @param pParent the enclosing environment, or null
   * @param pVariables the variables declared on entry (name to type), or null
   */
  public VariableEnvironment(RenderContext pContext, SGMLTree pOwner,
                             VariableEnvironment pParent, Hashtable pVariables)
    throws PageCompileException
  {
    mContext = pContext;
    mOwner = pOwner;
    mParent = pParent;
    if (pVariables != null) mVariables.putAll(pVariables);
  }

  /** The type of the variable visible here under pName, or null */
  public String getVariableType(String pName) {
    String type = (String) mVariables.get(pName);
    return (type != null || mParent == null) ? type : mParent.getVariableType(pName);
  }

  /** Declares the temporary variables _jspTemp0 .. _jspTemp(n-1) */
  public static void declareTempVariables(RenderContext pCtx, int pCount) {
    for (int i = 0; i < pCount; i++)
      pCtx.println("Object " + JSP_TEMP_VAR_PREFIX + i + " = null;");
  }
}
