package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves DTD system ids starting with SOURCE_PREFIX or ROAD_SOURCE_PREFIX to local resources under DTD_RESOURCE_PREFIX on the classpath. If a resource can't be found on the
 * classpath, the translated system id is opened as a URL.
 */
public class XMLFileEntityResolver
  implements EntityResolver
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFileEntityResolver.java#2 $$Change: 651448 $";

  /**
   * Source prefix for DTDs published on the web.
   */
  public static final String SOURCE_PREFIX = "http://www.dtd-host.example/dtds/";

  public static final int SOURCE_PREFIX_LENGTH = SOURCE_PREFIX.length();

  public static final String ROAD_SOURCE_PREFIX = "http://road.dtd-host.example/dtds/";
  public static final int ROAD_SOURCE_PREFIX_LENGTH = ROAD_SOURCE_PREFIX.length();
  /**
   * Destination prefix for local DTDs
   */
  public static String DEST_PREFIX = "dynamosystemresource:/";

  /**
   * Resource path prefix for local DTDs
   */
  public static String DTD_RESOURCE_PREFIX = "atg/dtds/";

  /**
   * Map of DTD sub-paths under ROAD_SOURCE_PREFIX to their name in atg/dtds
   */
  Map mRoadRemap = createRoadRemap();

  boolean mDebug = false;

  /**
   * Every resolveEntity call overwrites the ids, so they describe only the most recent entity; one
   * resolver per document keeps them meaningful.
   */
  String mPublicId;

  String mSystemId;

  String mTranslatedSystemId;

  String mDtdResourceName;

  boolean mUseClassLoaderURL;

  /**
   * Set the debug state of this object. If debug is set to true, this object will write debug messages to the standard output.
   */
  public void setDebug(boolean pDebug)
  {
    mDebug = pDebug;
  }

  public boolean isDebug()
  {
    return mDebug;
  }

  /**
   * The public ID of the last resolved entity.
   */
  public String getPublicId()
  {
    return mPublicId;
  }

  /**
   * If this entity resolver resolves the ID to a local DTD, this represents the URL or URI of the public DTD. It will therefore look something like SOURCE_PREFIX....
   */
  public String getSystemId()
  {
    return mSystemId;
  }

  /**
   * If this entity resolver resolves the ID to a local DTD, this represents the URL or URI of the local DTD. It will look something like dynamosystemresource:/....
   */
  public String getTranslatedSystemId()
  {
    return mTranslatedSystemId;
  }

  /**
   * If this entity resolver resolves the ID to a local DTD, this represents the resource name of the local DTD.
   */
  public String getDtdResourceName()
  {
    return mDtdResourceName;
  }

  public void setUseClassLoaderURL(boolean pUseClassLoaderURL)
  {
    mUseClassLoaderURL = pUseClassLoaderURL;
  }

  public boolean isUseClassLoaderURL()
  {
    return mUseClassLoaderURL;
  }

  /**
   * Resolve an entity given the Public ID from a DOCTYPE and the SystemLiteral from a DOCTYPE. System ids starting with SOURCE_PREFIX or ROAD_SOURCE_PREFIX are mapped to local DTD
   * resources under DTD_RESOURCE_PREFIX.
   */
  public InputSource resolveEntity(String pPublicId, String pSystemId)
    throws SAXException, IOException
  {
    mPublicId = pPublicId;
    mSystemId = pSystemId;

    String strSubPath = null;

    boolean bWasAlreadyDynamoSystemResource = false;
    if ((mSystemId != null) && (mSystemId.startsWith(SOURCE_PREFIX)))
    {
      strSubPath = pSystemId.substring(SOURCE_PREFIX_LENGTH);
      mDtdResourceName = DTD_RESOURCE_PREFIX + strSubPath;
      mTranslatedSystemId = DEST_PREFIX + mDtdResourceName;
    }
    else if ((mSystemId != null) && (mSystemId.startsWith(ROAD_SOURCE_PREFIX)))
    {
      strSubPath = pSystemId.substring(ROAD_SOURCE_PREFIX_LENGTH);
      // Sub-paths missing from mRoadRemap keep their own name. "ddlgen/schema.dtd" becomes
      // "sql/ddl_1.0.dtd"; "a.dtd" stays "a.dtd".
      if (null != mRoadRemap.get(strSubPath))
      {
        // we have something to map to.
        strSubPath = (String) mRoadRemap.get(strSubPath);
      }
      mDtdResourceName = DTD_RESOURCE_PREFIX + strSubPath;
      mTranslatedSystemId = DEST_PREFIX + mDtdResourceName;
    }
      // If the systemId has already been translated and starts with DEST_PREFIX
      // we will want to ensure that we have the path alone here.
    else if ((pSystemId != null) && (pSystemId.startsWith(DEST_PREFIX)))
    {
      // The flag stops resolveLocalEntity from adding DTD_RESOURCE_PREFIX to the stripped
      // sub-path.
      strSubPath = pSystemId.substring(DEST_PREFIX.length());
      mDtdResourceName = strSubPath;
      bWasAlreadyDynamoSystemResource = true;
      mTranslatedSystemId = pSystemId;
    }
    else
    {
      // Some other kind of system id that we can't map; use it as it is.
      mTranslatedSystemId = pSystemId;
    }

    // look along the classpath.
    return resolveLocalEntity(strSubPath, DTD_RESOURCE_PREFIX, bWasAlreadyDynamoSystemResource);
  }

  /**
   * Creates the mappings from DTD sub-paths under ROAD_SOURCE_PREFIX to their local names.
   *
   * @return Map
   */
  protected Map createRoadRemap()
  {
    Map mapRoad = new HashMap();
    mapRoad.put("ddlgen/schema.dtd", "sql/ddl_1.0.dtd");

    return mapRoad;
  }

  protected InputSource resolveLocalEntity(String pEntityPath, String pLocalEntityResourcePrefix, boolean pAlreadyDynamoSystemResource)
    throws IOException
  {
    // With a null path the classpath is skipped and mTranslatedSystemId is opened as a URL. A null
    // id there throws MalformedURLException.
    if (pEntityPath != null)
    {
      // Strip leading slashes from the resource path.
      while (pEntityPath.startsWith("/"))
      {
        // For example, "//a.dtd" becomes "a.dtd".
        pEntityPath = pEntityPath.substring(1);
      }

      // Add the prefix unless the path already includes it
      // or it was already a dynamo resource
      if ((pEntityPath.startsWith(pLocalEntityResourcePrefix) == false) && (pAlreadyDynamoSystemResource == false))
      {
        // For example, "a.dtd" becomes "atg/dtds/a.dtd", while "atg/dtds/a.dtd" is left unchanged.
        pEntityPath = pLocalEntityResourcePrefix + pEntityPath;
      }

      if (isDebug())
      {
        System.out.println("Looking for sub-path " + pEntityPath);
      }

      ClassLoader cl = Thread.currentThread().getContextClassLoader();

      // If the context class loader didn't work, try
      // using the one that loaded us.
      if ((cl == null) || (null == cl.getResource(pEntityPath)))
      {
        cl = getClass().getClassLoader();
      }

      try
      {
        InputStream is = cl.getResourceAsStream(pEntityPath);

        if (is != null)
        {
          if (isUseClassLoaderURL())
          {
            // With the option set, the translated id becomes the loader's URL for the resource
            // instead of the DEST_PREFIX form.
            URL url = cl.getResource(pEntityPath);

            if (url != null)
            {
              mTranslatedSystemId = url.toExternalForm();
            }
          }

          if (isDebug())
          {
            System.out.println("XMLFileEntityResolver: resolved " + mSystemId + " to " + mTranslatedSystemId + " in our classpath");
          }

          return new InputSource(is);
        }
      }
      catch (Throwable e)
      {
        // Any failure in the classpath lookup is swallowed and falls through to the URL lookup.
        if (isDebug())
        {
          System.out.println("Error getting stream from classpath for resource " + pEntityPath);
          e.printStackTrace();
        }
      }
    }
    else if (isDebug())
    {
      System.out.println("No match for " + mSystemId);
    }

    // If we can't find it on the classpath, try
    // looking for it through the dynamo system resource
    // URL format as a last resort.
    URL url = new URL(mTranslatedSystemId);
    URLConnection connection = url.openConnection();
    connection.connect();

    if (isDebug())
    {
      System.out.println("XMLFileEntityResolver: resolved " + mSystemId + " to " + mTranslatedSystemId + " via dynamosystemresource");
    }

    return new InputSource(connection.getInputStream());
  }
}
