package atg.install;

import java.io.File;

/**
 * This class maps the os and os.arch system properties to a configuration 
 * directory. 
 *
 */

public class OSDirUtils {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/OSDirUtils.java#2 $$Change: 651448 $";

  // os directories
  public static final String IRIX = "mips-sgi-irix5";
  public static final String SPARC_SOLARIS = "sparc-sun-solaris2";
  public static final String X86_SOLARIS = "i486-unknown-solaris2";
  public static final String WINDOWS = "i486-unknown-win32";
  public static final String HPUX = "hppa1.0-hp-hpux11.00";
  public static final String AIX = "powerpc-ibm-aix4.2";
  public static final String X86_LINUX = "i486-unknown-linux2";
  public static final String PPC_LINUX = "powerpc-unknown-linux2";
  public static final String OS_SPECIFIC_FILES = "os_specific_files";

  /**
   *  Returns the name of the OS directory based on the os.name 
   *  and os.arch system properties.
   *  Returns null if no match is found.
   */
  public static String getOsDirName() {
    // Both properties are matched by prefix or suffix, so "Windows 2000" and "Windows XP" both map
    // to WINDOWS.
    String os = System.getProperty("os.name");
    String arch = System.getProperty("os.arch");
  
    if (os.startsWith("SunOS")) {
      // The "86" suffix matches names such as "x86" or "i686", but not "amd64", which falls
      // through and returns null.
      if (arch.endsWith("86"))
        return X86_SOLARIS;
      else if (arch.startsWith("sparc"))
        return SPARC_SOLARIS;
    }
  
    if (os.startsWith("Windows"))
      return WINDOWS;
  
    if (os.startsWith("HPUX"))
      return HPUX;
  
    if (os.startsWith("Irix"))
      return IRIX;
  
    if (os.startsWith("AIX"))
      return AIX;
  
    if (os.startsWith("Linux")) {
      if (arch.endsWith("86"))
        return X86_LINUX;
      else if (arch.startsWith("ppc"))
        return PPC_LINUX;
    }

    // Also reached for a listed OS on an unlisted arch, such as Linux on "amd64".
    return null;
  }


  /**
   *  Returns the name of the OS specific file path
   *  for named library.
   */
  public static String getOSSpecificSubPathForLibrary(String pLibName) {
    // For example, on x86 Linux the library "foo" gives
    // os_specific_files/i486-unknown-linux2/libfoo.so.
    String strOsDirName = getOsDirName();
    
    if (null == strOsDirName) {
      return null;
    } else {
      StringBuffer strbuf = new StringBuffer(OS_SPECIFIC_FILES);
      strbuf.append(File.separator);
      strbuf.append(strOsDirName);
      strbuf.append(File.separator);
      strbuf.append(System.mapLibraryName(pLibName));
      return strbuf.toString();
    }
  }


  /**
   * Prints the path for each argument, or for "foo" when there are none; an unknown platform
   * prints "null".
   */
  public static void main(String args[]) {
    String[] libNames;
  
    if (args.length == 0) {
      libNames = new String[] { "foo" };
    } else {
      libNames = args;
    }
  
    for (int i=0; i<libNames.length; i++) {
      System.out.println(getOSSpecificSubPathForLibrary(libNames[i]));
    }
  }
}
