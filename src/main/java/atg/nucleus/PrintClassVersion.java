/*
 * Command-line tool that loads the class named by its only argument and prints its static
 * CLASS_VERSION field, falling back to a public classVersion field. The exit status is 0 only when
 * a non-null value was printed, and 1 in every other case.
 */
package atg.nucleus;

import java.lang.reflect.Field;

public class PrintClassVersion {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PrintClassVersion.java#2 $$Change: 651448 $";

  final static boolean DEBUG = false;

  public static void main(String[] pArgs) throws ClassNotFoundException,
                                                 NoSuchFieldException,
                                                 SecurityException,
                                                 IllegalAccessException,
                                                 IllegalArgumentException {
    int status = 1;   // assume failure
    try {
      // With the wrong number of arguments it exits with -1; System.exit does not return, so the
      // finally block below never runs on this path.
      if (pArgs.length != 1) {
        System.err.println("usage: java atg.nucleus.PrintClassVersion <className>");
        System.err.println("for example: java atg.nucleus.PrintClassVersion atg.nucleus.Nucleus");
        System.exit(-1);
      } else {
        String className = pArgs[0];
        Class cl = Class.forName(className);
        Field f = null;
        try {
          // getDeclaredField finds CLASS_VERSION whatever its access, but only if it is declared
          // on this class itself; the fallback getField finds only a public classVersion, which
          // may be inherited.
          f = cl.getDeclaredField("CLASS_VERSION");
        } catch (NoSuchFieldException e) {
          try {
            f = cl.getField("classVersion");
          } catch (NoSuchFieldException e2) {
            System.out.println("no CLASS_VERSION or classVersion field");
          }
        }
        if (f != null) {
          Object val = null;
          try {
            // Passing null works only for a static field; an instance field would make get throw
            // NullPointerException, which is not caught here.
            val = f.get(null);
          } catch (IllegalAccessException exc) {
            System.out.println(className + " has a CLASS_VERSION variable but it is not public.");
          } finally {
            // This finally runs whether or not the read succeeded, so success depends only on val
            // being non-null.
            if (val != null) {
              System.out.println(className + ".CLASS_VERSION=" + val.toString());
              status = 0;   // success!
            }
          }
        }
      }
    } finally {
      // Exits on every path that reaches it; an uncaught exception such as ClassNotFoundException
      // from Class.forName is discarded, and the status stays 1.
      System.exit(status);
    }
  }
 }
