/*
 * Exercises the XCL API on templates loaded by name. Tests build a context and read its elements,
 * run an action element, serialize a template and read it back, and parse the template's resource
 * properties. Others check that an element with an id that builds to null is left undefined, and
 * that an unknown template raises XclException. XclTestBean is the bean type the templates build.
 */
package atg.xcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * Build a context from an XCL template, serialize the template,
 * extract its resources.
 */
public class XclTest
{
  static final String TEMPLATE = "atg.xcl.XclSample";

  @Test
  public void buildsContextSerializesAndListsResources() throws Exception
  {
    XclContext ctx = Xcl.getTemplate(TEMPLATE).createContext();
    // Comparing the listed names as one string also fixes their order.
    assertEquals(Collections.list(ctx.listElementNames()).toString(), "[first, second, list, rename]");
    XclTestBean first = (XclTestBean)ctx.getElement("first");
    assertEquals("one", first.getName());
    assertEquals(3, first.getCount());
    // a reference to an element defined later in the template
    assertSame(ctx.getElement("second"), first.getFriend());
    Vector list = (Vector)ctx.getElement("list");
    assertEquals("a", list.get(0));
    assertSame(first, list.get(1));
    ((XclAction)ctx.getElement("rename")).doAction(null);
    // The action changes the bean held in the context, so reading "second" again after doAction
    // shows its effect.
    assertEquals("renamed", ((XclTestBean)ctx.getElement("second")).getName());

    // -serialize: the template survives serialization
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Xcl.serializeTemplate(getClass().getClassLoader().getResourceAsStream("atg/xcl/XclSample.xml"), out);
    // The serialized bytes in out are read back with a plain ObjectInputStream into an
    // XclTemplate.
    XclTemplate t = (XclTemplate)new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
    // A fresh context from the deserialized template builds first with the same name, so the
    // template survived the round trip.
    assertEquals("one", ((XclTestBean)t.createContext().getElement("first")).getName());

    // -resources
    Properties p = new Properties();
    // parseResources fills p from the template's resources, where second.name is read back as
    // "two".
    Xcl.parseResources(TEMPLATE, p);
    assertEquals("two", p.getProperty("second.name"));
  }

  // An element with an id that builds to null stays undefined, and the rest is built.
  @Test
  public void nullElementWithIdIsLeftUndefined() throws Exception
  {
    XclContext ctx = Xcl.getTemplate("atg.xcl.XclNull").createContext();
    // getElement gives null for the undefined id, and building went on, since "after" still
    // exists.
    assertNull(ctx.getElement("none"));
    assertEquals("one", ((XclTestBean)ctx.getElement("after")).getName());
  }

  @Test
  public void unknownTemplateFails()
  {
    try {
      Xcl.getTemplate("atg.xcl.NoSuchTemplate");
      fail();
    }
    catch (XclException exc) {
      // The exception message is expected to name the missing template.
      assertTrue(exc.getMessage().contains("NoSuchTemplate"));
    }
  }
}
