package atg.ui.document;

/**
 * Where a component goes in a DocumentLayout: its row, and the space above,
 * left of, below and right of it.
 */
public class DocumentConstraints
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/document/DocumentConstraints.java#2 $$Change: 651448 $";

  int mRow;
  int mTop, mLeft, mBottom, mRight;
  /** Space above the row (set by vertical space constraints) */
  int mRowSpace;
  boolean mStretch;

  /** Spacing only: the space around a component */
  public static DocumentConstraints size(int pTop, int pLeft, int pBottom, int pRight)
  {
    DocumentConstraints c = new DocumentConstraints();
    c.mTop = pTop;
    c.mLeft = pLeft;
    c.mBottom = pBottom;
    c.mRight = pRight;
    return c;
  }

  public int getRow() { return mRow; }
}
