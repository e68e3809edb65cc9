/*
 * Command-line entry point that registers Nucleus property editors and then runs the main method
 * of weblogic.jspc with the same arguments, found by reflection.
 */
package atg.jspc;

import atg.nucleus.PropertyEditors;

import java.lang.reflect.Method;

/**
 * A Weblogic driver for the WebLogic JSP compiler.
 *
 */

public class WeblogicJspCompiler {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspc/WeblogicJspCompiler.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    public WeblogicJspCompiler() {}

    //---------------------------------------------------------------------

    /**
     * Run me.
     */
    public static void main(String args[]) {
        try {
            // Done first, so the editors are already registered when the compiler runs.
            PropertyEditors.registerEditors();

            // Loaded by name at run time, so this class compiles without WebLogic present; a
            // missing class is caught and ends in exit status 1.
            Class jsp = Class.forName("weblogic.jspc");
            Class parameterTypes[] = { String [].class };
            Method main = jsp.getMethod("main", parameterTypes);
            // The argument array is wrapped in an Object array so invoke passes it as the single
            // String[] parameter instead of spreading its elements.
            Object params[] = { args };
            // Exceptions thrown by the compiler come back wrapped in InvocationTargetException and
            // reach the catch below.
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
