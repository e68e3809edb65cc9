package atg.nucleus;

import atg.core.util.ArraySorter;
import atg.core.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * GenerateAllowedClasses takes a path of places to look for .properties
 * files and returns a list of all of those classes specified by the $class
 * property.  The output is in a format suitable for use as the
 * AllowedClassNamesMonitor.allowedClassNames property and a signature
 * for that value.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenerateAllowedClasses.java#2 $$Change: 651448 $
 */

public class GenerateAllowedClasses {

    //--------------------------------------------------------------------------
    // constants:

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenerateAllowedClasses.java#2 $$Change: 651448 $";

    /**
     * Key used in outputResults to sign the generated allowedClassNames value.
     */
    public static final PrivateKey sPrivateKey =
        Validator.deserializePrivateKey("aced00057372002373756e2e73656375726974792e70726f76696465722e445341507269766d39a5a75f3b43e57f9e07a366e2c0db1b5cd02d95c819e0066e7e51fcf984884e84ab13bf935c7f4831752fecd4c4c15f0c0343f6df739be0511feeed2fad7c276f4e60a03bccbcad615a9763cdc972c0ae34217ae44b67e234ae9c4b67d71311cfc4c38db43eacfb7efaf5b7895f1708fc162ce85dd73fca577cf5b8d28e2993d2a0dc9476d44d5e9255279d3b8bf517fbac4cda3956d93632c3c101126fc5259ce0efa04ea36e502a4eeb59069dc7a7a9f1d5bb187dff4fefc5376059b43e08e7e0f19e20be08b346568db6fd8939ba0a1794f5bc7e6bde4cd0ca9e4a82d791f1a651f4766ef079211663908c487cfd11eec169edf55f39076bd84cea2b478f1ada7d3353886c22e7315fc38d81cbf5c922b891e80238501a4daef634420cfef5e1a99b99c295a5119ee559064bd42092221476986d78b981bc38fdf7f10cd23814591bdc043da5501c37976bbe05cdd656485b2a8868b4204a9d453e80d335b9ca1a61d041758b096076dbf7fec9183734dc96f0bbb6ef0a6b25067feb9e03708ee9874e152d74d5427d84fd68ea98ffde09074778fb1843b8843aa00123e105417f94a2b9f055cda390bfacd33caeec0d8a98d5f9f6a4f2216740314606aed252992c10a399c365e8bdd3aacf15f9f3e591b7d306994f492f8d163f2dd8d9f9c0d1ac61bba9f837955c8b1eddb7aa7994b8287067141309f5b2576ca8df9f86127d501f01abac8ef3fcf8e257b886beaf7d485d488d0cd4e67292dca06688d99eb475166eaa4660376c6fcef86f40f1939c1d3221fc0533bee2cdaac6e79f9c89078ef18177da0031cee639ae43c8d3318d71d53cda55f34c09f9d5d530d32a1d2c5a16b697d380994e09dab8da4c8085a78d943f0f1e8e4be68acfdfa10d3d7ad969b78c8e57a12b04bcf0f556e2f8177aea4308135310591521ae2151f172b7a7b271d8b34f77de3260bc0902c8cf8bac89894e6b1b97cba8386ab7d14f3698c1301ded274c1d42f1");

    String mConfigPath;
    String mAddClasses;
    String mRemoveClasses;
    Dictionary mClasses;

    /**
     * The format of the allowedClassNames property, as signed by
     * the Validator.
     */

    public static class ClassNamesProperty
    {
	/**
	 * Holds the caller's array directly; outputResults passes its sorted array here unchanged.
	 */
	String mAllowedClassNames[];

	public String[] getAllowedClassNames()
	{
	  return mAllowedClassNames;
	}

	public ClassNamesProperty( String pAllowedClassNames[] )
	{
	  mAllowedClassNames = pAllowedClassNames;
	}
    }

    /**
     * @param pConfigPath the configpath to search
     * @param pAddClasses file of extra class names to add, or null
     * @param pRemoveClasses file of class names to remove, or null
     */
    GenerateAllowedClasses(String pConfigPath,
			   String pAddClasses,
			   String pRemoveClasses)
    {
	mConfigPath = pConfigPath;
	mAddClasses = pAddClasses;
	mRemoveClasses = pRemoveClasses;
    }

    /**
     * Collects the $class values found along the configpath, applies the
     * add and remove lists and returns them sorted.
     * @return the sorted class names
     */    
    String[] findClassNames()
    {
	// Class names are stored as both key and value, so a class named by many properties files
	// appears only once.
	mClasses = new Hashtable ();
	
	// Break the configpath up into components:
	String pathEntries[] = 
	  StringUtils.splitStringAtCharacter (mConfigPath, File.pathSeparatorChar);
	
	// Handle each component;  if it's a JAR file, check inside,
	// if not, check the directory recursively
	for (int i = 0; pathEntries != null && i < pathEntries.length; i++)
	{
	    String pathEntry = pathEntries[i];
	    File f = new File (pathEntry);
	    // Only an existing file ending in ".jar" (any case) is opened as a JAR. Every other entry
	    // goes down the directory path, which reports and skips anything that is not a readable
	    // directory.
	    if (pathEntry.toLowerCase().endsWith (".jar") && f.isFile ()) {
		findClassNamesInJar (f);
	    } else {
		findClassNamesInDirectory (f);
	    }
	}

	// Handle adding extra classes;  we just add the entries right into
	// the hashtable
	if (mAddClasses != null) {
	    String addClassNames[] = readClassesFromFile (mAddClasses);
	    for (int i = 0; addClassNames != null && i < addClassNames.length; i++)
	    {
		String className = addClassNames[i];
		mClasses.put (className, className);
	    }
	}

	// Handle removing classes;  if a class is in both the add and remove
	// lists, it will be removed
	if (mRemoveClasses != null) {
	    // Removal runs after the path scan and the add list, so a name in the remove list is
	    // dropped wherever it came from. If a list file cannot be read, it yields null and that
	    // list is skipped.
	    String removeClassNames[] = readClassesFromFile (mRemoveClasses);
	    for (int i = 0; removeClassNames != null && i < removeClassNames.length; i++)
	    {
		String className = removeClassNames[i];
		mClasses.remove (className);
	    }
	}

	// Now we've got the list of classes, so we just need to spit out
	// an array.
	Vector retV = new Vector();
	// Hashtable key order is unspecified. Sorting below makes the output and its signature the
	// same for the same set of names.
	Enumeration e = mClasses.keys();
	while (e.hasMoreElements()) {
	    retV.addElement (e.nextElement());
	}
	String ret[] = new String[retV.size()];
	retV.copyInto (ret);

	// Some code to sort the array into alphabetical order
	Object retsort[] = ArraySorter.sort (ret, ArraySorter.STRING_ORDER);
	ret = new String[retsort.length];
	// ArraySorter returns Object[], so the entries are copied back into a String[] for the caller.
	System.arraycopy (retsort, 0, ret, 0, retsort.length);

	return ret;
    }

    /**
     * Reads the $class of every .properties entry in the given JAR file.
     * @param pFile the JAR file
     */
    void findClassNamesInJar (File pFile)
    {

	// Get hold of the contents of the JAR file
	ZipFile zipFile = null;
	try {
	    zipFile = new ZipFile (pFile);
	    for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
		ZipEntry entry = (ZipEntry)e.nextElement();
		String name = entry.getName();
		// Any entry whose name ends in ".properties" (any case) is read, at any depth in the JAR.
		if (name.toLowerCase().endsWith (".properties")) {
		    InputStream in = null;
		    try {
			in = zipFile.getInputStream (entry);
			findClassNameInInputStream (in);
		    } finally {
			try {
			    if (in != null) {
				in.close();
			    }
			} catch (IOException exc) {}
		    }
		}
	    } 
	} catch (IOException exc) {
	    // An IOException from opening the JAR or one of its entries ends the scan of this whole
	    // JAR. Names found before it are kept.
	    System.err.println (exc);
	} finally {
	    try {
		if (zipFile != null) {
		    zipFile.close();
		}
	    } catch (IOException exc) {
	    }
	}
    }

    /**
     * Recursively reads the $class of every .properties file in the directory.
     * @param pDirectory the directory to search
     */
    void findClassNamesInDirectory (File pDirectory)
    {
	if (!pDirectory.canRead() || !pDirectory.isDirectory()) {
	    System.err.println ("Unable to open configpath directory " + pDirectory);
	    return;
	}

	String fileNames[] = pDirectory.list ();
	for (int i = 0; fileNames != null && i < fileNames.length; i++)
	{
	    String fileName = fileNames[i];
	    File f = new File (pDirectory, fileName);
	    // Recurses through every subdirectory. Only files ending in ".properties" (any case) are
	    // read.
	    if (f.isDirectory())
		findClassNamesInDirectory (f);
	    else if (fileName.toLowerCase().endsWith (".properties"))
		findClassNameInPropertiesFile (f);
	}
    }

    /**
     * Reads the $class of a single .properties file.
     * @param pFile the properties file
     */    
    void findClassNameInPropertiesFile (File pFile)
    {
	FileInputStream fin = null;
	try {
	    fin = new FileInputStream (pFile);
	    findClassNameInInputStream (fin);
	} catch (IOException exc) {
	    System.err.println (exc);
	} finally {
	    try {
		if (fin != null) {
		    fin.close ();
		}
	    } catch (IOException exc) {}
	}
    }

    /**
     * Loads properties from the stream and records its $class, if any.
     * @param pIn the properties stream
     */
    void findClassNameInInputStream (InputStream pIn)
    {
	try {
	    Properties p = new Properties();
	    p.load (pIn);
	    // Only files that set "$class" contribute. A load error is printed and the file is
	    // skipped.
	    String className = p.getProperty ("$class");
	    if (className != null) {
		// put it into the hashtable
		mClasses.put (className, className);
	    }
	} catch (IOException exc) {
	    System.err.println (exc);
	}
    }

    /**
     * Reads one class name per non-empty line from the given file.
     * @param pFileName the file to read
     * @return the class names, or null if the file could not be read
     */
    String[] readClassesFromFile (String pFileName)
    {
	FileInputStream fin = null;
	try {
	    fin = new FileInputStream (pFileName);
	    DataInputStream din = new DataInputStream (fin);
	    Vector v = new Vector();
	    String str;
	    // Each line is trimmed and blank lines are dropped. Every other line, including one
	    // starting with '#', is taken as a class name.
	    while ((str = din.readLine()) != null) {
		str = str.trim();
		if (str.length() > 0) {
		    v.addElement (str);
		}
	    }
	    String ret[] = new String[v.size()];
	    v.copyInto (ret);
	    return ret;
	} catch (IOException exc) {
	    System.err.println (exc);
	    return null;
	} finally {
	    try {
		if (fin != null) {
		    fin.close ();
		}
	    } catch (IOException exc) {
	    }
	}
    }

    public static void main (String[] pArgs)
    {
	String configpath = null;
	String addclasses = null;
	String removeclasses = null;

	// takes: -configpath {path} [-addclasses {add classes}]
	// [-removeclasses {remove classes}]
	for (int argnum = 0; argnum < pArgs.length; argnum++)
	{
	    // The flags are tested one after another within the same pass. A flag given as the last
	    // argument has no value and is ignored, unknown arguments are ignored, and if a flag is
	    // repeated the last value wins.
	    if (("-configpath".equals (pArgs[argnum])) &&
		(argnum < pArgs.length-1))
	    {
		argnum++;
		configpath = pArgs[argnum];
	    }
	    if (("-removeclasses".equals (pArgs[argnum])) &&
		(argnum < pArgs.length-1))
	    {
		argnum++;
		removeclasses = pArgs[argnum];
	    }
	    if (("-addclasses".equals (pArgs[argnum])) &&
		(argnum < pArgs.length-1))
	    {
		argnum++;
		addclasses = pArgs[argnum];
	    }
	}
	// -configpath is the only required argument. Without it, the program prints the usage text and
	// exits with status 1.
	if (configpath == null) {
	    usage();
	    System.exit(1);
	}
	
	GenerateAllowedClasses gac = new GenerateAllowedClasses (configpath, addclasses,
								 removeclasses);
	String classNames[] = gac.findClassNames();
	outputResults (classNames);
    }

    /**
     * Prints the allowedClassNames property and its signature.
     * @param pClassNames the class names to print
     */
    static void outputResults (String pClassNames[])
    {
	String className;

	// Writes a properties-file value continued with trailing backslashes. For example,
	// {"a.B","c.D"} prints "allowedClassNames=\", "  a.B,\", "  c.D".
	System.out.println ("allowedClassNames=\\");
	for (int i = 0; pClassNames != null && i < pClassNames.length; i++)
	{
	    className = pClassNames[i];
	    System.out.print ("  "+className);
	    if (i < pClassNames.length-1) {
		System.out.println (",\\");
	    } else {
		System.out.println();
	    }
	}
	ClassNamesProperty obj = new ClassNamesProperty( pClassNames );

	// The signature covers the ClassNamesProperty bean, whose getAllowedClassNames getter matches
	// the single property name given here. The array is the same sorted one printed above.
	String allowedClassNamesSignature =
	  Validator.calculateSignature( obj,
					new String[]{ "allowedClassNames" }, sPrivateKey );

	System.out.println ("allowedClassNamesSignature="+allowedClassNamesSignature);
    }

    static void usage()
    {
	System.err.println (
	  "usage: java atg.nucleus.GenerateAllowedClasses "+
	  "-configpath {CONFIGPATH} [-addclasses {file of classes to add}] " +
	  "[-removeclasses {file of classes to remove}]");
    }
}
