package atg.xcl;

/**
 *  Provides a common internal interface for implementation classes that build
 *  XCL contexts.
 */
public interface XclTemplate
{
  /**
   * Interface fields are implicitly static and final, so this is a constant even though final is
   * not written.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclTemplate.java#2 $$Change: 651448 $";

  /**
   *  Creates a new context instance.
   *
   *  @return A newly created context instance.
   *  @exception XclException Thrown if there is a problem creating the
   *    context.
   */
  public XclContext createContext()
       throws XclException;

  /**
   *  Builds a context instance passed to this method.
   *
   *  @param pContext The context instance to build.
   *  @exception XclException Thrown if there is a problem building the
   *    context.
   */
  public void buildContext(XclContext pContext)
       throws XclException;

  /**
   *  Sets a class loader to use to load classes from the context builder.
   *
   *  @param pClassLoader A class loader to use.
   */
  public void setClassLoader(ClassLoader pClassLoader);

} // XclTemplate
