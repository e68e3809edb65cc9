/*
 * Tests DynamicBeans over three kinds of target. A plain bean is read and written by name and by
 * dotted path, and the path passes through a bean property and a Map entry. The test also checks
 * missing keys, null middle steps, dynamic bean types, a null string value and a read-only
 * property. A DOM element exposes its attributes and its DOM getters as properties. A separate
 * test expects an exception when the first step of a path names no property.
 */
package atg.beans;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Dynamic bean access over plain beans, Maps and DOM nodes.
 */
public class DynamicBeansTest {

  /**
   * age has a getter and no setter, so it is read-only; attributes is a Map, so paths through it
   * reach map keys.
   */
  public static class Person {
    String mName;
    Map mAttributes = new HashMap();
    Person mFriend;
    public String getName() { return mName; }
    public void setName(String pName) { mName = pName; }
    public Map getAttributes() { return mAttributes; }
    public Person getFriend() { return mFriend; }
    public void setFriend(Person pFriend) { mFriend = pFriend; }
    public int getAge() { return 7; }
  }

  @Test
  public void beansMapsAndDomNodes() throws Exception {
    Person p = new Person();
    Person friend = new Person();
    p.setFriend(friend);
    DynamicBeans.setPropertyValue(p, "name", "Ann");
    DynamicBeans.setSubPropertyValue(p, "friend.name", "Bob");
    DynamicBeans.setSubPropertyValue(p, "attributes.color", "blue");
    assertEquals("Ann", DynamicBeans.getPropertyValue(p, "name"));
    assertEquals("Bob", DynamicBeans.getSubPropertyValue(p, "friend.name"));
    assertEquals("blue", DynamicBeans.getSubPropertyValue(p, "attributes.color"));
    // A missing map key gives Boolean.FALSE, not null.
    assertEquals(Boolean.FALSE, DynamicBeans.getSubPropertyValue(p, "attributes.empty"));
    // friend's friend is null, and the path gives null instead of an exception.
    assertNull(DynamicBeans.getSubPropertyValue(p, "friend.friend.name"));
    assertTrue(DynamicBeans.isDynamicBean(HashMap.class));
    // A Map type counts as a dynamic bean; a plain bean class does not.
    assertFalse(DynamicBeans.isDynamicBean(Person.class));
    assertTrue(DynamicBeans.getBeanInfo(p.getAttributes()).hasProperty("color"));

    // Setting a bean-typed property from a null string must not throw.
    DynamicBeans.setPropertyValueFromString(friend, "friend", null);
    try {
      // age has no setter, so setting it from a string throws PropertyNotFoundException.
      DynamicBeans.setPropertyValueFromString(p, "age", "3");
      fail("read-only property set");
    }
    catch (PropertyNotFoundException exc) {
      // expected: age has no setter
    }

    Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader("<item id=\"a1\"><sub/></item>"))).getDocumentElement();
    // An attribute name gives the Attr node, not its text, so the value is read with getNodeValue.
    org.w3c.dom.Node attr = (org.w3c.dom.Node) DynamicBeans.getPropertyValue(e, "id");
    assertEquals("a1", attr.getNodeValue());
    // nodeName is answered by the element's DOM getter.
    assertEquals("item", DynamicBeans.getPropertyValue(e, "nodeName"));
  }

  @Test(expected = PropertyNotFoundException.class)
  public void missingPropertyIsReported() throws Exception {
    // The first step names no property, so this path throws, unlike a null middle step, which
    // gives null.
    DynamicBeans.getSubPropertyValue(new Person(), "nosuch.name");
  }
}
