/*
 * Locates XCL templates by name and locale and offers command-line tools to serialize a template
 * or extract its resources. getTemplate walks from the most specific locale suffix down to the
 * bare name, and for each candidate findTemplate tries a class of that name, then a serialized
 * .ser resource, then an .xml resource parsed into a SerializableTemplate. Flags read from system
 * properties once at class load control source-only loading and timing output. main dispatches on
 * its first argument and exits with status 0 on success or 1 after any exception.
 */
package atg.xcl;

import atg.nucleus.PropertyEditors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * The user-level XCL class.  This class contains methods that allow
 * retrieval of an XCL context from an XML template.
 **/
public class Xcl
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/Xcl.java#2 $$Change: 651448 $";

  /**
   * When true, the class and .ser lookups are skipped, so every template is parsed from its .xml
   * source.
   */
  public static boolean sLoadSources =
    Boolean.getBoolean("atg.xcl.loadTemplateSources");
  static boolean sDebugTransform =
    Boolean.getBoolean("atg.xcl.debugTransform");
  /**
   * Enables the timing and error messages printed to System.out here and in SerializableTemplate.
   */
  static boolean sLoggingEnabled =
    Boolean.getBoolean("atg.xcl.enableLogging");

  static {
    PropertyEditors.registerEditors();
  }

  public static XclTemplate getTemplate(String pTemplateName)
    throws XclException
  {
    // Uses the JVM default locale and a null loader, which makes lookups go through this class's
    // own loader.
    return getTemplate(pTemplateName, Locale.getDefault(), null);
  }

  public static XclTemplate getTemplate(String pTemplateName, ClassLoader pClassLoader)
    throws XclException
  {
    return getTemplate(pTemplateName, Locale.getDefault(), pClassLoader);
  }


  public static XclTemplate getTemplate(String pTemplateName, Locale pLocale, ClassLoader pClassLoader)
    throws XclException
  {
    String localeString = pLocale.toString();
    StringBuffer localeName = new StringBuffer();

    localeName.append('_').append(localeString);

    // An empty locale string leaves no suffix, so only the bare name is tried before the lookup
    // fails.
    if (localeString.length() == 0) {
      localeName.setLength(0);
    }

    // Try the most specific locale suffix first, then drop one part at a time
    while (true) {
      XclTemplate template =
	findTemplate(pTemplateName.concat(localeName.toString()), pClassLoader);

      if (template != null) {
	return template;
      }

      // Cutting at the last underscore drops one locale part per pass: for en_US the candidates
      // are name_en_US, name_en, then name, after which lastIndexOf returns -1 and the exception
      // is thrown.
      int lastUnderbar = localeName.toString().lastIndexOf('_');
      if (lastUnderbar == -1) {
	throw new XclException("Unable to find template: " + pTemplateName);
      }
      localeName.setLength(lastUnderbar);
    }
  }

  private static XclTemplate findTemplate(String pTemplateName,
                                          ClassLoader pClassLoader)
      throws XclException
  {
      String baseName;
      InputStream in;
      URL url;

      // A class that cannot be loaded or instantiated, or is not an XclTemplate, is ignored and
      // the resource lookups follow.
      if (!sLoadSources) {
          // A template may also be a compiled class named by the template name.
          try {
              if (pClassLoader == null)
                  return (XclTemplate) Class.forName(pTemplateName).newInstance();
              else
                  return (XclTemplate) pClassLoader.loadClass(pTemplateName).newInstance();
          } catch (Throwable t) {
          }
      }

      // Dots become path separators, so a.b.c maps to the resources a/b/c.ser and a/b/c.xml.
      baseName =
          pTemplateName.replace('.', '/');

      if (! sLoadSources) {
          if (pClassLoader == null)
              in = Xcl.class.getClassLoader().getResourceAsStream(baseName + ".ser");
          else
              in = pClassLoader.getResourceAsStream(baseName + ".ser");
          if (in != null) {
              XclTemplate t = null;

              // Any error reading or casting the serialized template is swallowed, printed only
              // when logging is on, and the lookup falls through to the .xml resource.
              try {
                  try {
                      if (sLoggingEnabled) {
                          System.out.println("Xcl: ------- reading " +
                                             baseName + ".ser...");
                      }
                      long startTime = System.currentTimeMillis();

                      t = (XclTemplate)
                          new ObjectInputStream(new BufferedInputStream(in)).readObject();

                      if (sLoggingEnabled) {
                          System.out.println("Xcl: ------- deserialized " +
                                             baseName + ".ser in " +
                                             (System.currentTimeMillis()-startTime) +
                                             " msec");
                      }
                  } finally {
                      in.close();
                  }
              } catch (Exception exc) {
                  if (sLoggingEnabled) {
                      System.out.println("Xcl: ------- error reading " +
                                         baseName + ".ser:");
                      exc.printStackTrace(System.out);
                  }
              }

              if (t != null) {
                  // A deserialized SerializableTemplate has no loader because the field is
                  // transient, so the caller's loader, possibly null, is set again here.
                  t.setClassLoader(pClassLoader);
                  return t;
              }
          }
      }

      if (pClassLoader == null)
          url = Xcl.class.getClassLoader().getResource(baseName + ".xml");
      else
          url = pClassLoader.getResource(baseName + ".xml");
      if (url != null) {
          return (new SerializableTemplate(getParser().parseDocument(url, pClassLoader), pClassLoader));
      } else {
          // Null tells getTemplate to try the next shorter locale suffix.
          return null;
      }
  }

  /**
   * Returns the resources in the named template.
   * This facility is intended for offline resource extraction;
   * run-time resource bundles should use ListResourceBundle.
   */
  public static void parseResources(String pTemplateName, Properties pProperties)
      throws XclException
  {
      // Always uses this class's loader and applies no locale suffixes.
      URL url =
          Xcl.class.getClassLoader().getResource(pTemplateName.replace('.', '/') + ".xml");

      if (url != null) {
          getParser().parseResources(url, pProperties);
      } else {
          throw new XclException("Unable to find template: " + pTemplateName);
      }
  }

  private static XclParser getParser() throws XclException {
    return new XclParser();
  }

  public static void serializeTemplate(InputStream pInputStream, OutputStream pOutputStream)
    throws IOException
  {
    InputStream in =
      new BufferedInputStream(pInputStream);
    Document doc =
      getParser().parseDocument(in, null);
    ObjectOutputStream out =
      new ObjectOutputStream(new BufferedOutputStream(pOutputStream));

    // Wrapping in SerializableTemplate stores a prebuilt context when the root element has
    // serializable="true", and otherwise the DOM itself. The streams are not closed here; main
    // closes them.
    out.writeObject(new SerializableTemplate(doc));
    out.flush();
  }

  public static void main(String args[]) {
    try {
      if ("-serialize".equals(args[0])) {
	InputStream in =
	  new FileInputStream(args[1]);
	OutputStream out;
	if (args.length > 2) {
	  out = new FileOutputStream(args[2]);
	} else {
	  // Drops the last four characters whatever they are, so foo.xml becomes foo.ser.
	  out = new FileOutputStream(args[1].substring(0, args[1].length()-".xml".length()) + ".ser");
	}

	serializeTemplate(in, out);

	in.close();
	out.close();
      } else if ("-resources".equals(args[0])) {
          Properties props = new Properties();

          parseResources(args[1], props);
          props.store(System.out, "generated by Xuill resource extractor from " + args[1]);
      } else {
	XclTemplate factory =
	  getTemplate(args[0]);
	XclContext ctx =
	  factory.createContext();

	// With an id, prints only that element; otherwise prints every element name in the new context
	// with its value.
	if (args.length > 1) {
	  String id = args[1];

	  System.out.println(id + ": " + ctx.getElement(id));
	} else {
	  Enumeration e =
	    ctx.listElementNames();

	  while (e.hasMoreElements()) {
	    String id = (String) e.nextElement();

	    System.out.println(id + ": " + ctx.getElement(id));
	  }
	}
      }

      // Reached only when nothing threw; status 1 below reports failure, including a missing first
      // argument.
      System.exit(0);
    } catch (XclException exc) {
      // The wrapped cause is printed first, then the wrapper itself.
      if (exc.getException() != null) {
	exc.getException().printStackTrace();
      }

      exc.printStackTrace();
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    System.exit(1);
  }
}
