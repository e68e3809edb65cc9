/*
 * Turns a DOM template into objects. buildContext visits the document element's element children
 * in order, and buildValue dispatches each one by tag and attributes to a context lookup, null, a
 * literal, a function result or a bean. Any element with a non-empty id and a non-null value is
 * stored in the shared XclContext. A property's ref attribute naming an id not yet defined is
 * deferred in that context, and buildContext calls resolve only after all top-level elements, so
 * such forward references are assigned last. Classes load through the given class loader, or
 * through Class.forName when it is null.
 */
package atg.xcl;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds an XclContext from a template document. Each element under the
 * document element builds one object; those with an <code>id</code>
 * attribute become elements of the context. An element builds:
 * <ul>
 * <li><code>&lt;ref id="x"/&gt;</code>: the context element x;
 * <li><code>&lt;null/&gt;</code>: null;
 * <li><code>&lt;value type="int" value="3"/&gt;</code> (or the value as
 *   text): a value of the given type (a primitive type or a class with
 *   a property editor; String by default);
 * <li>an element with an <code>xcl-function-builder</code> attribute: the
 *   result of the Function that builder makes, applied to the values of
 *   the child elements (<code>property</code> children configure the
 *   function);
 * <li>any other element: an object made by the class named in its
 *   <code>xcl-object-builder</code> attribute (an ObjectBuilder), or else
 *   an instance of its <code>class</code> attribute. Its other attributes
 *   and its <code>property</code> children (value attribute, ref
 *   attribute, a child element or text) set its properties, through the
 *   PropertyBuilder named by <code>xcl-property-builder</code> or the
 *   default one; <code>event</code> children add event listeners. If the
 *   object builder is a ContainerBuilder, the other children are added
 *   to the object.
 * </ul>
 */
public class XclContextBuilder
  implements ContextBuilder
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclContextBuilder.java#2 $$Change: 651448 $";

  /**
   * These names, and any name starting with xmlns, steer the builder and are never set as bean
   * properties.
   */
  static final String[] RESERVED_ATTRIBUTES = {
    "id", "class", "key", "serializable", "xcl-object-builder", "xcl-property-builder",
    "xcl-function-builder"
  };

  Document mDocument;
  XclContext mContext;
  ClassLoader mClassLoader;

  public XclContextBuilder(Document pDocument, XclContext pContext, ClassLoader pClassLoader)
  {
    mDocument = pDocument;
    mContext = pContext;
    mClassLoader = pClassLoader;
  }

  public XclContext getContext() { return mContext; }

  /** Builds every top-level element, then resolves deferred references */
  public void buildContext()
    throws XclException
  {
    NodeList children = mDocument.getDocumentElement().getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element))
        continue;
      try {
        // The built value is discarded here; a top-level element matters only through its id being
        // stored in the context.
        buildValue(children.item(i));
      }
      catch (UnsatisfiedReferenceException exc) {
        // A <ref> element to an undefined id throws rather than deferring, so only the ref
        // attribute of a property element may point forward.
        throw new XclException(exc.getMessage(), exc);
      }
    }
    // Deferred references are assigned only now, after every top-level element has had the chance
    // to define its id.
    mContext.resolve();
  }

  public Object buildObject(Node pNode)
    throws XclException, UnsatisfiedReferenceException
  {
    return buildValue(pNode).value;
  }

  public XclValue buildValue(Node pNode)
    throws XclException, UnsatisfiedReferenceException
  {
    // Text and other non-element nodes become their node value as a String.
    if (!(pNode instanceof Element))
      return new XclValue(String.class, pNode.getNodeValue());
    Element el = (Element)pNode;
    String tag = el.getTagName();
    XclValue ret;
    if (tag.equals("ref")) {
      Object obj = mContext.getElement(el.getAttribute("id"));
      if (obj == null)
        throw new UnsatisfiedReferenceException(el.getAttribute("id"));
      // The value's type is the runtime class of the stored object.
      ret = new XclValue(obj.getClass(), obj);
    }
    else if (tag.equals("null"))
      ret = XclValue.NULL_VALUE;
    else if (tag.equals("value"))
      ret = buildLiteral(el);
    else if (el.getAttribute("xcl-function-builder").length() > 0)
      ret = buildFunctionValue(el);
    else
      ret = buildBean(el);
    // Null results are never stored, so <null id="x"/> leaves x undefined and a later ref to x
    // fails or is deferred; a repeated id replaces the earlier object.
    if (el.getAttribute("id").length() > 0 && ret.value != null)
      mContext.putElement(el.getAttribute("id"), ret.value);
    return ret;
  }

  //-------------------------------------
  XclValue buildLiteral(Element pElement)
    throws XclException
  {
    // hasAttribute lets an empty value attribute win over the element's text.
    String text = pElement.hasAttribute("value") ? pElement.getAttribute("value") : getText(pElement);
    String type = pElement.getAttribute("type");
    // With no type, or a String type, the text is kept untrimmed.
    if (type.length() == 0 || type.equals("String") || type.equals("java.lang.String"))
      return new XclValue(String.class, text);
    // Primitive names are matched first because Class.forName cannot load "int"; type int with
    // value " 3 " gives the editor "3".
    Class c = primitiveClass(type);
    if (c == null)
      c = loadClass(type);
    PropertyEditor pe = PropertyEditorManager.findEditor(c);
    if (pe == null)
      throw new XclException("No property editor for type " + type);
    try {
      pe.setAsText(text.trim());
    }
    catch (IllegalArgumentException exc) {
      throw new XclException("Bad " + type + " value: " + text, exc);
    }
    return new XclValue(c, pe.getValue());
  }

  static Class primitiveClass(String pName)
  {
    // Matched by Class.getName, so names such as "int" or "boolean"; "void" is not included.
    Class[] prims = { int.class, long.class, short.class, byte.class, boolean.class,
                      char.class, float.class, double.class };
    for (int i = 0; i < prims.length; i++)
      if (prims[i].getName().equals(pName))
        return prims[i];
    return null;
  }

  //-------------------------------------
  XclValue buildFunctionValue(Element pElement)
    throws XclException, UnsatisfiedReferenceException
  {
    // A new builder instance is made for each element through its no-arg constructor.
    FunctionBuilder fb = (FunctionBuilder)newInstance(pElement.getAttribute("xcl-function-builder"));
    Function f = fb.buildFunction(this, pElement);
    Vector args = new Vector();
    NodeList children = pElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element))
        continue;
      Element c = (Element)children.item(i);
      // property children configure the function instead of becoming arguments; every other child
      // element is built, in document order, as one argument.
      if (c.getTagName().equals("property"))
        assignProperty(f, c, new DefaultPropertyBuilder());
      else
        args.addElement(buildValue(c));
    }
    XclValue[] argArray = new XclValue[args.size()];
    args.copyInto(argArray);
    // The function is applied only after all its properties are set.
    Object result = f.apply(this, argArray, pElement);
    // A null result becomes NULL_VALUE, so it is not stored under the element's id.
    return (result == null) ? XclValue.NULL_VALUE : new XclValue(result.getClass(), result);
  }

  //-------------------------------------
  XclValue buildBean(Element pElement)
    throws XclException, UnsatisfiedReferenceException
  {
    String builderName = pElement.getAttribute("xcl-object-builder");
    ObjectBuilder ob;
    // xcl-object-builder takes precedence over class; with neither, DefaultObjectBuilder is used.
    if (builderName.length() > 0)
      ob = (ObjectBuilder)newInstance(builderName);
    else if (pElement.getAttribute("class").length() > 0) {
      // the class is loaded through the template's class loader
      final Class c = loadClass(pElement.getAttribute("class"));
      ob = new ObjectBuilder() {
        public Object buildObject(ContextBuilder pBuilder, Element pEl) {
          try {
            // Any failure to construct is wrapped in an XclException naming the class.
            return c.getDeclaredConstructor().newInstance();
          }
          catch (Exception exc) {
            throw new XclException(c.getName() + ": " + exc, exc);
          }
        }
      };
    }
    else
      ob = new DefaultObjectBuilder();
    Object obj = ob.buildObject(this, pElement);
    ContainerBuilder container = (ob instanceof ContainerBuilder) ? (ContainerBuilder)ob : null;
    // configureContainer runs before any attribute or child is applied to the object.
    if (container != null)
      container.configureContainer(this, obj, pElement);

    PropertyBuilder defaultPB = new DefaultPropertyBuilder();
    NamedNodeMap attrs = pElement.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      String name = attrs.item(i).getNodeName();
      // The bean element's own attributes always go through the default property builder as raw
      // strings; xcl-property-builder applies only on property children.
      if (!isReserved(name))
        defaultPB.assignProperty(this, obj, name, attrs.item(i).getNodeValue(), pElement);
    }

    NodeList children = pElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element))
        continue;
      Element c = (Element)children.item(i);
      // Children are handled in document order, so a later property element overrides an earlier
      // one or an attribute of the same name.
      if (c.getTagName().equals("property"))
        assignProperty(obj, c, defaultPB);
      else if (c.getTagName().equals("event"))
        assignProperty(obj, c, new EventListenerBuilder());
      else if (container != null)
        container.addToContainer(this, obj, buildValue(c).value, c);
      else
        throw new XclException("Element <" + c.getTagName() + "> in <" + pElement.getTagName() +
                               "> is not a property, and " + obj.getClass().getName() + " is not a container");
    }
    // The result's type is the built object's runtime class.
    return new XclValue(obj.getClass(), obj);
  }

  /** Sets a property from a property (or event) element */
  void assignProperty(Object pObject, Element pElement, PropertyBuilder pDefault)
    throws XclException, UnsatisfiedReferenceException
  {
    String name = pElement.getAttribute("name");
    PropertyBuilder pb = pDefault;
    // An xcl-property-builder on the property element replaces the default builder for this
    // property only.
    if (pElement.getAttribute("xcl-property-builder").length() > 0)
      pb = (PropertyBuilder)newInstance(pElement.getAttribute("xcl-property-builder"));
    Object value;
    // The value attribute comes first, then the ref attribute, then the first child element, and
    // last the text.
    if (pElement.hasAttribute("value"))
      value = pElement.getAttribute("value");
    else if (pElement.hasAttribute("ref")) {
      value = mContext.getElement(pElement.getAttribute("ref"));
      if (value == null) {
        // The deferred assignment is later made by XclContext.resolve through
        // DynamicBeans.setPropertyValue, bypassing the chosen property builder.
        mContext.addUnresolvedReference(pObject, name, pElement.getAttribute("ref"));
        return;
      }
    }
    else {
      Element child = firstChildElement(pElement);
      // Only the first child element is built; any later siblings are ignored.
      value = (child == null) ? getText(pElement) : buildValue(child).value;
    }
    pb.assignProperty(this, pObject, name, value, pElement);
  }

  //-------------------------------------
  static boolean isReserved(String pName)
  {
    for (int i = 0; i < RESERVED_ATTRIBUTES.length; i++)
      if (RESERVED_ATTRIBUTES[i].equals(pName)) return true;
    // Namespace declarations such as xmlns or xmlns:x are skipped as well.
    return pName.startsWith("xmlns");
  }

  static Element firstChildElement(Element pElement)
  {
    NodeList children = pElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
      if (children.item(i) instanceof Element)
        return (Element)children.item(i);
    return null;
  }

  static String getText(Element pElement)
  {
    StringBuffer buf = new StringBuffer();
    NodeList children = pElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      // Text and CDATA pieces are joined and comments and child elements skipped; the result is
      // trimmed.
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
        buf.append(n.getNodeValue());
    }
    return buf.toString().trim();
  }

  Class loadClass(String pName)
    throws XclException
  {
    try {
      return (mClassLoader == null) ? Class.forName(pName) : mClassLoader.loadClass(pName);
    }
    catch (ClassNotFoundException exc) {
      throw new XclException("Class not found: " + pName, exc);
    }
  }

  Object newInstance(String pClassName)
    throws XclException
  {
    try {
      return loadClass(pClassName).getDeclaredConstructor().newInstance();
    }
    catch (XclException exc) {
      // An XclException from loadClass is rethrown as is, so the class-not-found message is not
      // wrapped a second time.
      throw exc;
    }
    catch (Exception exc) {
      // Any reflective failure, such as a missing no-arg constructor, is wrapped in an
      // XclException naming the class.
      throw new XclException(pClassName + ": " + exc, exc);
    }
  }
}
