package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.Main;
import atg.dtds.j2ee.J2EEEntityResolver;
import atg.xml.descriptors.application.ConnectorType;
import atg.xml.descriptors.application.EjbType;
import atg.xml.descriptors.application.ModuleType;
import atg.xml.descriptors.application.WebType;
import atg.xml.j2ee14.application.Application;
import atg.xml.j2ee14.application.PathType;
import atg.xml.javaee5.application.ApplicationType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Base implementation of MetaInfGenerator that parses J2EE 1.3, J2EE 1.4
 * and JAVAEE 5 application.xml files
 */
public abstract class MetaInfGeneratorImpl
  implements MetaInfGenerator
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/MetaInfGeneratorImpl.java#2"
    + " $$Change: 651448 $";

  /**
   * Namespace URI and schema URL separated by one space, the pair form that xsi:schemaLocation
   * expects.
   */
  public static final String APPLICATION_14_SCHEMA_LOCATION =
    "http://java.sun.com/xml/ns/j2ee "
        + "http://java.sun.com/xml/ns/j2ee/application_1_4.xsd";

  public static final String APPLICATION_5_SCHEMA_LOCATION =
    "http://java.sun.com/xml/ns/javaee "
        + "http://java.sun.com/xml/ns/javaee/application_5.xsd";
 
  public static final String WEB_2_4_SCHEMA_LOCATION =
    "http://java.sun.com/xml/ns/j2ee"
        + " http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd";
  
  /**
   * Bare namespace, with no schema URL after it.
   */
  public static final String J2EE_1_4_NS_LOCATION =
    "http://java.sun.com/xml/ns/j2ee";
  
  public static final String WEB_5_SCHEMA_LOCATION =
    "http://java.sun.com/xml/ns/javaee"
        + " http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd";

  public static final String J2EE_5_NS_LOCATION =
    "http://java.sun.com/xml/ns/javaee";

/**
   * APPLICATION 1.3
   */
  public static final String APPLICATION_PKG = 
             "atg.xml.descriptors.application";

  /**
   * WEB 2.2 2.3
   */
  public static final String WEB_PKG = "atg.xml.descriptors.web";
  
  /**
   * APPLICATION 1.4
   */
  public static final String APPLICATION_14_PKG = "atg.xml.j2ee14.application";

  /**
   * WEB 1.4
   */
  public static final String WEB_14_PKG = "atg.xml.j2ee14.web";
  
  /**
   * APPLICATION 5.0
   */
  public static final String APPLICATION_5_PKG = "atg.xml.javaee5.application";

  /**
   * WEB 5.0
   */
  public static final String WEB_5_PKG = "atg.xml.javaee5.web";
 
  static final String YES = "yes";
  static final String XML = "xml";
  static final String APPLICATION_XML_FILE_NAME = "application.xml";
 
  /**
   * Using JAXB, this method parses the application.xml file included with the EAR
   * in pEARFile then returns a list of all URIs contained for more J2EE modules.
   * 
   * @return A List (String URIList) of String objects (URIs) located in the
   * application.xml included with the pEARFile parameter
   */
  public List moduleURIList(File pApplicationXML)
    throws ApplicationAssemblerException
  {
    // Stays empty when the descriptor lists no modules; otherwise the helpers below fill it in
    // document order.
    List uris = new ArrayList();
    try {
      //Unmarshal manifestation of application.xml
      Object appXml = loadApplicationXml(pApplicationXML);
      
      // The imported Application is the J2EE 1.4 root, ApplicationType the Java EE 5 root; every
      // other result is handled as the 1.3 root.
      if(appXml instanceof Application)
      {
        getJ2EE14ModuleURIList(uris, (Application)appXml);
      }
      else if(appXml instanceof ApplicationType)
      {
        getJavaEE5ModuleURIList(uris, (ApplicationType)appXml);
      }
      else
      {
        getJ2EE13ModuleURIList(uris, (atg.xml.descriptors.application.Application)appXml);
      }
      return uris;
    } catch (IOException e) {
      throw new ApplicationAssemblerException("Cannot get more uris for " + pApplicationXML, e);
    } catch (JAXBException e) {
      throw new ApplicationAssemblerException("Cannot get more uris for " + pApplicationXML, e);
    }

  }

  private static void getJ2EE13ModuleURIList(List uris,
                                             atg.xml.descriptors.application.Application appXml)
  {
    // Each module adds at most one URI. Web wins over EJB and EJB over connector; a module with
    // none of the three adds nothing.
    for (Iterator iter = appXml.getModule().iterator(); iter.hasNext();) {
      ModuleType mt = (ModuleType) iter.next();
      
      WebType wt = mt.getWeb();
      EjbType ejb = mt.getEjb();
      ConnectorType ct = mt.getConnector();
      
      //we're either looking at an EJB,
            // a Connector, or a Web type
            if (wt != null) {
        // A web module contributes its web-uri, not its context root.
        uris.add(wt.getWebUri().getValue());
      } else if(ejb != null) {
        uris.add(ejb.getValue());
      } else if (ct != null) {
        uris.add(ct.getValue());
      }
    }
  }
  
  private static void getJavaEE5ModuleURIList(List uris, ApplicationType appXml)
  {
    for (Iterator iter = appXml.getModule().iterator(); iter.hasNext();) {
      atg.xml.javaee5.application.ModuleType mt = (atg.xml.javaee5.application.ModuleType) iter.next();
      if (mt.getWeb() != null) {
        uris.add(mt.getWeb().getWebUri().getValue());
      } else if (mt.getEjb() != null) {
        uris.add(mt.getEjb().getValue());
      } else if (mt.getConnector() != null) {
        uris.add(mt.getConnector().getValue());
      }
    }
  }

  private static void getJ2EE14ModuleURIList(List uris, Application appXml)
  {
    for (Iterator iter = appXml.getModule().iterator(); iter.hasNext();) {
      atg.xml.j2ee14.application.ModuleType mt = (atg.xml.j2ee14.application.ModuleType) iter.next();
      
      atg.xml.j2ee14.application.WebType wt = mt.getWeb();
      PathType ejb = mt.getEjb();
      PathType ct = mt.getConnector();
      
      //we're either looking at an EJB,
            // a Connector, or a Web type
            if (wt != null) {
        uris.add(wt.getWebUri().getValue());
      } else if(ejb != null) {
        uris.add(ejb.getValue());
      } else if (ct != null) {
        uris.add(ct.getValue());
      }
    }    
  }

  /**
   * Loads the application.xml file
   * 
   * @param pApplicationFile The application.xml file
   * @return The application
   * @throws JAXBException JAXB error parsing the application.xml file
   * @throws FileNotFoundException Could not locate the pFile
   * @throws ApplicationAssemblerException A generic exception
   */
  public static Object loadApplicationXml (File pApplicationFile)
    throws JAXBException, ApplicationAssemblerException, IOException
  {
    // A missing file fails here, before any stream is opened, so the format fallback below never
    // starts.
    assertSourceExists(pApplicationFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;

    Object application = null;

    // Formats are tried in a fixed order, 1.3 then 1.4 then Java EE 5, and the first that parses
    // wins. Only ApplicationAssemblerException moves on to the next format; a JAXBException from
    // building a context ends the load.
    try {
      Main.log("  Parsing " + pApplicationFile.getAbsolutePath());
      is = new FileInputStream(pApplicationFile);
      bis = new BufferedInputStream(is);

      //try to unmarshal it as a 1.3 file
      try {
        // A 1.3 parse sets neither format flag, so the preferences keep whatever values they
        // already held.
        application = loadApplicationXml13FromStream(bis);
      } catch (ApplicationAssemblerException aae) {
        //try to unmarshal it as a 1.4 file
        closeStreams(is, bis);
        // Since the InputStream is at a undefined point now, we need to reopen
        is = new FileInputStream(pApplicationFile);
        bis = new BufferedInputStream(is);
        
        try
        {
          // The 1.4 flag is set only after this parse succeeds, so a failed attempt leaves the
          // preferences untouched.
          application = loadApplicationXml14FromStream(bis);

          //if application.xml is 1.4 compliant make a note of it
          Main.mPreferences.mParsedJ2EE14 = true;
          
          if(Main.mVerbose)
          {
            Main.log("Detected a J2EE 1.4 application.xml " +
                     pApplicationFile.getAbsolutePath() + " " +
                     "generated ear will be in J2EE 1.4 format.");
          }          
        }catch (ApplicationAssemblerException ae)
        {
          //we have to assume that we have a J2EE5 file if we get
          //here
         closeStreams(is, bis);                
         is = new FileInputStream(pApplicationFile);
         bis = new BufferedInputStream(is);
         
         // Last attempt: if this parse fails, the exception reaches the caller with no further
         // fallback.
         application = loadApplicationXm5FromStream(bis);
         
         Main.mPreferences.mParsedJAVAEE5 = true;
         
         if(Main.mVerbose)
         {
           Main.log("Detected a JAVAEE 5 application.xml " +
                    pApplicationFile.getAbsolutePath() + " " +
                    "generated ear will be in JAVAEE 5 format.");
         }
       }
     }
    }finally {
      // Closes whichever pair is current; pairs from failed attempts were closed before being
      // replaced.
      closeStreams(is, bis);
    }
    if (Main.mVerbose) {
      Main.log(" Loaded " + pApplicationFile + " as JAXB instance " + pApplicationFile);
    }
    return application;
  }

  /*
   * Loads a 1.3 application.xml
   */
  public static atg.xml.descriptors.application.Application loadApplicationXml13 (File pApplicationFile)
  throws JAXBException, ApplicationAssemblerException, IOException
  {
    assertSourceExists(pApplicationFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    
    atg.xml.descriptors.application.Application application = null;
    
    try {
      is = new FileInputStream(pApplicationFile);
      bis = new BufferedInputStream(is);
      application = loadApplicationXmlFromStream(bis);
    }finally {
      closeStreams(is, bis);
    }
    return application;
  }    

  /*
   * Loads a 1.4 application.xml
   */
  public static Application loadApplicationXml14 (File pApplicationFile)
  throws JAXBException, ApplicationAssemblerException, IOException
  {
    assertSourceExists(pApplicationFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    
    Application application = null;
    
    try {
      is = new FileInputStream(pApplicationFile);
      bis = new BufferedInputStream(is);
      application = (Application) loadApplicationXml14FromStream(bis);
    }finally {
      closeStreams(is, bis);
    }
    return application;
  }  
  
  /*
   * Loads a 5.0 application.xml
   */
  public static ApplicationType loadApplicationXml5 (File pApplicationFile)
  throws JAXBException, ApplicationAssemblerException, IOException
  {
    assertSourceExists(pApplicationFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    
    ApplicationType application = null;
    
    try {
      is = new FileInputStream(pApplicationFile);
      bis = new BufferedInputStream(is);
      application = (ApplicationType) loadApplicationXm5FromStream(bis);
    }finally {
      closeStreams(is, bis);
    }
    return application;
  }  

  /**
   * Loads a 1.3 application.xml from an appropriate stream
   * @param pInputStream The InputStream that is generally from an application.xml
   * file
   * @throws JAXBException Problem with atg.xml.descriptors.application JAXB interpretation
   * @throws ApplicationAssemblerException
   */
  public static atg.xml.descriptors.application.Application loadApplicationXmlFromStream(InputStream pInputStream)
    throws JAXBException, ApplicationAssemblerException, IOException
  {
    // Same parse as loadApplicationXml13FromStream, cast to the 1.3 root so callers need no cast
    // of their own.
    return (atg.xml.descriptors.application.Application)loadApplicationXml13FromStream(pInputStream);      
  }
  
  /**
   * Loads a 1.3 application.xml from an appropriate stream
   * @param pInputStream The InputStream that is generally from an application.xml
   * file
   * @throws JAXBException Problem with atg.xml.descriptors.application JAXB interpretation
   * @throws ApplicationAssemblerException
   */
  public static Object loadApplicationXml13FromStream(InputStream pInputStream)
    throws JAXBException, ApplicationAssemblerException, IllegalStateException
  {
    // A new context is built on every call, through sJAXBClassloader, so the generated packages
    // resolve from the assembler's own loader.
    JAXBContext jc = JAXBContext.newInstance (APPLICATION_PKG, sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream, jc);
    // Get the parsed document back.
    return uh.getResult();
  }
  
  /**
   * Loads a 1.4 application.xml from an appropriate stream
   * @param pInputStream The InputStream that is generally from an application.xml
   * file
   * @throws JAXBException Problem with atg.xml.j2ee14.application JAXB interpretation
   * @throws ApplicationAssemblerException
   */
  public static Object loadApplicationXml14FromStream(InputStream pInputStream)
    throws JAXBException, ApplicationAssemblerException, IllegalStateException
  {
    JAXBContext jc = JAXBContext.newInstance (APPLICATION_14_PKG, sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream, jc);

    // Get the parsed document back.
    return uh.getResult();
  }  

  /**
   * Loads a 5.0 application.xml from an appropriate stream
   * @param pInputStream The InputStream that is generally from an application.xml
   * file
   * @throws JAXBException Problem with atg.xml.javaee5.application JAXB interpretation
   * @throws ApplicationAssemblerException
   */
  public static Object loadApplicationXm5FromStream(InputStream pInputStream)
    throws JAXBException, ApplicationAssemblerException, IllegalStateException
  {
    JAXBContext jc = JAXBContext.newInstance (APPLICATION_5_PKG, sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream, jc);

    // Get the parsed document back.
    JAXBElement element = (JAXBElement)uh.getResult();

    // The Java EE 5 root comes back wrapped in a JAXBElement, unlike the 1.3 and 1.4 roots, so it
    // is unwrapped here.
    ApplicationType applicationType = (ApplicationType)element.getValue();  
        return applicationType;
  }    
 
  /**
   * Convenience method to make sure your source exists. Throws an
   * ApplicationAssemblerException if the file doesn't exist. Otherwise
   * does nothing.
   * 
   * @param pApplicationFile The file to check to see if it exists.
   * @throws ApplicationAssemblerException Thrown if the file does not exist.
   */
  protected static void assertSourceExists(File pApplicationFile)
    throws ApplicationAssemblerException
  {
    // Only existence is checked; a directory passes here and fails later, when a stream is opened
    // on it.
    if (pApplicationFile.exists() == false) {
      Object[] args = { pApplicationFile.getAbsolutePath() };
      throw new ApplicationAssemblerException(MessageFormat
        .format("Cannot locate file {0}", args));
    }

  }

  /**
   * The ClassLoader used to load all the JAXB classes.
   */
  public static ClassLoader sJAXBClassloader = new JAXBClassLoader(
    new EarMetaInfGenerator().getClass().getClassLoader());

  /**
   * @see #sJAXBClassloader
   */
  public static class JAXBClassLoader
    extends ClassLoader
  {
    public static final String CLASS_VERSION =
      "$Id: //product/ModuleManager/version/10.0.3/assembler/"
      + "src/assemblerJar/atg/appassembly/util/MetaInfGeneratorImpl.java#2"
      + " $$Change: 651448 $";

    /**
     * @param pParent
     *          The parent to assign to this ClassLoader.
     */
    public JAXBClassLoader (ClassLoader pParent)
    {
      // Defines no lookup of its own, so every class request goes to the parent, the loader of
      // EarMetaInfGenerator.
      super(pParent);
    }

  }

  /**
   * Convenience method to close both streams, skipping any that are null
   * 
   */
  protected static void closeStreams (FileInputStream pIs,
                                BufferedInputStream pBis)
    throws IOException
  {
    // Either argument may be null, so this can be called after only one stream was opened. The
    // buffered stream is closed first; it also closes the file stream it wraps.
    if (pBis != null) {
      pBis.close();
    }
    
    if (pIs != null) {
      pIs.close();
    }
  }
  
  /**
   * Convenience method to create a UnmarshallerHandler that has already
   * been fed the contents of pInputStream
   * 
   * @param pInputStream The stream to parse
   * @param jc The JAXB context to unmarshal with
   * @return The handler holding the parsed result
   * @throws ApplicationAssemblerException If creating the handler or parsing fails
   */
  protected static UnmarshallerHandler createUnmarshallerHandler(InputStream pInputStream, JAXBContext jc)
    throws ApplicationAssemblerException
  {
    try {
      Unmarshaller u = jc.createUnmarshaller();

      UnmarshallerHandler uh = u.getUnmarshallerHandler();

      SAXParserFactory spf = SAXParserFactory.newInstance();
      // Namespace awareness lets JAXB match the namespaced 1.4 and Java EE 5 elements.
      spf.setNamespaceAware(true);
      // DTDs are still resolved through the entity resolver; only external
      // general entities are refused
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

      // Use parser to pass the application.xml file to
      // UnmarshallerHandler so that it can be converted to JAXB.
      XMLReader reader = spf.newSAXParser().getXMLReader();
      // The handler builds the JAXB tree from SAX events, and its result is complete only after
      // parse returns.
      reader.setContentHandler(uh);
      reader.setEntityResolver(new J2EEEntityResolver(true));
      reader.parse(new InputSource(pInputStream));
      return uh;
    } catch (JAXBException e) {
      // Every parser or binding failure is wrapped in ApplicationAssemblerException, which is what
      // moves loadApplicationXml on to the next format.
      throw new ApplicationAssemblerException(e);
    } catch (FactoryConfigurationError e) {
      throw new ApplicationAssemblerException(e);
    } catch (SAXException e) {
      throw new ApplicationAssemblerException(e);
    } catch (ParserConfigurationException e) {
      throw new ApplicationAssemblerException(e);
    } catch (IOException e) {
      throw new ApplicationAssemblerException(e);
    }
  }
}
