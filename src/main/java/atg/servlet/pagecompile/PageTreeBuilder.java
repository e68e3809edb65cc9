package atg.servlet.pagecompile;

import java.io.IOException;
import java.io.Reader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Stack;

import atg.sgmlparser.Attributes;
import atg.sgmlparser.EnclosingTagSGMLTree;
import atg.sgmlparser.ParseError;
import atg.sgmlparser.SGMLTagsParser;
import atg.sgmlparser.SGMLTagsProcessor;
import atg.sgmlparser.SGMLTree;

/**
 * Reads a page into a tree of page nodes.  Tags named in the tags-to-
 * classes dictionary (upper-case names), server-side includes and JSP
 * elements become nodes; the rest of the page stays text, written out by
 * the nodes as they render (RenderContext.renderToOffset).
 */
public class PageTreeBuilder implements SGMLTagsProcessor
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageTreeBuilder.java#1 $$Change: 651448 $";

  Dictionary mTagsToClasses;
  Dictionary mSSIToClasses = new Hashtable();
  /** The open tags, the page's root at the bottom */
  protected Stack<EnclosingTagSGMLTree> mStack = new Stack<EnclosingTagSGMLTree>();
  /** The page itself: it has no end tag */
  EnclosingTagSGMLTree mRoot = new EnclosingPageSGMLTree() {
    public boolean expectsEndTag() { return false; }
  };
  /** What the nodes get as their parse context */
  protected Object mContext;
  protected String mPendingJSP;
  int mPendingStart, mPendingStartLine;
  Attributes mPendingAttributes;
  StringBuilder mErrors;

  //-------------------------------------
  public PageTreeBuilder() {
    mTagsToClasses = createTagsToClasses();
    mSSIToClasses.put("echo", EchoSGMLTree.class);
    mSSIToClasses.put("exec", ExecSGMLTree.class);
    mSSIToClasses.put("flastmod", FlastmodSGMLTree.class);
    mStack.push(mRoot);
    mContext = this;
  }

  /** The tag names (upper case) mapped to their node classes */
  protected Dictionary createTagsToClasses() {
    Dictionary d = new Hashtable();
    d.put("JAVA", JavaSGMLTree.class);
    d.put("PARAM", ParamSGMLTree.class);
    d.put("OPARAM", OParamSGMLTree.class);
    d.put("DROPLET", DropletSGMLTree.class);
    d.put("VALUEOF", ValueofSGMLTree.class);
    return d;
  }

  /** The node class of a JSP element ("%", "%=", "%!", "%@"), or null */
  public Class getJSPClass(String pTagName, Attributes pAttributes) {
    return null;
  }

  /** The page's root node */
  public EnclosingTagSGMLTree getRoot() { return mRoot; }

  /** The innermost open tag */
  public EnclosingTagSGMLTree getTop() { return mStack.peek(); }

  /** Whether the innermost open tag keeps its body as text */
  public boolean isIgnoringContainedTags() { return getTop().ignoreContainedTags(); }

  /** The errors the parser reported, or null */
  public String getErrorText() { return (mErrors == null) ? null : mErrors.toString(); }

  /** Reads the page into the tree */
  public void parse(Reader pIn) throws ParseError, IOException {
    SGMLTagsParser.parse(pIn, this);
  }

  //-------------------------------------
  /**
   * Makes a node.  The parser's end offsets are those after the last
   * character; nodes hold the offset of their last character (what
   * RenderContext.skipTo skips through).
   */
  protected SGMLTree create(Class pClass, String pText, int pStart, int pEnd,
                  int pStartLine, int pEndLine, Attributes pAtts) {
    try {
      SGMLTree t = (SGMLTree) pClass.newInstance();
      t.init(mContext, pText, pStart, pEnd - 1, pStartLine, pEndLine, pAtts);
      return t;
    }
    catch (InstantiationException e) { throw new IllegalStateException(e.toString()); }
    catch (IllegalAccessException e) { throw new IllegalStateException(e.toString()); }
  }

  void addText(String pText) {
    if (getTop() instanceof JavaSGMLTree) ((JavaSGMLTree) getTop()).addText(pText);
  }

  //-------------------------------------
  // SGMLTagsProcessor
  //-------------------------------------
  public boolean handleStartTag(String pTagName, int pStartOffset, int pEndOffset,
                                int pStartLine, int pEndLine, Attributes pAttributes) {
    if (isIgnoringContainedTags()) return true;
    Class c = (Class) mTagsToClasses.get(pTagName.toUpperCase());
    if (c == null) return true;
    SGMLTree t = create(c, pTagName, pStartOffset, pEndOffset, pStartLine, pEndLine, pAttributes);
    getTop().addNode(t);
    if (t instanceof EnclosingTagSGMLTree && ((EnclosingTagSGMLTree) t).expectsEndTag())
      mStack.push((EnclosingTagSGMLTree) t);
    return true;
  }

  public void handleEndTag(String pTagName, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine) {
    EnclosingTagSGMLTree top = getTop();
    if (top != mRoot && pTagName.equalsIgnoreCase(top.getTagName())) {
      top.close(pStartOffset, pEndOffset - 1, pStartLine, pEndLine);
      mStack.pop();
    }
  }

  public void handleSSI(String pSSIName, int pStartOffset, int pEndOffset,
                        int pStartLine, int pEndLine, Attributes pAttributes) {
    Class c = (Class) mSSIToClasses.get(pSSIName.toLowerCase());
    if (c != null && !isIgnoringContainedTags())
      getTop().addNode(create(c, pSSIName, pStartOffset, pEndOffset, pStartLine, pEndLine, pAttributes));
  }

  public void handleComment(String pText, int pStartOffset, int pEndOffset,
                            int pStartLine, int pEndLine) {}

  public void handleMarkup(String pText, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine) {}

  public void handleContent(String pContent, int pStartOffset, int pEndOffset,
                            int pStartLine, int pEndLine) {
    if (getTop().needsText()) addText(pContent);
  }

  public void handleEOF(int pOffset, int pEndLine) {}

  public void handleStartJSP(String pJSPName, int pStartOffset, int pEndOffset,
                             int pStartLine, int pEndLine, Attributes pAttributes) {
    mPendingJSP = pJSPName;
    mPendingStart = pStartOffset;
    mPendingStartLine = pStartLine;
    mPendingAttributes = pAttributes;
  }

  public void handleEndJSP(String pImage, int pStartOffset, int pEndOffset,
                           int pStartLine, int pEndLine) {
    String name = mPendingJSP;
    if (name == null || isIgnoringContainedTags()) { mPendingJSP = null; return; }
    String key = name.substring(1);
    int sp = key.indexOf(' ');
    if (sp > 0) key = key.substring(0, sp);
    Class c = getJSPClass(key, mPendingAttributes);
    mPendingJSP = null;
    if (c == null) return;
    String image = pImage.endsWith("%>") ? pImage.substring(0, pImage.length() - 2) : pImage;
    getTop().addNode(create(c, image, mPendingStart, pEndOffset, mPendingStartLine, pEndLine,
                            mPendingAttributes));
  }

  public void handleJSPComment(String pImage, int pStartOffset, int pEndOffset,
                               int pStartLine, int pEndLine) {}

  public boolean handleErrors() { return true; }

  public void handleError(int pStartLine, int pEndLine, String pString, String[] pExpected) {
    if (mErrors == null) mErrors = new StringBuilder();
    mErrors.append("line ").append(pStartLine).append(": ").append(pString).append('\n');
  }
}
