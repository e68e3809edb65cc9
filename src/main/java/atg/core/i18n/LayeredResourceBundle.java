package atg.core.i18n;

import atg.core.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This class:
 * <ul>
 * <li> supports multilayered resource bundles.  For example, it can support
 *   resource bundles made up of the following text files:
 * <ul>
 * <li> a parent properties file called Tabix.properties located in one module's
 * jar (say DAF.Tabix)
 * <li> multiple children properties files called Tabix_en.properties also located in the
 * same respective module jars
 * </ul>
 * </li>
 * <li>
 * delegates to ResourceBundle for its parents and children.
 * </li>
 * <li>
 * provides a static method to get the compound bundle
 * <ul>
 * <li>use the getBundle(pBundleName, pLocale) and getBundle(pBundleName) methods </li>
 * </ul>
 * </li>
 * </ul>
 * <p>
 * <dl>
 * <dt> Clarification on Terminology:
 * <dd>
 * <li> Layer = each individual properties text file gets referred to as a layer.  Thus, the
 *    nth layer = nth properties text file in this context.
 * </li>
 * </dd>
 * </dl>
 */

public class LayeredResourceBundle
{
  //-------------------------------------
  // member variables
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/LayeredResourceBundle.java#2 $$Change: 651448 $";

  //-------------------------------------

  /** The resources holding this class's own error messages. */
  private static ResourceBundle sResources;
  /**
   * These are keys looked up in sResources, not the messages themselves.
   */
  private static final String NULL_BASE_NAME = "NULL_BASE_NAME";
  private static final String NULL_LOCALE = "NULL_LOCALE";
  private static final String NULL_CLASS_LOADER = "NULL_CLASS_LOADER";
  private static final boolean kDebug = false;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// String
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String STRING_LAYERED_JAVA_PROPERTIES = "layered_java.properties";

  /**
   * The only format reported by {@link LayeredResourceBundleControl#getFormats(String)}.
   */
  public static final List<String> FORMAT_LAYERED_PROPERTIES = Collections.unmodifiableList(
  		Arrays.asList("layered_java.properties")
  );

  //---------------------------------------------------------------------
	

	/** A shared instance of a control class used when creating new resource bundles
	 * to control the process used during the new bundle creation. This class 
	 * just extends the default control implemented in {@link ResourceBundle.Control} and
	 * just adds a filter to only control the .properties file reads. An instance of
	 * of this object is passed into all {@link #getBundle(String)} and 
	 * {@link #getBundle(String, Locale)} calls done through this class.
	 */
	public static LayeredResourceBundleControl sLayeredResourceBundleControl = 
    new LayeredResourceBundleControl();

	/**
	 * This must stay below the sLayeredResourceBundleControl declaration, because static
	 * initializers run in textual order. Placed above it, getBundle would pass a null control and
	 * class initialization would fail.
	 */
	static
	{
		// If this bundle cannot be found, the class fails to initialize and every later use of
		// LayeredResourceBundle throws an error.
		sResources = getBundle("atg.core.i18n.Resources");
	}
	//---------------------------------------------------------------------

  /**
   *  pBaseName = base name of the bundle, e.g. if you want bundle with name computer_fr.properties, pBaseName should be "computer",
   *    e.g. DAF.Tabix.Computer.Computer
   *
   *  The default locale is used.
   */
  public static final ResourceBundle getBundle(String pBaseName)
  {
  	// The argument is checked here so the exception carries the message from sResources.
  	if(pBaseName == null)
      throw new NullPointerException(sResources.getString(NULL_BASE_NAME));		
  	// The context loader is tried first so that bundles visible only to the calling code, not to
  	// this class's loader, are still found. When both loaders are the same, one lookup is enough.
  	// MissingResourceException and NullPointerException from that first attempt leave rb null.
  	ClassLoader cl = Thread.currentThread().getContextClassLoader();
  	ClassLoader clThis = LayeredResourceBundle.class.getClassLoader();
  	ResourceBundle rb = null;
  	if(cl != null && clThis != cl)
  	{
  		try
  		{
  			rb = ResourceBundle.getBundle(pBaseName, Locale.getDefault(), cl, sLayeredResourceBundleControl);
  		}
  		// Fall back to this class's own loader below
  		catch(MissingResourceException ex)
  		{
  		}
  		catch(NullPointerException ex)
  		{
  		}
  	}
  	// This lookup is not guarded, so MissingResourceException reaches the caller when neither
  	// loader has the bundle.
  	if(rb == null)
  	{
  		rb = ResourceBundle.getBundle(pBaseName, Locale.getDefault(), clThis, sLayeredResourceBundleControl);
  	}
  	return rb;  	
  }
  //---------------------------------------------------------------------
  
  /**
   * This is the main call for getting the compound resource bundle.  Each compound resource bundle is composed of at least 1 properties file and contains a key that no longer works in a unique way.  For instance, Tabix.properties may
   * define a key IAO and LPR.properties may also define a key IAO.  However, IAO means two different things depending on the context.  So when retrieving values, one needs to start with the leaf node and work their way up.
   *
   *  pBaseName = base name of the bundle, e.g. if you want bundle with name computer_fr.properties, pBaseName should be "computer",
   *    e.g. DAF.Tabix.Computer.Computer
   *
   *  pLocale = locale of the properties text file to use
   *
   *   If your ancestors don't have locales appended to their file names (e.g. Tabix_en_US.properties will be used if this
   *   tries to find a match and fails), then you should just give it the parent file name as pBaseName.
   */
  public static final ResourceBundle getBundle(String pBaseName, Locale pLocale)
  {
  	if(pBaseName == null)
      throw new NullPointerException(sResources.getString(NULL_BASE_NAME));
    if(pLocale == null)
      throw new NullPointerException(sResources.getString(NULL_LOCALE));
  	  	
  	// This uses the same two-loader lookup as getBundle(String), with the given locale in place of
  	// the default.
  	ClassLoader cl = Thread.currentThread().getContextClassLoader();
  	ClassLoader clThis = LayeredResourceBundle.class.getClassLoader();
  	ResourceBundle rb = null;
  	if(cl != null && clThis != cl)
  	{
  		try
  		{
  			rb = ResourceBundle.getBundle(pBaseName, pLocale, cl, sLayeredResourceBundleControl);
  		}
  		// Fall back to this class's own loader below
  		catch(MissingResourceException ex)
  		{
  		}
  		catch(NullPointerException ex)
  		{
  		}
  	}
  	if(rb == null)
  	{
  		rb = ResourceBundle.getBundle(pBaseName, pLocale, clThis, sLayeredResourceBundleControl);
  	}
  	return rb;

  }

  /**
   *  pBaseName = base name of the bundle, e.g. if you want bundle with name computer_fr.properties, pBaseName should be "computer",
   *    e.g. DAF.Tabix.Computer.Computer
   *
   * @param pLoader is the classloader to be used to load this bundle
   *
   *   If your ancestors don't have locales appended to their file names (e.g. Tabix_en_US.properties will be used if this
   *   tries to find a match and fails), then you should just give it the parent file name as pBaseName.
   */
  public static ResourceBundle getBundle(String pBaseName, Locale pLocale, ClassLoader pLoader)
  {
    if(pBaseName == null)
    throw new NullPointerException(sResources.getString(NULL_BASE_NAME));
    if(pLocale == null)
      throw new NullPointerException(sResources.getString(NULL_LOCALE));
    if(pLoader == null)
      throw new NullPointerException(sResources.getString(NULL_CLASS_LOADER));

    // Only pLoader is searched; there is no fallback, and MissingResourceException propagates.
    return ResourceBundle.getBundle(pBaseName, pLocale, pLoader, sLayeredResourceBundleControl);
  }

	/**
	 * <p>
	 * This class implements a {@link ResourceBundle.Control} that simply only handles
	 * the <i>layered_</i>properties format
	 */
	public static class LayeredResourceBundleControl extends ResourceBundle.Control
	{
		// constants
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/LayeredResourceBundle.java#2 $$Change: 651448 $";

		//---------------------------------------------------------------------
		
		/**
		 * Constructor
		 */
		public LayeredResourceBundleControl()
		{
		}
  
		//---------------------------------------------------------------------
		// based push property based controls
  
		/**
		 * Returns only the <b>layered</b> formats for the resource bundle so that
		 * whenever a Java properties file is read, it will do so as a 
		 * <b>layered_</b>Java properties file.
		 * @param baseName is the unused base name of the resource to be retrieved
		 * @return returns the layered Java properties formats
		 */
		public List<String> getFormats(String baseName)
		{
			// With this as the only format, ResourceBundle never tries class-based bundles, and
			// every lookup goes through newBundle below.
			return FORMAT_LAYERED_PROPERTIES;
		}
		//-------------------------------------

		/**
		 * This method aids in argumentation of a {@link ResourceBundle} when more than one class loader
		 * can load the same base property file. The base implementation of 
		 * {@link ResourceBundle.Control#newBundle(String, Locale, String, ClassLoader, boolean)}
		 * uses {@link ClassLoader#getResource(String)} to resolve the property file using only
		 * one of the potentially several class loaders able to resolve the bundle name.
		 * <p>
		 * @param pName is the properties resource name to be retrieved
		 * @param pLoader is the {@link ClassLoader} to be used to resolve the resource name via {@link ClassLoader#getResources(String)} calls.
		 * @return returns the {@link InputStream} to be used to read the properties contents.
		 * @exception IOException is thrown upon any IO operation error.
		 */
		public InputStream getResourceAsStream(String pName, ClassLoader pLoader) throws IOException
		{
			if (pName == null)
			{
				return null;
			}

			if (pName.endsWith(".properties"))
			{
				Enumeration<URL> urlEnum = null;
				LinkedList<URL> urlResources = new LinkedList();

				// getResources lists every copy of the name visible to pLoader, one per jar,
				// rather than only the first copy.
				urlEnum = pLoader.getResources(pName);

				while (urlEnum.hasMoreElements())
				{
					// addFirst reverses the enumeration, so the first URL found is concatenated
					// last. Properties keep the last value seen for a duplicate key, so that first
					// copy wins. For example, with A found before B, a key defined in both takes
					// A's value.
					urlResources.addFirst(urlEnum.nextElement());
				}
				int cURLs = urlResources.size();
				// When getResources lists nothing, the code falls back to getResourceAsStream. A
				// null result here tells newBundle that the resource is absent.
				if (cURLs == 0)
				{
					InputStream istrm = pLoader.getResourceAsStream(pName);

					if (istrm != null)
					{
						return istrm;
					}
					else
					{
						return null;
					}

				}
				else if (cURLs == 1)
				{
					return urlResources.get(0).openStream();
				}
				else
				{
					// All layers are buffered in memory before they are parsed.
					ByteArrayOutputStream bostrm = new ByteArrayOutputStream();

					// Concatenate all layers, one after the other
					for (URL urlCur : urlResources)
					{
						InputStream istrmCur = urlCur.openStream();

						FileUtils.copyInputToOutput(istrmCur, bostrm, true);

						// The newline keeps a final line without a terminator from joining the
						// next layer's first line into a single entry.
						bostrm.write('\n');
					}

					return new ByteArrayInputStream(bostrm.toByteArray());
				}
			}
			else
			{
				// newBundle always passes a name ending in .properties, so only other callers
				// reach this branch.
				throw new RuntimeException("Not supported for non-properties files.");
			}
		}  
		//---------------------------------------------------------------------
		
		/**
		 * overrides the ancestor to ensure that a <i>java.util.PropertyResourceBundle</i>
		 * built from all layers of the properties resource is used for the layered format;
		 * other formats are handled by the superclass.
		 */
		public ResourceBundle newBundle(String baseName, Locale locale, String format,
				 ClassLoader loader, boolean reload)
		throws IllegalAccessException, InstantiationException, IOException
		{

			// This literal must equal the entry in FORMAT_LAYERED_PROPERTIES.
			if (!format.equals("layered_java.properties"))
				return super.newBundle(baseName, locale, format, loader, reload);

			String bundleName = toBundleName(baseName, locale);
			ResourceBundle bundle = null;
			InputStream istrm = null;

			// For example, base name a.b.Res with locale fr_CA gives bundle name a.b.Res_fr_CA and
			// resource name a/b/Res_fr_CA.properties.
			String resourceName = toResourceName(bundleName, "properties");

			try
			{
				istrm = getResourceAsStream(resourceName, loader);
				// A null bundle tells ResourceBundle that this candidate does not exist, so it
				// goes on to the next candidate locale or the base bundle.
				if (istrm != null)
				{
					bundle = new PropertyResourceBundle(istrm);
				}
			}
			catch (IOException ex)
			{
				throw (ex);
			}
			catch (RuntimeException ex)
			{
				throw (ex);
			}
			finally
			{
      	// The stream is closed on every path. A failure while closing replaces any exception
      	// already thrown from the try block.
      	try
        {
          if (istrm != null)
          {
            istrm.close();
          }
        }
      	catch (IOException ex2)
        {
          throw ex2;
        }
			}

			return bundle;      
		}

	}
	//---------------------------------------------------------------------
    
  public static void main(String args[])
  {
    // This prints the three messages, showing that the static initializer loaded sResources and
    // that each key resolves.
    new LayeredResourceBundleControl();
    System.out.println(sResources.getString(NULL_BASE_NAME));
    System.out.println(sResources.getString(NULL_LOCALE));
    System.out.println(sResources.getString(NULL_CLASS_LOADER));
  }
}
