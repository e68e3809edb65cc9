/*
 * Fetches a resource from another server over RMI. Connect builds an rmi URL from this connection
 * URL's host and port plus the fixed ResourceServer path, looks up the ResourceServer proxy with
 * Naming, and asks it for the bytes named by the URL's file part. The bytes are wrapped in a
 * ByteArrayInputStream held in mResource. getContent and getInputStream call connect first
 * whenever the connected flag is false. A null reply leaves mResource null, which getInputStream
 * turns into an IOException.
 */
package atg.net.www.protocol.dynamosystemresource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.Naming;
import java.rmi.NotBoundException;

/**
 * A connection to an resource on another Nucleus server.
 **/

public class
DynamoResourceConnection
extends URLConnection
 {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/www/protocol/dynamosystemresource/DynamoResourceConnection.java#2 $$Change: 651448 $";

//-----------------------------------
// constants
//-----------------------------------

   static final String
   RESOURCE_SERVER_PATH = "/atg/dynamo/server/ResourceServer";

//-----------------------------------
// constructors
//-----------------------------------

   protected DynamoResourceConnection (URL u)
   throws MalformedURLException, IOException
   {
      super(u);
   }
   
//-----------------------------------
// methods
//-----------------------------------

   /**
    * Returns a proxy for the resource server on another Nucleus server.
    **/
   protected ResourceServer
   getResourceServer ()
   throws IOException
     {
      try
        {
          String serverURL =
            "rmi://" + getURL ().getHost () + ':' + getURL ().getPort () + RESOURCE_SERVER_PATH;
           return (ResourceServer)Naming.lookup (serverURL);
        }
      catch (NotBoundException exc)
        {
         // NotBoundException is converted because, unlike the other exceptions Naming.lookup
         // throws, it is not an IOException.
         throw new IOException (exc.toString ());
        }
     }

   /**
    * Stream over the fetched bytes; null before connect runs or when the server returned null.
    */
   private InputStream mResource;

//-----------------------------------
// URLConnection overrides
//-----------------------------------

   public void
   connect ()
   throws IOException
     {
      // getFile keeps the leading slash and any query string, so for the example above the server
      // is asked for "/a/b.txt".
      String resourceName = getURL ().getFile ();
      byte[] data = getResourceServer ().getResource (resourceName);
      if (data == null)
        mResource = null;
      else
        mResource = new ByteArrayInputStream (data);
     }

   public Object
   getContent ()
   throws IOException
     {
      if (!connected)
        connect ();
      return (mResource);
     }

   public InputStream
   getInputStream ()
   throws IOException
     {
      if (!connected)
        connect ();
      // The instanceof test also rejects null, so a missing resource is reported here rather than
      // as a null stream.
      if (mResource instanceof InputStream)
        return mResource;
      else
        throw new IOException ("resource not found: " + getURL ());
     }

//-----------------------------------
}

// EOF
