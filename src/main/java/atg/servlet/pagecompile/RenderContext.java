package atg.servlet.pagecompile;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

import atg.service.dynamo.LangLicense;
import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.SGMLTree;

/**
 * What the page nodes write the generated Java source through: the output
 * with its indentation, the page text (static text between nodes is
 * written as print statements up to each node, renderToOffset, and the
 * node's own text skipped through its last character, skipTo), the errors found, and data the nodes
 * share while rendering (getTagData).
 */
public class RenderContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/RenderContext.java#1 $$Change: 651448 $";

  static ResourceBundle sResources =
    ResourceBundle.getBundle("atg.servlet.pagecompile.PageCompileResources",
                             LangLicense.getLicensedDefault());

  /** Where the generated source goes */
  public PrintWriter out;

  String mSource;
  int mPosition;
  int mLine = 1;
  int mIndent;
  /** Whether the last print through this context ended its line */
  boolean mAtLineStart = true;
  StringBuilder mErrors;
  int mUniqueId;
  boolean mDropletEnabled;
  boolean mHttpJspPage;
  String mEncoding;
  String mInputFile;
  String mInputName;
  boolean mPrependFilenameToErrors;
  String mContentPrefix = "out.print(\"";
  String mContentSuffix = "\");";
  PageProcessor mPageProcessor;
  Dictionary mTagData = new Hashtable();

  //-------------------------------------
  /**
   * @param pOut where the source goes
   * @param pSource the text of the page being rendered
   */
  public RenderContext(PrintWriter pOut, String pSource) {
    out = pOut;
    mSource = pSource;
  }

  //-------------------------------------
  // Output
  //-------------------------------------
  /** Starts a new line (unless at one) at the current indentation and prints pText */
  public void print(String pText) {
    if (!mAtLineStart) out.println();
    mAtLineStart = false;
    for (int i = 0; i < mIndent; i++) out.print("  ");
    out.print(pText);
  }

  /** Prints pText on a line of its own */
  public void println(String pText) {
    print(pText);
    out.println();
    mAtLineStart = true;
  }

  public void pushIndent() { mIndent++; }
  public void popIndent() { if (mIndent > 0) mIndent--; }

  //-------------------------------------
  // The page text
  //-------------------------------------
  /**
   * Writes the page text from the current position up to pOffset as static
   * output; with another content output than out.print (an included file's),
   * the text is written from the file's data by its start and length.
   */
  public void renderToOffset(int pOffset, int pLine) {
    if (mSource == null) return;
    boolean fromFile = !mContentPrefix.equals("out.print(\"");
    int end = fromFile ? pOffset : Math.min(pOffset, mSource.length());
    if (end > mPosition) {
      if (fromFile)
        print(mContentPrefix + mPosition + ", " + (end - mPosition) + mContentSuffix);
      else
        print(mContentPrefix + javaEscape(mSource.substring(mPosition, end)) + mContentSuffix);
      mPosition = end;
    }
    if (pLine > 0) mLine = pLine;
  }

  /** Moves the current position past pOffset without writing the text up to it */
  public void skipTo(int pOffset, int pLine) {
    if (pOffset + 1 > mPosition) mPosition = pOffset + 1;
    if (pLine > 0) mLine = pLine;
  }

  /** Sets the current position (when rendering switches to another file's text) */
  public void setCurrentPosition(int pOffset, int pLine) {
    mPosition = pOffset;
    mLine = pLine;
  }

  /** Writes the static text before pTree and skips the tree's own text */
  public void renderPreceedingContent(SGMLTree pTree) {
    renderToOffset(pTree.getStartOffset(), pTree.getStartLine());
    skipTo(pTree.getEndOffset(), pTree.getEndLine());
  }

  /** The text static output is wrapped in (a print statement by default) */
  public void setContentOutput(String pPrefix, String pSuffix) {
    mContentPrefix = pPrefix;
    mContentSuffix = pSuffix;
  }
  public String getContentPrefix() { return mContentPrefix; }
  public String getContentSuffix() { return mContentSuffix; }

  /** The text as the body of a Java string literal */
  public static String javaEscape(String pText) {
    StringBuilder sb = new StringBuilder(pText.length() + 16);
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
          else sb.append(c);
      }
    }
    return sb.toString();
  }

  //-------------------------------------
  // Attribute values
  //-------------------------------------
  /** Whether the value is known at compile time (no backquote or JSP expression) */
  public boolean isStaticValue(AttributeValue pValue) {
    return pValue == null || pValue.getValue() == null
      || (!pValue.hasBackquote() && !pValue.hasJspExpression());
  }

  /** Prints (on the current line) a Java expression giving the value as a String */
  public void printCodeAttributeValue(AttributeValue pValue) {
    String v = pValue.getValue();
    if (pValue.hasBackquote())
      out.print("ServletUtil.toString(" + v.substring(1, v.length() - 1) + ")");
    else if (pValue.hasJspExpression()) {
      v = v.trim();
      out.print("ServletUtil.toString(" + v.substring(3, v.length() - 2).trim() + ")");
    }
    else
      out.print("\"" + pValue.getEscapedStaticValue() + "\"");
  }

  /** A number not used before in this class, for generated member names */
  public int getUniqueClassVarId() { return mUniqueId++; }

  //-------------------------------------
  // Errors
  //-------------------------------------
  String message(ResourceBundle pBundle, String pKey, Object... pArgs) {
    String pattern;
    try { pattern = pBundle.getString(pKey); }
    catch (java.util.MissingResourceException e) { pattern = pKey; }
    return MessageFormat.format(pattern, pArgs);
  }

  /** Records an error message */
  public void printErrorFinal(String pMessage) {
    if (mErrors == null) mErrors = new StringBuilder();
    if (mPrependFilenameToErrors && mInputName != null)
      mErrors.append(mInputName).append(": ");
    mErrors.append(pMessage).append('\n');
  }

  /** An error at pLine: pKey names a message of this package's resources ({0} the line) */
  public void printError(int pLine, String pKey) {
    printErrorFinal(message(sResources, pKey, Integer.valueOf(pLine)));
  }

  /** An error at pLine about pArg ({1} in the message) */
  public void printError(int pLine, String pArg, String pKey) {
    printErrorFinal(message(sResources, pKey, Integer.valueOf(pLine), pArg));
  }

  /** An error in pTree with the given text */
  public void printError(SGMLTree pTree, String pMessage) {
    printErrorFinal(message(sResources, "patternErrorLine", Integer.valueOf(pTree.getStartLine()), pMessage));
  }

  /** An error in pTree: pKey names a message of pBundle ({0} the line) */
  public void printError(SGMLTree pTree, String pKey, ResourceBundle pBundle) {
    printErrorFinal(message(pBundle, pKey, Integer.valueOf(pTree.getStartLine())));
  }

  /** An error in pTree about pArg ({1} in the message of pBundle) */
  public void printError(SGMLTree pTree, String pKey, String pArg, ResourceBundle pBundle) {
    printErrorFinal(message(pBundle, pKey, Integer.valueOf(pTree.getStartLine()), pArg));
  }

  /** The errors found so far, or null */
  public String getErrorText() { return (mErrors == null) ? null : mErrors.toString(); }

  //-------------------------------------
  // Properties
  //-------------------------------------
  public boolean getDropletEnabled() { return mDropletEnabled; }
  public void setDropletEnabled(boolean p) { mDropletEnabled = p; }

  public boolean isHttpJspPage() { return mHttpJspPage; }
  public void setHttpJspPage(boolean p) { mHttpJspPage = p; }

  /** The page's character encoding, or null for the default */
  public String getEncoding() { return mEncoding; }
  public void setEncoding(String p) { mEncoding = p; }

  /** The file being rendered and its name (URI) */
  public String getInputFile() { return mInputFile; }
  public void setInputFile(String p) { mInputFile = p; }
  public String getInputName() { return mInputName; }
  public void setInputName(String p) { mInputName = p; }

  public boolean getPrependFilenameToErrors() { return mPrependFilenameToErrors; }
  public void setPrependFilenameToErrors(boolean p) { mPrependFilenameToErrors = p; }

  public PageProcessor getPageProcessor() { return mPageProcessor; }
  public void setPageProcessor(PageProcessor p) { mPageProcessor = p; }

  /** Data the nodes share while the page renders */
  public Dictionary getTagData() { return mTagData; }
}
