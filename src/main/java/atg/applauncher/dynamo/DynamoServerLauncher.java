package atg.applauncher.dynamo;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppModule;
import atg.applauncher.AppUtils;
import atg.applauncher.LocalAppModuleManager;
import atg.applauncher.MultiInstallLocalAppModuleManager;
import atg.applauncher.core.util.JarFileCollapser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DynamoServerLauncher {
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/dynamo/DynamoServerLauncher.java#2 $$Change: 651448 $";

  /** Name of class that reads environment vars. **/
  public static final String STARTUP_CLASS = "atg/env/Startup";

  /** Name of properties resource within JAR containing config path information. */
  public static final String STARTUP_PROPS = STARTUP_CLASS + ".properties";
  
  /** The name of the modules property. */
  public static final String MODULES_NAME = "modules";

  /** The name of the config path property. */
  public static final String CONFIGPATH_NAME = "configPath";

  /** The name of the class path property. */
  public static final String CLASSPATH_NAME = "classPath";

  /** Maximum command length under Windows. **/
  public static final int WINDOWS_MAX_COMMAND_LENGTH =
      System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().startsWith("windows xp") ? 8191 : 2047;

  /**
   * Room kept free on the Windows command line for everything but the class path. The system
   * property overrides the default of 1024.
   */
  public static final int WINDOWS_CLASSPATH_PADDING =
      Integer.getInteger("atg.applauncher.dynamo.DynamoServerLauncher.classPathPadding",1024).intValue();

  /**
   * With the defaults the class-path limit is 8191 - 1024 = 7167 on Windows XP and 2047 - 1024 =
   * 1023 on other Windows. The maxClassPathLength property replaces this sum outright.
   */
  public static final int WINDOWS_MAX_CLASSPATH_LENGTH =
      Integer.getInteger("atg.applauncher.dynamo.DynamoServerLauncher.maxClassPathLength",
			 (WINDOWS_MAX_COMMAND_LENGTH-WINDOWS_CLASSPATH_PADDING)).intValue();
		      
  /** Resource strings come from here. **/
  static final ResourceBundle sBundle =
      ResourceBundle.getBundle("atg.applauncher.dynamo.Resources");
      
  public static final String APPSERVER = "atg.dynamo.appserver";
  public static final String WEBSPHERE_APP_SERVER = "websphere";
  public static final String WEBLOGIC_APP_SERVER = "weblogic";
  
  public static String APACHE_TOMCAT_SERVER_INFO = "Apache";
    /**
     *  Apache web container is actually Tomcat.
     */
  public static String JBOSS_WEB_CONTAINER_SERVER_INFO = "tomcat";
  public static String WEBLOGIC_SERVER_INFO = "WebLogic";
  public static String WEBSPHERE_SERVER_INFO = "IBM WebSphere";
    /**
     *  Server info prefix of the JBoss 4.2 web container (matched case-insensitively).
     */
    public static String JBOSS42_WEB_CONTAINER_SERVER_INFO = "jbossweb";
    /**
     *  Server info prefix of the JBoss 5 web container.
     */
    public static String JBOSS5_WEB_CONTAINER_SERVER_INFO = "JBoss Web";

  /**
   * The first argument picks the mode: -dynamoenventry, -dynamoenv, -environment or -expand.
   * Anything else is taken as the module list to launch. An optional "-createJar <jar>" or
   * "-createJar:classes <jar>" pair may come before the mode. Exceptions inside the try are
   * printed and main returns normally.
   */
  public static void main(String[] pArgs) {

    // Runs before any mode check, so even the mode word may come from a bundle. A missing bundle
    // or key raises MissingResourceException here, outside the try below.
    expandCommandLineArgs(pArgs);

    try {
      // Check arg count
      if (pArgs.length < 2) {
        System.err.println("DynamoServerLauncher expects at least two arguments");
        System.exit(1);
      }
    
      // Treat the case where "-createJar" was passed as the first argument.
      // Rewrite pArgs to remove "-createJar" and create a string containing the
      // name of the jar file to extract classes into.
      String jarFile = null;
      // ":classes" forces classes into the jar. Plain -createJar collapses them only when the
      // Windows length limit is reached.
      boolean jarClasses = pArgs[0].equals("-createJar:classes");
      if (jarClasses || pArgs[0].equals("-createJar")) {
        jarFile = pArgs[1];
  
        // Create new args array, since it matters what the first argument is.
        String[] newArgs = new String[pArgs.length - 2];
        System.arraycopy(pArgs, 2, newArgs, 0, newArgs.length);
        pArgs = newArgs;
      }
      
      // Treat the case where "-dynamoenventry" was passed as the first argument
      if (pArgs[0].equals("-dynamoenventry")) {
        // usage() exits the JVM, so the write below never runs with too few arguments.
        if (pArgs.length < 3) {
          usage();
        }
        writeKeyValuePair(pArgs[1], pArgs[2]);
        return;
      }
      
      else if (pArgs[0].equals("-dynamoenv")) {
        if (pArgs.length < 3) {
          usage();
        }
        writeDynamoEnv(pArgs[1], pArgs[2]);
        return;
      }
  
      if (pArgs[0].equals("-environment")) {
        if (pArgs.length < 3) usage();
  
        File cmdFile = new File(pArgs[1]);
        PrintWriter cmdOut = new PrintWriter(new FileWriter(cmdFile));
        // ac is the index of the optional J2EE config directory. It is 3 normally and 5 when
        // "-classPathModules <modules>" fills slots 3 and 4. In "-environment out.sh DAS
        // -classPathModules X /cfg", ac=5 picks /cfg.
        int ac = 3;
        String classPathModules = null;
        if (pArgs.length > 3 && pArgs[3].equals("-classPathModules")) {
          if (pArgs.length < 5) usage();
          ac=5;
          classPathModules = pArgs[4];
        }
  
        AppLauncher launcher = null;
        File dynamoRoot = new File(System.getProperty("atg.dynamo.root"));
        if (System.getProperty("atg.dynamo.modulepath") != null) {
          // With -classPathModules, those modules decide what the manager loads. pArgs[2] still
          // names the modules the launcher is built for.
          launcher = AppLauncher.getLauncher(
                       new MultiInstallLocalAppModuleManager(
                           System.getProperty("atg.dynamo.modulepath"),
                           dynamoRoot, (classPathModules == null ? pArgs[2] : classPathModules ), true),
                                     pArgs[2], classPathModules);        
        } else {
          launcher = AppLauncher.getLauncher(
                       new MultiInstallLocalAppModuleManager(
                           System.getProperty("atg.dynamo.root"),
                           dynamoRoot, (classPathModules == null ? pArgs[2] : classPathModules ), true),
                                     pArgs[2], classPathModules);
        }
  
        // Launcher entries come after the JVM's own class path. The separator is added only if
        // that path is non-empty, so there is no leading empty entry.
        StringBuffer classPath = new StringBuffer(System.getProperty("java.class.path"));
        if (classPath.length() > 0) {
          classPath.append(File.pathSeparatorChar);
        }
        classPath.append(launcher.getClassPath());
  
        // Boot classpath - null if one wasn't set at build time.
        String bootClassPath = launcher.getClassPath(true);
        // An empty boot class path counts as unset, so no -Xbootclasspath is written. Otherwise
        // the launcher entries go in front of the JVM's current boot class path.
        if (bootClassPath != null) {
          if (bootClassPath.length() == 0) {
            bootClassPath = null;
          } else {
            StringBuffer strbufBoot = new StringBuffer(bootClassPath);
            strbufBoot.append(File.pathSeparatorChar);
            strbufBoot.append(System.getProperty("sun.boot.class.path",""));
            bootClassPath = strbufBoot.toString();
          }
        }
       
        boolean liveconfig = ("on".equalsIgnoreCase(System.getProperty("atg.dynamo.liveconfig")));

        String configLayers = System.getProperty("atg.dynamo.layers");
        // Turns the list into the space-separated form calculateConfigPath splits on. ":A:B" gives
        // "A B". Only one delimiter kind is replaced, with semicolons winning: "A;B:C" gives "A
        // B:C".
        if(configLayers != null) {
          // atg.dynamo.layers may be a semicolon or colon delimited list
          if(configLayers.startsWith(";") || configLayers.startsWith(":")) {
            configLayers = configLayers.substring(1);
          }
          if(configLayers.indexOf(";") != -1) {
            configLayers = configLayers.replace(';', ' ');
          } else if(configLayers.indexOf(":") != -1) {
            configLayers = configLayers.replace(':', ' ');
          }
        }

        String configVar = calculateConfigPath(launcher, liveconfig, configLayers, false, null);
        
        // The configuration directory of the J2EE Server. If passed in, it is
        // appended to the configPath
        if (pArgs.length >= (ac + 1) && pArgs[ac].trim().length() > 0) {
          if (configVar.length() > 0) {
            configVar += (File.pathSeparator + pArgs[ac].trim());
          } else {
            configVar = pArgs[ac].trim();
          }
        }
          
        StringBuffer modules = new StringBuffer();
        List names = launcher.getModules();
        // Walks the list backwards, so names come out in the reverse of getModules order.
        for (int i=names.size(); i>0; i--) {
          if (modules.length() > 0) {
            modules.append(File.pathSeparator);
          }
          AppModule am = (AppModule)names.get(i-1);
          modules.append(am.getName());
        }
  
        // Determine if we can create a jar file.
        String classPathVar = classPath.toString();
        
        // Determine which version of Windows if any
        String osName = System.getProperty("os.name");
  
       // Windows has problems dealing with long command lines, so the classes
       // are extracted into the jar when the class path gets too long there
        if (jarClasses ||
            osName != null && osName.toLowerCase().startsWith("win") &&
                    classPathVar.length() >= WINDOWS_MAX_CLASSPATH_LENGTH) {
          jarClasses = true;
        }
                    
 		String modulesVar = modules.toString();
        // Once the jar holds the values, the script gets @@atg/env/Startup.configPath@@ style
        // placeholders instead of the real strings. These are in the @@bundle.key@@ form that
        // expandCommandLineArgs expands.
        if (jarFile != null) {          
          classPathVar = createJarFile(jarFile, classPathVar, configVar, modules.toString(), jarClasses);
          configVar = "@@" + STARTUP_CLASS + "." + CONFIGPATH_NAME + "@@";
          modulesVar = "@@" + STARTUP_CLASS + "." + MODULES_NAME + "@@";
        }
  
      cmdOut.println(AppUtils.shellVariableAssignment("CLASSPATH", classPathVar));
      cmdOut.println(AppUtils.shellVariableAssignment("CONFIGPATH", configVar));
      cmdOut.println(AppUtils.shellVariableAssignment("DYNAMO_MODULES", modulesVar));
      
      if (bootClassPath != null) {
        cmdOut.println(AppUtils.shellVariableAppend("JAVA_ARGS", " -Xbootclasspath:" + bootClassPath));
      }
  
      // Script invocations are written after the three assignments, in the order
      // getReversedFileListAttributeValues returns them.
      List configScripts = launcher.getReversedFileListAttributeValues("ATG-Config-Scripts");
      for (int i=0;i<configScripts.size();i++) {
        cmdOut.println(AppUtils.scriptInvocation((String)configScripts.get(i)));
      }
    cmdOut.close();

  
  } else if (pArgs[0].equals("-expand")) {
      // Prints the arguments after bundle expansion, space-separated with a trailing space.
      for (int i=1;i<pArgs.length;i++) {
        System.out.print(pArgs[i]);
        System.out.print(' ');
      }
      System.out.println();

    } else {
        
        // Launch server with the remaining args.
        String[] appArgs = new String[pArgs.length-1];
        // pArgs[0] names the modules to launch. The rest go to the application unchanged.
        System.arraycopy(pArgs, 1, appArgs, 0, appArgs.length);
        
        // If atg.dynamo.root is not set exit with error.
        String rootString = System.getProperty("atg.dynamo.root");
        if(rootString == null) {
          System.out.println(sBundle.getString("rootNotDefined"));
          System.exit(1);
        }
        
        // Check for modulepath, set manager appropriately.
        File dynamoRoot = new File(rootString);
        AppLauncher launcher = null;
        if (System.getProperty("atg.dynamo.modulepath") != null) {          
          launcher = AppLauncher.getLauncher(
                         new MultiInstallLocalAppModuleManager(
                             System.getProperty("atg.dynamo.modulepath"),
                             dynamoRoot, pArgs[0], false),
                                                                      pArgs[0]);
                                       
        } else {          
          launcher = AppLauncher.getLauncher(
                         new LocalAppModuleManager(dynamoRoot),
                         pArgs[0]);
                                       
        }

        // Registered as the system launcher before launch, so the launched code can look it up.
        AppLauncher.setSystemAppLauncher(launcher);
        launcher.launch(appArgs);
      }

    } catch (Exception exc) {
      exc.printStackTrace();

    }
  }
  
  /**
   * Never returns: exits with status 1.
   */
  private static void usage() {
    
    System.err.println("Usage: DynamoServerLauncher -environment <output file> [-dynamoenv <key1=val1:key2=val2> -classPathModules <modulesForClasspath>] <modules> [config path 1] [config path 2] ...");
    System.exit(1);
    
  }
  
 /**
   * Creates a jar file containing all the appserver's class files, ZIP files, and the
   * list of modules for use with Startup.
   * @param pJarFileName The jar file to create.
   * @param pClassPath The classpath to collapse.
   * @param pConfigPath The configuration directories.
   * @param pModules a list of modules
   */
  public static String createJarFile(String pJarFileName, String pClassPath,
        String pConfigPath, String pModules, boolean pJarClasses) throws IOException  {
    
    StringBuffer result = new StringBuffer();
    ArrayList jarList = new ArrayList();
    File jarFile = new File(pJarFileName);

    /* Determine if the Jar file has the correct CLASSPATH and MODULES entry in it.
     * If so, we may be able to reuse it.
     */
    boolean reuse = pJarClasses && isClassPathEqual(jarFile, pClassPath) && isModuleListEqual(jarFile, pModules);
    // lastMod stays 0 when not reusing. The timestamp checks below then cannot matter, since they
    // all require reuse.
    long lastMod = reuse ? jarFile.lastModified() : 0;
      
    // This value is saved as the jar's classPath property, and isClassPathEqual compares the next
    // run's input against it. That lets an unchanged class path reuse the jar.
    String savedClassPath = pClassPath;

    // Check for the existence of patch files. The class path is handled differently.
    if (reuse) {
      // A patch_history.txt newer than the jar forces a rebuild. This is checked under the Dynamo
      // root and, if set, under the J2EE server root.
      File dynamoRoot = new File(System.getProperty("atg.dynamo.root"));
      File dynPatchDotTxt = new File(new File(dynamoRoot, "patch"), "patch_history.txt");
      if (dynPatchDotTxt.exists() && (dynPatchDotTxt.lastModified() > lastMod)) {
        System.err.println(MessageFormat.format(sBundle.getString("mustRecreate"),
                                                new Object[] {dynPatchDotTxt, pJarFileName }));
        reuse = false;
      }
      if (reuse && (System.getProperty("atg.j2eeserver.root") != null)) {
        File j2eeRoot = new File(System.getProperty("atg.j2eeserver.root"));
        File j2eePatchDotTxt = new File(new File(j2eeRoot, "patch"), "patch_history.txt");
        if (j2eePatchDotTxt.exists() && (j2eePatchDotTxt.lastModified() > lastMod)) {
          System.err.println(MessageFormat.format(sBundle.getString("mustRecreate"),
                    new Object[] {j2eePatchDotTxt, pJarFileName }));
          reuse = false;
        }
      }
    }
    
    if(pJarClasses) {
      // Iterate over the classpath to find .class and .jar files.
      StringTokenizer st = new StringTokenizer(pClassPath, File.pathSeparator);
      // Missing entries are reported and dropped. Directories stay on the class path. Files become
      // collapser input, and any file newer than the jar forces a rebuild.
      while (st.hasMoreTokens()) {
        File f = new File(st.nextToken());
        if (!f.exists()) {
          System.err.println(MessageFormat.format(sBundle.getString("classPathEntryNotFound"), new Object[] { f }));
          continue;
        }
        
        if (f.isDirectory()) {
          // Directories remain as they are.
          if (result.length() > 0) {
            result.append(File.pathSeparatorChar);
          }
          result.append(f.toString());
        } else {
          jarList.add(f.toString());
          if (reuse && (f.lastModified() > lastMod)) {
            System.err.println(MessageFormat.format(sBundle.getString("mustRecreate"),
                      new Object[] {f, pJarFileName }));
            reuse = false;
          }
        }
      }
      
    } else {
      // Classes are not collapsed: keep the whole class path as it is.
      result.append(pClassPath);
      // Stored as empty, so the class-path check can only match an empty class path on a later
      // run.
      savedClassPath = "";
      
    }

    // Add our new jar to the class path
    if (result.length() > 0) {
      result.append(File.pathSeparatorChar);
    }
    // The jar is always added last, by canonical path, whether it is reused or rebuilt.
    result.append(jarFile.getCanonicalPath());
    
    // If the existing jar can be reused we're done!
    if (reuse) {
      System.out.println(MessageFormat.format(sBundle.getString("upToDate"),
          new Object[] { pJarFileName }));
      return result.toString();
    }
     
    long start = System.currentTimeMillis();

      // Collapse classes into a single .jar
      String jars[] = new String[jarList.size()];
      jars = (String[])jarList.toArray(jars);
      JarFileCollapser collapser = new JarFileCollapser(jars, pJarFileName, null, false, false);
      // Keeps the jar stream open so the Startup properties entry can be appended after the
      // collapsed classes.
      collapser.setCloseJarWhenDone(false);
      collapser.run();

      // Add Startup.properties
      Properties props = new Properties();
      props.setProperty(CONFIGPATH_NAME, pConfigPath);
      props.setProperty(CLASSPATH_NAME, savedClassPath);
      props.setProperty(MODULES_NAME, pModules);
      
          
      // Save properties in a byte array
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      props.store(out, "Environment settings for Dynamo startup");
      out.close();
      byte[] ba = out.toByteArray();
      JarEntry newEntry = new JarEntry(STARTUP_PROPS);
      // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry. It takes the
      // uncompressed size from the compressed size set here.
      newEntry.setMethod(ZipEntry.STORED);
      newEntry.setCompressedSize(ba.length);
      CRC32 crc = new CRC32();
      crc.update(ba);
      newEntry.setCrc(crc.getValue());
          
      // Add new entry
      JarOutputStream jarStream = collapser.getJarOutputStream();
      jarStream.putNextEntry(newEntry);
     
      try {
        jarStream.write(ba, 0, ba.length);
      } finally {
        // Closing finishes the jar even if the write fails.
        jarStream.close();
      }

      // If collapsing was slow then print message indicating that a new jar
      // has been created.
    long elapsed = (System.currentTimeMillis() - start);
    // Reported only when the rebuild took over a second.
    if (elapsed > 1000) {
      System.out.println(MessageFormat.format(sBundle.getString("jarCreated"),
         new Object[] {pJarFileName, new Long(elapsed)}));
    }
 
    return result.toString();
  }

  /**
   * Checks whether a jarfile's entries match the supplied module list.
   */
  static boolean isModuleListEqual(File pZipFile, String pModules) {
    // A null module list never matches, which forces a rebuild.
    if(pModules == null) {
        return false;
    }

    String prop = getZipFileProperty(pZipFile, "modules");
    return pModules.equals(prop);
}
    /**
   * Checks whether a jarfile's entries match the supplied class path.
   */
  static boolean isClassPathEqual(File pZipFile, String pClassPath) {
    // A null class path never matches, which forces a rebuild.
    if(pClassPath == null) {
        return false;
    }

    String prop = getZipFileProperty(pZipFile, "classPath");
    return pClassPath.equals(prop);
  }

  /**
   * Return a property value from a jar file. This mechanism assumes that the
   * jar file has an entry in it with the property values.
   */
  static String getZipFileProperty(File pZipFile, String pPropertyName) {
    // Returns null when the jar, its Startup entry or the property is missing, or when reading
    // fails. Callers treat null as "no match".
    if(!pZipFile.exists()) {
      return null;
    }

    try {
      // Open the JAR file from disk.
      ZipFile zipFile = new ZipFile(pZipFile);
      try {
    
      ZipEntry entry = zipFile.getEntry(STARTUP_PROPS);
      if (entry == null) {
        return null;
      }

      InputStream is = zipFile.getInputStream(entry);

      // Read property values from the input stream.
      Properties props = new Properties();
      props.load(is);
      is.close();

      // Check properties against the supplied property name.
      return props.getProperty(pPropertyName);
      } finally {
        zipFile.close();
      }

    } catch (IOException ioe) {
      return null;
    }
  }


  /**
   * Scans command line arguments and expands strings delimited with
   * @@Bundle.key@@ into the corresponding value stored in the bundle.
   * An argument containing a token without a bundle/key separator is left unchanged.
   */
  public static void expandCommandLineArgs(String[] pArgs) {
    // A token after @@ is "bundle.key", split at the last dot. "-Dx=@@a.b.Res.name@@/y" becomes
    // "-Dx=", then the value of key "name" in bundle a.b.Res, then "/y". A token with no dot
    // leaves the whole argument unchanged.
    nextArg:
    for (int i=0;i<pArgs.length;i++) {

      if (pArgs[i].indexOf("@@") == -1) continue;

      // The tokenizer drops leading delimiters, so an argument starting with @@ begins with a
      // bundle token. It uses '@' as its delimiter set, so a single '@' also splits tokens.
      boolean expand = (pArgs[i].startsWith("@@"));
      StringBuffer sb = new StringBuffer();

      StringTokenizer st = new StringTokenizer(pArgs[i], "@@");
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        if (expand) {
          int k = s.lastIndexOf('.');
          if (k == -1) continue nextArg;
          ResourceBundle b = ResourceBundle.getBundle(s.substring(0,k));
          s = b.getString(s.substring(k+1));
        }
        sb.append(s);
        expand = !expand;
      }

      pArgs[i] = sb.toString();
       
    }
  }   
   
  /**
   * Writes the given keyValuePair to the given propertiesFilename.  keyValuePair
   *  format is key=value   
    * @param pFilename File to add property to
   * @param pKeyValuePair Key value pair to add to file
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void writeKeyValuePair(String pFilename, String pKeyValuePair)
    throws FileNotFoundException, IOException {
    
    // An existing file is loaded first so its other entries survive. store then rewrites the whole
    // file, and any earlier comments in it are lost.
    Properties p = new Properties();
    File f = new File(pFilename);
    if (f.exists()) {
      FileInputStream in = new FileInputStream(f);
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } else {
      f.createNewFile();
    }
    
    addTokenToProperties (p, pKeyValuePair);
    
    FileOutputStream out = new FileOutputStream(f);
    try {
      p.store(out, "ATG Environment Properties");
    } finally {
      out.close();
    }
    
  }

  /**
   * Writes the key=value pairs to the given filename in the comma delimited list, 
   * pKeyValuePairs.  pKeyValuePairs format is key1=value1,key2=value2
   * @param pDynamoEnvFilename File to write properties to
   * @param pKeyValuePairs A comma delimited list of key=value pairs 
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void writeDynamoEnv(String pDynamoEnvFilename, String pKeyValuePairs)
    throws FileNotFoundException, IOException {
      
      // Replaces the file completely. Pairs are split on commas, so a value cannot contain a
      // comma.
      Properties p = new Properties();
      StringTokenizer tok = new StringTokenizer(pKeyValuePairs, ",");
      
      while (tok.hasMoreTokens()) {
        addTokenToProperties(p,tok.nextToken());
      }

      FileOutputStream out = new FileOutputStream(new File(pDynamoEnvFilename));
      try {
        p.store(out,
          "ATG Environment Properties");    
      } finally {
        out.close();
      }
    }

  /**
   * Helper for the two write* methods
   * @param pProp
   * @param pToken
   */
  private static void addTokenToProperties(Properties pProp, String pToken) {
    
    // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". A token without '=' is
    // ignored, and "=x" stores an empty key.
    int stopat = pToken.indexOf('=');
    if (stopat == -1) return;
    String key = pToken.substring(0, stopat);
    String value = pToken.substring(stopat + 1, pToken.length());
    pProp.put(key, value);
    
  }
     
  /**
   * Returns a path to built-in, custom, liveconfig and 3rd party configuration directories 
   * depending on the authorship of application servers. If the pLiveconfig is "true", the path to the
   * directories of liveconfig are added to the configPath also. IWC/OOTB application server can 
   * override the configuration files in a liveconfig layer (if application uses one) and the liveconfig 
   * layer is just in front of the built-in configuration directories.        
   * @param pLauncher the launcher for the deployment module
   * @param pLiveConfig true if liveconfig is being used
   * @param pLayers if present, these layers are added to the config path after the module config paths
   * but before the liveconfig (space delimited list)
   * @param pThirdPartyAppServer Indicates whether the appserver third party appserver or not. 
   *        (ATG authored or transfer authored appservers)
   * @param serverInfo The value of server.info property
   * @return String A path to built-in, custom, liveconfig and 3rd party configuration directories 
   *         depending on the authorship of application servers and if the pLiveconfig is "true", 
   *         the path to the directories of liveconfig
   */
  public static String calculateConfigPath(AppLauncher pLauncher, boolean pLiveConfig, String pLayers, 
          boolean pThirdPartyAppServer, String serverInfo) {
    // Attributes are passed to getReversedFileListAttributeValues in the order added here. Moving
    // one changes the directory order in the result.
    List attributes = new ArrayList();
    attributes.add("ATG-Config-Path"); // For backwards compatibility always include this.

    boolean liveconfig = false;
    // The method argument for live config is also consulted.
    if (pLiveConfig || ("on".equalsIgnoreCase(System.getProperty("atg.dynamo.liveconfig")))) {
      liveconfig = true;
    }

    List layersList = null;
    boolean hasLayers = false;
    // A blank string leaves hasLayers false and the list empty, so no layer attributes are added.
    if(pLayers != null) {
      layersList = new ArrayList();
      StringTokenizer tok = new StringTokenizer(pLayers, " ");
      if (tok.countTokens() > 0) {
          hasLayers = true;
          while (tok.hasMoreTokens()) {
              layersList.add(tok.nextToken());
          }
      }
    }

    // Custom config layers come right after the module config paths
    addCustomConfigLayers(layersList, attributes);

    if (pThirdPartyAppServer) { 
        attributes.add("ATG-3rdPartyConfig-Path");
        
        if(serverInfo != null) {
            // Prefixes are tested in this order. Any info starting with "Apache" takes the Tomcat
            // branch before the JBoss checks.
            if(serverInfo.startsWith(WEBLOGIC_SERVER_INFO)) {
                attributes.add("ATG-WebLogicConfig-Path");
                if (hasLayers) {
                    add3PASCustomConfigLayers("WebLogic", layersList, attributes);
                }
            } else if(serverInfo.startsWith(WEBSPHERE_SERVER_INFO)) {
                attributes.add("ATG-WebLogicConfig-Path");
                if (hasLayers) {
                    add3PASCustomConfigLayers("WebSphere", layersList, attributes);
                }
            } else if(serverInfo.startsWith(APACHE_TOMCAT_SERVER_INFO)) {
                attributes.add("ATG-TomcatConfig-Path");
                if (hasLayers) {
                    add3PASCustomConfigLayers("Tomcat", layersList, attributes);
                }
            } else if(serverInfo.toLowerCase().startsWith(JBOSS42_WEB_CONTAINER_SERVER_INFO) || 
                      serverInfo.startsWith(JBOSS5_WEB_CONTAINER_SERVER_INFO)) {
                attributes.add("ATG-JBossConfig-Path");
                if (hasLayers) {
                    add3PASCustomConfigLayers("JBoss", layersList, attributes);
                }
            }
        }
    } else {
        // Outside third-party servers, serverInfo is ignored.
        attributes.add("ATG-DASConfig-Path");
    }
      
    if (liveconfig) {
      // ATG-LiveConfig-Path constants define directories for live config layers.  
      // This method check to see if we're in live config mode.  If we are it loads
      // these values.  Live config layer can override default/app configurations, so 
      //it must always be first in the list)
      attributes.add("ATG-LiveConfig-Path");
    }
    if (pThirdPartyAppServer) {
        if(serverInfo != null) {
            if(serverInfo.startsWith(WEBLOGIC_SERVER_INFO)) {
                if (liveconfig) {
                    // The same as above, ATG-WebLogicLiveconfig-Path constants define directories for WebLogic 
                    // specific configuration files. A WebLogic specific live config layer can override default/app configurations. 
                    // To support that, it must always be front of all other configuration paths (default/app and liveconfig)
                    attributes.add("ATG-WebLogicLiveconfig-Path");    
                }
            } else if(serverInfo.startsWith(WEBSPHERE_SERVER_INFO)) {                
                if (liveconfig) {
                    // See the explanation of WebLogic above
                    attributes.add("ATG-WebSphereLiveconfig-Path");    
                }                             
            } else if(serverInfo.toLowerCase().startsWith(JBOSS42_WEB_CONTAINER_SERVER_INFO) || 
                      serverInfo.startsWith(JBOSS5_WEB_CONTAINER_SERVER_INFO)) {
                if (liveconfig) {
                    // See the explanation of WebLogic above
                    attributes.add("ATG-JBossLiveconfig-Path");    
                }                             
            }
        }
    } else {
        if (liveconfig) {
            // The ATG-DASLiveconfig-Path constants define directories for back-end appserver 
            // live config layers.  In this case, the value of ATG-DASLiveconfig-Path for the first module which has it
            // should be the last one in the config path for the modules. 
            // So it can override all default/app configurations if parameters are same in the layer.
            attributes.add("ATG-DASLiveconfig-Path");    
        }
    }
                
    List configPaths = pLauncher.getReversedFileListAttributeValues(attributes);
    StringBuffer configPath = new StringBuffer();
    for (int i=0;i<configPaths.size();i++) {
      // Entries are trimmed and blanks dropped, so there are no empty path elements. ["a", " ", "b
      // "] gives "a:b" where the separator is ':'.
      String configDir = ((String)configPaths.get(i)).trim();
      if (configDir.length() > 0) {
        if (configPath.length() > 0) {
          configPath.append(File.pathSeparatorChar);
        }
        configPath.append(configDir);
      }
    }    
    return configPath.toString();
  }
    
  /**
   * Returns a path to the configuration directories specified by the given manifest attribute.
   * @param pLauncher the launcher for the deployment module
   * @param pManifestConfigAttr A specific attribute in manifest like ATG-EDC-Config-Path or ATG-PubUI-Config-Path
   *        which can be used for custom, liveconfig apps    
   * @return String A path to built-in, custom, liveconfig directories
   */
  public static String calculateConfigPath(AppLauncher pLauncher, String pManifestConfigAttr) {

    List attributes = new ArrayList();
    // Same trimming and joining as the method above, for one attribute only.
    attributes.add(pManifestConfigAttr); // add the other paths from module

    List  configPaths = pLauncher.getReversedFileListAttributeValues(attributes);
    StringBuffer configPath = new StringBuffer();
    for (int i=0;i<configPaths.size();i++) {
      String configDir = ((String)configPaths.get(i)).trim();
      if (configDir.length() > 0) {
        if (configPath.length() > 0) {
          configPath.append(File.pathSeparatorChar);
        }
        configPath.append(configDir);
      }
    }    
    return configPath.toString();
  }
  
  /**
   * Returns a list of override configuration paths.
   * @param pLauncher the launcher for the deployment module
   * @return List  a list of override configuration paths
   */
  public static List getOverrideConfig(AppLauncher pLauncher) {
    // Raw values, returned without the trimming or joining of calculateConfigPath.
    return pLauncher.getReversedRawAttributeValues("ATG-Override-Config-Path");
  }

  /**
   * Layer "Staging" adds "ATG-StagingConfig-Path". A null list is a no-op.
   */
  public static void addCustomConfigLayers(List pLayers, List pAttributes) {
    // For each layer name get the corresponding
    // attribute name and add to list
    if(pLayers == null || pAttributes == null) {
      return;
    }
    Iterator iLayers = pLayers.iterator();
    while(iLayers.hasNext()) {
      String layerName = (String)iLayers.next();    
      pAttributes.add("ATG-" + layerName + "Config-Path");
    }
  }

    /**
     * "WebLogic" with layer "Staging" adds "ATG-WebLogicStagingConfig-Path". Any null argument is
     * a no-op.
     */
    public static void add3PASCustomConfigLayers(String pAppServerName, List pLayers, List pAttributes) {
        if(pLayers == null || pAttributes == null || pAppServerName == null) {
            return;
        }
        Iterator iLayers = pLayers.iterator();
        while(iLayers.hasNext()) {
            String layerName = (String)iLayers.next();    
            pAttributes.add("ATG-" + pAppServerName + layerName + "Config-Path");
        }
    }

}
