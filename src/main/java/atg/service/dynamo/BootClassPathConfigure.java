package atg.service.dynamo;

import atg.applauncher.AppUtils;

import java.io.File;

/** This takes a list of arguments to add to the -Xbootclassath
 * option. This may also be controlled depending on the JDK version.
 * The output is written to stdout, then captured by a bash script
 * for use in the launching scripts.
 */
public class BootClassPathConfigure {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/BootClassPathConfigure.java#2 $$Change: 651448 $"; //$NON-NLS-1$

    //-------------------------------------
    /**
     * Default Constructor
     */
    public BootClassPathConfigure() {
    }

    /** Check to see if the current operating system is Windows or
     * not. This is so that the shared library can be configured appropritately.
     */
    private static boolean isWindows() {
	return System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$
    }

    /** Compute the shared library extension for the current operating
     * system and return it.
     */
    String getSharedLibraryExtension() {
	String strOS = System.getProperty("os.name"); //$NON-NLS-1$
	if (strOS.startsWith("Windows")) //$NON-NLS-1$
	    return ".dll"; //$NON-NLS-1$
	else if (strOS.equals("HP-UX")) //$NON-NLS-1$
	    return ".sl"; //$NON-NLS-1$
	else if (strOS.equals("AIX")) //$NON-NLS-1$
	    return ".sa"; //$NON-NLS-1$
	else
	    return ".so"; //$NON-NLS-1$
    }

    /** Get the filesystem path expected to contain the shared
     * library. We are just looking for the file here.
     */
    public String getLibPathForLibrary(String pLibraryName) {
	String strJavaHome = System.getProperty("java.home"); //$NON-NLS-1$
	String strSuffix = getSharedLibraryExtension();
	String strPrefix;
	if (isWindows()) {
	    // No arch dir and no 'lib' prefix on Windows.
	    strPrefix = strJavaHome + File.separator + "bin" + File.separator; //$NON-NLS-1$
	} else {
	    // Off Windows the path is java.home/lib/<os.arch>/lib<name><ext>. For example, "foo" on
	    // Linux amd64 gives ".../lib/amd64/libfoo.so". The final "lib" here is the file-name
	    // prefix.
	    strPrefix = strJavaHome + File.separator + "lib" + File.separator //$NON-NLS-1$
		+ System.getProperty("os.arch") + File.separator + "lib"; //$NON-NLS-1$
	}
	return strPrefix + pLibraryName + strSuffix;
    }

    void usage() {
	System.err.println("ConfigureBootClassPath [-V] [-jv JVM-VERSION]* [-s shared-lib [-d compare-dir]] boot-classpath-addition");  //$NON-NLS-1$
	System.err.println("  -V verbose = print out failure messages to stderr.");  //$NON-NLS-1$
	System.err.println("  boot-classpath-addition = item to be added");  //$NON-NLS-1$
	System.err.println("     to the -Xbootclasspath option. ");  //$NON-NLS-1$
	System.err.println("  shared-lib = the basename for a shared library/");  //$NON-NLS-1$
	System.err.println("     object on which the boot-classpath-addition relies. ");  //$NON-NLS-1$
	System.err.println("     If shared-lib is specified, the shared-lib MUST");  //$NON-NLS-1$
	System.err.println("     be installed directly into the JVM's platform-specific");  //$NON-NLS-1$
	System.err.println("     shared library directory.");  //$NON-NLS-1$
	System.err.println("  compare-dir = a directory which contains ");  //$NON-NLS-1$
	System.err.println("     the 'original' shared-lib file. Its size will");  //$NON-NLS-1$
	System.err.println("     be compared to the size of the version installed");  //$NON-NLS-1$
	System.err.println("     in the JVM");  //$NON-NLS-1$
    }

    /** If this returns null, failure of a sort. Print nothing and
     * just fail.  */
    public String getConfiguration(String[] pArgs) {
	// A null return makes main print nothing.
	if (pArgs.length == 0) {
	    usage();
	    return null;
	}
	int idxArg = 0;
	String strSharedLib = null;
	String strCompareDirectory = null;
	boolean bVerbose = false;

	// Options are recognized only in this fixed order: -V, any number of -jv, then -s, then -d,
	// then the boot entry.
	if (pArgs[idxArg].equals("-V")) { //$NON-NLS-1$
	    idxArg++;
	    bVerbose = true;
	}

	boolean bJVMSpecified = false;
	boolean bMatchFound = false;
	String strJVMVersion = System.getProperty("java.vm.version"); //$NON-NLS-1$
	while (idxArg < pArgs.length && pArgs[idxArg].equals("-jv")) { //$NON-NLS-1$
	    bJVMSpecified = true;
	    idxArg++;
	    if (idxArg >= pArgs.length) {
		usage();
		return null;
	    }
	    String strVersion = pArgs[idxArg++];
	    // A trailing "*" turns the version into a prefix, so "1.6*" matches "1.6.0_20". Without
	    // it, the version must match exactly.
	    if (strVersion.endsWith("*")) { //$NON-NLS-1$
		String strVersionPrefix = strVersion.substring(0,strVersion.length()-1);
		if (strJVMVersion.startsWith(strVersionPrefix)) {
		    bMatchFound = true;
		    if (bVerbose)
			System.err.println("JVM version " + strJVMVersion + " matched " + strVersion);  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
		    if (bVerbose)
			System.err.println("JVM failed to match " + strVersion);  //$NON-NLS-1$
		}
	    } else if (strVersion.equals (strJVMVersion)) {
		if (bVerbose)
		    System.err.println("JVM version " + strJVMVersion + " matched " + strVersion);  //$NON-NLS-1$ //$NON-NLS-2$
		bMatchFound = true;
	    } else {
		if (bVerbose)
		    System.err.println("JVM failed to match " + strVersion);  //$NON-NLS-1$
	    }
	}
	if (idxArg < pArgs.length && pArgs[idxArg].equals("-s")) { //$NON-NLS-1$
	    idxArg++;
	    if (idxArg < pArgs.length) {
		strSharedLib = pArgs[idxArg++];
	    }
	}
	if (idxArg < pArgs.length && pArgs[idxArg].equals("-d")) { //$NON-NLS-1$
	    idxArg++;
	    if (idxArg < pArgs.length) {
		strCompareDirectory = pArgs[idxArg++];
	    }
	}

	// Exactly one argument must remain after the options, and it is the boot-classpath addition
	// itself.
	if (idxArg+1 != pArgs.length) {
	    usage();
	    return null;
	}

	String strBootClassEntry = pArgs[idxArg];

	boolean bAdd = true;

	// If any -jv was given, at least one of them must have matched. With no -jv at all, the
	// addition applies to every JVM.
	if (bJVMSpecified && !bMatchFound) {
	    if (bVerbose)
		System.err.println("JVM version " + strJVMVersion + " faile to match version arguments");  //$NON-NLS-1$
	    bAdd = false;
	}

	if (bAdd && strSharedLib != null) {
	    String strLibpath = getLibPathForLibrary(strSharedLib);
	    File fileLib = new File(strLibpath);
	    if (!fileLib.exists()) {
		if (bVerbose)
		    System.err.println("File " + fileLib + " does not exist");  //$NON-NLS-1$
		bAdd = false;
	    } else if (strCompareDirectory != null) {
		// The compare file must have the same name as the installed library, and only the two
		// lengths are compared. -d is consulted only when -s was given.
		File fileCompare = new File(strCompareDirectory + File.separator + fileLib.getName());
		if (!fileCompare.exists()) {
		    // Compare-file problems are printed to stderr even without -V.
		    System.err.println("Compare file " + fileCompare + " does not exist.");  //$NON-NLS-1$
		    bAdd = false;
		} else if (fileCompare.length () != fileLib.length ()) {
		    System.err.println("Compare file " + fileCompare + " does not match size of file " + fileLib + ".");  //$NON-NLS-1$ //$NON-NLS-2$
		    bAdd = false;
		}
	    }
	}

	if (bAdd) {
	    // The new entry goes first, ahead of the JVM's current boot class path, joined by the
	    // platform path separator. If sun.boot.class.path is absent, the result ends with a bare
	    // separator.
	    StringBuffer strbufBoot = new StringBuffer(strBootClassEntry);
	    strbufBoot.append(File.pathSeparatorChar);
	    strbufBoot.append(System.getProperty("sun.boot.class.path", "")); //$NON-NLS-1$
	    String bootClassPath = strbufBoot.toString();
	    // -Xbootclasspath: sets the whole boot path, which is why the current path is appended
	    // after the new entry.
	    return AppUtils.shellVariableAppend("JAVA_ARGS", " -Xbootclasspath:" + bootClassPath);  //$NON-NLS-1$ //$NON-NLS-2$
	} else {
	    return null;
	}
    }

    /** Compute a boot-classpath-addition, if any. There are a couple
     * of things to check.
     *
     * Optional -jv arguments with one or more JVM versions; the
     * addition is only made if at least one of them matches:
     * "-jv 1*" matches any JVM version starting with "1".
     * "-jv 1.3.1_02" uses an exact version match.
     *
     * An optional shared library name (-s) which must be present in
     * the JVM's shared library directory.
     *
     * And optionally the location of a directory which contains the
     * orignal file (-d).
     *
     * Output is a line of bash variable assignment/munging code to set
     * the JAVA_ARGS variable if it is to be modified, otherwise nothing.
     */
    public static void main (String[] pArgs) {
        String strResult = new BootClassPathConfigure().getConfiguration(pArgs);
        if (strResult != null) {
            System.out.println(strResult);
        }
    }
}
