package atg.net.www.protocol.dynamosystemresource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * This is a implementation of URLStreamHandler that handles URL of
 * the form:
 * 
 * dynamosystemresource://host:port/path/to/resource
 **/

public class
Handler
extends URLStreamHandler
 {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/www/protocol/dynamosystemresource/Handler.java#2 $$Change: 651448 $";

//-----------------------------------
// methods
//-----------------------------------

   /**
    * If the URL has a host, returns a connection that fetches the
    * resource over RMI from the resource server on that host and port.
    *
    * If there is no host component in the incoming URL,
    * then the local class loader resources are used.
    **/
   protected URLConnection
   openConnection (URL pURL)
   throws IOException
     {
      // A non-empty host selects remote RMI retrieval from that server. Otherwise the resource is
      // read from local class loaders.
      if (pURL.getHost () != null && pURL.getHost ().length () > 0)
        return (new DynamoResourceConnection (pURL));
      else
        {
          String resourceName = pURL.getFile ();
          // Class loader resource names take no leading slash, so all leading slashes are
          // stripped: "//a/b.txt" becomes "a/b.txt".
          while (resourceName.startsWith ("/"))
            resourceName = resourceName.substring (1);
          // The thread's context loader is tried first, and this class's own loader is the
          // fallback.
          URL url = Thread.currentThread ().getContextClassLoader ().getResource (resourceName);
          if (url == null)
            url = getClass ().getClassLoader ().getResource (resourceName);
          if (url == null)
            throw new IOException ("missing resource: " + resourceName);
          return (url.openConnection ());
        }
     }

//-----------------------------------
}

// EOF
