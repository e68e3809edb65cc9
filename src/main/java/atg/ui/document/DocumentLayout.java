/*
 * Places components in rows from the top, in the order they were added, with the spacing their
 * DocumentConstraints give. One pass in layout serves both layoutContainer, which places the
 * components, and preferredLayoutSize, which only measures and gives no width to stretch to. A
 * component added without DocumentConstraints gets them from the shared
 * DefaultDocumentConstraints, so it goes on the right in that object's current row.
 */
package atg.ui.document;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays components out like text in a document: in rows from the top, side
 * by side in each row, with the spacing their DocumentConstraints give. A
 * component alone in its row may be stretched to the container's width.
 */
public class DocumentLayout implements LayoutManager2
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/document/DocumentLayout.java#2 $$Change: 651448 $";

  /**
   * The order of addition decides each component's place from left to right and where a row
   * starts.
   */
  List mComponents = new ArrayList();
  Map mConstraints = new HashMap();
  DefaultDocumentConstraints mDefault;

  /** @param pStretch true to stretch a component alone in its row */
  public DocumentLayout(boolean pStretch)
  {
    mDefault = new DefaultDocumentConstraints(pStretch);
  }

  /** The place where the next component goes */
  public DefaultDocumentConstraints getDefaultDocumentConstraints() { return mDefault; }

  public void addLayoutComponent(Component pComp, Object pConstraints)
  {
    // With no DocumentConstraints (the name form passes null), the component gets zero spacing in
    // the default's current row, and any vertical space waiting there goes above it.
    DocumentConstraints c = (pConstraints instanceof DocumentConstraints) ?
      (DocumentConstraints)pConstraints : mDefault.getConstraintsForOnRight(DocumentConstraints.size(0, 0, 0, 0));
    mComponents.add(pComp);
    mConstraints.put(pComp, c);
  }

  public void addLayoutComponent(String pName, Component pComp) { addLayoutComponent(pComp, null); }

  public void removeLayoutComponent(Component pComp)
  {
    mComponents.remove(pComp);
    mConstraints.remove(pComp);
  }

  /** Lays out (if pContainer is given) and returns the size used */
  Dimension layout(Container pContainer, int pWidth, boolean pPlace)
  {
    int y = 0, maxWidth = 0;
    // Row -1 matches no real row, so the first component always opens a row, at a y equal to its
    // row space.
    int row = -1, x = 0, rowHeight = 0;
    for (int i = 0; i < mComponents.size(); i++) {
      Component comp = (Component)mComponents.get(i);
      DocumentConstraints c = (DocumentConstraints)mConstraints.get(comp);
      if (c.mRow != row) {
        // A new row starts whenever the row number differs from the previous component's; for
        // example, a first row 30 high followed by a row with space 8 gives y = 38.
        y += rowHeight + c.mRowSpace;
        row = c.mRow;
        x = 0;
        rowHeight = 0;
      }
      Dimension d = comp.getPreferredSize();
      int w = d.width;
      // Stretching happens only when a width is given: in a width of 400 with spacing 8 on each
      // side, a component that prefers 100 gets 384.
      if (c.mStretch && alone(comp, c) && pWidth > 0)
        w = Math.max(w, pWidth - c.mLeft - c.mRight);
      if (pPlace)
        comp.setBounds(x + c.mLeft, y + c.mTop, w, d.height);
      x += c.mLeft + w + c.mRight;
      // A row is as high as its tallest component plus that component's top and bottom space.
      rowHeight = Math.max(rowHeight, c.mTop + d.height + c.mBottom);
      maxWidth = Math.max(maxWidth, x);
    }
    return new Dimension(maxWidth, y + rowHeight);
  }

  boolean alone(Component pComp, DocumentConstraints pConstraints)
  {
    for (int i = 0; i < mComponents.size(); i++)
      if (mComponents.get(i) != pComp &&
          ((DocumentConstraints)mConstraints.get(mComponents.get(i))).mRow == pConstraints.mRow)
        return false;
    return true;
  }

  public void layoutContainer(Container pParent)
  {
    Insets in = pParent.getInsets();
    int width = pParent.getWidth() - in.left - in.right;
    // Positions come out relative to the inside of the insets and are shifted by them afterward.
    layout(pParent, width, true);
    for (int i = 0; i < mComponents.size(); i++) {
      Component comp = (Component)mComponents.get(i);
      comp.setLocation(comp.getX() + in.left, comp.getY() + in.top);
    }
  }

  public Dimension preferredLayoutSize(Container pParent)
  {
    Insets in = pParent.getInsets();
    Dimension d = layout(pParent, 0, false);
    return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container pParent) { return preferredLayoutSize(pParent); }
  public Dimension maximumLayoutSize(Container pParent) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }
  public float getLayoutAlignmentX(Container pParent) { return 0; }
  public float getLayoutAlignmentY(Container pParent) { return 0; }
  public void invalidateLayout(Container pParent) { }
}
