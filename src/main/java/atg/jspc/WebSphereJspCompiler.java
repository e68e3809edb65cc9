package atg.jspc;

import atg.nucleus.PropertyEditors;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A WebSphere driver for the Jasper JSP compiler.
 *
 */

public class WebSphereJspCompiler {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspc/WebSphereJspCompiler.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    public WebSphereJspCompiler() {}

    //---------------------------------------------------------------------

    /**
     * Run me.
     */
    public static void main(String args[]) {
        try {
            // Property editors are registered before the compiler runs, in the same JVM.
            PropertyEditors.registerEditors();
            // Jasper takes the context class loader for a URLClassLoader, which the application
            // class loader is not since JDK 9. It is given an empty one over it: the pages are
            // compiled against the class path (JspC's -classpath, java.class.path by default).
            Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[0], WebSphereJspCompiler.class.getClassLoader()));

            // The compiler is loaded by name, so it is only needed at run time. If it is missing,
            // the exception is printed below.
            Class jsp = Class.forName("org.apache.jasper.JspC");
            Class parameterTypes[] = { String [].class };
            Method main = jsp.getMethod("main", parameterTypes);
            Object params[] = { args };
            // The target is null because main is static. args is wrapped in an Object array so it
            // is passed as the single String[] parameter.
            main.invoke(null, params);
        }
        catch (Exception e) {
            // A failure is printed, and the command exits with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    //---------------------------------------------------------------------
}
