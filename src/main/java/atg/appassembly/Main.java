/*
 * Parses runAssembler command-line arguments into the shared static EarPreferences and flags,
 * resolves file arguments against the original working directory, and then drives
 * ApplicationAssembler to build an exploded EAR directory, a classes-only JAR, or a packed EAR
 * built through a temporary staging directory. Arguments come in a fixed order: options first,
 * then the output name, then an optional -layer list, then -m followed by one or more module
 * names. A missing value or positional argument calls usage, which prints help and exits with
 * status 1. Tomcat mode is detected in a separate first pass because it changes defaults that
 * other switches then adjust, and it allows the output name to be left out. Progress goes to a
 * SystemOutProgressMonitor, and log sends text either to standard output or to that monitor,
 * depending on mIsGUI.
 */
package atg.appassembly;

import atg.appassembly.progress.AssemblerProgressMonitor;
import atg.appassembly.progress.AssemblerProgressMonitorImpl;
import atg.appassembly.progress.SystemOutProgressMonitor;
import atg.appassembly.util.AppAssemblerUtils;
import atg.appassembly.util.TomcatUtils;
import atg.core.util.JarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Command-line entry point for the application assembler.
 */
public class Main
{
    public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/Main.java#2 $$Change: 651448 $";
    static final boolean kDebug = true;
    /**
     * When true, assembly is staged in a temporary directory and then packed into the destination
     * file. It is also what makes cleanUp delete the staging directory.
     */
    static boolean mPackEar = false;
    /**
     * Makes main call createClassesOnly instead of createUnpackedEarFile. The staging and packing
     * logic around the call stays the same.
     */
    static boolean mClassesOnly = false;
    /**
     * Set by both -verbose and -debug. Being static, it keeps its value for the life of the JVM.
     */
    public static boolean mVerbose = false;
    /**
     * Every option writes its setting into this object, which is then passed to
     * ApplicationAssembler and TomcatUtils. main replaces it only when it is null, so values set
     * earlier in the same JVM carry over into a new run.
     */
    public static EarPreferences mPreferences = new EarPreferences();
    /**
     * Holds the raw comma-separated -prependJars value. It is split and resolved by
     * parsePrependJarList only once assembly starts.
     */
    public static String mPreprendedJars = null;

    /**
     * Chooses where log output goes. False prints to System.out; true sends each message to the
     * current progress monitor as a subtask.
     */
    public static boolean mIsGUI = false;
    
    /**
     * Exits the JVM with status 1 on usage errors and assembly failures. An IOException from
     * opening a properties file, from canonical path resolution or from creating the temporary
     * file escapes to the caller instead.
     */
    public static void main (String[] pArgv) throws IOException
    {
        // Start time for the elapsed-time message logged in the finally block.
        long start = System.currentTimeMillis();
        if (mPreferences == null) {
            mPreferences = new EarPreferences();
        }
        String fileName = null;
        // Base directory for resolving relative file arguments; -owd overrides it. The default "."
        // means the JVM's current directory.
        String origWorkingDirStr = ".";
        String displayName = null;
        String webAppMapPropsFileName = null;
        String dynamoEnvPropsFileName = null;
        // Collects the -add-ear-file values in the order given, since the switch may be repeated.
        Vector extraEarFileNamesV = new Vector();
        // Shared by both parsing phases. After the option loop, i indexes the output name, or, in
        // tomcat mode, the token just before -layer or -m.
        int i;
        // tomcat mode changes the defaults of other switches, so look for it first
        for (String strArg : pArgv) {
            // Setting the install-dir defaults in this pass means a -standalone or -run-in-place
            // handled in the second pass can still override them, wherever it appears relative to
            // -tomcat.
            if ("-tomcat".equals(strArg)) {
                mPreferences.setTomcatMode(true);
                mPreferences.setUseInstallDirsConfig(true);
                mPreferences.setUseInstallDirsClasses(true);
                mPreferences.setUseInstallDirsWebApps(true);
            }
        }

        // Options are matched in order until the first token that is not a known option. That
        // token becomes the output name and ends the loop with i pointing at it.
        for (i = 0; i < pArgv.length; i++) {
            if (pArgv[i].equals("-usage") || 
                pArgv[i].equals("-help")) {
				// usage never returns because it exits the JVM, so no later option is processed.
				usage();
			} else if (pArgv[i].equals("-pack")) {
                mPackEar = true;
            } else if (pArgv[i].equals("-exclude-acc-resources")) {
                mPreferences.setImportAccResources(false);
            } else if (pArgv[i].equals("-development-mode")) {
                // Install dir is used for config path.
                mPreferences.setUseInstallDirsConfig(true);
            } else if (pArgv[i].equals("-run-in-place")) {
                // Install dir is used for config path and classes; web apps
                // only in tomcat mode.
                mPreferences.setUseInstallDirsConfig(true);
                mPreferences.setUseInstallDirsClasses(true);
                if (!mPreferences.isTomcatMode()) {
                    // Outside tomcat mode, web apps are not taken from the install dir. In tomcat
                    // mode, the value set by the first pass is kept.
                    mPreferences.setUseInstallDirsWebApps(false);
                }
            } else if (pArgv[i].equals("-run-in-place-with-web-apps")) {
                // Install dir is used for config path, classes and web apps.
                mPreferences.setUseInstallDirsConfig(true);
                mPreferences.setUseInstallDirsClasses(true);
                mPreferences.setUseInstallDirsWebApps(true);
            } else if (pArgv[i].equals("-standalone-mode")
                       || pArgv[i].equals("-standalone")) {
                mPreferences.setUseInstallDirsConfig(false);
                // In tomcat mode, classes and web apps are not taken from the install dir either.
                if (mPreferences.isTomcatMode()) {
                    mPreferences.setUseInstallDirsWebApps(false);
                    mPreferences.setUseInstallDirsClasses(false);
                }
            } else if (pArgv[i].equals("-overwrite")) {
                mPreferences.setOverwriteExistingEar(true);
            } else if (pArgv[i].equals("-collapse-class-path")) {
                mPreferences.setCollapseClasspathJars(true);
            } else if (pArgv[i].equals("-liveconfig")) {
                mPreferences.setLiveconfig(true); 
            } else if (pArgv[i].equals("-omit-licenses")) {
                mPreferences.setOmitLicenses(true);                             
            } else if (pArgv[i].equals("-verbose")) {
                mVerbose = true;
            } else if (pArgv[i].equals("-debug")) {
                mVerbose = true;
            } else if (pArgv[i].equals("-jardirs")) {
                mPreferences.setJarDirectories(true);
            } else if (pArgv[i].equals("-displayname")) {
                // Each option that takes a value needs another argument after it. Because usage
                // exits, the ++i that follows can never read past the end of pArgv.
                if (i == pArgv.length - 1) {
                    usage();
                }
                i++;
                displayName = pArgv[i];
            } else if (pArgv[i].equals("-server")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                mPreferences.setServerName(pArgv[++i]);
            } else if (pArgv[i].equals("-context-roots-file")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                webAppMapPropsFileName = pArgv[++i];
                
            } else if (pArgv[i].equals("-dynamo-env-properties")
                       || pArgv[i].equals("-dynamo-env-props")
                       || pArgv[i].equals("-dynamo-env")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                dynamoEnvPropsFileName = pArgv[++i];

            } else if (pArgv[i].equals("-owd")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                origWorkingDirStr = pArgv[++i];
            } else if (pArgv[i].equals("-add-ear-file")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                extraEarFileNamesV.add(pArgv[++i]);
            } else if (pArgv[i].equals("-prependJars")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                mPreprendedJars = pArgv[++i];
            } else if (pArgv[i].equals("-classesonly")) {
                mClassesOnly = true;
            } else if (pArgv[i].equals("-nofix")) {
                mPreferences.mFixWebDescriptors = false;
            } else if (pArgv[i].equals("-j2ee14")) {
                mPreferences.mUseJ2EE14 = true;
            } else if (pArgv[i].equals("-javaee5")) {
                mPreferences.mUseJAVAEE5 = true;
            } else if (pArgv[i].equals("-old-ejbjar-lib-name")) {
                mPreferences.mUseOldEjbJarLibName = true;
            } else if (pArgv[i].equals("-distributable")) {
                mPreferences.mAddDistributable = true;
            } else if (pArgv[i].equals("-tomcat")) {
                // This switch was already applied by the first pass. Matching it here keeps it
                // from being taken as the output name.
                mPreferences.setTomcatMode(true); 
            } else if (pArgv[i].equals("-tomcat-additional-resources-file")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                mPreferences.setTomcatContextResourcesFile(new File(pArgv[++i]));
            } else if (pArgv[i].equals("-tomcat-initial-resources-file")) {
                if (i == pArgv.length - 1) {
                    usage();
                }
                // Uses the same setter as -tomcat-additional-resources-file and also sets the
                // initial-only flag. Whichever of the two switches comes last decides the file.
                mPreferences.setTomcatContextResourcesFile(new File(pArgv[++i]));
                mPreferences.setTomcatContextResourcesInitialOnly(true);
            } else if (pArgv[i].equals("-tomcat-clean")) {
                mPreferences.setTomcatRemoveExistingAtgWars(true); 
            } else if (pArgv[i].equals("-tomcat-use-jotm")) {
                mPreferences.setTomcatTransactionManager(EarPreferences.TomcatTxMan.JOTM);
            } else if (pArgv[i].equals("-tomcat-use-atomikos")) {
                mPreferences.setTomcatTransactionManager(EarPreferences.TomcatTxMan.ATOMIKOS);
            } else if (pArgv[i].equals("-tomcat-use-btm")) {
                mPreferences.setTomcatTransactionManager(EarPreferences.TomcatTxMan.BTM);
            } else {
                // In tomcat mode the output directory is optional, so leave
                // '-layer' and '-m' for the parsing below.
                if (mPreferences.isTomcatMode() && ("-layer".equals(pArgv[i]) || "-m".equals(pArgv[i]))) {
                    // Stepping back one lets the i++ after the loop land on -layer or -m again,
                    // the same position it reaches after a real output name.
                    i--;
                    break;
                }
                 
                // The first non-option argument is the output file name.
                fileName = pArgv[i];
                break;
            }


        }
        
        if (mPreferences.isTomcatMode()) {
            // Resolve the Tomcat web apps directory, creating one for the
            // server if no output directory was given.
            File fileSpecified;
            // A null File lets findOrCreateTomcatWebAppsDirectory choose or create the
            // server-specific base directory.
            if (fileName == null) {
                fileSpecified = null;
            } else {
                fileSpecified = new File(fileName);
            }
            // From here on, fileName is the absolute path of the web apps directory. The null
            // check below therefore cannot trigger in tomcat mode.
            fileName = TomcatUtils.INSTANCE.findOrCreateTomcatWebAppsDirectory(fileSpecified, mPreferences,mPreferences.getServerName()).getAbsolutePath();
            // These copies into the Catalina home run before the positional arguments are checked.
            // They therefore happen even if a later usage error exits.
            TomcatUtils.INSTANCE.copyLauncherJarToCatalinaHome();
            TomcatUtils.INSTANCE.copyTransactionManagerJarsToCatalinaHome(mPreferences);
            mPreferences.setDeployingToTomcatBase(true);

            if (mPreferences.getUseInstallDirsConfig()) {
            }
        
        } else {
            // Tomcat option specified without tomcat configuration. 
            if (mPreferences.getTomcatContextResourcesFile() != null) {
                log ("-tomcat-additional-resources-file only supported with -tomcat mode.");
                usage();
            }
            // -tomcat-clean outside tomcat mode is rejected the same way, with a message and then
            // usage.
            if (mPreferences.isTomcatRemoveExistingAtgWars()) {
                log ("-tomcat-clean only supported with -tomcat mode.");
                usage();
            }
        }
        
        // Outside tomcat mode this means the options ran to the end without any non-option token.
        if (fileName == null) {
            usage();
        }
        // Moves past the output name (or back onto -layer/-m in tomcat mode) to the first
        // positional argument after it.
        i++;

        // Nothing follows the output name, but the -m module list is mandatory.
        if (i > (pArgv.length - 1)) {
            usage();
        }
        
        if ("-layer".equals(pArgv[i])) {
            // -layer needs at least one layer name before -m or before the end of the arguments.
            if (i == pArgv.length - 1 || "-m".equals(pArgv[i+1])) {
                usage();
            }
            StringBuffer layersBuff = new StringBuffer();
            // Layer names are joined with single spaces until -m is reached. For "out.ear -layer a
            // b -m M1", this gives "a b" and leaves i on -m. If -m never appears, i ends at
            // pArgv.length and the next check calls usage.
            for (i = i + 1; i < pArgv.length; i++) {        
                if ("-m".equals(pArgv[i])) {
                    break;
                }
                if (layersBuff.length() != 0) {
                    layersBuff.append(" ");
                }
                layersBuff.append(pArgv[i]);
            }
            
            String layersString = layersBuff.toString();
            mPreferences.setLayers(layersString);
        }
        
        // Requires i to be on -m with at least one token after it. The test i > length - 2 covers
        // both -m being the last argument and i having run off the end.
        if ((i > (pArgv.length - 2))
            || !"-m".equals(pArgv[i])) {
            usage();
        }
        i++;

        StringBuffer appModulesBuf = new StringBuffer();

        // Every remaining token is a module name, joined with File.pathSeparator: "M1 M2" becomes
        // "M1:M2" on Unix and "M1;M2" on Windows. Tokens that start with "-" are taken as modules
        // too.
        for (; i < pArgv.length; i++) {
            if (appModulesBuf.length() != 0) {
                appModulesBuf.append(File.pathSeparator);
            }
            appModulesBuf.append(pArgv[i]);
        }

        String strAppModules = appModulesBuf.toString();

        // The dynamo.root property is required.
        if (System.getProperty("atg.dynamo.root") == null) {
            // Exits directly with status 1 rather than going through usage.
            System.out.println(Constants.ASSEMBLER_MAIN_MUST_DEFINE_DYNAMOROOT);
            System.exit(1);
        }
        
        File relFile = new File (System.getProperty("atg.dynamo.root"));
        try {
            // The canonical form resolves ".." and symbolic links, so the drive comparison and the
            // EarInfo creation below use the real location.
            mPreferences.setDynamoRoot(relFile.getCanonicalFile());
        } catch (IOException ioex) {
            log (Messages.getString("Main.CAUGHT_IO_EXCEPTION") + //$NON-NLS-1$
                 ioex.getMessage());
            System.exit(1);
        }
        
        // Check that the drive letters of dynamo root and the ear file match when running in place.
        if (mPreferences.getUseInstallDirsClasses()) {

	        // Drive letters only exist on Windows.
	        String osName = System.getProperty("os.name");
	        if (osName != null && osName.toLowerCase().startsWith("windows")) {
		        // fileName becomes an absolute path resolved against the JVM's current directory.
		        // The origWorkingDirStr join for destFile below then no longer applies to it.
		        fileName = new File(fileName).getCanonicalPath();
		        String dynamoRoot = mPreferences.getDynamoRoot().getCanonicalPath();
		        // Only paths of the form X:... are compared; UNC paths have no ':' at index 1 and
		        // skip the check. For example, "D:\out\app.ear" against "c:\root" compares "D"
		        // with "C" and exits.
		        if (fileName.length() > 1 && dynamoRoot.length() > 1 && fileName.charAt(1) == ':' && dynamoRoot.charAt(1) == ':') {
		            String fileDrive = fileName.substring(0, 1).toUpperCase();
		            String dynamoDrive = dynamoRoot.substring(0, 1).toUpperCase();
		            if (!fileDrive.equals(dynamoDrive)) {
	                    log (Messages.getString("Main.FILE_DRIVE_MISMATCH")); //$NON-NLS-1$
	                    System.exit(1);		                
		            }
		        }
	        }
        }
        
        if (webAppMapPropsFileName != null) {
            File propsFile = new File(webAppMapPropsFileName);

            // origWorkingDirStr defaults to ".", so a relative name is joined to it. An absolute
            // name is used as given.
            if ((origWorkingDirStr != null) && !propsFile.isAbsolute()) {
                propsFile = new File(origWorkingDirStr, webAppMapPropsFileName);
            }

            // The stream is opened before the try, so a missing file throws FileNotFoundException
            // out of main instead of reaching the logged exit below. Closing in finally releases
            // the stream after a failed load as well.
            FileInputStream propsIS = new FileInputStream(propsFile);
            Properties webAppMapProps = new Properties();
            try {
                webAppMapProps.load(propsIS);
                mPreferences.setWebAppMap(webAppMapProps);
            } catch (IOException ioex) {
                log (Messages.getString("Main.CAUGHT_IO_EXCEPTION_PROPERTIES_FILE") + //$NON-NLS-1$
                     webAppMapPropsFileName + ": " + //$NON-NLS-1$
                     ioex.getMessage());
                System.exit(1);
            } finally {
                propsIS.close();
            }
        }
        // Uses the same resolution and error handling as the context-roots file. The loaded values
        // go to the preferences as extra environment properties.
        if (dynamoEnvPropsFileName != null) {
            File propsFile = new File(dynamoEnvPropsFileName);

            if ((origWorkingDirStr != null) && !propsFile.isAbsolute()) {
                propsFile = new File(origWorkingDirStr, dynamoEnvPropsFileName);
            }

            FileInputStream propsIS = new FileInputStream(propsFile);
            Properties dynamoEnvProps = new Properties();
            try {
                dynamoEnvProps.load(propsIS);
                mPreferences.setExtraDynamoEnvProps(dynamoEnvProps);
            } catch (IOException ioex) {
                log (Messages.getString("Main.CAUGHT_IO_EXCEPTION_PROPERTIES_FILE") + //$NON-NLS-1$
                     dynamoEnvPropsFileName + ": " + //$NON-NLS-1$
                     ioex.getMessage());
                System.exit(1);
            } finally {
                propsIS.close();
            }
        }
        // Relative -add-ear-file names are resolved against origWorkingDirStr. The array keeps the
        // order given, and the files are added to the EarInfo in that order.
        File[] extraEarFiles = new File[extraEarFileNamesV.size()];
        for (int qq = 0; qq < extraEarFileNamesV.size(); qq++) {
            String filename = (String)extraEarFileNamesV.elementAt(qq);
            File earFile = new File(filename);
            if (!earFile.isAbsolute()) {
                
                earFile = new File(origWorkingDirStr, filename);
            }
            extraEarFiles[qq] = earFile;
        }

        // Final output location. A relative name is taken from the original working directory, not
        // the JVM's current one.
        File destFile = new File(fileName);
        
        if ((origWorkingDirStr != null) && !destFile.isAbsolute()) {
            destFile = new File(origWorkingDirStr, fileName);
        }

        // Stays null until staging is chosen inside the try. cleanUp therefore skips deletion if a
        // failure comes before that point.
        File stageFile = null;
        /*
         * Set up a monitor to handle progress output
         */

        AssemblerProgressMonitorImpl.setMonitor (new SystemOutProgressMonitor());
        AssemblerProgressMonitor monitor = AssemblerProgressMonitorImpl.getMonitor();

        // Total units of work reported to the progress monitor.
        int ticks = 5;

        try {
            
            // The task total is ticks. worked(1) is reported after setup, after assembly, after
            // packing, and after cleanup on failure.
            monitor.beginTask(Messages.getString("Main.ASSEMBLY_STARTED") + //$NON-NLS-1$ 
                                     destFile.getPath() + ".", ticks); //$NON-NLS-1$ 
            // Cancellation is checked before each long step and is signalled by throwing
            // OperationCancelledException.
            if (monitor.isCanceled()) {
                throw new OperationCancelledException();
            }            

            monitor.worked(1);
        
            // The module list is the path-separator string built above, resolved against the
            // canonical dynamo root.
            EarInfoImpl theEarInfo =
                    (EarInfoImpl) EarInfoFactory.createEarInfo(strAppModules,
                    		                                   mPreferences.getDynamoRoot().getPath());
            
            if (displayName != null) {
                theEarInfo.setDisplayName(displayName);
            }
            theEarInfo.setDestinationEarFile(destFile);
            for (int j = 0; j < extraEarFiles.length; j++) {
                EarInfoFactory.addEarFileToEarInfo(theEarInfo, extraEarFiles[j]);
            }
            
            if (mPreprendedJars != null) {
            	String prependJars =  mPreprendedJars;
            	// Entries are resolved against the original working directory and passed on as
            	// absolute path strings.
            	ArrayList jars = parsePrependJarList(origWorkingDirStr, prependJars);
            	theEarInfo.setPrependedJarFiles((String[]) jars.toArray(new String[0]));
            }
        

            File packedFile = null;
            
            if (mPackEar) {
                String filenameNoDirs =  destFile.getName();
                // createTempFile reserves a unique name in the system temp directory. Deleting
                // that empty file frees the path so the assembler can build a staging directory
                // there; for destFile app.ear the path looks like app.ear<random>stage.
                File tmp = File.createTempFile(filenameNoDirs, "stage");
                stageFile = new File (tmp.getParentFile(), tmp.getName());
                tmp.delete(); 
                // deleteOnExit only removes a directory that is empty by then, so cleanUp does the
                // actual recursive removal.
                stageFile.deleteOnExit();
                packedFile = destFile;
            } else {
                // Without -pack, the assembler writes straight into the destination, and cleanUp
                // leaves it in place.
                stageFile = destFile;
                packedFile = null;
            }
            
            ApplicationAssembler assembler = new ApplicationAssembler();

            if (mPackEar) {
                // An existing directory at the target may be replaced. An existing file is refused
                // unless -overwrite was given, and this check runs before any assembly work
                // starts.
                if (packedFile.isDirectory()) {
                    // OK to overwrite directory
                } else if (packedFile.exists() && !mPreferences.isOverwriteExistingEar()) {
                    throw new ApplicationAssemblerException(Messages.getString("Main.TARGET_FILE") + //$NON-NLS-1$
                                                            packedFile +
                                                            Messages.getString("Main.ALREADY_EXISTS")); //$NON-NLS-1$
                }
            }
            
            if (mClassesOnly) {
                 if (monitor.isCanceled()) {
                     throw new OperationCancelledException();
                 }            
                 
                 log (Messages.getString("Main.GENERATING_JAR_FILE") + stageFile + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                 assembler.createClassesOnly(mPreferences, theEarInfo, stageFile);
            } else {
                if (monitor.isCanceled()) {
                    throw new OperationCancelledException();
                }            

                log(Messages.getString("Main.CREATING_EXPLODED_EAR_FILE") + stageFile + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                assembler.createUnpackedEarFile(mPreferences, theEarInfo, stageFile);
            }
            
            monitor.worked(1);
            if (mPackEar) {
                if (monitor.isCanceled()) {
                    throw new OperationCancelledException();
                }
                
                log(Messages.getString("Main.PACKING_EAR_FILE") + stageFile + //$NON-NLS-1$
                    Messages.getString("Main.TO_FILE") + //$NON-NLS-1$
                    packedFile + "."); //$NON-NLS-1$
                // Packs the finished staging directory into packedFile. The staging directory is
                // then removed by cleanUp in the finally block.
                assembler.packEarfile(mPreferences, stageFile, packedFile);
                monitor.worked(1);
            } 


        } catch (ApplicationAssemblerException exc) {
            // Logs the message and, when present, the wrapped cause, then cleans up and exits with
            // status 1. Because System.exit does not return, the finally block does not run on
            // this path.
            log(Messages.getString("Main.ERRORS_OCCURRED") + //$NON-NLS-1$
                exc.getMessage());
            if (exc.getSourceException() != null) {
                log(Messages.getString("Main.ROOT_CAUSE") + //$NON-NLS-1$
                    exc.getSourceException().getMessage());
            }

            exc.printStackTrace();
            monitor.subTask("Cleaning Up."); //$NON-NLS-1$
            cleanUp(stageFile);
            monitor.worked(1);
            System.exit(1);
        } finally {
            // Runs on success, and also when an exception other than ApplicationAssemblerException
            // propagates after the timing line is logged.
            cleanUp(stageFile);
            long end = System.currentTimeMillis();
            // Prints seconds plus zero-padded milliseconds: 12345 ms prints as 12.345, and 1005 ms
            // prints as 1.005.
            log(Messages.getString("Main.ASSEMBLY_TOOK") + ((end - start) / 1000) + "." + String.format("%03d", (end - start) % 1000) +
                    Messages.getString("Main.SECONDS"));
            monitor.done();
        }
    }
    
    
    /**
     * Splits the list on commas, skipping empty tokens, so "a.jar,,b.jar" yields two entries.
     * Returns absolute path strings in input order and does not check that the files exist. With a
     * null pWorkingDir, relative entries resolve against the JVM's current directory.
     */
    public static ArrayList parsePrependJarList(String pWorkingDir, String pJarList) {
    	
    	StringTokenizer st = new StringTokenizer(pJarList, ",");
    	ArrayList jars = new ArrayList();
	        while (st.hasMoreTokens()) {
	        	String tok = st.nextToken();

	        	File jarFile = new File(tok);
	            if ((pWorkingDir != null) && !jarFile.isAbsolute()) {	            	
	            	
	            	// A relative entry is resolved against pWorkingDir with all its directories.
	            	// With working dir /w, "../../lib/a.jar" becomes /w/../../lib/a.jar and
	            	// "lib/a.jar" becomes /w/lib/a.jar.
	                jarFile = new File(pWorkingDir, tok);
	            }
	           jars.add(jarFile.getAbsolutePath());
	        }            	
	    
	    return(jars);
    }
    /**
     * Deletes only when packing, because then stageFile is a temporary directory. Without -pack it
     * is the user's output and must remain. A null stageFile, from a failure before staging was
     * chosen, is skipped.
     */
    private static void cleanUp(File stageFile) throws IOException {
        // Close any open zip files before deleting the staging directory.
        JarUtils.closeAllZipFiles();
        if (mPackEar) {
            if (stageFile != null) {
                AppAssemblerUtils.deleteDir(stageFile.getAbsolutePath());
            }
        }
    }


    /**
     * Prints the help text and then always exits the JVM with status 1. Code after any call to
     * usage never runs, which the argument checks in main rely on.
     */
    public static void usage ()
    {
        log (Messages.getString("Main.SIMPLE_USAGE")); //$NON-NLS-1$
        log ("");
        log (Messages.getString("Main.FOR_EXTENDED_USAGE_INFORMATION")); //$NON-NLS-1$
        log ("");
        log ("The runAssembler command assembles Dynamo Application Modules into a single ear file."); //$NON-NLS-1$ //$NON-NLS-2$
        log ("J2EE modules contained within a Dynamo Application Module are declared by adding one or more of the"); //$NON-NLS-1$
        log ("following attributes to a given module's META-INF/MANIFEST.MF:"); //$NON-NLS-1$
        log (" ATG-EAR-Module: path/to_your/earfile"); //$NON-NLS-1$
        log (" ATG-Web-Module: path/to_your/warfile"); //$NON-NLS-1$
        log (" ATG-EJB-Module: path/to_your/ejb.jar"); //$NON-NLS-1$
        log ("");
        log ("Replace path/to_your/XXXX with the relative path to a j2ee module."); //$NON-NLS-1$
        log ("See the Installation and Configuration guides specific to your appserver on"); //$NON-NLS-1$
        log ("http://www.assembler-docs.example/"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("Options:"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -pack  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Pack the assembled EAR file into the archived J2EE enterprise"); //$NON-NLS-1$
        log ("        archive format.  By default, the EAR is assembled in an"); //$NON-NLS-1$
        log ("        \"exploded\" open-directory format. NOTE: -pack and -standalone "); //$NON-NLS-1$
        log ("        cannot be used together on BEA WebLogic or JBOSS application servers."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -standalone  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Configure the assembled EAR in \"standalone\" mode, so that it"); //$NON-NLS-1$
        log ("        contains all application resources, including Nucleus"); //$NON-NLS-1$
        log ("        configuration files, and does not reference the installed ATG"); //$NON-NLS-1$
        log ("        directory.  By default, the EAR is assembled in \"development\""); //$NON-NLS-1$
        log ("        mode, in which only classes, libraries, and J2EE modules are"); //$NON-NLS-1$
        log ("        imported to the EAR file, and Nucleus configuration and other"); //$NON-NLS-1$
        log ("        resources are used directly from the ATG install directory."); //$NON-NLS-1$
        log ("        NOTE: -pack and -standalone "); //$NON-NLS-1$
        log ("        cannot be used together on BEA WebLogic or JBOSS application servers."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -overwrite  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Overwrite resources in the resulting EAR file.  By default,");  //$NON-NLS-1$
        log ("        resources in the assembled EAR are only clobbered if the source"); //$NON-NLS-1$
        log ("        file is newer, to reduce assembly time."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -collapse-class-path  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Collapse all classpath JARs and directories into a single jar"); //$NON-NLS-1$
        log ("        file in the assembled EAR.  By default, classpath JARs and"); //$NON-NLS-1$
        log ("        directories are copied separately to the EAR's lib directory, and"); //$NON-NLS-1$
        log ("        placed on the EAR's classpath."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -jardirs  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Collapse all classpath entries into individual jar files."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -verbose  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Display extra logging information.");  //$NON-NLS-1$
        log ("   -classesonly  "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Do not assemble a complete EAR file; only create a JAR which");  //$NON-NLS-1$
        log ("        collapses the classpath JARs and directories into a single");  //$NON-NLS-1$
        log ("        library. ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -displayname <name> ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies the value to be used as the display-name in the");  //$NON-NLS-1$
        log ("        application.xml for the assembled EAR file.");  //$NON-NLS-1$
        log ("        ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -server <servername>"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies the value for the atg.dynamo.server.name variable for");  //$NON-NLS-1$
        log ("        this EAR file, which will determine what ATG server directory"); //$NON-NLS-1$
        log ("        will be used for configuration and logging.  If this option is");  //$NON-NLS-1$
        log ("        not specified, the default server directory is used.  For more"); //$NON-NLS-1$
        log ("        details on ATG server directories and their use, please see the"); //$NON-NLS-1$
        log ("        documentation. "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -liveconfig");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies that property atg.dynamo.liveconfig should be set to \"on\""); //$NON-NLS-1$
        log ("        in dynamo.env in the resulting assembled EAR file -- in other words");  //$NON-NLS-1$
        log ("        that the liveconfig configuration layer should be enabled by ");  //$NON-NLS-1$
        log ("        default in the resulting EAR file.  You can also enable liveconfig"); //$NON-NLS-1$
        log ("        by manually editing the dynamo.env file, or by setting the System"); //$NON-NLS-1$
        log ("        property in the appserver JVM. "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -distributable"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies that the <distributable /> tag should be added to web.xml");  //$NON-NLS-1$
        log ("        files to mark them as clustering compatible."); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -omit-licenses"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies that files matching the pattern \"*License.properties\""); //$NON-NLS-1$
        log ("        should be omitted from localconfig dirs in the resulting assembled ");  //$NON-NLS-1$
        log ("        EAR file.  This can be useful if you don't want development licenses"); //$NON-NLS-1$
        log ("        included in an EAR for production deployment.  This option only makes");  //$NON-NLS-1$
        log ("        a difference if you have also specified -standalone.");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -add-ear-file <EAR file name>"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Adds an EAR file, to be assembled into the resulting EAR file."); //$NON-NLS-1$
        log ("        This EAR file need not be part of a Dynamo Application module.");  //$NON-NLS-1$
        log ("        To add multiple EAR files, you can use this switch multiple times,");  //$NON-NLS-1$
        log ("        like this:"); //$NON-NLS-1$
        log ("           runAssembler -add-ear-file inputEar1 -add-ear-file inputEar2 output.ear -m module"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -context-roots-file <properties file> "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies a properties file, which may be used to override the");  //$NON-NLS-1$
        log ("        context-root values for any web applications to be included in"); //$NON-NLS-1$
        log ("        the assembled EAR.  This fileshould be a Java properties file.");  //$NON-NLS-1$
        log ("        A line of the format,");  //$NON-NLS-1$
        log ("            module-uri=context-root");  //$NON-NLS-1$
        log ("        will cause the web application included with module-uri get");  //$NON-NLS-1$
        log ("        the specified context-root.");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -dynamo-env-properties <properties file> "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies a properties file, which may be used to add values to");  //$NON-NLS-1$
        log ("        the dynamo.env file in the assembled EAR file.  Values in this "); //$NON-NLS-1$
        log ("        file may be used to modify runtime behavior of the ATG application"); //$NON-NLS-1$
        log ("        EAR file.");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -exclude-acc-resources ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Excludes jar files needed by the ACC. Use only if you never ");  //$NON-NLS-1$
        log ("        intend to connect from the stand-alone ACC.");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -nofix ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Don't attempt to fix errors in j2ee deployment descriptors.");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("   -prependJars <jar1,jar2,...>");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Includes the comma separated list of jar files on the classpath. ");
        log ("");  //$NON-NLS-1$
        log ("   -run-in-place ");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Tells runAssembler to generate an ear file which refers back to");
        log ("        the ATG installation for classes,configpath and J2EE applications.");
        log ("        The purpose of this switch is to reduce the time required to generate "); //$NON-NLS-1$
        log ("        an ear file during development. NOTE: This switch is JBOSS only and for development use only.");
        log ("        Do not use this switch when generating an ear file for a production environment.");
        log ("");  //$NON-NLS-1$
        log ("   -layer <layer1 layer2 ...>");  //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies that property atg.dynamo.layers should be set to the ");
        log ("        specified custom configuration layer values in dynamo.env in the ");
        log ("        resulting assembled EAR file -- in other words that the specified ");
        log ("        custom configuration layers should be enabled by  default in the ");
        log ("        resulting EAR file.  You can also enable custom configuration layers "); //$NON-NLS-1$
        log ("        by manually editing the dynamo.env file, or by setting the System"); //$NON-NLS-1$
        log ("        property in the appserver JVM. "); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -tomcat"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log ("        Specifies deploying to a Tomcat base (CATALINA_BASE) directory.");  //$NON-NLS-1$
        log ("        if no output directory is specified a CATALINA_HOME/atgBases "); //$NON-NLS-1$
        log ("        server-specific subdirectory will be used (and created "); //$NON-NLS-1$
        log ("        if needed). If an output directory is specified, it"); //$NON-NLS-1$
        log ("        must be a directory usable as a tomcat base directory. "); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -tomcat-additional-resources-file <fileName>"); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("        Specifies a Tomcat context file from which to copy Resource");  //$NON-NLS-1$
        log ("        elements into the target Tomcat conf/context.xml file. ");  //$NON-NLS-1$
        log ("        A Resource element will only be copied if a Resource ");  //$NON-NLS-1$
        log ("        element of that name does not exist.");  //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -tomcat-initial-resources-file <fileName>"); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("        Specifies a Tomcat context file from which to copy Resource");  //$NON-NLS-1$
        log ("        elements into the target Tomcat conf/context.xml file,  ");  //$NON-NLS-1$
        log ("        but only if no resources beginning with \"ATG\" already ");  //$NON-NLS-1$
        log ("        exist.");  //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -tomcat-use-jotm"); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("        Specifies that Tomcat use JOTM, rather than Bitronix for"); //$NON-NLS-1$
        log ("        transaction management. Note that you may need "); //$NON-NLS-1$
        log ("        to make changes to your data-sources when you change"); //$NON-NLS-1$
        log ("        transaction managers, and currently only BTM is supported"); //$NON-NLS-1$
        log ("        supported."); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -tomcat-use-atomikos"); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("        Specifies that Tomcat use Atomikos, rather Bitronix for"); //$NON-NLS-1$
        log ("        transaction management. Note that you may need "); //$NON-NLS-1$
        log ("        to make changes to your data-sources when you change"); //$NON-NLS-1$
        log ("        transaction manager, and currently only BTM is supported"); //$NON-NLS-1$
        log ("        supported."); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        log ("   -help ");  //$NON-NLS-1$
        log ("   -usage"); //$NON-NLS-1$
        log ("");  //$NON-NLS-1$
        log (Messages.getString("Main.0")); //$NON-NLS-1$
        log (""); //$NON-NLS-1$
        System.exit(1);
    }

    /**
     * Output goes to System.out unless mIsGUI is true. In that case the message is shown through
     * whatever monitor AssemblerProgressMonitorImpl currently holds.
     */
    public static void log(String pMessage){
        if(!mIsGUI){
            System.out.println(pMessage);
        } else {
            AssemblerProgressMonitorImpl.getMonitor().subTask(pMessage);
        }
    }
}
