package atg.ui.document;

/**
 * The place where the next component of a DocumentLayout goes: a current
 * row, with components put side by side in it.
 */
public class DefaultDocumentConstraints
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/document/DefaultDocumentConstraints.java#2 $$Change: 651448 $";

  int mRow;
  int mPendingSpace;
  boolean mStretch;

  DefaultDocumentConstraints(boolean pStretch)
  {
    mStretch = pStretch;
  }

  /** Adds vertical space above the current row; returns the constraints of the space */
  public DocumentConstraints getConstraintsForVerticalSpace(int pHeight)
  {
    mPendingSpace += pHeight;
    DocumentConstraints c = DocumentConstraints.size(0, 0, 0, 0);
    c.mRow = mRow;
    c.mRowSpace = pHeight;
    return c;
  }

  /** The constraints of a component put on the right in the current row */
  public DocumentConstraints getConstraintsForOnRight(DocumentConstraints pSpacing)
  {
    DocumentConstraints c = DocumentConstraints.size(pSpacing.mTop, pSpacing.mLeft,
                                                     pSpacing.mBottom, pSpacing.mRight);
    c.mRow = mRow;
    c.mRowSpace = mPendingSpace;
    c.mStretch = mStretch;
    mPendingSpace = 0;
    return c;
  }

  /** Starts a new row */
  public void nextRow()
  {
    mRow++;
  }
}
