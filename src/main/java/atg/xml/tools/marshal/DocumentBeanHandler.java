package atg.xml.tools.marshal;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.xml.tools.XMLToolsFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This class is used to handle the construction of a DOM Document when
 * traversing a JavaBean.
 */
public class DocumentBeanHandler extends GenericService implements BeanHandler
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/DocumentBeanHandler.java#2 $$Change: 651448 $";

  //---------------------------------------
  // static members
  //---------------------------------------
  static final String RESOURCE_NAME = "atg.xml.tools.marshal.MarshalResources";
  /**
   * The bundle is loaded in the licensed default locale when the class initializes. If the bundle
   * is missing, class loading fails rather than the first error message.
   */
  protected static ResourceBundle sDefaultResources = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  /** Cache fully qualified name for marshal result class **/
  String mMarshalResultClass = "atg.xml.tools.marshal.DocumentMarshalResult";

  //-------------------------------------
  /**
   * Get cache fully qualified name for marshal result class
   *
   * @beanme MarshalResultClass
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
  String mContextClass = "atg.xml.tools.marshal.DocumentHandlerContext";

  /**
   * The DocumentBuilder.
   */
  DocumentBuilder mDocBuilder;

  /**
   * The XMLToolsFactory.
   */
  XMLToolsFactory mXMLToolsFactory;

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
   * Returns the DocumentBuilder.
   *
   * @return The DocumentBuilder.
   */
  public DocumentBuilder getDocBuilder ()
  {
    return mDocBuilder;
  }

  //---------------------------------------
  /**
   * Sets the DocumentBuilder.
   *
   * @param  pDocBuilder The DocumentBuilder.
   */
  public void setDocBuilder (DocumentBuilder pDocBuilder)
  {
    mDocBuilder = pDocBuilder;
  }

  //---------------------------------------
  /**
   * Returns the XMLToolsFactory.
   *
   * @return The XMLToolsFactory.
   */
  public XMLToolsFactory getXMLToolsFactory ()
  {
    return mXMLToolsFactory;
  }

  //---------------------------------------
  /**
   * Sets the XMLToolsFactory and creates the DocumentBuilder from it.
   *
   * @param  pXMLToolsFactory The XMLToolsFactory service.
   */
  public void setXMLToolsFactory (XMLToolsFactory pXMLToolsFactory)
  {
    mXMLToolsFactory = pXMLToolsFactory;
    // Setting the factory builds a fresh DocumentBuilder and replaces any builder set earlier. A
    // builder set explicitly must therefore come after this property. A null factory throws
    // NullPointerException here.
    setDocBuilder (mXMLToolsFactory.createDocumentBuilder ());
  }

  //---------------------------------------
  /**
   * Creates a new Document in the context and makes it the current node.
   */
  public void startBeanParsing (Object pParams, MarshalResult pResult,
                                BaseHandlerContext pHandlerContext)
  {
    try {
      DocumentHandlerContext context = (DocumentHandlerContext)pHandlerContext;
      // This must run before any property or character callback, since those read the Document and
      // current node from the context. Each call starts a new, empty Document.
      context.setDocument (getDocBuilder ().newDocument ());
      // The Document itself is the first parent. Under the DOM rules it accepts one element child,
      // so a second top-level property fails with a DOMException.
      context.setCurrentNode (context.getDocument ());
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        // Only a context of the wrong type reaches here. A null context passes the cast and fails
        // with a NullPointerException on the next line instead.
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.DocumentHandlerContext",
                         className};
        String msg = ResourceUtils.getMsgResource ("illegalClass",
                                                   RESOURCE_NAME,
                                                   sDefaultResources,
                                                   args);

        logError (msg);
      }
      // The same exception is rethrown after logging, so the caller still sees the failure even
      // when error logging is off.
      throw (cce);
    }
  }

  //---------------------------------------
  /**
   * Adds the full Document to the result.
   */
  public void endBeanParsing (Object pParams, MarshalResult pResult,
                              BaseHandlerContext pHandlerContext)
  {
    try {
      DocumentHandlerContext context = (DocumentHandlerContext)pHandlerContext;
      // The result must accept a Document. A StringMarshalResult throws
      // UnsupportedOperationException at this call.
      pResult.addDocumentResult (context.getDocument ());
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.DocumentHandlerContext",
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
   * Appends a new Element node to the Document.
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
      DocumentHandlerContext context = (DocumentHandlerContext)pHandlerContext;
      // The property name becomes the tag name verbatim. Under the DOM rules, a name that is not a
      // legal XML name throws a DOMException here.
      Element element =
        context.getDocument ().createElement (pBeanPropertyName);

      if ((pAttributes != null) && (pAttributes.size () > 0)) {
        Iterator keyIterator = pAttributes.keySet ().iterator ();
        while (keyIterator.hasNext ()) {
          String key = keyIterator.next ().toString ();
          // The value is looked up by the key's string form, so keys are expected to be Strings,
          // and a null value throws NullPointerException. Two keys with the same string form leave
          // only the last value set.
          element.setAttribute (key, pAttributes.get (key).toString ());
        }
      }
      // Appending to the current node and then descending into the new element lets nested
      // properties become children. Each start must be matched by one endBeanProperty.
      context.getCurrentNode ().appendChild (element);
      context.setCurrentNode (element);
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.DocumentHandlerContext",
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
   * Sets the parent Element node as the current one.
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
      DocumentHandlerContext context = (DocumentHandlerContext)pHandlerContext;
      // This climbs exactly one level. The name is checked for blankness but not matched against
      // the open element, so balance depends on the caller. One end too many moves past the
      // Document to a null parent, and the next append throws NullPointerException.
      context.setCurrentNode (context.getCurrentNode ().getParentNode ());
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.DocumentHandlerContext",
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
   * Appends the String as a Text node of the current Element node.
   */
  public void characters (Object pParams, MarshalResult pResult,
                          BaseHandlerContext pHandlerContext,
                          String pCharacters)
  {
    if (pHandlerContext == null) {
      throw new IllegalArgumentException (MarshalConstants.CONTEXT_RQD);
    }

    try {
      DocumentHandlerContext context = (DocumentHandlerContext)pHandlerContext;
      // Each call adds a separate Text node, so two calls in a row give two adjacent text
      // siblings. Called before any property, the text goes under the Document itself, which the
      // DOM rejects with an exception.
      Text textNode = context.getDocument ().createTextNode (pCharacters);
      context.getCurrentNode ().appendChild (textNode);
    }
    catch (ClassCastException cce) {
      if (isLoggingError ()) {
        String className = pHandlerContext.getClass ().getName ();
        Object[] args = {"atg.xml.tools.marshal.DocumentHandlerContext",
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
    // needs an accessible no-argument constructor and must implement MarshalResult, or the cast
    // throws ClassCastException.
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
    // A new context is created per call. A configured class that is not a DocumentHandlerContext
    // is accepted here, but every callback above then throws ClassCastException.
    return ((BaseHandlerContext)Class.forName (getContextClass ()).newInstance ());
  }
}
