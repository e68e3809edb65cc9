package atg.sgmlparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag with a body: holds the nodes between its start and end tag, and
 * where its end tag closes (mCloseEndOffset, mCloseEndLine) once mClosed.
 */
public class EnclosingTagSGMLTree extends TagSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/EnclosingTagSGMLTree.java#1 $$Change: 651448 $";

  //-------------------------------------
  protected List<SGMLTree> mNodes = new ArrayList<SGMLTree>();
  /** True once the matching end tag was seen */
  protected boolean mClosed;
  protected int mCloseStartOffset;
  protected int mCloseEndOffset;
  protected int mCloseStartLine;
  protected int mCloseEndLine;

  //-------------------------------------
  public int numNodes() { return mNodes.size(); }
  public SGMLTree getNode(int pIndex) { return mNodes.get(pIndex); }

  public void addNode(SGMLTree pNode) {
    mNodes.add(pNode);
    pNode.setParent(this);
  }

  /** Called on the matching end tag */
  public void close(int pStart, int pEnd, int pStartLine, int pEndLine) {
    mClosed = true;
    mCloseStartOffset = pStart;
    mCloseEndOffset = pEnd;
    mCloseStartLine = pStartLine;
    mCloseEndLine = pEndLine;
  }

  public boolean isClosed() { return mClosed; }
  public int getCloseStartOffset() { return mCloseStartOffset; }
  public int getCloseEndOffset() { return mCloseEndOffset; }
  public int getCloseEndLine() { return mCloseEndLine; }

  /** Whether the tag waits for an end tag to hold a body */
  public boolean expectsEndTag() { return true; }

  /** Whether tags inside the body are kept as text rather than parsed */
  public boolean ignoreContainedTags() { return false; }
}
