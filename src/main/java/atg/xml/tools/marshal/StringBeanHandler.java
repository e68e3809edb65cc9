package atg.xml.tools.marshal;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This class is used to handle the construction of a StringBuffer
 * when traversing a JavaBean.  It's all done by just concatenating
 * strings.  There are no bells and whistles.  The StringBuffer is
 * stored in the context.
 */
public class StringBeanHandler extends GenericService implements BeanHandler
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/StringBeanHandler.java#2 $$Change: 651448 $";

  //---------------------------------------
  // static members
  //---------------------------------------
  static final String RESOURCE_NAME = "atg.xml.tools.marshal.MarshalResources";
  /**
   * This is loaded once at class initialization in the licensed default locale. A missing bundle
   * fails class loading.
   */
  protected static ResourceBundle sDefaultResources = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  /** Cache fully qualified name for marshal result class **/
  String mMarshalResultClass = "atg.xml.tools.marshal.StringMarshalResult";

  //-------------------------------------
  /**
   * Get cache fully qualified name for marshal result class
   *
   * @beanme MarshalResultClass
   *
   * @return Cache fully qualified name for marshal result class
   **/
  public String getMarshalResultClass ()
  {
    return mMarshalResultClass;
  }

  //-------------------------------------
  /**
   * Set cache fully qualified name for marshal result class
   *
   * @beanme MarshalResultClass
   *
   * @param  pMarshalResultClass
   **/
  public void setMarshalResultClass (String pMarshalResultClass)
  {
    mMarshalResultClass = pMarshalResultClass;
  }

  //---------------------------------------
  // member variables
  //---------------------------------------
  /**
   * The fully qualified context class.
   */
  String mContextClass = "atg.xml.tools.marshal.StringHandlerContext";

  //---------------------------------------
  /**
   * Returns the fully qualified context class.
   *
   * @return The fully qualified context class.
   */
  public String getContextClass ()
  {
    return mContextClass;
  }

  //---------------------------------------
  /**
   * Sets the fully qualified context class.
   *
   * @param  pContextClass The fully qualified context class.
   */
  public void setContextClass (String pContextClass)
  {
    mContextClass = pContextClass;
  }

  //---------------------------------------
  /**
   * Does nothing.
   */
  public void startBeanParsing (Object pParams, MarshalResult pResult,
                                BaseHandlerContext pHandlerContext)
  {
  }

  //---------------------------------------
  /**
   * Adds the entire String buffer to the result.
   */
  public void endBeanParsing (Object pParams, MarshalResult pResult,
                              BaseHandlerContext pHandlerContext)
  {
    try {
      StringHandlerContext context = (StringHandlerContext)pHandlerContext;
      // The result must accept strings. A DocumentMarshalResult throws
      // UnsupportedOperationException here. The result is a snapshot of the buffer at this moment.
      pResult.addStringResult (context.getStringBuffer ().toString ());
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.StringHandlerContext",
                         className};
        String msg = ResourceUtils.getMsgResource ("illegalClass",
                                                   RESOURCE_NAME,
                                                   sDefaultResources,
                                                   args);

        logError (msg);
      }
      // Rethrown unchanged after the optional log entry.
      throw (cce);
    }
  }

  //---------------------------------------
  /**
   * Appends the following string to the current string buffer.
   * <pre>
   *   <beanPropertyName attribute="value">
   * </pre>
   */
  public void startBeanProperty (Object pParams, MarshalResult pResult,
                                 BaseHandlerContext pHandlerContext,
                                 String pClass, String pBeanPropertyName,
                                 HashMap pAttributes)
  {
    // The name check comes before the context check, so a blank name with a null context reports
    // the missing name.
    if (StringUtils.isBlank (pBeanPropertyName)) {
      throw new IllegalArgumentException (MarshalConstants.PROP_NAME_RQD);
    }
    if (pHandlerContext == null) {
      throw new IllegalArgumentException (MarshalConstants.CONTEXT_RQD);
    }

    try {
      StringHandlerContext context = (StringHandlerContext)pHandlerContext;

      StringBuffer buffer = context.getStringBuffer ();

      // The name is written verbatim. Only blankness is checked, not XML name rules.
      buffer.append (MarshalConstants.LESS_THAN).append (pBeanPropertyName);

      if ((pAttributes != null) && (pAttributes.size () > 0)) {
        Iterator keyIterator = pAttributes.keySet ().iterator ();
        while (keyIterator.hasNext ()) {
          // Attribute order follows HashMap iteration and is not fixed between runs. Values are
          // looked up by the key's string form, so a null value throws NullPointerException.
          String key = keyIterator.next ().toString ();
          buffer.append (MarshalConstants.SPACE);
          buffer.append (key).append (MarshalConstants.EQUALS);
          buffer.append (MarshalConstants.DOUBLE_QUOTE);
          // Values are written without escaping. A value containing a double quote, "<" or "&"
          // gives text that will not parse as XML.
          buffer.append (pAttributes.get (key).toString ());
          buffer.append (MarshalConstants.DOUBLE_QUOTE);
        }
      }
      // For example, name "price" with attributes {currency=USD} gives <price currency="USD">. No
      // self-closing form is used, so an empty property becomes <price></price>.
      buffer.append (MarshalConstants.GREATER_THAN);
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.StringHandlerContext",
                         className};
        String msg = ResourceUtils.getMsgResource ("illegalClass",
                                                   RESOURCE_NAME,
                                                   sDefaultResources,
                                                   args);

        logError (msg);
      }
      throw (cce);
    }
  }

  //---------------------------------------
  /**
   * Appends the following string to the current string buffer.
   * <pre>
   *   </beanPropertyName>
   * </pre>
   */
  public void endBeanProperty (Object pParams, MarshalResult pResult,
                               BaseHandlerContext pHandlerContext,
                               String pClass, String pBeanPropertyName)
  {
    if (StringUtils.isBlank (pBeanPropertyName)) {
      throw new IllegalArgumentException (MarshalConstants.PROP_NAME_RQD);
    }
    if (pHandlerContext == null) {
      throw new IllegalArgumentException (MarshalConstants.CONTEXT_RQD);
    }

    try {
      StringHandlerContext context = (StringHandlerContext)pHandlerContext;

      StringBuffer buffer = context.getStringBuffer ();
      // The closing tag uses the name passed to this call, not the one that was opened. The caller
      // must pass the same name and nest correctly, or the tags will not match.
      buffer.append (MarshalConstants.LESS_THAN).
             append (MarshalConstants.FORWARD_SLASH).
             append (pBeanPropertyName);
      buffer.append (MarshalConstants.GREATER_THAN);
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.StringHandlerContext",
                         className};
        String msg = ResourceUtils.getMsgResource ("illegalClass",
                                                   RESOURCE_NAME,
                                                   sDefaultResources,
                                                   args);

        logError (msg);
      }
      throw (cce);
    }
  }

  //---------------------------------------
  /**
   * Appends the characters to the current string buffer.
   */
  public void characters (Object pParams, MarshalResult pResult,
                          BaseHandlerContext pHandlerContext,
                          String pCharacters)
  {
    if (pHandlerContext == null) {
      throw new IllegalArgumentException (MarshalConstants.CONTEXT_RQD);
    }

    try {
      StringHandlerContext context = (StringHandlerContext)pHandlerContext;
      // Characters are appended without escaping. A null argument appends the four letters "null",
      // per StringBuffer.append.
      context.getStringBuffer ().append (pCharacters);
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.StringHandlerContext",
                         className};
        String msg = ResourceUtils.getMsgResource ("illegalClass",
                                                   RESOURCE_NAME,
                                                   sDefaultResources,
                                                   args);

        logError (msg);
      }
      throw (cce);
    }
  }

  //-------------------------------------
  /**
   * Will load and create an instance of a MarshalResultObject.
   *
   * <p>As part of the BeanHandler interface, each implementation needs
   * to be able to create its own version of a MarshalResult object.
   * The implementation of this class must manage that task and this is
   * how it does it.
   *
   * @return An instance of a null MarshalResult. All implementations will
   *         be the same MarshalResult type, but this is necessary to
   *         create generic objects.
   *
   * @exception ClassNotFoundException When the stored MarshalResult class
   *                                   name cannot be resolved by the JVM.
   * @exception InstantiationException When the stored MarshalResult class
   *                                   cannot be instantiated.
   * @exception IllegalAccessException When the stored MarshalResult class
   *                                   cannot be accessed.
   *
   **/
  public MarshalResult getMarshalResultObject ()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    // The class name is resolved on every call, and each call returns a new instance. The class
    // needs an accessible no-argument constructor and must implement MarshalResult.
    return ((MarshalResult)Class.forName (getMarshalResultClass ()).newInstance ());
  }

  //-------------------------------------
  /**
   * Will load and create an instance of a Context for this implementation.
   *
   * <p>As part of the BeanHandler interface, each implementation needs
   * to be able to create its own version of a BaseHandlerContext object.
   * The implementation of this class must manage that task and this is
   * how it does it.
   *
   * @return An instance of a null BaseHandlerContext. Each implementation
   *         will have its own specific version of this class.
   *
   * @exception ClassNotFoundException When the stored HandlerContext class
   *                                   name cannot be resolved by the JVM.
   * @exception InstantiationException When the stored HandlerContext class
   *                                   cannot be instantiated.
   * @exception IllegalAccessException When the stored HandlerContext class
   *                                   cannot be accessed.
   *
   **/
  public BaseHandlerContext getBeanHandlerContext ()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    // Each call creates a new context with its own empty buffer. A class that is not a
    // StringHandlerContext makes every callback throw ClassCastException.
    return ((BaseHandlerContext)Class.forName (getContextClass ()).newInstance ());
  }
}
