/*
 * Serves classpath resources to remote callers over RMI as whole byte arrays, loading them through
 * the Nucleus class loader. When the service starts, it sets the java.rmi.server.codebase system
 * property, but only if it is still unset. The new value is a dynamosystemresource URL naming the
 * local host and the configured port. The port must therefore be set before start; if it is left
 * at -1, that value goes into the URL as is.
 */
package atg.net.www.protocol.dynamosystemresource;

import atg.nucleus.GenericRMIService;
import atg.nucleus.Nucleus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

/**
 * An RMI capable service implementing access to other resources on the
 * server.
 **/

public class
ResourceServerImpl
extends GenericRMIService
implements ResourceServer
 {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/www/protocol/dynamosystemresource/ResourceServerImpl.java#2 $$Change: 651448 $";

//-----------------------------------
// constants
//-----------------------------------

   static final long serialVersionUID = -8807952366217855133L;

//-----------------------------------
// statics
//-----------------------------------

   static boolean sLogRequests = Boolean.getBoolean
     ("atg.dynamosystemresource.logRequests");
   
//-----------------------------------
// constructors
//-----------------------------------

   public ResourceServerImpl ()
   throws RemoteException
     {
     }

//-----------------------------------
// methods
//-----------------------------------

   public void
   doStartService ()
     {
      // point the RMI codebase at this server unless one is already set
      if (System.getProperty ("java.rmi.server.codebase") == null)
        {
         try
           {
            System.getProperties ().put
              ("java.rmi.server.codebase", 
               "dynamosystemresource://" +
               InetAddress.getLocalHost ().getHostName () +
               ":" + getPort () + "/");
           }
         catch (UnknownHostException exc)
           {
            // If the local host name cannot be resolved, the property stays unset and the service
            // still starts.
            logError (exc);
           }
        }
     }
   
   /**
    * Retrieve a classpath resource on the server. Returns
    * null if not found. Uses the Nucleus class loader to find the
    * resource.
    **/
   public byte[]
   getResource (String pResource)
     {
      try
        {
           // Class loader resource names carry no leading slash, so "/a/b.txt" becomes "a/b.txt"
           // before the lookup.
           while (pResource.startsWith ("/"))
             pResource = pResource.substring (1);
           InputStream in = Nucleus.getClassLoader ().getResourceAsStream (pResource);
           if (in != null)
             {
               try
                 {
                   ByteArrayOutputStream bout = new ByteArrayOutputStream ();
                   byte[] buf = new byte[4096];
                   int len;
                   // Copies chunks of up to 4096 bytes until read returns -1; a 10000-byte
                   // resource takes three reads before the end.
                   while ((len = in.read (buf)) >= 0)
                     bout.write(buf, 0, len);
                   byte[] bytes = bout.toByteArray ();
                   if (sLogRequests)
                     logInfo (pResource + '[' + bytes.length + ']');
                   return bytes;
                 }
               finally
                 {
                  // The stream is closed both after the normal return and when reading fails.
                  in.close ();
                 }
             }
        }
      catch (Exception exc)
        {
         // Any failure, including a null pResource or a read error, is logged and falls through to
         // the null return, so the caller sees it the same way as a missing resource.
         logError (exc);
        }
      // Reached both when the resource is absent and after a caught failure, so the "not found"
      // log entry covers both cases.
      if (sLogRequests)
        logInfo (pResource + " not found");
      return null;
     }

//-----------------------------------
// local methods
//-----------------------------------

   int mPort = -1;

   /**
    * The port written into the codebase URL by doStartService.
    */
   public void
   setPort (int pPort)
     {
      mPort = pPort;
     }
   
   public int
   getPort ()
     {
      return (mPort);
     }

//-----------------------------------
}

// EOF
