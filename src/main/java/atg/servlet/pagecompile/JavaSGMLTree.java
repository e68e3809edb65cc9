package atg.servlet.pagecompile;

import java.io.PrintWriter;

import atg.sgmlparser.Attributes;

/**
 * Java code in a page: a JSP element (&lt;% code %&gt;, whose code is the
 * image the tree is made with) or a &lt;java&gt; tag (whose body text is
 * the code).  mType says where the code goes: 0 into the service method,
 * 1 into the class (declarations), 5 an expression whose value is printed.
 */
public class JavaSGMLTree extends EnclosingPageSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/JavaSGMLTree.java#1 $$Change: 651448 $";

  /** 0: service code, 1: class code, 5: printed expression */
  protected int mType;
  /** Whether the code came with the tree (a JSP element) rather than as body text */
  boolean mImageIsCode;
  StringBuilder mText = new StringBuilder();

  //-------------------------------------
  public void init(Object pContext, String pImage, int pStart, int pEnd,
                   int pStartLine, int pEndLine, Attributes pAtts)
  {
    super.init(pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);
    mImageIsCode = (pImage != null && !pImage.equalsIgnoreCase("java")
                    && !pImage.equalsIgnoreCase("script"));
    if (mImageIsCode) {
      String code = pImage.endsWith("%>") ? pImage.substring(0, pImage.length() - 2) : pImage;
      mText.append(code);
      mClosed = true;
      mCloseEndOffset = pEnd;
      mCloseEndLine = pEndLine;
    }
    else {
      if (pAtts != null && pAtts.getAttributeValue("type") != null
          && "class".equalsIgnoreCase(pAtts.getAttributeStringValue("type")))
        mType = 1;
    }
  }

  /** The body text is kept: it is the code */
  public boolean needsText() { return !mImageIsCode; }

  /** Tags in the body are code, not page markup */
  public boolean ignoreContainedTags() { return true; }

  public boolean expectsEndTag() { return !mImageIsCode; }

  /** Adds body text (the builder passes the text inside the tag) */
  public void addText(String pText) { mText.append(pText); }

  /** The code */
  public String getCode() { return mText.toString(); }

  /** Whether a printed expression goes through ServletUtil.toString */
  protected boolean getUseServletUtilToString() { return true; }

  //-------------------------------------
  public void renderClass(PrintWriter pOut, RenderContext pCtx) {
    if (mType == 1)
      pCtx.println(getCode());
  }

  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
    String code = getCode();
    if (mType == 5) {
      code = code.trim();
      if (getUseServletUtilToString())
        pCtx.println("out.print(ServletUtil.toString(" + code + "));");
      else
        pCtx.println("out.print(" + code + ");");
    }
    else if (mType != 1)
      pCtx.println(code);
    pCtx.skipTo(mClosed ? mCloseEndOffset : mEndOffset, mClosed ? mCloseEndLine : mEndLine);
  }
}
