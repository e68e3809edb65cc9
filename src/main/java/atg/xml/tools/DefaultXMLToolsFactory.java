package atg.xml.tools;

import atg.core.util.StringUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;

import java.util.Properties;

/**
 *
 * <p>Instantiates and returns a factory for other XML tools.
 */
public class DefaultXMLToolsFactory {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/DefaultXMLToolsFactory.java#2 $$Change: 651448 $";

  static final boolean kDebug = false;

  /**
   * Path to our instance, if present.
   */
  private static final String sComponentPath = "/atg/dynamo/service/xml/XMLToolsFactory";

  /**
   * Name of Dynamo environment property that may specify an XMLToolsFactory class.
   */
  private static final String sSystemPropertyName = "atg.xml.xmlToolsFactoryClass";

  /**
   * Default parser features.
   */
  private static Properties sDefaultFeatures = null;

  //-------------------------------------
  /**
   * Gets the instance of the tool factory, or constructs a default if one cannot be found.
   * @return the XMLToolsFactory object
   */
  public static XMLToolsFactory getInstance() {
    // Lookup order: the Nucleus component, then the class named by the environment property, then
    // the built-in implementation.
    XMLToolsFactory result = null;

    Nucleus nucleus = Nucleus.getGlobalNucleus();

    if(nucleus != null) {
      result = (XMLToolsFactory)
                  nucleus.resolveName (sComponentPath, nucleus, false);
      if (result != null) return result;
    }

    // Create an explicitly identified class, if one is specified.
    String factoryClassName = DynamoEnv.getProperty(sSystemPropertyName);

    if (!StringUtils.isEmpty(factoryClassName)) {
      try {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Falls back to this class's loader when the thread has no context loader.
        if (!(cl!=null)) cl = DefaultXMLToolsFactory.class.getClassLoader();
        Class factoryClass = cl.loadClass (factoryClassName);
        // The named class needs an accessible no-argument constructor. Load and instantiation
        // failures become IllegalArgumentException carrying only the cause's text.
        return (XMLToolsFactory)factoryClass.newInstance();
      } catch (ClassNotFoundException ce) {
        throw new IllegalArgumentException (ce.toString());
      } catch (InstantiationException ie) {
        throw new IllegalArgumentException (ie.toString());
      } catch (IllegalAccessException iae) {
        throw new IllegalArgumentException (iae.toString());
      }
    }

    // Fall through to use the factory impl class in this module.
    XMLToolsFactory factory = new XMLToolsFactoryImpl();
    // Only the built-in factory gets the default features; a resolved component or configured
    // class keeps its own settings.
    factory.setParserFeatures(getDefaultFeatures());
    return factory;
  }

  /**
   * Sets the default XML parser features.
   */
  public static void setDefaultFeatures(Properties pProperties) {
    // Passing null makes the next getDefaultFeatures call rebuild the built-in defaults.
    sDefaultFeatures = pProperties;
  }

  /**
   * Gets the default XML parser features.
   */
  public static Properties getDefaultFeatures() {
    // Built once and shared; callers get the live object, so changes to it affect later factories.
    if (sDefaultFeatures == null) {
      sDefaultFeatures = new Properties();

      sDefaultFeatures.put
        ("http://apache.org/xml/features/allow-java-encodings",
         "true");
    }
    return sDefaultFeatures;

  }
}
