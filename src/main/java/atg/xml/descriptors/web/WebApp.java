package atg.xml.descriptors.web;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The web-app element of a web.xml (Servlet 2.3 DTD). All its elements are
 * kept in document order: distributable, context-param and
 * servlet-mapping as objects, the others as DOM elements. Elements added
 * through getContextParam() and setDistributable are put where the DTD
 * wants them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "web-app")
public class WebApp
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/descriptors/web/WebApp.java#2 $$Change: 651448 $";

  /** The elements of web-app in the order the DTD gives them */
  static final List ELEMENT_ORDER = Arrays.asList(new String[] {
    "icon", "display-name", "description", "distributable", "context-param", "filter",
    "filter-mapping", "listener", "servlet", "servlet-mapping", "session-config", "mime-mapping",
    "welcome-file-list", "error-page", "taglib", "resource-env-ref", "resource-ref",
    "security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref"
  });

  @XmlElementRefs({
    @XmlElementRef(type = DistributableType.class),
    @XmlElementRef(type = ContextParamType.class),
    @XmlElementRef(type = ServletMappingType.class)
  })
  @XmlAnyElement(lax = true)
  protected List<Object> content;

  @XmlAttribute
  protected String id;

  /** All the elements, in order (live list) */
  public List<Object> getContent()
  {
    if (content == null) content = new ArrayList<Object>();
    return content;
  }

  /** The context-param elements (a live view; add puts them in DTD order) */
  public List getContextParam() { return new ElementView(ContextParamType.class, "context-param"); }

  /** The servlet-mapping elements (a live view) */
  public List getServletMapping() { return new ElementView(ServletMappingType.class, "servlet-mapping"); }

  public DistributableType getDistributable()
  {
    List l = new ElementView(DistributableType.class, "distributable");
    return l.isEmpty() ? null : (DistributableType)l.get(0);
  }

  public void setDistributable(DistributableType pValue)
  {
    List l = new ElementView(DistributableType.class, "distributable");
    l.clear();
    if (pValue != null)
      l.add(pValue);
  }

  static String elementName(Object pObject)
  {
    if (pObject instanceof Element) {
      Element e = (Element)pObject;
      return (e.getLocalName() != null) ? e.getLocalName() : e.getTagName();
    }
    if (pObject instanceof ContextParamType) return "context-param";
    if (pObject instanceof ServletMappingType) return "servlet-mapping";
    if (pObject instanceof DistributableType) return "distributable";
    return null;
  }

  /** The elements of one class, in the content list */
  class ElementView extends AbstractList
  {
    Class mClass;
    int mRank;

    ElementView(Class pClass, String pName)
    {
      mClass = pClass;
      mRank = ELEMENT_ORDER.indexOf(pName);
    }

    int contentIndex(int pIndex)
    {
      List c = getContent();
      int n = -1;
      for (int i = 0; i < c.size(); i++)
        if (mClass.isInstance(c.get(i)) && ++n == pIndex)
          return i;
      throw new IndexOutOfBoundsException("" + pIndex);
    }

    public Object get(int pIndex) { return getContent().get(contentIndex(pIndex)); }

    public int size()
    {
      int n = 0;
      for (Object o : getContent())
        if (mClass.isInstance(o)) n++;
      return n;
    }

    public Object set(int pIndex, Object pValue) { return getContent().set(contentIndex(pIndex), pValue); }

    public Object remove(int pIndex) { return getContent().remove(contentIndex(pIndex)); }

    /** Adds after the elements that come before this kind in the DTD */
    public void add(int pIndex, Object pValue)
    {
      if (!mClass.isInstance(pValue))
        throw new ClassCastException(pValue.getClass().getName());
      List c = getContent();
      int at = c.size();
      for (int i = 0; i < c.size(); i++) {
        int rank = ELEMENT_ORDER.indexOf(elementName(c.get(i)));
        if (rank > mRank) { at = i; break; }
      }
      c.add(at, pValue);
    }
  }
}
