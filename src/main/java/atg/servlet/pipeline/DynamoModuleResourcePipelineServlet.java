package atg.servlet.pipeline;

import atg.appassembly.util.AppAssemblerUtils;
import atg.applauncher.AppLauncher;
import atg.core.io.PathUtils;
import atg.nucleus.DynamoEnv;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet pipeline handles downloading resource files for the proxy clients.
 * When running as a BigEar and the file is not found in the module, it also looks
 * for jars in the classloader.
 * Once this servlet finds the file, it simply forwards the request onto the next
 * servlet in the pipeline.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/DynamoModuleResourcePipelineServlet.java#2 $$Change: 651448 $
 */
public class 
DynamoModuleResourcePipelineServlet 
extends PipelineableServletImpl 
{
  //---------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/DynamoModuleResourcePipelineServlet.java#2 $$Change: 651448 $";

  //---------------------------------------
  // Public methods
  //---------------------------------------

  /**
   * The service method is the main method of a servlet.
   *
   * @param pRequest The servlet's request information
   * @param pResponse The servlet's response information
   *
   * @exception IOException An input/output error occurred
   * @exception ServletException A servlet error occurred
   */

  public void 
  service (DynamoHttpServletRequest pRequest, 
	   DynamoHttpServletResponse pResponse) 
    throws java.io.IOException, javax.servlet.ServletException 
  {
    String moduleName = pRequest.getParameter("moduleName");
    String resourceURI = pRequest.getParameter("resourceURI");

    if (isLoggingDebug()) 
      logDebug("request for moduleName '" + moduleName + "' resourceURI '" + resourceURI + "'");

    if (moduleName == null || resourceURI == null) 
      sendError(pRequest, pResponse);

    else {
      
      AppLauncher systemLauncher = AppLauncher.getAppLauncher(this.getClass());
      if (systemLauncher == null) {
	sendError(pRequest, pResponse);
	return;
      }

      File resourceFile = 
	systemLauncher.getAppModuleManager().getResourceFile(moduleName, resourceURI);

      if (isLoggingDebug())
	logDebug("Initial resource file location: " + resourceFile.getAbsolutePath());

      boolean bUsingProxy = false;
      if (!resourceFile.exists() && DynamoEnv.isBigEar()) {
	// check in ClassLoader if BigEar and file doesn't exist
	resourceFile = getResourceFileFromClassLoader(moduleName, resourceURI);
      }
      if (isLoggingDebug())
	logDebug("Final resource file " + resourceFile);

      // nothing found in the classloader either
      if (resourceFile == null) {
	sendError(pRequest, pResponse);
	return;
      }

      // set path translated with file
      pRequest.setPathTranslated(resourceFile.getPath());

      // call next servlet
      passRequest(pRequest, pResponse);

      if (bUsingProxy)
	resourceFile.delete();
    }
  }

  void sendError(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws java.io.IOException {

    if (isLoggingDebug()) {
      logDebug("Dynamo module resource download request failed for "+pRequest.getPathInfo()+
	       " with module name '"+pRequest.getParameter("moduleName")+"' and resource URI of '"+
	       pRequest.getParameter("resourceURI"));
    }

    pResponse.sendError(HttpServletResponse.SC_NOT_FOUND); 
  }

  //---------------------------------------
  /**
   * The bootstrapLibResourceLocatorResourcePath property specifies the path to a resource that is bundled
   * in one of the standard local jars - all the resources in the jar will be dumped into
   * the same parent directory.  This resource is used as a locator for the location of all
   * the jars.
   **/
  String mBootstrapLibResourceLocatorResourcePath = "atg/core/util/Base64.class";
    
  public void setBootstrapLibResourceLocatorResourcePath (String pBootstrapLibResourceLocatorResourcePath)
  {
    mBootstrapLibResourceLocatorResourcePath = pBootstrapLibResourceLocatorResourcePath;
  }

  public String getBootstrapLibResourceLocatorResourcePath ()
  {
    return mBootstrapLibResourceLocatorResourcePath;
  }

  //---------------------------------------
  /**
   *  Handles getting the resource file from the ClassLoader
   *  for resources in the user application.
   *
   *  Essentially, this checks for a file in the URLs returned by 
   *  Class.getClassLoader().getResources("META-INF/MANIFEST.MF")
   *  where the file for that URL ends with the flattened name of the
   *  module resource.
   *  <P>
   *  I.e., given an URL for 
   *  jar:file:/opt/dynamo/client/lib/dps.jar!/META-INF/MANIFEST.MF
   *  we'd convert this to a file that points to
   *  /opt/dynamo/client/lib/dps.jar.
   */
  File getResourceFileFromClassLoader(String pModuleName, String pResourceURI) 
    throws java.io.IOException
  {
    String strFlattened = AppAssemblerUtils.getFlattenedResourceName(pModuleName,pResourceURI);

    if (isBootstrapLibDirectorySet())
      {
	File fileFound = new File(getBootstrapLibDirectory(),strFlattened);
	if (fileFound.canRead ())
	  {
	    if (isLoggingDebug())
	      logDebug("Returning file found from classloader: " + fileFound);
	    return fileFound;
	  }
	else if (isLoggingDebug())
	  logDebug("Couldn't read file:" + fileFound);
      }

    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = getClass().getClassLoader();

    Enumeration enumResourceURLs = cl.getResources("META-INF/MANIFEST.MF");
    if (isLoggingDebug()) 
      logDebug("Attempting to get from ClassLoader");
    while (enumResourceURLs.hasMoreElements()) {
      URL urlCur = (URL) enumResourceURLs.nextElement();
      if ("file".equals (urlCur.getProtocol())) {
	// handle arbitrary file: URL's whose path ends with the flattened name
	String strFile = urlCur.getFile();
	if (strFile.endsWith("/"+strFlattened)) {
	  // fix up paths with %XX escape mechanisms
	  String strPath = PathUtils.makePathFromURL(urlCur.toString());
	  File file = (strPath == null) ? null : new File(strPath);
	  if (file.canRead()) {
	    if (! isBootstrapLibDirectorySet())
	      // strip of subdirectory for all later resources calls
	      setBootstrapLibDirectory(file.getParentFile());
	    if (isLoggingDebug()) 
	      logDebug("Found file from ClassLoader: " + file.getAbsolutePath ());
	    return file;
	  }
	}
      }
      else if (("jar".equals (urlCur.getProtocol())) || 
	       ("zip".equals (urlCur.getProtocol())) ) {
	// handle arbitrary jar: URL's by stripping off jar: protocol and manifest file name
	// jar:<URL>!/directory/path/MANIFEST.MF"
	String strPath = urlCur.getFile ();
	strPath = strPath.substring (0, strPath.indexOf ("!"));
	if (strPath.startsWith ("file:"))
	  strPath = strPath.substring ("file:".length ());
	// if all of the jar was in /directory/path and given name resource
	if (strPath.endsWith("/" + strFlattened)) {
	  File file = new File (new File(strPath).getAbsolutePath());
	  if (file.canRead()) {
	    if (! isBootstrapLibDirectorySet())
	      // strip of subdirectory for all later resources calls
	      setBootstrapLibDirectory(file.getParentFile());
	    if (isLoggingDebug()) 
	      logDebug("Found file from ClassLoader: " + file.getAbsolutePath ());
	    return file;
	  }
	}
      }
    }
    return null;
  }
  //---------------------------------------
  /**
   * This is the bootstrap directory path - where the standard servlet-beans 
   * jars are normally located.
   **/
  File mBootstrapLibDirectory;
  
  public synchronized void setBootstrapLibDirectory (File pBootstrapLibDirectory)
  {
    if (isLoggingDebug())
      logDebug("Setting bootstrapLibDirectory");
    
    mBootstrapLibDirectory = pBootstrapLibDirectory;
  }

  public synchronized boolean isBootstrapLibDirectorySet ()
  {
    return null != mBootstrapLibDirectory;
  }
  
  /**
   * The getter for this searches the class loader for an instance of bootstrapLibResourceLocatorResourcePath
   **/
  public synchronized File getBootstrapLibDirectory ()
  {
    if (null == mBootstrapLibDirectory)
    {
      if (isLoggingDebug())
        logDebug("Looking for bootstrapLibDirectory");
      
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl == null)
        cl = getClass().getClassLoader();
      try
      {
        String strResource = getBootstrapLibResourceLocatorResourcePath();
        Enumeration enumResourceURLs = cl.getResources(strResource);
        while (enumResourceURLs.hasMoreElements()) {
          URL urlCur = (URL) enumResourceURLs.nextElement();
          if ("file".equals (urlCur.getProtocol())) {
            // handle arbitrary file: URL's not in jar:
            // file:/<dynamo-root>/lib/<locator>
            String strPath = PathUtils.makePathFromURL(urlCur.toString());
            File file = (strPath == null) ? null : new File(strPath);
            System.out.println("Found file = " + file);
            if (file.canRead() && 
                (strPath.endsWith(strResource) ||    // url's will have /
                 strPath.endsWith(strResource.replace('/',File.separatorChar))) )
            {
              // strip off locator resource path so getting the parent file
              // and then the bootstrap lib directory is simple
              String strDir = strPath.substring(0, strPath.length() - strResource.length());
              mBootstrapLibDirectory = new File(strDir).getParentFile();
              break;
            }
          }
          else if (("jar".equals (urlCur.getProtocol())) ||
                   ("zip".equals (urlCur.getProtocol())) )
          {
            // handle arbitrary jar or zip: URL's by stripping off jar: protocol and
            // the resource path; then finding the parent directory
            // jar:<URL>!/directory/path/Base64.class"
            System.out.println("file for zip/jar url: " + urlCur.getFile());
            String strPath = urlCur.getFile ();
            strPath = strPath.substring (0, strPath.indexOf ("!"));  // strip off the entry path
            File file = new File(new File(strPath).getAbsolutePath());
            
            if (file.canRead())
            {
              mBootstrapLibDirectory = file.getParentFile();
              break;
            }
          }
          // else we can't handle anything further
        }
      }
      catch (IOException e)
      {
        if (isLoggingDebug())
          logDebug(e);
      }
    }
    return mBootstrapLibDirectory;
  }

  /** 
   * Creates a temporary resource file from the proxy manifest's entries.
   */
  File createResourceFileFromProxy(Manifest pProxyManifest) throws IOException
  {
    File resultFile = File.createTempFile("downloadJar",".jar");
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    JarOutputStream zipos = null;

    try {
      fos = new FileOutputStream(resultFile);
      bos = new BufferedOutputStream(fos);
      zipos = new JarOutputStream(bos,pProxyManifest);
      
      // copy over the proxy entries named in the manifest
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      byte[] buffer = new byte[4096];
      Map entriesMap = pProxyManifest.getEntries();
      Iterator entriesIter = entriesMap.keySet().iterator();
      String name;
      while (entriesIter.hasNext()) {
	name = (String)entriesIter.next();
	Attributes entryAttributes = pProxyManifest.getAttributes(name);
	if (name.equals("META-INF/MANIFEST.MF")) {
	  // the manifest itself is already written by the JarOutputStream
	} else if (entryAttributes.getValue("ATG-Client-Proxy-Entry") != null &&
			Boolean.valueOf(entryAttributes.getValue("ATG-Client-Proxy-Entry")).booleanValue()) {
	  ZipEntry newEntry = new ZipEntry(name);
	  zipos.putNextEntry(newEntry);
	  // now copy over resource
	  InputStream in = null;
	  try {
	    in = loader.getResourceAsStream(name);
	    int numread = 0;
	    while ((numread = in.read(buffer)) >= 0) {
	      zipos.write(buffer,0,numread);
	    }
	  } finally {
	    if (in != null) in.close();
	  }
	}
      }
    } finally {
      if (zipos != null)
	zipos.close();
      if (bos != null)
	bos.close();
      if (fos != null)
	fos.close();
    }

    return resultFile;
  }
}
