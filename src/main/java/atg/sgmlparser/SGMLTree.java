package atg.sgmlparser;

/**
 * A node of the tree built from a page: the text it was made from, where
 * it starts and ends (character offsets and 1-based lines) and, for tags,
 * its attributes.  Offsets are those of the first and the last character.
 * Subclasses (tags, tags with a body) add structure; the
 * page compiler's nodes add rendering.
 */
public class SGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/SGMLTree.java#1 $$Change: 651448 $";

  //-------------------------------------
  /** The tag name (for tags) or the text (for text, comments and code) */
  protected String mTagName;
  protected Attributes mAttributes;
  protected int mStartOffset;
  protected int mEndOffset;
  protected int mStartLine;
  protected int mEndLine;
  protected EnclosingTagSGMLTree mParent;

  //-------------------------------------
  /**
   * Sets the node up from what the parser found.  pContext is the
   * builder's parse context, passed on for subclasses.
   */
  public void init(Object pContext, String pText, int pStart, int pEnd,
                   int pStartLine, int pEndLine, Attributes pAtts)
  {
    mTagName = pText;
    mStartOffset = pStart;
    mEndOffset = pEnd;
    mStartLine = pStartLine;
    mEndLine = pEndLine;
    mAttributes = (pAtts == null) ? new Attributes() : pAtts;
  }

  //-------------------------------------
  public String getTagName() { return mTagName; }
  public Attributes getAttributes() { return mAttributes; }
  public int getStartOffset() { return mStartOffset; }
  public int getEndOffset() { return mEndOffset; }
  public int getStartLine() { return mStartLine; }
  public int getEndLine() { return mEndLine; }
  public EnclosingTagSGMLTree getParent() { return mParent; }
  public void setParent(EnclosingTagSGMLTree pParent) { mParent = pParent; }

  /** Whether the node keeps the text of its body */
  public boolean needsText() { return false; }

  public String toString() {
    return getClass().getName() + "[" + mTagName + " " + mStartLine + "]";
  }
}
