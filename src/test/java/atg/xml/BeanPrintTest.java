/*
 * Prints a Shape bean with atg.xml.beans handlers and parses the output back. The check is that
 * int arrays survive both as a nested element and as an attribute. The handler set maps shape to
 * the bean, sizes to a child element read as an int[] atom, and marks to an attribute.
 */
package atg.xml;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

/**
 * atg.xml.beans: printing a bean to XML and parsing it back.
 */
public class BeanPrintTest
{
  /**
   * Bean with two int array properties: sizes travels through an element, marks through an
   * attribute.
   */
  public static class Shape
  {
    int[] mSizes, mMarks;
    public int[] getSizes() { return mSizes; }
    public void setSizes(int[] pSizes) { mSizes = pSizes; }
    public int[] getMarks() { return mMarks; }
    public void setMarks(int[] pMarks) { mMarks = pMarks; }
  }

  @Test
  public void primitiveArraysRoundTrip() throws Exception
  {
    ElemHandlerTagProcessor p = new ElemHandlerTagProcessor(new ElemHandler[] {
      new ElemToBean("shape", Shape.class,
                     new ElemToProperty[] { new ElemToProperty("sizes", "sizes") },
                     new AttributeToProperty[] { new AttributeToProperty("marks", "marks") }),
      new ElemToAtom("sizes", int[].class) });
    Shape s = new Shape();
    s.setSizes(new int[] { 1, 2, 3 });
    s.setMarks(new int[] { 7, 8 });
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream writes UTF-8 with autoflush, so the printed bytes are all in out before parse
    // reads them.
    p.print(s, 2, null, null, true, new PrintStream(out, true, "UTF-8"));

    Shape back = (Shape)p.parse(new ByteArrayInputStream(out.toByteArray()));
    // The printed XML is the assertion message, so a failure shows what was written.
    assertArrayEquals(out.toString("UTF-8"), new int[] { 1, 2, 3 }, back.getSizes());
    assertArrayEquals(out.toString("UTF-8"), new int[] { 7, 8 }, back.getMarks());
  }
}
