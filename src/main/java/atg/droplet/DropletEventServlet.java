package atg.droplet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;

/**
 * Delivers form submissions (and dsp:a anchors that set properties) to
 * Nucleus components.
 * <p>
 * When a dsp:form renders, it registers its elements here under its form
 * name, which the form carries in the "_DARGS" field.  When the form is
 * submitted, the first dsp:page tag of the target page calls
 * {@link #sendEvents}: each element's submitted value (or its default, for
 * an element that was on the form but sent no value) is converted and set
 * on its property, in priority order (submit buttons last); form handlers
 * get beforeSet/afterSet around it, errors go to their handleFormException,
 * and a submit button's handleX(request, response) method runs.  A
 * handler method that returns false (it redirected) stops the page.
 * <p>
 * Lives at /atg/dynamo/servlet/pagecompile/DropletEventServlet (and, for
 * the request pipeline of a web application, DAFDropletEventServlet).  As
 * a pipeline servlet it sends the events of the request before the page
 * runs, and stops the request when a handler redirected.
 */
public class DropletEventServlet extends PipelineableServletImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletEventServlet.java#1 $$Change: 651448 $";

  /** The Nucleus path of the servlet */
  public static final String NUCLEUS_PATH = "/atg/dynamo/servlet/pagecompile/DropletEventServlet";
  /** The field that names the submitted form */
  public static final String FORM_NAME_PARAM = "_DARGS";
  /** The prefix of the fields that mark an element as present on the form */
  public static final String PRESENT_PREFIX = "_D:";
  /** The field that carries the session confirmation number */
  public static final String SESSION_CONFIRMATION_PARAM = "_dynSessConf";
  /** Request attribute holding the form handlers that want afterGet */
  static final String AFTER_GETS_ATTRIBUTE = "atg.droplet.DropletEventServlet.afterGets";

  /** The registered forms, by form name */
  Map<String, List<FormEventReceiver>> mForms =
    new ConcurrentHashMap<String, List<FormEventReceiver>>();

  //-------------------------------------
  // property: enforceSessionConfirmation
  boolean mEnforceSessionConfirmation = true;
  public void setEnforceSessionConfirmation(boolean p) { mEnforceSessionConfirmation = p; }
  public boolean isEnforceSessionConfirmation() { return mEnforceSessionConfirmation; }

  //-------------------------------------
  /**
   * Registers (or replaces) the elements of a rendered form; elements the
   * form adds to the list later are seen too.
   */
  public void registerForm(String pFormName, List<FormEventReceiver> pReceivers) {
    mForms.put(pFormName, pReceivers);
  }

  /** The elements registered for a form, or null */
  public List<FormEventReceiver> getForm(String pFormName) {
    return mForms.get(pFormName);
  }

  /**
   * Registers an anchor that sets the property at pPropertyPath to the
   * "_DAV" value when followed.
   */
  public AnchorTag addAnchor(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse,
                             String pFormName, String pPropertyPath,
                             TagConverter pConverter, Properties pConverterArgs)
  {
    AnchorTag tag = new AnchorTag(pPropertyPath, pConverter, pConverterArgs);
    registerForm(pFormName, Collections.<FormEventReceiver>singletonList(tag));
    return tag;
  }

  //-------------------------------------
  /**
   * In the pipeline: sends the events of the request (once), then passes
   * the request on unless a handler ended it.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    if (!pRequest.getFormEventsSent() && !sendEvents(pRequest, pResponse))
      return;
    passRequest(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Sends the events of a submitted form.  Returns false if the page must
   * not be rendered (a handler redirected).
   */
  public boolean sendEvents(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pRequest.setFormEventsSent(true);
    String formName = pRequest.getParameter(FORM_NAME_PARAM);
    if (formName == null)
      return true;
    List<FormEventReceiver> receivers = mForms.get(formName);
    if (receivers == null) {
      if (isLoggingWarning())
        logWarning("Submission of unknown form " + formName + "; no properties set");
      return true;
    }
    if (!checkSessionConfirmation(pRequest, receivers)) {
      if (isLoggingWarning())
        logWarning("Submission of form " + formName + " without a valid session confirmation number; ignored");
      return true;
    }

    List<FormEventReceiver> sorted;
    synchronized (receivers) {
      sorted = new ArrayList<FormEventReceiver>(receivers);
    }
    Collections.sort(sorted, new Comparator<FormEventReceiver>() {
      public int compare(FormEventReceiver a, FormEventReceiver b) {
        return b.getPriority() - a.getPriority();
      }
    });

    // beforeSet on each form handler the form touches
    Set<Object> handlers = new LinkedHashSet<Object>();
    for (FormEventReceiver r : sorted) {
      Object c = DropletDescriptor.resolveRoot(pRequest, r.getComponentPath());
      if (c instanceof DropletFormHandler && handlers.add(c)) {
        if (!((DropletFormHandler) c).beforeSet(pRequest, pResponse))
          return false;
      }
    }

    boolean render = true;
    for (FormEventReceiver r : sorted) {
      String[] values = pRequest.getParameterValues(r.getName());
      if (r.isImage() && values == null) {
        String x = pRequest.getParameter(r.getName() + ".x");
        if (x != null) values = new String[] { r.getSubmitValue() != null ? r.getSubmitValue() : x };
      }
      if (values == null) {
        if (r.isSubmit() || r.getDefault() == null ||
            pRequest.getParameter(PRESENT_PREFIX + r.getName()) == null)
          continue;
        values = new String[] { r.getDefault() };
      }
      if (r.isSubmit() && r.getSubmitValue() != null)
        values = new String[] { r.getSubmitValue() };
      if (!deliver(r, values, pRequest, pResponse)) {
        render = false;
        break;
      }
    }

    for (Object c : handlers) {
      if (!((DropletFormHandler) c).afterSet(pRequest, pResponse))
        render = false;
    }
    return render && !pResponse.isResponseComplete();
  }

  /** Whether the submission carries the session's confirmation number where needed */
  boolean checkSessionConfirmation(DynamoHttpServletRequest pRequest,
                                   List<FormEventReceiver> pReceivers) {
    if (!mEnforceSessionConfirmation) return true;
    boolean needed = false;
    synchronized (pReceivers) {
      for (FormEventReceiver r : pReceivers)
        needed |= r.isRequiresSessionConfirmation();
    }
    if (!needed) return true;
    String sent = pRequest.getParameter(SESSION_CONFIRMATION_PARAM);
    if (sent == null) return false;
    return sent.equals(Long.toString(pRequest.getSessionConfirmationNumber()));
  }

  /**
   * Converts and sets one element's value; for a submit element, then
   * calls the handler method.  Returns false if the page must stop.
   */
  boolean deliver(FormEventReceiver pReceiver, String[] pValues,
                  DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String path = pReceiver.getPropertyPath();
    Object component = DropletDescriptor.resolveRoot(pRequest, pReceiver.getComponentPath());
    DropletFormHandler handler =
      (component instanceof DropletFormHandler) ? (DropletFormHandler) component : null;
    try {
      Object value;
      TagConverter cvt = pReceiver.getConverter();
      if (cvt != null && !(pValues.length > 1 && !(cvt instanceof ScalarToMultiTagConverter))) {
        value = cvt.convertStringToObject(pRequest, pValues[0], pReceiver.getConverterArgs());
      }
      else if (cvt != null) {
        Object[] objs = new Object[pValues.length];
        for (int i = 0; i < objs.length; i++)
          objs[i] = cvt.convertStringToObject(pRequest, pValues[i], pReceiver.getConverterArgs());
        value = objs;
      }
      else
        value = (pValues.length == 1) ? (Object) pValues[0] : (Object) pValues;

      if (pReceiver.isSubmit()) {
        Method m = findHandler(component, path);
        if (m != null) {
          if (hasSetter(component, path))
            DropletDescriptor.setPropertyValue(pRequest, pResponse, path, value);
          Object r = m.invoke(component, new Object[] { pRequest, pResponse });
          return !(r instanceof Boolean) || ((Boolean) r).booleanValue();
        }
      }
      DropletDescriptor.setPropertyValue(pRequest, pResponse, path, value);
    }
    catch (DropletFormException e) {
      if (handler != null) handler.handleFormException(e, pRequest, pResponse);
      else if (isLoggingError()) logError(e);
    }
    catch (DropletException e) {
      DropletFormException fe = new DropletFormException(e.getMessage(), e, path, e.getErrorCode());
      if (handler != null) handler.handleFormException(fe, pRequest, pResponse);
      else if (isLoggingError()) logError(fe);
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof IOException) throw (IOException) t;
      if (t instanceof ServletException) throw (ServletException) t;
      if (handler != null) handler.handleUncheckedFormException(t, pRequest, pResponse);
      else throw new DropletException("handler of " + path + " failed", t);
    }
    catch (IllegalAccessException e) {
      throw new DropletException("can't call the handler of " + path, e);
    }
    catch (RuntimeException e) {
      if (handler != null) handler.handleUncheckedFormException(e, pRequest, pResponse);
      else throw e;
    }
    return true;
  }

  static String lastName(String pPath) {
    String[] names = PropertyName.createPropertyName(pPath).getPropertyNames();
    return names.length == 0 ? null : names[names.length - 1];
  }

  /** The handleX(request, response) method for property x of the component, or null */
  static Method findHandler(Object pComponent, String pPath) {
    String name = lastName(pPath);
    if (pComponent == null || name == null || name.length() == 0) return null;
    String mname = "handle" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    try {
      return pComponent.getClass().getMethod(mname, DynamoHttpServletRequest.class,
                                             DynamoHttpServletResponse.class);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
  }

  static boolean hasSetter(Object pComponent, String pPath) {
    if (pComponent == null) return false;
    if (pComponent instanceof Map) return true;
    String name = lastName(pPath);
    return name != null && DropletDescriptor.propertyType(pComponent, name) != null &&
      findSetter(pComponent.getClass(), name);
  }

  static boolean findSetter(Class pClass, String pName) {
    String s = "set" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    for (Method m : pClass.getMethods())
      if (m.getName().equals(s) && m.getParameterTypes().length == 1) return true;
    return false;
  }

  //-------------------------------------
  /** Remembers a form handler that gets afterGet when the page ends */
  public static void addAfterGet(DynamoHttpServletRequest pRequest, Object pHandler) {
    List l = (List) pRequest.getAttribute(AFTER_GETS_ATTRIBUTE);
    if (l == null) {
      l = new ArrayList();
      pRequest.setAttribute(AFTER_GETS_ATTRIBUTE, l);
    }
    if (!l.contains(pHandler)) l.add(pHandler);
  }

  /** Calls afterGet on the DropletFormHandlers the page used */
  public static void invokeDropletAfterGets(DynamoHttpServletRequest pRequest,
                                            DynamoHttpServletResponse pResponse) {
    List l = (List) pRequest.getAttribute(AFTER_GETS_ATTRIBUTE);
    if (l == null) return;
    for (Object o : l)
      if (o instanceof DropletFormHandler)
        ((DropletFormHandler) o).afterGet(pRequest, pResponse);
  }

  /** Calls afterGet on the ObjectFormHandlers the page used */
  public static void invokeObjectAfterGets(DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse) {
    List l = (List) pRequest.getAttribute(AFTER_GETS_ATTRIBUTE);
    if (l == null) return;
    pRequest.removeAttribute(AFTER_GETS_ATTRIBUTE);
    for (Object o : l)
      if (o instanceof ObjectFormHandler)
        ((ObjectFormHandler) o).afterGet(o, null);
  }
}
