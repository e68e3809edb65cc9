package atg.net.www.protocol.appmoduleresource;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppModuleManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * This is a implementation of URLStreamHandler that handles URLs of the
 * following form: appmoduleresource:/modulename/path
 * where modulename is the name of the module that holds the resource.
 **/

public class
Handler
extends URLStreamHandler
 {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/www/protocol/appmoduleresource/Handler.java#2 $$Change: 651448 $";

//-----------------------------------
// methods
//-----------------------------------
// URLStreamHandler overrides
//-----------------------------------

   /**
    * Looks up the resource in the module named within the URL
    * and returns a URLConnection to it.
    **/
   protected URLConnection
   openConnection (URL pURL)
   throws IOException
     {
      String spec = pURL.toExternalForm ();
      String[] names = parseModuleAndResourceNames (spec);
      String moduleName = names[0], resourceName = names[1];
      AppLauncher appLauncher = AppLauncher.getAppLauncher (getClass ());
      AppModuleManager appModMgr = appLauncher.getAppModuleManager ();
      URL url = appModMgr.getResource (moduleName, resourceName);
      // A missing resource is reported as an IOException, not as a null connection.
      if (url == null)
        throw new IOException ("missing resource: " + resourceName);
      return (url.openConnection ());
     }
   
//-----------------------------------
// local methods
//-----------------------------------

   /**
    * Splits the spec after the first '/' into a module name and a resource path and returns both as
    * { moduleName, resourceName }. For "appmoduleresource:/mymod/dir/file.txt" this gives
    * moduleName "mymod" and resourceName "dir/file.txt".
    */
   private String[]
   parseModuleAndResourceNames (String pSpec)
     {
      int start, end;

      // The first '/' follows the scheme, so the module name starts just after it.
      start = pSpec.indexOf ('/') + 1;

      end = 0;
      for (int i = start; i < pSpec.length (); i++)
        if (pSpec.charAt (i) == '/')
          {
           end = i;
           break;
          }
      String moduleName = pSpec.substring (start, end);
      // Everything after the module's closing '/' is the resource path, and it keeps any further
      // slashes.
      String resourceName = pSpec.substring (end + 1);
      return new String[] { moduleName, resourceName };
     }

//-----------------------------------
}
