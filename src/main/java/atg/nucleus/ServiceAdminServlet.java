/*
 * Renders and acts on the HTML administration page of the component held in mService, reached
 * through the servlet entry points, which hand every request to printService. printService picks
 * one of three views from the request parameters: one property (optionally setting it first), one
 * method call, or the full page of sections. All views share mService, mNucleus and the static
 * sFormatters; links back to this page are built by formatServiceName from the request's context
 * and servlet path. Subclasses hook in through printAdmin, getDynamicPropertyValue and
 * allowPropertyValueLink.
 */
package atg.nucleus;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.naming.NameContext;
import atg.service.dynamo.LangLicense;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administration page of one Nucleus component (the component browser).
 * The page shows the component's name and class, the elements of a name
 * context, the component's own admin content ({@link #printAdmin}, which
 * subclasses override) and the table of its properties. Request parameters:
 * <ul>
 * <li><code>propertyName</code>: show that property alone, with its long
 *   formatted value and a form to change it;
 * <li><code>propertyName</code> with <code>newValue</code>: set the property
 *   from the text (through its property editor, or a component name);
 * <li><code>invokeMethod</code>: call the named public no-argument method
 *   and show its result.
 * </ul>
 * The component's path is the request's path info; links to other
 * components are made relative to the request's servlet path.
 */
public class ServiceAdminServlet implements Servlet, PropertyValueFormatter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceAdminServlet.java#2 $$Change: 651448 $";

  /**
   * Bundle name that getResourceString looks messages up in.
   */
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  /**
   * The property table links, the change-value form and printService all use these constants, so
   * the parameter names stay in step.
   */
  static final String PROPERTY_NAME = "propertyName";
  static final String NEW_VALUE = "newValue";
  static final String INVOKE_METHOD = "invokeMethod";

  /**
   * Shared by every instance; getFormatter picks a formatter by the value given, and a null result
   * means none applies.
   */
  static PropertyValueFormatters sFormatters = new PropertyValueFormatters();

  //-------------------------------------
  /** The component this page administers */
  protected Object mService;

  /** The Nucleus the component lives in */
  protected Nucleus mNucleus;

  /**
   * Null until the container calls init.
   */
  ServletConfig mServletConfig;

  //-------------------------------------
  public ServiceAdminServlet(Object pService, Nucleus pNucleus)
  {
    // Neither argument is checked: a null service gives a page without class, property or method
    // sections, and a null Nucleus disables component links and the checkAccess calls guarded
    // below.
    mService = pService;
    mNucleus = pNucleus;
  }

  /** Returns the message of the Nucleus resource bundle with the key. */
  public String getResourceString(String pKey)
  {
    // The bundle is fetched on every call, for the licensed default locale.
    ResourceBundle b = ResourceUtils.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, b);
  }

  //-------------------------------------
  // Servlet

  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
  }

  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  public String getServletInfo() {
    return "Administration of " + mService;
  }

  public void destroy() {
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    // A request or response that is not HTTP fails here with a ClassCastException.
    service((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
  }

  //-------------------------------------
  /**
   * Serves the administration page.
   */
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    printService(pRequest, pResponse);
  }

  /**
   * Writes the administration page.
   */
  public void printService(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // The content type is set before the stream is taken so it goes out in the headers.
    pResponse.setContentType("text/html");
    ServletOutputStream out = pResponse.getOutputStream();
    out.print("<html><head><title>");
    printHeaderTitle(pRequest, pResponse, out);
    out.println("</title></head>");
    printBodyTag(pRequest, pResponse, out);
    printTitle(pRequest, pResponse, out);

    // A propertyName parameter wins over invokeMethod: with both given, only the property view is
    // shown.
    String propertyName = pRequest.getParameter(PROPERTY_NAME);
    String method = pRequest.getParameter(INVOKE_METHOD);
    if (propertyName != null)
      printProperty(pRequest, pResponse, out, propertyName);
    else if (method != null)
      printMethodInvocation(pRequest, pResponse, out, method);
    else {
      // Sections of the full page, in display order; printAdmin falls between the directory and
      // the property table.
      printServiceInfo(pRequest, pResponse, out);
      printDirectory(pRequest, pResponse, out);
      printAdmin(pRequest, pResponse, out);
      printProperties(pRequest, pResponse, out);
      printMethods(pRequest, pResponse, out);
    }
    out.println("</body></html>");
  }

  //-------------------------------------
  /** The component's own administration content; nothing by default. */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
  }

  protected void printHeaderTitle(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                  ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // The title is the escaped component path, or "/" when none is known.
    pOut.print(escape(getServiceName(pRequest)));
  }

  protected void printBodyTag(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut)
    throws ServletException, IOException
  {
    pOut.println("<body>");
  }

  /**
   * Prints the component's path, each parent a link to its own page.
   */
  protected void printTitle(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // For the path /a/b the heading reads "/a/b", with "/" linking to the root, "a" to /a and "b"
    // to /a/b.
    String name = getServiceName(pRequest);
    pOut.print("<h1>");
    StringBuilder path = new StringBuilder();
    String[] parts = StringUtils.splitStringAtCharacter(name, '/');
    pOut.print(formatServiceLink("/", pRequest) + "/</a>");
    for (int i = 0; i < parts.length; i++) {
      // Empty pieces, as from a leading or doubled slash, are skipped so no empty link is printed.
      if (parts[i].length() == 0)
        continue;
      path.append('/').append(parts[i]);
      pOut.print(formatServiceLink(path.toString(), pRequest) + escape(parts[i]) + "</a>");
      if (i < parts.length - 1)
        pOut.print("/");
    }
    pOut.println("</h1>");
  }

  /** Prints the component's class and description. */
  protected void printServiceInfo(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                  ServletOutputStream pOut)
    throws ServletException, IOException
  {
    if (mService == null)
      return;
    pOut.println("<h2>Class " + escape(mService.getClass().getName()) + "</h2>");
    if (mService instanceof GenericService) {
      String info = ((GenericService) mService).getServiceInfo();
      if (info != null)
        pOut.println("<p>" + escape(info) + "</p>");
    }
  }

  /** Prints the elements of a name context, each a link to its page. */
  protected void printDirectory(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // Only name contexts have contents to list.
    if (!(mService instanceof NameContext))
      return;
    NameContext c = (NameContext) mService;
    String base = getServiceName(pRequest);
    // A trailing slash is added so child paths join cleanly, e.g. "/atg" and "dynamo" give
    // "/atg/dynamo".
    if (!base.endsWith("/"))
      base = base + "/";
    // Names are sorted so the table order is stable; an empty context prints no table at all.
    String[] names = toSortedArray(c.listElementNames());
    if (names.length == 0)
      return;
    pOut.println("<h2>Contents</h2><table border><tr><th>Name</th><th>Class</th></tr>");
    for (int i = 0; i < names.length; i++) {
      Object el = c.getElement(names[i]);
      pOut.print("<tr><td>" + formatServiceLink(base + names[i], pRequest) + escape(names[i])
                 + "</a></td><td>");
      // An element that resolves to null still gets a row, with an empty class cell.
      pOut.println((el == null ? "" : escape(el.getClass().getName())) + "</td></tr>");
    }
    pOut.println("</table>");
  }

  /** Prints the table of the component's properties. */
  protected void printProperties(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                 ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // Sorted by name; an introspection failure yields an empty array and no table.
    PropertyDescriptor[] pds = getPropertyDescriptors();
    if (pds.length == 0)
      return;
    // One URL serves every row; only the query string differs.
    String url = escape(formatServiceName(getServiceName(pRequest), pRequest));
    pOut.println("<h2>Properties</h2><table border><tr><th>Name</th><th>Value</th><th>Type</th></tr>");
    for (int i = 0; i < pds.length; i++) {
      String name = pds[i].getName();
      String value;
      try {
        // A property without a read method shows an empty value; any Throwable from the getter or
        // the formatter is shown in italics in that cell so the rest of the table still prints.
        value = pds[i].getReadMethod() == null ? "" :
          formatPropertyValue(getDynamicPropertyValue(mService, name, null), pRequest, this);
      }
      catch (Throwable exc) {
        value = "<i>" + escape(exc.toString()) + "</i>";
      }
      // The link carries propertyName, which brings the click back through printService into
      // printProperty.
      pOut.print("<tr><td><a href=\"" + url + "?" + PROPERTY_NAME + "=" + name + "\">"
                 + escape(name) + "</a></td><td>" + value + "</td><td>");
      // A descriptor may report no property type, shown as an empty cell.
      pOut.println(escape(pds[i].getPropertyType() == null ? "" : pds[i].getPropertyType().getName())
                   + "</td></tr>");
    }
    pOut.println("</table>");
  }

  /**
   * Prints one property; with a newValue parameter, sets it first.
   */
  protected void printProperty(HttpServletRequest pRequest, HttpServletResponse pResponse,
                               ServletOutputStream pOut, String pPropertyName)
    throws ServletException, IOException
  {
    String url = escape(formatServiceName(getServiceName(pRequest), pRequest));
    String newValue = pRequest.getParameter(NEW_VALUE);
    // Setting happens before the value is read, so the page shows the new value; on failure the
    // error is printed and the current value follows.
    if (newValue != null) {
      try {
        setPropertyFromText(pPropertyName, newValue);
        pOut.println("<p>Set " + escape(pPropertyName) + "</p>");
      }
      catch (Exception exc) {
        pOut.println("<p><b>Unable to set " + escape(pPropertyName) + ": " + escape(exc.toString())
                     + "</b></p>");
      }
    }
    pOut.println("<h2>Property " + escape(pPropertyName) + "</h2>");
    try {
      Object value = getDynamicPropertyValue(mService, pPropertyName, null);
      // Choice of display: a link when links are allowed and the value is a named Nucleus
      // component, else the formatter's long form, else the escaped string of the value ("null"
      // for null).
      boolean link = allowPropertyValueLink(true, mService, pPropertyName, null);
      PropertyValueFormatter f = sFormatters.getFormatter(value);
      if (link && value != null && mNucleus != null && mNucleus.getAbsoluteNameOf(value) != null)
        pOut.println(formatObject(value, pRequest));
      else if (f != null)
        pOut.println(f.formatLongPropertyValue(value, pRequest, this));
      else
        pOut.println(escape(String.valueOf(value)));
    }
    catch (PropertyNotFoundException exc) {
      // Only a missing property is caught here; the form below is still printed so a value can be
      // entered.
      pOut.println("<p>" + escape(exc.toString()) + "</p>");
    }
    // The form posts back to the same page with propertyName hidden, so a submit returns here with
    // newValue set.
    pOut.println("<form action=\"" + url + "\" method=POST>"
                 + "<input type=hidden name=" + PROPERTY_NAME + " value=\"" + escape(pPropertyName)
                 + "\">New value: <input type=text size=60 name=" + NEW_VALUE + ">"
                 + "<input type=submit value=\"Change Value\"></form>");
  }

  /** Lists the public no-argument methods, each a link that invokes it. */
  protected void printMethods(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // No service means no methods to list.
    if (mService == null)
      return;
    String url = escape(formatServiceName(getServiceName(pRequest), pRequest));
    // The list comes from getInvokableMethods, so only methods that the invoke view will also find
    // are linked.
    Method[] ms = getInvokableMethods();
    if (ms.length == 0)
      return;
    pOut.println("<h2>Methods</h2><ul>");
    for (int i = 0; i < ms.length; i++)
      pOut.println("<li><a href=\"" + url + "?" + INVOKE_METHOD + "=" + ms[i].getName() + "\">"
                   + escape(ms[i].getName()) + "</a>");
    pOut.println("</ul>");
  }

  /** Invokes the named public no-argument method and prints the result. */
  protected void printMethodInvocation(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                       ServletOutputStream pOut, String pMethodName)
    throws ServletException, IOException
  {
    Method[] ms = getInvokableMethods();
    for (int i = 0; i < ms.length; i++) {
      // The first method whose name matches is run, and the loop returns at once.
      if (ms[i].getName().equals(pMethodName)) {
        try {
          // The execute check comes before the call; an exception it throws is caught below and
          // printed like a failed call.
          if (mNucleus != null)
            mNucleus.checkAccess(mNucleus.getAbsoluteName(mService), ComponentSecurityDomain.EXECUTE);
          // Called with no arguments, since only parameterless methods are listed.
          Object ret = ms[i].invoke(mService);
          pOut.println("<p>Invoked " + escape(pMethodName) + ": "
                       + (ms[i].getReturnType() == Void.TYPE ? "" : formatObject(ret, pRequest))
                       + "</p>");
        }
        catch (Exception exc) {
          // Reflection wraps the method's own exception in an InvocationTargetException; its cause
          // is shown so the page names the real error.
          Throwable t = exc.getCause() != null ? exc.getCause() : exc;
          pOut.println("<p><b>" + escape(t.toString()) + "</b></p>");
        }
        return;
      }
    }
    // Reached only when no listed method has the name.
    pOut.println("<p>No method " + escape(pMethodName) + "</p>");
  }

  //-------------------------------------
  /**
   * Returns the value of the (possibly nested) property; subclasses may look
   * properties up another way.
   */
  protected Object getDynamicPropertyValue(Object pObject, String pPropertyName,
                                           String pPropertyPrefix)
    throws PropertyNotFoundException
  {
    // The name may be a dotted path into nested properties; the prefix argument is ignored here.
    return DynamicBeans.getSubPropertyValue(pObject, pPropertyName);
  }

  /**
   * Says whether the property's value may be shown as a link to the
   * component it refers to.
   */
  protected boolean allowPropertyValueLink(boolean pAllowLinks, Object pObject,
                                           String pPropertyName, String pPropertyPrefix)
  {
    // Returns the caller's flag unchanged; an override can refuse links per property.
    return pAllowLinks;
  }

  //-------------------------------------
  /**
   * Returns the URL of the administration page of the named component.
   */
  protected String formatServiceName(String pName, HttpServletRequest pRequest)
  {
    // A null name means the root and a relative name gets a leading slash; with context "/dyn",
    // servlet path "/admin" and name "atg/Foo" the result is "/dyn/admin/atg/Foo".
    String name = pName == null ? "/" : pName;
    if (!name.startsWith("/"))
      name = "/" + name;
    String servletPath = pRequest.getServletPath();
    String context = pRequest.getContextPath();
    return (context == null ? "" : context) + (servletPath == null ? "" : servletPath) + name;
  }

  /**
   * Returns the opening tag of a link to the administration page of the
   * named component; the caller adds the text and the closing tag.
   */
  protected String formatServiceLink(String pName, HttpServletRequest pRequest)
  {
    // The URL is escaped because it goes inside a quoted attribute.
    return "<a href=\"" + escape(formatServiceName(pName, pRequest)) + "\">";
  }

  /**
   * Formats a value for a page: a Nucleus component as a link to its page,
   * other values through the registered property value formatters.
   */
  protected String formatObject(Object pValue, HttpServletRequest pRequest)
  {
    return formatPropertyValue(pValue, pRequest, this);
  }

  protected String formatObject(Class pClass, HttpServletRequest pRequest)
  {
    return formatPropertyValue(pClass, pRequest, this);
  }

  public String formatPropertyValue(Object pValue, HttpServletRequest pRequest,
                                    PropertyValueFormatter pDelegate)
  {
    // Strings are never looked up as components; any other value known to Nucleus becomes a link
    // showing its absolute name.
    if (pValue != null && !(pValue instanceof String) && mNucleus != null) {
      String name = getAbsoluteNameOf(pValue);
      if (name != null)
        return formatServiceLink(name, pRequest) + escape(name) + "</a>";
    }
    // After that, a value that formats itself is used as returned, then a registered formatter,
    // then the escaped string of the value.
    if (pValue instanceof ValueFormatter)
      return ((ValueFormatter) pValue).formatValue();
    PropertyValueFormatter f = sFormatters.getFormatter(pValue);
    if (f != null)
      return f.formatPropertyValue(pValue, pRequest, this);
    return escape(String.valueOf(pValue));
  }

  public String formatLongPropertyValue(Object pValue, HttpServletRequest pRequest,
                                        PropertyValueFormatter pDelegate)
  {
    // A registered formatter gives the long form; otherwise the short form from
    // formatPropertyValue is used.
    PropertyValueFormatter f = sFormatters.getFormatter(pValue);
    if (f != null)
      return f.formatLongPropertyValue(pValue, pRequest, this);
    return formatPropertyValue(pValue, pRequest, pDelegate);
  }

  //-------------------------------------
  /** Returns the absolute Nucleus name of a component, or null. */
  protected String getAbsoluteNameOf(Object pComponent)
  {
    // Null when there is no Nucleus or the object is not a registered component.
    return mNucleus == null ? null : mNucleus.getAbsoluteNameOf(pComponent);
  }

  /** The path of the administered component: the request's path info. */
  String getServiceName(HttpServletRequest pRequest)
  {
    // The request's path info comes first; without it the component's own Nucleus name is used,
    // and "/" when neither is known.
    String name = pRequest.getPathInfo();
    if (name == null && mNucleus != null && mService != null)
      name = mNucleus.getAbsoluteNameOf(mService);
    return name == null ? "/" : name;
  }

  PropertyDescriptor[] getPropertyDescriptors()
  {
    if (mService == null)
      return new PropertyDescriptor[0];
    try {
      BeanInfo bi = Introspector.getBeanInfo(mService.getClass());
      PropertyDescriptor[] pds = bi.getPropertyDescriptors();
      // Sorting by name fixes the row order of the property table and the search order of
      // setPropertyFromText.
      Arrays.sort(pds, new Comparator<PropertyDescriptor>() {
        public int compare(PropertyDescriptor a, PropertyDescriptor b) {
          return a.getName().compareTo(b.getName());
        }
      });
      return pds;
    }
    catch (IntrospectionException exc) {
      // An introspection failure is treated as having no properties.
      return new PropertyDescriptor[0];
    }
  }

  Method[] getInvokableMethods()
  {
    if (mService == null)
      return new Method[0];
    java.util.List<Method> list = new java.util.ArrayList<Method>();
    try {
      // Kept are methods with no parameters, not declared by Object, and whose names do not start
      // with "get" or "is"; so stopService is kept, while getName and isRunning, and also a method
      // named issue, are left out.
      MethodDescriptor[] mds = Introspector.getBeanInfo(mService.getClass()).getMethodDescriptors();
      for (int i = 0; i < mds.length; i++) {
        Method m = mds[i].getMethod();
        if (m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class
            && !m.getName().startsWith("get") && !m.getName().startsWith("is"))
          list.add(m);
      }
    }
    catch (IntrospectionException exc) {
    }
    // Sorted by name for the listing; a failed introspection leaves the list empty.
    Method[] ms = list.toArray(new Method[list.size()]);
    Arrays.sort(ms, new Comparator<Method>() {
      public int compare(Method a, Method b) {
        return a.getName().compareTo(b.getName());
      }
    });
    return ms;
  }

  /**
   * Sets a property from its text: through the type's property editor, or,
   * for types without one, as the name of a component.
   */
  void setPropertyFromText(String pPropertyName, String pText) throws Exception
  {
    // The scan runs to the end, so with two descriptors of the same name the later one is used.
    PropertyDescriptor pd = null;
    PropertyDescriptor[] pds = getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++)
      if (pds[i].getName().equals(pPropertyName))
        pd = pds[i];
    // A missing or read-only property fails before any access check or conversion.
    if (pd == null || pd.getWriteMethod() == null)
      throw new IllegalArgumentException("no writable property " + pPropertyName);
    // The write check runs before the text is converted or the setter is called.
    if (mNucleus != null)
      mNucleus.checkAccess(mNucleus.getAbsoluteName(mService), ComponentSecurityDomain.WRITE);
    Object value;
    // With a property editor the text is converted by it; without one, blank text sets null and
    // any other trimmed text must name a component that Nucleus resolves, otherwise the call
    // fails.
    PropertyEditor ed = PropertyEditors.getPropertyEditor(pd.getPropertyType());
    if (ed != null) {
      ed.setAsText(pText);
      value = ed.getValue();
    }
    else if (pText.trim().length() == 0)
      value = null;
    else {
      value = mNucleus.resolveName(pText.trim());
      if (value == null)
        throw new IllegalArgumentException("no component " + pText);
    }
    // Exceptions from the setter propagate to printProperty, which prints them as the reason the
    // set failed.
    pd.getWriteMethod().invoke(mService, value);
  }

  /**
   * Each element is turned into a string with String.valueOf before sorting, so non-string names
   * still sort.
   */
  static String[] toSortedArray(Enumeration pNames)
  {
    java.util.List<String> l = new java.util.ArrayList<String>();
    while (pNames.hasMoreElements())
      l.add(String.valueOf(pNames.nextElement()));
    String[] a = l.toArray(new String[l.size()]);
    Arrays.sort(a);
    return a;
  }

  static String escape(String pText)
  {
    // Null becomes the empty string so callers can concatenate without checks.
    return pText == null ? "" : StringUtils.escapeHtmlString(pText);
  }
}
