/*
 * Runs the repository loader from the command line. main expands the arguments and calls
 * runLoader, which parses the options, starts Nucleus with the leftover option values plus the
 * initial service, and resolves the LoaderManager and the type mapping components. It then either
 * hands a manifest to the loader manager, or walks a directory, collects files and folders, and
 * submits a single add, update or remove batch. One instance holds the shared state: the extension
 * filters and content root path read by accept and getContentRootPath, and a count of submitted
 * operations that job callbacks lower and runLoader polls before returning its exit code.
 */
package atg.repository.loader;

import atg.adapter.gsa.GSARepository;
import atg.applauncher.dynamo.DynamoServerLauncher;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.content.ContentRootPathProvider;
import atg.repository.xml.UpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * One object fills four roles: it is the job and loader listener, the content root path provider
 * for both type mappings, and the filter passed to File.listFiles.
 */
public class RepositoryLoaderCmdLine 
  implements JobEventListener, LoaderEventListener, ContentRootPathProvider, FilenameFilter 
{
  /**
   * <code>CLASS_VERSION</code> The RCS class version.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/RepositoryLoaderCmdLine.java#2 $$Change: 651448 $";
  
  /**
   * Operation codes for the directory import; NOOP means none was chosen, which runLoader uses to
   * reject a second operation flag or a -dir run without one.
   */
  private static final int NOOP   = 0;
  private static final int ADD    = 1;
  private static final int UPDATE = 2;
  private static final int REMOVE = 3;
  
  /**
   * Static, so the -xDebug flag turns on debug output for every instance; isLoggingDebug simply
   * returns it.
   */
  private static boolean DEBUG = false;
  
  /**
   * Only changes what usage prints; a usage triggered before -cmd is parsed still shows this
   * default.
   */
  private String mStartCommand = "startRepositoryLoader";
  /**
   * Lower-cased extension suffixes from -match; null or empty makes accept take every file.
   */
  private String[] mFilters = null;
  /**
   * Set by -rootPath, but a -dir run overwrites it with the import directory before the walk,
   * because the mappings read it through getContentRootPath.
   */
  private String mContentRootPath = null;
  /**
   * Operations submitted but not yet completed, cancelled or suspended; executeOperation raises
   * it, the job callbacks lower it, and runLoader waits while it is above zero.
   */
  private int mOperationCount = 0;
  
  public boolean isLoggingDebug()
  {
    return DEBUG;
  }
  
  /**
   * Debug output goes straight to standard output, not to a Nucleus log.
   */
  public void logDebug (String pDebug)
  {
    System.out.println(pDebug);
  }
  
  /**
   * Constructs an instance of RepositoryLoaderCmdLine
   */
  public RepositoryLoaderCmdLine() 
  {
  }
  
  /**
   * Main entry point that allows the Repository Loader to be invoked from the 
   * cmdline.
   * <p>
   * 
   * @param pArgs - command line arguments supplied at runtime . See the usage 
   *                method for command line arguments.
   */
  public static final void main (String[] pArgs) 
  {    DynamoServerLauncher.expandCommandLineArgs(pArgs);
    // The exit code comes from runLoader, but usage and the LoaderException handlers end the
    // process themselves with status 1.
    RepositoryLoaderCmdLine rl = new RepositoryLoaderCmdLine();
    System.exit(rl.runLoader(pArgs, new PrintWriter(System.out, true)));
  } 
  
  /**
   * Run the loader. Create Nucleus, resolve components, and start processing.
   * If -manifest argument supplied, process manifest. If -dir argument 
   * supplied, process immediately.
   * <p>
   * 
   * @param pArgs - command line arguments supplied at runtime . See the usage 
   *                method for command line arguments.
   * @param pOutput PrintWriter to use to direct output
   */
  protected int runLoader(String[] pArgs, PrintWriter pOutput)
  {
    // Process command line args
    String manifest = null;
    String dir = null;
    String fileMapping = null;
    String folderMapping = null;
    // The Windows check below replaces this default with a backslash, and a later -separator
    // option overrides either one.
    String separator = "/";
    String initialService = null;
    int op = NOOP;
    
    // Collects only the values of unrecognised options; the option word itself is dropped, so
    // "-configPath /x" contributes just "/x".
    List nucleusArgs = new ArrayList(pArgs.length);
    
    // If less than 4 args were passed, print usage.
    if (pArgs.length < 4)
      usage(pOutput);
    
    if (System.getProperty("os.name").startsWith("Windows"))
      separator = "\\";
    
    // Every option that takes a value advances i itself, so the loop's own increment then steps
    // past that value.
    for (int i = 0; i < pArgs.length;  i++) {
      if (pArgs[i].equals("-manifest")) {
        // Cannot be combined with -dir.
        if (dir != null)
          usage(pOutput);
        ++i;
        manifest =  pArgs[i];  
      }
      else if (pArgs[i].equals("-rootPath")) {
        // Cannot be combined with -dir.
        if (dir != null)
          usage(pOutput);
        // rootPath is an optional arg, will not throw exception if not found.
        if ((i + 1 < pArgs.length) && (!pArgs[i + 1].startsWith("-"))) {
          // The value is consumed only if another argument follows and it does not start with "-",
          // so "-rootPath -dir d" leaves the root path null and -dir is still parsed.
          ++i;
          mContentRootPath =  pArgs[i];
        }
      }
      else if (pArgs[i].equals("-dir")) {
        // Cannot be combined with -manifest.
        if (manifest != null)
          usage(pOutput);
        // On Windows, forward slashes in the directory become backslashes, e.g. "C:/data/img"
        // becomes "C:\data\img".
        if (System.getProperty("os.name").startsWith("Windows"))
        {
          ++i;
          dir =  pArgs[i].replace('/', '\\');  
        }
        else
        {
          ++i;
          dir =  pArgs[i];  
        }
      }
      else if (pArgs[i].equals("-match")) {
        // Cannot be combined with -manifest.
        if (manifest != null)
          usage(pOutput);
        // -match is an optional arg, will not throw exception if not found.
        if ((i + 1 < pArgs.length) && (!pArgs[i + 1].startsWith("-"))) {
          // StringTokenizer skips empty tokens, so "gif::JPG" gives two filters, "gif" and "jpg",
          // and countTokens sizes the array exactly.
          StringTokenizer st = new StringTokenizer(pArgs[++i], ":", false);
          mFilters = new String[st.countTokens()];
          int j = 0;
          while (st.hasMoreTokens()) {
            // Lower-cased here because accept lower-cases each filename before comparing, which
            // makes the match case-insensitive.
            mFilters[j] = st.nextToken().toLowerCase();
            pOutput.println("\nAdded file extension filter: " + mFilters[j]);
            j++;
          }
        }
      }
      else if (pArgs[i].equals("-filemapping")) {
        // Cannot be combined with -manifest.
        if (manifest != null)
          usage(pOutput);
        ++i;
        fileMapping =  pArgs[i];  
      }
      else if (pArgs[i].equals("-foldermapping")) {
        // Cannot be combined with -manifest.
        if (manifest != null)
          usage(pOutput);
        ++i;
        folderMapping =  pArgs[i];  
      }
      else if (pArgs[i].equals("-add")) {
        // Only one of -add, -update or -remove may be supplied, and not
        // together with -manifest.
        if ((op != NOOP) || (manifest != null))
          usage(pOutput);
        // A second operation flag finds op already set and prints usage, which exits.
        op = ADD;  
      }
      else if (pArgs[i].equals("-update")) {
        // Only one of -add, -update or -remove may be supplied, and not
        // together with -manifest.
        if ((op != NOOP) || (manifest != null))
          usage(pOutput);
        op = UPDATE;  
      }
      else if (pArgs[i].equals("-remove")) {
        // Only one of -add, -update or -remove may be supplied, and not
        // together with -manifest.
        if ((op != NOOP) || (manifest != null))
          usage(pOutput);
        op = REMOVE;  
      }
      else if (pArgs[i].equals("-separator")) {
        // Separator is assumed to be "\" for windows and "/" for everything else
        // The argument will not be checked to make sure this assumption is true.
        if (manifest != null)
          usage(pOutput);
        ++i;
        // Taken as given; nothing checks that it matches the platform.
        separator =  pArgs[i];  
      }
      else if (pArgs[i].equals("-initialService")) {
        ++i;
        initialService = pArgs[i];
      }
      else if (pArgs[i].equals("-xDebug")) {
        // undocumented flag for debug purposes only
        pOutput.println("Setting DEBUG to true");
        // Sets the static flag, so debug output starts for any argument parsed after this one.
        DEBUG = true;
      }
      else if ((pArgs[i].equals("-usage")) || (pArgs[i].equals("-h"))) {
        usage(pOutput);
      }
      else if (pArgs[i].equals("-cmd")) {
        // -cmd will override the default start command in usage output.
        ++i;
        // Only a usage message printed after this point shows the new command name.
        mStartCommand = pArgs[i];
      }
      else {
        // a non-RepLoader option, e.g. -configPath <path>, passes its value to Nucleus.
        if (i + 1 == pArgs.length)
          usage(pOutput);
        if (isLoggingDebug())
          pOutput.println("adding nucleus arg: " + pArgs[i + 1]);
        // Pre-increments i so the value is consumed and the next loop pass reads the argument
        // after it.
        nucleusArgs.add(pArgs[++i]);
      }
    }
    
    // These checks run after the whole loop, and usage never returns, so reaching the Nucleus
    // start means an initial service and either a manifest or a directory were given.
    if (initialService == null)
      usage(pOutput);
    
    if ((manifest == null) && (dir == null))
      usage(pOutput);
        
    // A directory import needs an operation and both mapping components, because
    // getTypeMappingArray assigns one of the two to every collected entry.
    if (((dir != null) && (op == NOOP)) ||
        ((dir != null) && (fileMapping == null)) || 
        ((dir != null) && (folderMapping == null))) {
      usage(pOutput);
    }
    
    if (isLoggingDebug()) {
      pOutput.println("os.name is: " + System.getProperty("os.name"));
      pOutput.println("Import dir is: " + dir);
      pOutput.println("Root path is: " + mContentRootPath);
      pOutput.println("Separator char is: " + separator);
      pOutput.println("Match extension is: " + mFilters);
    }
    
    // The initial service is appended after the passed-through values, so it is always the last
    // pair Nucleus receives.
    nucleusArgs.add("-initialService");
    nucleusArgs.add(initialService);

    // Keep the license from being checked.
    inhibitLicenseCheck();
    
    // Start Nucleus with the collected arguments.
    String[] nArgs = (String[])nucleusArgs.toArray(new String[nucleusArgs.size()]);
    
    // All components below are resolved by absolute Nucleus path from this instance; a null result
    // ends the run with status 1.
    Nucleus n = Nucleus.startNucleus(nArgs);
    TypeMapping folderMappingComp = null;
    TypeMapping fileMappingComp = null;
    
    // Resolve LoaderManager
    LoaderManagerImpl loaderManager = 
      (LoaderManagerImpl) n.resolveName(
        "/atg/dynamo/service/loader/LoaderManager");
        
    if (loaderManager == null) {
      System.err.println("Error: cannot resolve LoaderManager component to begin import");
      return 1;
    }
    
    // For UPDATE, the loader's update service is told to add items when no match is found, so
    // updating a file with no existing repository item creates it.
    if (op == UPDATE) {
      // Initialize UpdateService for UPDATE op
      UpdateService updateService = (UpdateService) n.resolveName(
        "/atg/repository/xml/LoaderUpdateService");
        
      if (updateService == null) {
        System.err.println("Error: cannot resolve UpdateService component to begin import");
        return 1;
      }
      updateService.setAddWhenNoMatchedItems(true);
    }
    
    // Initialize file mapping component
    if (fileMapping != null) {
      fileMappingComp = (TypeMapping) n.resolveName(fileMapping);
      if (fileMappingComp == null) {
        System.err.println("Error: cannot resolve " + fileMapping + " component to begin import");
        return 1;
      }
      
      // The mapping asks this object for the root path when it needs it, so it sees the value of
      // mContentRootPath at that time, including the import directory set later.
      fileMappingComp.setContentRootPathProvider(this);
      
      Repository rep = fileMappingComp.getRepository();
      // The separator is applied only when the mapping's repository is a GSARepository; other
      // repositories keep their own.
      if (rep instanceof GSARepository) {
        ((GSARepository)rep).setPathSeparator(separator);  
      }
    }
    
    // Initialize folder mapping component
    if (folderMapping != null) {
      folderMappingComp = (TypeMapping) n.resolveName(folderMapping);
      if (folderMappingComp == null) {
        System.err.println("Error: cannot resolve " + folderMapping + 
          " component to begin import");
        return 1;
      }
      
      folderMappingComp.setContentRootPathProvider(this);
      
      Repository rep = folderMappingComp.getRepository();
      if (rep instanceof GSARepository) {
        ((GSARepository)rep).setPathSeparator(separator);
      }
    }
    
    // Only checked for existence; a missing root path stops the run before any listener is
    // registered or any import starts.
    if (mContentRootPath != null) {
      File rootPathFile = new File(mContentRootPath);
      if (!rootPathFile.exists()) {
        System.err.println("Error: " + mContentRootPath + 
        " does not exist. Cannot begin import.");
        return 1;
      }
    }
    
    // Listeners are registered before any job is submitted, so no completion callback is missed
    // and the operation count can reach zero.
    addJobEventListener(loaderManager);
    addLoaderEventListener(loaderManager);

    if (manifest != null) {
      File manifestFile = new File(manifest);
      if (!manifestFile.exists()) {
        System.err.println("Error: specified manifest file, " + manifest + 
        " does not exist. Cannot begin import.");
        return 1;
      }
              
      // The manifest path does not raise mOperationCount, so for it the wait below amounts to the
      // fixed ten-second sleep.
      processManifest(manifestFile, loaderManager, pOutput);
    }
    
    if (dir != null) {
      File importDir = new File(dir);
      if (!importDir.exists()) {
        System.err.println("Error: specified directory, " + dir + 
        " does not exist. Cannot begin import.");
        return 1;
      }
      
      // Replaced here so that paths in the import resolve against the directory being walked
      // rather than any -rootPath value.
      mContentRootPath = dir;
      // pIsTopLevel true keeps the top directory itself out of the list and makes this call the
      // one that submits the batch.
      processDirectory(importDir, loaderManager, fileMappingComp, folderMappingComp, op,
        pOutput, true, new ArrayList(100));
    }
    
    // Polls once a second; an interrupt ends the wait early and the method still returns 0.
    try {
      // sleep until all operations are finished executing
      while (mOperationCount > 0)
        Thread.sleep(1000);
      // sleep a few more seconds because processing might still be going
      // on, e.g. writing to Nucleus file.
      Thread.sleep(10000);
    } catch (InterruptedException e) {}
    return 0;
  }
  
  protected void processManifest(File pManifestFile, 
                                LoaderManagerImpl pLoaderManager,
                                PrintWriter pOutput)
  {
    try {
      pOutput.println("Importing files specified in manifest file: " + 
        pManifestFile.getAbsolutePath());
      // An empty Properties means no manifest values are overridden; a LoaderException is printed
      // and the process exits with status 1.
      pLoaderManager.processManifest(pManifestFile, new Properties());
    } catch (LoaderException e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
  
  /**
   * Builds one list for the whole tree: each directory's files first, then each subdirectory,
   * which is added before its own contents. For a root holding a.txt and sub/b.txt the list is
   * [a.txt, sub, sub/b.txt].
   */
  protected void processDirectory(File pImportDir,
                                  LoaderManagerImpl pLoaderManager,
                                  TypeMapping pFileMapping,
                                  TypeMapping pFolderMapping,
                                  int pOp,
                                  PrintWriter pOutput,
                                  boolean pIsTopLevel,
                                  List pImportList)
  {
    List dirList = new ArrayList();
    
    if (!pIsTopLevel) {
      pOutput.println("Importing directory: " + pImportDir.getAbsolutePath());
      pImportList.add(pImportDir);
    }
        
    // Passing this applies accept; listFiles returns null when the path is not a readable
    // directory, which is treated as empty.
    File[] allFiles = pImportDir.listFiles(this);
    if (allFiles == null)
      allFiles = new File[0];
      
    for (int i = 0; i < allFiles.length; i++) {
      if (allFiles[i].isDirectory()) {
        dirList.add(allFiles[i]);
      }
      else {
        pOutput.println("Importing file: " + allFiles[i].getAbsolutePath());
        pImportList.add(allFiles[i]);
      }
    }
    
    if (dirList.size() > 0) {
      int size = dirList.size();
      for (int i = 0; i < size; i++ ) {
        processDirectory((File) dirList.get(i), pLoaderManager, pFileMapping, pFolderMapping, pOp,
          pOutput, false, pImportList);
      }
    }
    
    // Only the outermost call submits, so the whole tree goes to the loader as a single operation
    // after the recursion has finished.
    try {
      if (pIsTopLevel)
        executeOperation(pOp, pLoaderManager, pImportList, pFileMapping, pFolderMapping);
    } catch (LoaderException e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
  
  protected void executeOperation(int pOp,
                                  LoaderManager pLoaderManager,
                                  List pImportList,
                                  TypeMapping pFileMapping,
                                  TypeMapping pFolderMapping) 
    throws LoaderException 
  {
    // Counted before the loader call, so a job that completes quickly still finds the count raised
    // when its callback lowers it.
    mOperationCount++;
    
    switch (pOp) {
      case ADD: 
        // The file array and the mapping array are built from the same list in the same order, so
        // entry i of one matches entry i of the other.
        pLoaderManager.add((File[])pImportList.toArray(new File[pImportList.size()]), 
                           getTypeMappingArray(pImportList, pFileMapping, 
                           pFolderMapping), 
                           new Properties());
        break;
      case UPDATE: 
        pLoaderManager.update((File[])pImportList.toArray(new File[pImportList.size()]), 
                              getTypeMappingArray(pImportList, pFileMapping, 
                              pFolderMapping), 
                              new Properties());
        break;
      case REMOVE: 
        pLoaderManager.remove((File[])pImportList.toArray(new File[pImportList.size()]), 
                              getTypeMappingArray(pImportList, pFileMapping, 
                              pFolderMapping),
                              new Properties());  
        break;
    }
  }
  
  protected TypeMapping[] getTypeMappingArray(List pImportList,
                                              TypeMapping pFileMapping,
                                              TypeMapping pFolderMapping) 
  {
    // Each entry's isDirectory is checked now, when the array is built; a directory gets the
    // folder mapping and anything else gets the file mapping.
    TypeMapping[] mappings = new TypeMapping[pImportList.size()];
    Iterator iter = pImportList.iterator();
    
    File file = null;
    int i = 0;
    while (iter.hasNext()) {
      file = (File) iter.next();
      
      if (file.isDirectory()) {
        mappings[i] = pFolderMapping;
      }
      else {
        mappings[i] = pFileMapping;
      }
      i++;
    }
    
    return mappings;
  }
  
  protected void addJobEventListener(LoaderManagerImpl pLoaderManager) 
  {
    // Builds a new array one longer with this listener at index 0 and the existing ones shifted
    // up, e.g. two existing listeners give three; a null array gives a single entry.
    JobEventListener[] jel = pLoaderManager.getJobEventListeners();
    JobEventListener[] newJel = null;
    
    if (jel == null) {
      newJel = new JobEventListener[1];
      newJel[0] = this;
    }  
    else {
      newJel = new JobEventListener[jel.length + 1];
      newJel[0] = this;
      System.arraycopy(jel, 0, newJel, 1, jel.length);
    }

    pLoaderManager.setJobEventListeners(newJel);
  }
  
  protected void addLoaderEventListener(LoaderManagerImpl pLoaderManager) 
  {
    // Same prepend pattern as for job listeners, applied to the loader event listeners.
    LoaderEventListener[] lel = pLoaderManager.getLoaderEventListeners();
    LoaderEventListener[] newLel = null;
    
    if (lel == null) {
      newLel = new LoaderEventListener[1];
      newLel[0] = this;
    }  
    else {
      newLel = new LoaderEventListener[lel.length + 1];
      newLel[0] = this;
      System.arraycopy(lel, 0, newLel, 1, lel.length);
    }

    pLoaderManager.setLoaderEventListeners(newLel);
  }
  
  /**
   * Always ends the process with status 1 after printing, which is why the argument checks in
   * runLoader need no else branches.
   */
  protected void usage(PrintWriter pOutput)
  {
    pOutput.println("\nUsage: " + mStartCommand + " <-initialService service-path>");
    pOutput.println("       <-manifest manifest-file> | <-dir absolute-dir>");
    pOutput.println("       <-add | -update | -remove> <-filemapping file-mapping-component>");
    pOutput.println("       <-foldermapping folder-mapping-component>");
    pOutput.println("       [-rootPath root-path-name] [-match file-extension-patterns]");
    pOutput.println("       [-separator <separator-char>] [-usage | -h]");
    pOutput.println("Starts a Repository Loader and imports files defined in manifest or in the specified directory");
    pOutput.println("");
    pOutput.println("-initialService service-path");
    pOutput.println("The nucleus path of the initial service to use when starting the loader. The initial service can");
    pOutput.println("be a path to a repository or /Initial.");
    pOutput.println("");
    pOutput.println("-manifest manifest-file");
    pOutput.println("The manifest file to supply to the repository loader. Cannot supply -dir if using this parameter.");
    pOutput.println("");
    pOutput.println("-dir absolute-dir");
    pOutput.println("An absolute directory path of which all child files and directories will be imported.");
    pOutput.println("Cannot use -manifest if using this parameter.");
    pOutput.println("");
    pOutput.println("-add | -update | -remove");   
    pOutput.println("If -dir is supplied, one of -add, -update, or -remove must also be supplied which specifies the operation desired.");
    pOutput.println("");
    pOutput.println("-filemapping file-mapping-component");
    pOutput.println("The type mapping nucleus component which is used by the Repository Loader to determine where files are imported.");
    pOutput.println("Must be supplied if -dir is supplied.");
    pOutput.println("");
    pOutput.println("-foldermapping folder-mapping-component");
    pOutput.println("The type mapping nucleus component which is used by the Repository Loader to determine where folders are imported.");
    pOutput.println("Must be supplied if -dir is supplied.");
    pOutput.println("");
    pOutput.println("-match file-extension-pattern");
    pOutput.println("An optional argument which specifies the filename extensions to match when determining which files to import. Multiple extensions should use a ':' character to separate extensions. Example: -match gif:jpg:jpeg");
    pOutput.println("Optionally supplied only if -dir is used.");
    pOutput.println("");
    pOutput.println("-rootPath root-path-name");  
    pOutput.println("An optional argument which specifies the root path name of the files specified in the manifest.");
    pOutput.println("Optionally supplied only if -manifest is used.");
    pOutput.println("");
    pOutput.println("-separator separator-char");
    pOutput.println("An optional argument which specifies the separator character to use.");
    pOutput.println("Optionally supplied only if -dir is used. Defaults to \\ on windows and / on all other platforms.");
    pOutput.println("");
    pOutput.println("-usage or -h");
    pOutput.println("Prints this usage message.");
    System.exit(1);
  }
  
  protected void inhibitLicenseCheck() 
  {
    // Set the system property atg.license.read to prevent the GSA from
    // checking the license. This knob is not documented.
    boolean haveLicense = false;
    String lic = "license.read";
    // Without atg.dynamo.home, license.read is opened relative to the working directory.
    String dynamoHome = DynamoEnv.getProperty("atg.dynamo.home");
    if (dynamoHome != null)
      lic = new File(dynamoHome, lic).getPath();
    InputStream fin = null;
    try {
      fin = new FileInputStream(lic);
      // Only the first byte is read; any exception, such as a missing file, is swallowed and
      // leaves haveLicense false.
      int b = fin.read();
      haveLicense = b == 'y';
     } catch (Exception e) {
       // invalid or missing license file
     } finally {
       if (fin != null) {
         try { fin.close(); }
         catch (Exception f) {}
       }
    }
    // only an accepted licence (license.read holding 'y') turns the knob
    if (haveLicense)
      System.setProperty("atg.license.read", Boolean.TRUE.toString());
  }
  
  /**
   * Get the root path for files specified in the manifest.
   * <p>
   * 
   * @return Returns the root path name.
   */
  public String getContentRootPath()
  {
    return mContentRootPath;
  }
  
  /**
   * A filename filter to determine if a file should be imported.
   * <p>
   * 
   * @param pDir The directory in which the file was found.
   * @param pFilename The name of the file.
   */
  public boolean accept(File pDir, String pFilename)
  {
    // With no filters every entry is accepted and the file system is not queried.
    if ((mFilters == null) || (mFilters.length == 0)){
      if(isLoggingDebug())
        logDebug("Import filter: ACCEPT " + pDir.getAbsolutePath() + File.separator + pFilename);
      return true;
    }
    
    File file = new File(pDir.getAbsolutePath() + File.separator + pFilename);
    
    // Directories always pass, so the walk keeps descending even when -match restricts files.
    if (file.isDirectory()) {
      if(isLoggingDebug())
        logDebug("Import filter: ACCEPT " + pDir.getAbsolutePath() + File.separator + pFilename);
      return true;
    }
    
    String lowerFilename = pFilename.toLowerCase();
    for (int i = 0; i < mFilters.length; i++) {
      // A plain suffix test, so filter "jpeg" accepts "Photo.JPEG" but not "photo.jpg", and "gif"
      // also accepts a name like "notagif" with no dot.
      if (lowerFilename.endsWith(mFilters[i])) {
        if(isLoggingDebug())
          logDebug("Import filter: ACCEPT " + pDir.getAbsolutePath() + File.separator + pFilename);
          
        return true;
      }
    }
    
    if(isLoggingDebug())
      logDebug("Import filter: REJECT " + pDir.getAbsolutePath() + File.separator + pFilename);
      
    return false;
  }
  
  /**
   * Completion, cancellation and suspension each lower the operation count by one, so the wait in
   * runLoader ends once every submitted job reaches any of these states.
   */
  public void jobCompleted(JobEvent pEvent) 
  {
    mOperationCount--;
  }
  
  public void jobCancelled(JobEvent pEvent)
  {
    mOperationCount--;
  }
  
  public void jobSuspended(JobEvent pEvent)
  {
    mOperationCount--;
  }
  
  /**
   * Start and creation are ignored because the count only tracks jobs that have not yet finished.
   */
  public void jobStarted(JobEvent pEvent) {}
  public void jobCreated(JobEvent pEvent) {}
  
  /**
   * Item events are only logged, and only when -xDebug is set.
   */
  public void itemAdded(LoaderEvent pEvent) {
    if(isLoggingDebug())
      logDebug("ITEM ADDED: " + pEvent.toString());
  }
  
  public void itemUpdated(LoaderEvent pEvent) {
    if(isLoggingDebug())
      logDebug("ITEM UPDATED: " + pEvent.toString());
  }
  
  public void itemRemoved(LoaderEvent pEvent) {
    if(isLoggingDebug())
      logDebug("ITEM REMOVED: " + pEvent.toString());
  }
}
