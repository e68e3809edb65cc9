/*
 * Emits code that prints a file's last-modification value via ServletUtil.fileLastMod, taking the
 * path from the "file" attribute or, failing that, "virtual".
 */
package atg.servlet.pagecompile;

import atg.sgmlparser.AttributeValue;

import java.io.PrintWriter;

public class FlastmodSGMLTree extends PageSGMLTree
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/FlastmodSGMLTree.java#2 $$Change: 651448 $";


  //-------------------------------------
  public void renderService (PrintWriter pOut, RenderContext pCtx)
  {
    AttributeValue attrVal = null;

    pCtx.renderPreceedingContent(this);

    if (((attrVal = getAttributes().getAttributeValue("file")) != null)
	|| ((attrVal = getAttributes().getAttributeValue("virtual")) != null))
	{
	  // Backslashes are doubled before quotes are escaped, so the value forms a valid Java string
	  // literal: a\b"c becomes a\\b\"c. Reversing the order would double the backslash added
	  // before the quote.
	  pCtx.print("out.print(atg.servlet.ServletUtil.fileLastMod(" +
		     "request, \"" + attrVal.getValue().replace("\\", "\\\\").replace("\"", "\\\"") + "\"));");
	}
    else
      pCtx.printError(getStartLine(), "patternFlastmodSSI");
  }

}
