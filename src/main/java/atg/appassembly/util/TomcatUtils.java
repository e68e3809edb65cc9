package atg.appassembly.util;

import atg.appassembly.EarPreferences;
import atg.appassembly.Main;
import atg.applauncher.AppUtils;
import atg.applauncher.TomcatBaseInfo;
import atg.core.util.JarUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class used to manipulate Tomcat directories.
 */
public class TomcatUtils {
    /** Version control id string **/
    public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/TomcatUtils.java#2 $$Change: 651448 $";

    /** Comment marking a Context element created by runAssembler. **/
    public static String CONTEXT_CREATED_BY_RUN_ASSEMBLER_COMMENT = "<!-- Context element created by runAssembler -->";

    /** Singleton instance */
    public static TomcatUtils INSTANCE = new TomcatUtils();

    /**
     * Get the singleton instance.
     *
     * @return Singleton instance
     */
    public static TomcatUtils get() {
        return INSTANCE;
    }

    /** This is used to compute the location of the launcher.jar file. */
    public static final String LAUNCHER_JAR_SUB_PATH = "lib" + File.separator + "launcher.jar";

    /** The name of the environment variable that defines the Tomcat Home directory. */
    public final static String CATALINA_HOME_ENV_NAME = "CATALINA_HOME";

    /** The name of the environment variable that defines the Tomcat base directory. */
    public final static String CATALINA_BASE_ENV_NAME = "CATALINA_BASE";

    /**
      * This is the name of the directory (that lives in the Tomcat home directory)
      * that we create all the new Tomcat base directories in.
      */
    public static final String ATG_BASE_DIRECTORIES_NAME = "atgbases";

    /**
      * This is the name of the default Tomcat base directory, used when neither a Tomcat base directory nor a server name
      * is given.
      */
    public static final String ATG_DEFAULT_BASE_SUBDIRECTORY_NAME = "atgdefault";

    /** The path, relative to Tomcat base, to the Tomcat context.xml file. */
    static public final String TOMCAT_CONTEXT_XML_SUB_PATH = "conf" + File.separator + "context.xml";

    /** The path, relative to Tomcat base, to the Tomcat server.xml file. */
    static public final String TOMCAT_SERVER_XML_SUB_PATH = "conf" + File.separator + "server.xml";

    /** The path, relative to Tomcat base, to the Tomcat startup environment variable program. */
    static public final String TOMCAT_SETENV_SUB_PATH = "bin" + File.separator + "setenv." + ((AppUtils.isWindows()) ? "bat" : "sh");

    /** The path, relative to Dynamo root, to the Atomikos jar files. */
    public static final String ATOMIKOS_DIR_SUBPATH = "DafEar" + File.separator + "Tomcat" + File.separator + "atomikos";

    /** The path, relative to Dynamo root, to the JOTM jar files. */
    public static final String JOTM_DIR_SUBPATH = "DafEar" + File.separator + "Tomcat" + File.separator + "jotm";

    /** The path, relative to Dynamo root, to the BTM jar files. */
    public static final String BTM_DIR_SUBPATH = "DafEar" + File.separator + "Tomcat" + File.separator + "btm";

    /**
     * There are files in a Tomcat installation that indicate the presence of a full Tomcat installation.  We
     * use these files to determine if we have a Tomcat installation to work with.  These files are in the bin and lib directories.
     */
    static final String[] VALIDATE_CATALINA_FILES = {
        "bin/catalina-tasks.xml",
        "lib/catalina.jar",
    };

    /** User name to add to Tomcat's users for admin access.  See {@link #MANAGER_USER_PASSWORD}. */
    static final String MANAGER_USER_NAME = "admin";

    /** User password to add to Tomcat's users for admin access.  See {@link #MANAGER_USER_NAME}. */
   static final String MANAGER_USER_PASSWORD = "admin";

   /** Role to add to Tomcat's users for admin access. */
   static final String MANAGER_ROLE_NAME = "manager";

    /** The platform line separator. */
    static String lineSeparator = System.getProperty("line.separator");

    /** Text inserted before newly created elements. */
    static String sDefaultElementLeadingSpace = TomcatUtils.lineSeparator + "  ";

    /** System property name for the Tomcat virtual server. */
    static final String TOMCAT_VIRTUAL_SERVER_SYSTEM_PROP_NAME = "atg.appassembler.tomcat.virtual.server";

    /**
     * The local list of directories in each newly created Tomcat base directory that should be created (if necessary).
     */
    private String[] mCatalinaBaseContentDirectories = {
        "bin",
        "logs",
        "work",
        "temp",
    };

    /**
     * Tell the mechanism that creates the Tomcat base directories which directories in addition to the "conf" one should be created.
     *
     * @param pCatalinaBaseContentDirectories All directories to create in the base
     */
    public void setCatalinaBaseContentDirectories(String[] pCatalinaBaseContentDirectories) {
        // The array is stored as given, not copied, so later changes to it by the caller change
        // which directories createNewBase makes. None of these names may already exist in a new
        // base after the copy step, because each one is created with mkdir, which fails on an
        // existing directory.
        mCatalinaBaseContentDirectories = pCatalinaBaseContentDirectories;
    }

    /**
     * Return the list of directories that should be created in each new Tomcat base.
     *
     * @return All directories to create in the base
     */
    public String[] getCatalinaBaseContentDirectories() {
        // Returns the live array, not a copy.
        return mCatalinaBaseContentDirectories;
    }

    /**
     * The directories that are copied from the Tomcat home directory when a new base directory is created.
     */
    private String[] mCatalinaBaseCopyContentDirectories = {
        "conf",
        "webapps" + File.separator + "ROOT",
    };

    /**
     * The list of directories that we copy (or maybe we unzip) from the Tomcat home directory when we create a new Tomcat base.
     *
     * @param pCatalinaBaseCopyContentDirectories The paths to the directories to be copied from Tomcat home.
     */
    public void setCatalinaBaseCopyContentDirectories(String[] pCatalinaBaseCopyContentDirectories) {
        // The array is stored as given. Each entry is resolved against both CATALINA_HOME and the
        // new base, so entries must be relative paths.
        mCatalinaBaseCopyContentDirectories = pCatalinaBaseCopyContentDirectories;
    }

    /**
     * See {@link #setCatalinaBaseCopyContentDirectories}
     *
     * @return the list of directories that we copy from Tomcat home.
     */
    public String[] getCatalinaBaseCopyContentDirectories() {
        return mCatalinaBaseCopyContentDirectories;
    }

    /**
     * Return the value of the Catalina home directory setting
     *
     * @return The value of the Catalina home directory setting
     */
    public String getCatalinaHome() {
        // System.getenv returns null when the variable is not defined, and checkCatalinaHome
        // relies on that.
        return System.getenv(TomcatUtils.CATALINA_HOME_ENV_NAME);
    }

    /**
     * Verify that CATALINA_HOME is defined and has the directory structure that a Catalina home directory would have.  Return the CATALINA_HOME
     * directory if this is all OK.
     *
     * @return The Catalina home directory
     *
     * @exception IOException
     *      If CATALINA HOME is not properly set or the structure doesn't look right
     */
    public File checkCatalinaHome() throws IOException {
        // If there isn't an environment variable that points to the Tomcat installation, the
        // check fails.
        String strCatalinaHome = getCatalinaHome();
        // An unset CATALINA_HOME stops every operation that needs the home directory.
        if (strCatalinaHome == null) {
            throw new IOException("CATALINA_HOME not set.");
        }

        // Turn this location into a file and verify that it is a directory:
        File fileCatalinaHome = new File(strCatalinaHome);

        if (!fileCatalinaHome.exists() || !fileCatalinaHome.isDirectory()) {
            throw new IOException("CATALINA_HOME " + fileCatalinaHome + " either does not exist or does not appear to be a directory.");
        }

        // Loop over all files that are part of the Tomcat distribution and verify that they all exist.  If they don't, we throw
        // an exception with an appropriate error message inside:
        for (String strSubPath : VALIDATE_CATALINA_FILES) {
            // Convert the sub path (assumed to be in Unix format), and update the path to use File.separator instead, if needed:
            strSubPath = strSubPath.replace("/", File.separator);

            // Each validation file is resolved against the home directory, with its separators
            // already converted to the platform form.
            File fileCur = new File(fileCatalinaHome, strSubPath);
            if (!fileCur.exists() || !fileCur.canRead()) {
                throw new IOException("CATALINA_HOME " + fileCur + " does not look like a valid CATALINA_HOME directory. Cannot read " + strSubPath);
            }
        }

        return fileCatalinaHome;
    }

    /**
     * Do everything we need to create a new Tomcat base directory.
     *
     * We start by verifying that CATALINA_HOME looks like a real Tomcat home directory.
     *
     * Next, we verify that the path we'll be putting the new base directory in is usable.  We can create this directory here if we
     * need to.
     *
     * We then copy the directories returned by {@link #getCatalinaBaseCopyContentDirectories} from the Tomcat home directory and
     * create the directories returned by {@link #getCatalinaBaseContentDirectories}.
     *
     * @param pNewBaseDirectory
     *      The path to the target directory.
     * @param pEarPreferences
     *      The EAR preference set we're working with.
     *
     * @exception IOException
     *      Some portion of this operation failed
     */
    public void createNewBase(File pNewBaseDirectory, EarPreferences pEarPreferences) throws IOException {
        // The new base must be either absent or an empty directory that is readable and writable.
        // Anything else is rejected before any copying starts.
        Main.log("Create new server base directory " + pNewBaseDirectory);

        // First we verify that we have a valid Catalina_home directory:
        File fileCatalinaHome = checkCatalinaHome();

        // Next we verify that the directory does not exist.  If it does exist, we allow things to continue if the directory is empty.
        if (pNewBaseDirectory.exists()) {
            if (!pNewBaseDirectory.canRead()) {
                throw new IOException("File " + pNewBaseDirectory + " exists but is not readable.");
            }
            if (!pNewBaseDirectory.canWrite()) {
                throw new IOException("File " + pNewBaseDirectory + " exists but is not Writeable.");
            }
            if (!pNewBaseDirectory.isDirectory()) {
                throw new IOException("File " + pNewBaseDirectory + " exists and is a file.");
            }
            // See if the new directory exists and whether it's empty or not.
            String[] names = pNewBaseDirectory.list();
            // list() returns null on an I/O error, and a null listing is treated like an empty
            // directory here.
            if (names != null && names.length != 0) {
                throw new IOException("File " + pNewBaseDirectory + " is not an accessible empty directory.");
            }
        // We create the new base directory, without creating any parent directories.
        } else {
            // mkdir creates no parent directories, so the parent must already exist.
            // findOrCreateTomcatWebAppsDirectory creates the atgbases parent first.
            if (!pNewBaseDirectory.mkdir()) {
                throw new IOException("Failed to create directory " + pNewBaseDirectory);
            }
        }

        // All of our copied directories (by default "conf" and "webapps/ROOT") will be copied.
        for (String strCopyName : getCatalinaBaseCopyContentDirectories()) {
            // Sources come from CATALINA_HOME and the relative path is mirrored in the base. For
            // example, "webapps/ROOT" is copied to <base>/webapps/ROOT.
            File fileSrc = new File(fileCatalinaHome, strCopyName);
            File fileDst = new File(pNewBaseDirectory, strCopyName);

            // Create the parent directory.
            fileDst.getParentFile().mkdirs();

            // This is where we do the copy.
            JarUtils.copyDirContentsMaybeUnjar(fileSrc, fileDst, false);
        }

        // The base info is read only after conf has been copied into the new base. The cached
        // entry is dropped at the end of this method.
        TomcatBaseInfo baseInfo = TomcatBaseInfo.getTomcatBaseInfo(pNewBaseDirectory);

        // Loop through the names we collected locally and create each directory.
        for (String strCurName : getCatalinaBaseContentDirectories()) {
            // Plain mkdir fails on an existing directory. For example, adding "webapps" to the
            // content list would fail, because the copy of webapps/ROOT has already created it.
            File fileNew = new File(pNewBaseDirectory, strCurName);
            if (!fileNew.mkdir()) {
                throw new IOException("Failed to create directory " + fileNew);
            }
        }

        // The web app directory may already exist, for instance webapps from the copy step, so it
        // is created only when it is missing.
        File fileNew = new File(pNewBaseDirectory, baseInfo.getWebAppSubPath(pEarPreferences));
        if (!fileNew.isDirectory()) {
            if (!fileNew.mkdir()) {
                throw new IOException("Failed to create directory " + fileNew);
            }
        }

        // Update the important xml and other files (server.xml, context.xml, and setenv.sh) with settings for Atomikos, etc:
        updateGlobalContextXml(pNewBaseDirectory, true, pEarPreferences);
        // All three files are written here (pWrite true). context.xml and server.xml must exist by
        // now, which the conf copy guarantees.
        updateGlobalServerXml(pNewBaseDirectory, true, pEarPreferences);
        updateSetEnv(pNewBaseDirectory, true, pEarPreferences);

        // The manager and host-manager web apps stay in CATALINA_HOME. Only their context
        // fragments are installed in the base, and these point back to the home.
        installByReferenceHomeTomcatWebApps(pEarPreferences, fileCatalinaHome, pNewBaseDirectory, new String[] { "manager.xml", "host-manager.xml" }, false);

        // Runs after conf has been copied, because tomcat-users.xml must already exist in the
        // base.
        addAdminAdminToTomcatUsers(pNewBaseDirectory);

        // Since this directory is new, the cached version may not be valid:
        TomcatBaseInfo.uncacheTomcatBaseInfo(pNewBaseDirectory);
    }

    /**
     * Make sure that the directory indicated exists and is a directory.  If it exists and not a directory the method reports an error, otherwise it
     * just does what ever is required to make sure the directory exists.
     *
     * @param pFile
     *      The file to check
     *
     * @exception IOException
     *      If the file exists and is not a directory or if we couldn't create the directory
     */
    protected void mkdir(File pFile) throws IOException {
        // Creates a single level only, with no parents. An existing directory is accepted as it
        // is.
        if (pFile.exists()) {
            if (!pFile.isDirectory()) {
                throw new IOException("Cannot create directory " + pFile + " because it already exists and is not a directory");
            }
        } else {
            if (!pFile.mkdir()) {
                throw new IOException("Failed to create directory " + pFile + ".");
            }
        }
    }

    /**
     * Try to get to a Tomcat installation, possibly creating the Tomcat base before that's possible.
     * There are several potential cases here:
     *
     * <ol>
     * <li> We want to use a Tomcat base directory that is passed in, which must already exist.
     * <li> We want to use or create a base directory named after the server under the ATG base directory.
     * <li> We want to use or create the atgdefault base directory under the ATG base directory.
     * </ol>
     *
     * @param pTomcatBaseDirectory
     *     The Tomcat base directory to use, or null to use one under the ATG base directory.
     * @param pEarPreferences
     *     The ear preferences we're working with.
     * @param pServerName
     *     The name of the server directory we want to select or create
     *
     * @return
     *     The directory in which we can put the web application file(s)
     *
     * @exception IOException
     *     There are issues with the Tomcat install directory
     */
    public File findOrCreateTomcatWebAppsDirectory(File pTomcatBaseDirectory, EarPreferences pEarPreferences, String pServerName) throws IOException {
        // Whichever branch runs, fileBase ends as a directory that has passed verification or was
        // just created in full.
        File fileBase;

        // If a Tomcat base directory was given, verify it and use it.
        if (pTomcatBaseDirectory != null) {
            verifyIsTomcatBaseDirectory(pTomcatBaseDirectory, pEarPreferences);

            fileBase = pTomcatBaseDirectory;
        } else {
            // The base directory lives under the Tomcat home directory:
            File fileCatalinaHome = checkCatalinaHome();

            // Get the directory where we might create the base directory:
            File fileAtgBases = new File(fileCatalinaHome, ATG_BASE_DIRECTORIES_NAME);
            // atgbases is created under CATALINA_HOME when it is missing, so the home directory
            // must be writable on the first run.
            mkdir(fileAtgBases);

            // If there wasn't a name specified for this new directory, use the default one:
            String strDirectoryName = pServerName;
            // A null server name selects the shared atgdefault base.
            if (strDirectoryName == null) {
                strDirectoryName = ATG_DEFAULT_BASE_SUBDIRECTORY_NAME;
            }

            // Create the base directory name:
            fileBase = new File(fileAtgBases, strDirectoryName);

            // If the directory doesn't exist, we just create the entire thing.  That way, we know we won't have some combination
            // of old and new entities in the directory.
            if (!fileBase.exists()) {
                // A full create happens only when the directory is missing. An existing directory
                // is never topped up with missing pieces.
                createNewBase(fileBase, pEarPreferences);
            // The directory exists already.  We verify that it is a usable base directory.
            } else {
                // An existing directory under atgbases must already look like a base, or the call
                // fails.
                verifyIsTomcatBaseDirectory(fileBase, pEarPreferences);
            }
        }

        // Save the Tomcat base information:
        pEarPreferences.setTomcatBase(fileBase);

        // The base info is looked up after setTomcatBase has recorded the chosen base.
        TomcatBaseInfo baseInfo = TomcatBaseInfo.getTomcatBaseInfo(fileBase);

        // The sub path uses "/" and is converted to the platform separator before the File is
        // built.
        File fileWebApps = new File(fileBase, baseInfo.getWebAppSubPath(pEarPreferences).replace("/", File.separator));

        // The web apps directory may already exist, so only a missing one is created, without
        // parents.
        mkdir(fileWebApps);

        // If the user passed in a file containing additional resources to add, let's add them now.
        if (pEarPreferences.getTomcatContextResourcesFile() != null) {
            // The merge runs on every call, for new and existing bases alike. Resource names
            // already present are never replaced.
            mergeAdditionalContextResources(pEarPreferences.getTomcatContextResourcesFile(), fileBase, pEarPreferences.isTomcatContextResourcesInitialOnly());
        }

        return fileWebApps;
    }

    /**
     * Verify that pTomcatBaseDirectory appears to be a Tomcat base directory, as defined by having the appropriate entries in the
     * "conf" directory.
     *
     * We also check here whether pTomcatBaseDirectory is the Tomcat home directory, which must not be used as a base directory.
     *
     * @param pTomcatBaseDirectory
     *      The File name of what we want to verify
     * @param pEarPreferences
     *      The ear preference set we're working with.
     *
     * @exception IOException
     *      The Tomcat base directory is the Tomcat home directory, or it doesn't seem to have the appropriate configuration files for a
     *      Tomcat base directory.
     */
    public void verifyIsTomcatBaseDirectory(File pTomcatBaseDirectory, EarPreferences pEarPreferences) throws IOException {
        File fileCatalinaHome = checkCatalinaHome();

        // The cheap path comparison runs first. The canonical comparison below also catches other
        // spellings of the same directory, such as relative forms or symbolic links.
        if (pTomcatBaseDirectory.equals(fileCatalinaHome)) {
            throw new IOException("Cannot use Tomcat home directory as an ATG assembler Tomcat base directory.");
        }

        boolean bSameAsHome = false;

        try {
            // If canonicalization fails, bSameAsHome stays false and only the plain equals check
            // above applies.
            bSameAsHome = pTomcatBaseDirectory.getCanonicalFile().equals(fileCatalinaHome.getCanonicalFile());
        } catch (IOException exc) {
            // If we can't get the canonical file, we rely on the previous check.
        }

        if (bSameAsHome) {
            throw new IOException("Cannot use Tomcat home directory as an ATG assembler Tomcat base target directory.");
        }

        File fileContextXml = new File(pTomcatBaseDirectory, TomcatUtils.TOMCAT_CONTEXT_XML_SUB_PATH);
        File fileServerXml = new File(pTomcatBaseDirectory, TomcatUtils.TOMCAT_SERVER_XML_SUB_PATH);

        // The files that are present in a directory that indicate that the intent was to use
        // this directory as a Tomcat base directory.
        //
        if (!(fileServerXml.exists() && fileContextXml.exists())) {
            // Both files must exist. The check does not look at their contents.
            throw new IOException("The directory " + pTomcatBaseDirectory.getAbsolutePath() + " does not appear to be a valid base directory.");
        }

        // Check, without writing, that the configuration files have our settings:
        updateGlobalContextXml(pTomcatBaseDirectory, false, pEarPreferences);
        updateGlobalServerXml(pTomcatBaseDirectory, false, pEarPreferences);
    }

    /**
     * Return an XML document (actually it's a DOM Document) that matches the contents of the indicated file.
     *
     * @param pInputFile The input file containing the XML contents
     *
     * @return The parsed document
     *
     * @exception IOException Anything goes wrong while building the document
     */
    protected Document parseDocument(File pInputFile) throws IOException {
        try {
            // The factory keeps its default settings, so the parse is not namespace aware.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // Parse the file into a document:
            return docBuilder.parse(pInputFile);
        } catch (SAXException e) {
            // Parse and configuration errors are wrapped as IOException with the cause attached.
            // Plain I/O errors from parse propagate unchanged.
            throw new IOException("Error while parsing " + pInputFile.getAbsolutePath(), e);
        } catch (ParserConfigurationException e) {
            throw new IOException("Error while parsing " + pInputFile.getAbsolutePath(), e);
        }
    }

    /**
     * Write an XML document to disk at the indicated location.
     *
     * @param pDocument The XML document to write out
     * @param pFile The destination for the document
     *
     * @exception IOException Something went wrong in the output of the document.
     */
    protected void writeDocument(Document pDocument, File pFile) throws IOException {
        Writer writerOut = null;

        try {
            // The writer is opened as UTF-8, and serializeAsXML is told the same encoding, so the
            // declared and actual encodings agree.
            writerOut = new OutputStreamWriter(new OnlyIfModifiedFileOutputStream(pFile), "utf-8");
            DOMWriter.serializeAsXML(pDocument, writerOut, "utf-8");
            // Close runs inside the try so that a failure to flush or close reaches the caller.
            // Clearing the reference keeps the finally block from closing the writer a second
            // time.
            writerOut.close();
            writerOut = null;
        } finally {
            if (writerOut != null) {
                try {
                    // Reached only after an earlier failure. A second error on close is dropped so
                    // that the first error is the one reported.
                    writerOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Update the context.xml file in the conf Directory of the Tomcat base directory indicated by pTomcatBase.
     *
     * @param pTomcatBase The Tomcat base directory whose context.xml file is to be modified.
     * @param pWrite Whether or not we should make the updates or just report differences.
     * @param pEarPreferences The current ear preferences.
     *
     * @return True if the file was updated (or if it should have been and we were verifying)
     *
     * @exception  IOException  Something went wrong while verifying or updating the context.xml file
     */
    public boolean updateGlobalContextXml(File pTomcatBase, boolean pWrite, EarPreferences pEarPreferences) throws IOException {
        // In verify mode (pWrite false) the return value still reports whether anything differed,
        // and warnings are printed for each difference.
        boolean bModified = false;

        // Compute the location of the output file and verify that it exists:
        File fileContextXml = new File(pTomcatBase, TOMCAT_CONTEXT_XML_SUB_PATH);
        if (!fileContextXml.exists()) {
            throw new IOException("Could not find tomcat context.xml at " + fileContextXml.getAbsolutePath());
        }

        Document doc = parseDocument(fileContextXml);

        // Get the "Loader" element (not-existent elements are created blank):
        Element elemLoader = findOrCreateChildElementByName(doc.getDocumentElement(), "Loader", sDefaultElementLeadingSpace + "  ", false);

        // Update the loader class:
        if (setAttrIfDiffers(elemLoader, "loaderClass", "atg.applauncher.classloader.TomcatClassLoader", !pWrite, fileContextXml)) {
            bModified = true;
        }

        // Get the "Transaction" element (not-existent elements are created blank):
        Element elemTransaction = findOrCreateChildElementByName(doc.getDocumentElement(), "Transaction", sDefaultElementLeadingSpace + "  ", false);

        // We need a linefeed at the end of the new Transaction element:
        if (elemTransaction.getNextSibling() == null) {
            // When Transaction is the last child, the newline keeps the root's closing tag off the
            // element's line.
            doc.getDocumentElement().appendChild(doc.createTextNode(lineSeparator));
        }

        // Assigned in every case that does not throw, so the value is known before the attribute
        // check.
        final String strFactoryClass;

        // Which transaction manager are we wiring into Tomcat?
        switch (pEarPreferences.getTomcatTransactionManager()) {
        // Establish JOTM as the transaction manager:
        case JOTM:
            strFactoryClass = "org.objectweb.jotm.UserTransactionFactory";
            break;

        // Establish Atomikos as the transaction manager:
        case ATOMIKOS:
            strFactoryClass = "com.atomikos.icatch.jta.UserTransactionFactory";
            break;

        // Establish BTM as the transaction manager:
        case BTM:
            strFactoryClass = "bitronix.tm.BitronixUserTransactionObjectFactory";
            break;

        default:
            // An enum value that is not handled here stops assembly with an unchecked exception,
            // not an IOException.
            throw new RuntimeException("Unknown transaction manager " + pEarPreferences.getTomcatTransactionManager());
        }

        // Update the transaction manager, if needed.
        if (setAttrIfDiffers(elemTransaction, "factory", strFactoryClass, !pWrite, fileContextXml)) {
            bModified = true;
        }

        // Update the JOTM attributes, if needed.
        if (pEarPreferences.isTomcatUseJOTM()) {
            // Only the JOTM setup gets the timeout attribute. Other managers leave any existing
            // jotm.timeout as it is.
            if (setAttrIfDiffers(elemTransaction, "jotm.timeout", "216000", !pWrite, fileContextXml)) {
                bModified = true;
            }
        }

        if (pWrite) {
            // In write mode the document is written even when nothing changed.
            writeDocument(doc, fileContextXml);
        }

        return bModified;
    }

    /**
     * Merge additional Resource elements from the input file pFileAdditionalContextResources into the Tomcat
     * context.xml file in the conf directory of the Tomcat base directory indicated by pTomcatBase.
     *
     * @param pFileAdditionalContextResources Input file containing additional resources.
     * @param pTomcatBase The Tomcat base directory whose context.xml file is to be modified.
     * @param pInitialOnly If we only want to merge the resources in if the server is being initially assembled.
     *
     * @return True if the file was updated
     *
     * @exception  IOException  Something went wrong while verifying or updating the context.xml file
     */
    public boolean mergeAdditionalContextResources(File pFileAdditionalContextResources, File pTomcatBase, boolean pInitialOnly) throws IOException {
        File fileContextXml = new File(pTomcatBase, TOMCAT_CONTEXT_XML_SUB_PATH);

        if (!fileContextXml.exists()) {
            throw new IOException("Could not find tomcat context.xml at " + fileContextXml.getAbsolutePath());
        }

        // The extra resources file must be well-formed XML. Its Resource elements may sit at any
        // depth.
        Document docAdditionalResources = parseDocument(pFileAdditionalContextResources);
        Document doc = parseDocument(fileContextXml);
        Element elemContextDest = doc.getDocumentElement();
        boolean bModified = false;

        // Create associative arrays of the Resource elements so we can easily do lookups by name:
        Map<String, Element> mapSourceResources = createElementDictionary(docAdditionalResources.getElementsByTagName("Resource"), "name");
        // getElementsByTagName searches the whole document, not only the root's children. In the
        // dictionary, a later duplicate name replaces an earlier one, and a Resource without a
        // name is keyed by "".
        Map<String, Element> mapDestResources = createElementDictionary(doc.getElementsByTagName("Resource"), "name");

        // First, if we are only initializing resources, return if we find a resource that starts with 'ATG'
        if (pInitialOnly) {
            // With pInitialOnly, any existing resource whose name starts with "ATG" marks the file
            // as already initialized. The method then adds nothing and returns false.
            for (String strName : mapDestResources.keySet()) {
                if (strName.startsWith("ATG")) {
                    return false;
                }
            }
        }

        // Iterate over the resources in the input resource list and if any with the indicated name
        // do not already exist, we just copy the element into the destination document.
        for (String strName : mapSourceResources.keySet()) {
            // Only names missing from context.xml are added. Existing definitions are never
            // overwritten or compared.
            if (!mapDestResources.containsKey(strName)) {
                Element elemSource = mapSourceResources.get(strName);

                System.out.println("Adding resource " + strName + " to context file " + fileContextXml);

                // The source element belongs to another document, so it must be imported (deep,
                // with children) before it can be appended. Appending it directly would throw.
                elemSource = (Element)doc.importNode(elemSource, true);
                // Each added resource goes at the end of the root, framed by indentation before it
                // and a line break after it.
                elemContextDest.appendChild(doc.createTextNode(sDefaultElementLeadingSpace + "  "));
                elemContextDest.appendChild(elemSource);
                elemContextDest.appendChild(doc.createTextNode(lineSeparator));
                bModified = true;
            }
        }

        if (bModified) {
            // Write to the Tomcat context.xml file.
            writeDocument(doc, fileContextXml);
        }

        return bModified;
    }

    /**
     * Loop through a list of XML elements and return them in a map keyed by the value of the indicated attribute.
     *
     * @param pNodeList The set of elements nodes to return
     * @param pKeyAttribute The attribute whose value is used as the key
     *
     * @return Mapping of attribute value to elements.
     */
    private Map<String, Element> createElementDictionary(NodeList pNodeList, String pKeyAttribute) {
        // Insertion order is preserved, so resources are merged in their source document order.
        Map<String, Element> map = new LinkedHashMap<String, Element>();
        int numChildren = pNodeList.getLength();

        for (int i = 0; i < numChildren; ++i) {
            // getElementsByTagName returns only elements, so this cast always succeeds.
            Element elemSource = (Element)pNodeList.item(i);

            // getAttribute returns "" for an absent attribute, so elements without the key all
            // share the "" entry, and the last of them wins.
            map.put(elemSource.getAttribute(pKeyAttribute), elemSource);
        }

        return map;
    }

    /**
     * Update Tomcat's server.xml file with the changes required to support our environment and the
     * transaction managers (JOTM, Atomikos, BTM) that we support.
     *
     * @param pTomcatBase The Tomcat base directory whose server.xml file is to be modified.
     * @param pWrite Whether or not we actually want to go through with the modification.
     * @param pEarPreferences This is the current set of EAR preferences
     *
     * @return True if the file was updated (or if it should have been and we were verifying)
     *
     * @exception IOException Something happened while verifying or updating the file.
     */
    public boolean updateGlobalServerXml(File pTomcatBase, boolean pWrite, EarPreferences pEarPreferences) throws IOException {
        boolean bModified = false;

        File fileServerXml = new File(pTomcatBase, TOMCAT_SERVER_XML_SUB_PATH);
        if (!fileServerXml.exists()) {
            throw new IOException("Could not find tomcat server.xml at " + fileServerXml.getAbsolutePath());
        }

        Document doc = parseDocument(fileServerXml);
        Map<String, String> mapMatchAttrs = new HashMap<String, String>();

        // Only one branch runs. JOTM is checked first, then Atomikos, then BTM.
        if (pEarPreferences.isTomcatUseJOTM()) {
            // We are using JOTM.  Remove any Atomikos lifecycle listener.
            String strTarget = "com.atomikos.tomcat.AtomikosLifecycleListener";

            mapMatchAttrs.put("className", strTarget);

            // Now, find the Listener element that matches the class name indicated (in mapMatchAttrs):
            Element elemLoader = findMatchingElement(doc, "Listener", mapMatchAttrs);

            // Only the first matching Atomikos listener is removed.
            if (elemLoader != null) {
                // Found it but we don't want it, so delete it.
                elemLoader.getParentNode().removeChild(elemLoader);

                // In verify mode the removal stays in memory. It is reported as a warning and
                // counted as a modification.
                if (!pWrite) {
                    System.err.println("Warning: element Listener in file " + fileServerXml.getAbsolutePath() + " contains a reference to Atomikos, " +
                        "even though JOTM was specified on the command line.");
                }

                bModified = true;
            }
        } else if (pEarPreferences.isTomcatUseAtomikos()) {
            // We are using Atomikos.
            String strTarget = "com.atomikos.tomcat.AtomikosLifecycleListener";

            mapMatchAttrs.put("className", strTarget);

            // Now, find the Listener element that matches the class name indicated (in mapMatchAttrs):
            Element elemLoader = findOrCreateChildElementByName(doc.getDocumentElement(), "Listener",
                sDefaultElementLeadingSpace, false, mapMatchAttrs, new String[] { "Listener" });

            // For a newly created listener this always sets className and reports a change. For an
            // existing one it matched on className already, so nothing changes.
            if (setAttrIfDiffers(elemLoader, "className", "com.atomikos.tomcat.AtomikosLifecycleListener", !pWrite, fileServerXml)) {
                bModified = true;
            }
        } else if (pEarPreferences.isTomcatUseBTM()) {
            // We are using BTM.

            // If there's no BTM listener yet, look at the existing Atomikos and GlobalResourcesLifecycleListener listeners.
            String strTarget = "bitronix.tm.integration.tomcat55.BTMLifecycleListener";

            mapMatchAttrs.put("className", strTarget);

            // Now, find the Listener element that matches the class name indicated (in mapMatchAttrs):
            Element elemLoader = findMatchingElement(doc, "Listener", mapMatchAttrs);

            // The BTM branch does nothing when a BTM listener already exists anywhere in the
            // document.
            if (elemLoader == null) {
                Map<String, String> mapMatchAtomikos = new HashMap<String, String>();

                mapMatchAtomikos.put("className", "com.atomikos.tomcat.AtomikosLifecycleListener");

                Element elemAtomikos = findMatchingElement(doc, "Listener", mapMatchAtomikos);

                Map<String, String> mapMatchDefault = new HashMap<String, String>();

                mapMatchDefault.put("className", "org.apache.catalina.mbeans.GlobalResourcesLifecycleListener");

                Element elemDefault = findMatchingElement(doc, "Listener", mapMatchDefault);

                // When both the Atomikos and the default listener exist, the Atomikos listener is
                // removed and a new BTM listener is created below.
                if ((elemAtomikos != null) && (elemDefault != null)) {
                    elemAtomikos.getParentNode().removeChild(elemAtomikos);

                    bModified = true;
                } else if (elemDefault != null) {
                    // With only the default listener present, the lookup below matches it, and its
                    // className is rewritten in place to the BTM class.
                    elemLoader = elemDefault;
                    mapMatchAttrs = mapMatchDefault;
                } else {
                    elemLoader = elemAtomikos;
                    mapMatchDefault = mapMatchAtomikos;
                }

                elemLoader = findOrCreateChildElementByName(doc.getDocumentElement(), "Listener", sDefaultElementLeadingSpace,
                    false, mapMatchAttrs, new String[] { "Listener" });

                if (setAttrIfDiffers(elemLoader, "className", strTarget, !pWrite, fileServerXml)) {
                    bModified = true;
                }
            }
        }

        Map<String, String> mapAttrsToMatch = new HashMap<String, String>();

        // Set the emptySessionPath attribute on the Connector element whose protocol attribute matches "HTTP/1.1".
        mapAttrsToMatch.put("protocol", "HTTP/1.1");
        // Only the first Connector in document order whose protocol is exactly "HTTP/1.1" is
        // changed. With no such Connector, this step does nothing.
        Element elemHttpConnector = findMatchingElement(doc, "Connector", mapAttrsToMatch);

        if (elemHttpConnector != null) {
            if (setAttrIfDiffers(elemHttpConnector, "emptySessionPath", "true", !pWrite, fileServerXml)) {
                bModified = true;
            }
        }

        // server.xml is rewritten only when something changed and pWrite is set.
        if (bModified && pWrite) {
            writeDocument(doc, fileServerXml);
        }

        return bModified;
    }

    /**
     * Update Tomcat's environment variable setting file.
     * This sets CATALINA_OPTS to -Dbtm.root={CATALINA_BASE} -Dbitronix.tm.configuration={CATALINA_BASE}/conf/btm-config.properties and creates a property file
     * if the transaction manager is BTM.  Only do this if BTM is the transaction manager.
     *
     * @param pTomcatBase
     *     The Tomcat base directory whose setenv file is to be modified.
     * @param pWrite
     *     Whether or not we actually want to go through with the modification.
     * @param pEarPreferences
     *     This is the current set of EAR preferences
     *
     * @return
     *     Always false
     *
     * @exception
     *     IOException
     *         Something happened while verifying or updating the file.
     */
    public boolean updateSetEnv(File pTomcatBase, boolean pWrite, EarPreferences pEarPreferences) throws IOException {
        System.out.println("in updateSetEnv, BTM = " + pEarPreferences.isTomcatUseBTM());

        // Nothing is read or written unless BTM is the transaction manager.
        if (pEarPreferences.isTomcatUseBTM()) {
            File fileSetenv = new File(pTomcatBase, TOMCAT_SETENV_SUB_PATH);

            System.out.println("Checking " + fileSetenv);

            boolean bAppend;
            boolean bShouldWrite;

            // A missing setenv file is created fresh. An existing one is appended to only when it
            // does not yet mention bitronix.tm.configuration.
            if (!fileSetenv.exists()) {
                bAppend = false;
                bShouldWrite = true;
            } else {
                // Read with the platform charset. The check is a plain substring search, so a
                // commented-out mention still counts as present.
                String strSetenv = readFileString(fileSetenv, null);

                // Append only if the BTM configuration isn't referenced yet.
                if (-1 == strSetenv.indexOf("bitronix.tm.configuration")) {
                    bShouldWrite = true;
                    bAppend = true;
                } else {
                    bShouldWrite = false;
                    bAppend = false;
                }
            }

            System.out.println("About to write " + fileSetenv);

            if (bShouldWrite) {
                PrintWriter writer = null;

                try {
                    // The second argument selects append mode, so existing content is kept.
                    // Without it the file would be truncated.
                    writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileSetenv, bAppend)));

                    // The syntax follows the platform, matching the setenv.bat or setenv.sh name
                    // chosen in TOMCAT_SETENV_SUB_PATH.
                    if (AppUtils.isWindows()) {
                        writer.println("set CATALINA_OPTS=%CATALINA_OPTS% -Dbtm.root=%CATALINA_BASE% -Dbitronix.tm.configuration=%CATALINA_BASE%\\conf\\btm-config.properties");
                    } else {
                        writer.println("CATALINA_OPTS=\"$CATALINA_OPTS -Dbtm.root=$CATALINA_BASE -Dbitronix.tm.configuration=$CATALINA_BASE/conf/btm-config.properties\"");
                    }

                    writer.close();
                    writer = null;
                } finally {
                    if (writer != null) writer.close();
                }
            }

            File fileBtmConfig = new File(pTomcatBase, "conf" + File.separator + "btm-config.properties");

            // The properties file is written only when it is missing, so an existing BTM
            // configuration is never overwritten.
            if (!fileBtmConfig.exists()) {
                PrintWriter writer =  null;

                try {
                    // ISO-8859-1 is the encoding java.util.Properties uses when loading from a
                    // stream. ${btm.root} refers to the btm.root system property that the setenv
                    // line defines.
                    writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileBtmConfig), "8859_1"));
                    writer.println("");
                    writer.println("bitronix.tm.journal.disk.logPart1Filename=${btm.root}/work/btm1.tlog");
                    writer.println("bitronix.tm.journal.disk.logPart2Filename=${btm.root}/work/btm2.tlog");
                    writer.println("bitronix.tm.resource.configuration=${btm.root}/conf/resources.properties");

                    writer.println("bitronix.tm.journal=null");
                    writer.println("bitronix.tm.journal.disk.skipCorruptedLogs=true");
                    writer.println("bitronix.tm.2pc.warnAboutZeroResourceTransactions=false");
                    writer.println("bitronix.tm.timer.defaultTransactionTimeout=600");

                    writer.close();
                    writer = null;
                } finally {
                    if (writer != null) writer.close();
                }
            }

            // BTM refuses to start when the resource configuration named above is missing; it starts empty.
            new File(pTomcatBase, "conf" + File.separator + "resources.properties").createNewFile();
        }

        // Always false, whether or not either file was written.
        return false;
    }

    /**
     * Check whether the attribute in the element differs from what we want.  If it does, set it and
     * issue a warning if pWarn is true.
     *
     * @param pElement The element whose attribute we're concerned about.
     * @param pName Attribute name to be checked or fixed up
     * @param pValue Value of the attribute to be set or to be checked against the current value.
     * @param pWarn Whether or not we should warn the user if we do make the set.
     * @param pSourceFile Used for printing a warning if been asked to do so.
     *
     * @return True if we did the set
     */
    boolean setAttrIfDiffers(Element pElement, String pName, String pValue, boolean pWarn, File pSourceFile) {
        // getAttribute returns "" for an absent attribute, so a missing attribute always differs
        // from a non-empty pValue. The element is changed in memory even when only warning.
        if (!pValue.equals(pElement.getAttribute(pName))) {
            pElement.setAttribute(pName, pValue);

            // Callers pass !pWrite, so warnings appear only in verify mode.
            if (pWarn) {
                System.err.println("Warning: attribute \"" + pName + "\" of element \"" + pElement.getTagName() + "\" not set to \"" +
                    pValue + "\" in  file " + pSourceFile);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * If there is a child element of the indicated name directly under the indicated element, return that element; otherwise
     * create and return a new element whose name is indicated by pElementName in the position indicated by pCreateAtBeginning.
     *
     * @param pParentElement The element that we're looking at
     * @param pElementName The desired child name
     * @param pLeadingText Text that we want to insert immediately before any newly created node
     * @param pCreateAtBeginning Whether a new element is created at the beginning or at the end.
     *
     * @return An existing or brand new element (with the appropriate name, as indicated)
     */
    public Element findOrCreateChildElementByName(Element pParentElement, String pElementName, String pLeadingText, boolean pCreateAtBeginning) {
        // With no attributes to match, the first direct child with this name is returned.
        return findOrCreateChildElementByName(pParentElement, pElementName, pLeadingText, pCreateAtBeginning, null, null);
    }

    /**
     * Determine if the element pElement possesses all of the attributes in pAttributes with exactly the indicated values.
     *
     * @param pElement The element whose attributes are to be checked
     * @param pAttributes The Map of attributes and values that pElement should possess
     *
     * @return True if pElement has all of the attributes of pAttributes with the exact same values
     */
    boolean doesElementMatchAttributes(Element pElement, Map<String, String> pAttributes) {
        // A null or empty map matches every element.
        if ((pAttributes == null) || (pAttributes.size() == 0)) {
            return true;
        }

        // Check that the expected attributes match
        for (Map.Entry<String, String> entryCur : pAttributes.entrySet()) {
            // An absent attribute reads as "". An expected value of "" therefore matches both a
            // missing and an empty attribute, while a null expected value never matches.
            if (!nullSafeEquals(pElement.getAttribute(entryCur.getKey()), entryCur.getValue())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Update an element's attributes from the map.
     *
     * @param pElement The element to be updated
     * @param pAttributes The set of attributes to add
     */
    void setAttributes(Element pElement, Map<String, String> pAttributes) {
        if (pAttributes != null) {
            for (Map.Entry<String, String> entryCur : pAttributes.entrySet()) {
                pElement.setAttribute(entryCur.getKey(), entryCur.getValue());
            }
        }
    }

    /**
     * Look at all of the children of the indicated element and return the last one whose name is one of the
     * indicated names.
     *
     * @param pParentElement The parent element whose children are to be checked.
     * @param pNames The set of element names that match this.
     *
     * @return The last matching child element, if it exists, and null otherwise
     */
    Element findLastChildElementMatchingNames(Element pParentElement, String[] pNames) {
        // No names means there is no anchor, and the caller falls back to the start or end of the
        // parent.
        if ((pNames == null) || (pNames.length == 0)) {
            return null; // Not worth searching for any match.
        }

        NodeList childNodes = pParentElement.getChildNodes();
        Set<String> setNames = new HashSet<String>(Arrays.asList(pNames));

        // Iterate backward through the elements, since we want the last matching element.
        for (int i = childNodes.getLength() - 1; i >= 0; --i) {
            Node curChild = childNodes.item(i);

            if ((curChild instanceof Element) && setNames.contains(curChild.getNodeName())) {
                return (Element)curChild;
            }
        }

        return null;
    }

    /**
     * Look at all of the elements of the document with the indicated element name and return the first one
     * which possesses the indicated attributes and corresponding values.
     *
     * @param pDocument The document whose elements are to be checked.
     * @param pElementName The element name to match
     * @param pAttributes The set of attributes and their values that the matched
     *     element should possess.
     *
     * @return An existing matching element, if it exists, and null otherwise
     */
    Element findMatchingElement(Document pDocument, String pElementName, Map<String, String> pAttributes) {
        // The search covers the whole document at any depth and returns the first match in
        // document order.
        NodeList nlist = pDocument.getElementsByTagName(pElementName);

        for (int i = 0; i < nlist.getLength(); ++i) {
            Element elemCur = (Element)nlist.item(i);

            if (doesElementMatchAttributes(elemCur, pAttributes)) {
                return elemCur;
            }
        }

        return null;
    }

    /**
     * Search for a child element whose name and attributes match.  If such a child already exists, return it;
     * otherwise, create a child element of the indicated name.  If there is a child whose name is in
     * pElementsToInsertAfterLastOf, the new element is inserted after the last such child.  If not, it is inserted
     * at the beginning of the parent element if pCreateAtBeginning is true, and otherwise at the end.  The leading
     * text is inserted just before the new element.
     *
     * @param pParentElement The element that we're looking at
     * @param pElementName The desired child name
     * @param pLeadingText Text that we want to insert immediately before any newly created node
     * @param pCreateAtBeginning Whether a new element is created at the beginning or at the end.
     * @param pMatchAttributes The attributes and values of a child that we expect to find.  This parameter may be null.
     * @param pElementsToInsertAfterLastOf The element names that if matched, indicate the last element to be considered (after
     *        which a new element should be inserted).  This parameter may be null.
     *
     * @return An existing or brand new element (with the appropriate name, as indicated)
     */
    public Element findOrCreateChildElementByName(Element pParentElement, String pElementName, String pLeadingText, boolean pCreateAtBeginning,
                Map<String, String> pMatchAttributes, String[] pElementsToInsertAfterLastOf) {
        // nodeFirstChild may be a text or comment node. A new element placed at the beginning goes
        // before it.
        Node nodeFirstChild = null;
        NodeList nlistChildren = pParentElement.getChildNodes();
        int numChildren = nlistChildren.getLength();

        for (int i = 0; i < numChildren; ++i) {
            Node nodeCur = nlistChildren.item(i);

            if (nodeFirstChild == null) {
                nodeFirstChild = nodeCur;
            }

            // See if this is an element and has the name that we're looking for:
            if ((Node.ELEMENT_NODE == nodeCur.getNodeType()) && pElementName.equals(((Element)nodeCur).getNodeName())) {
                Element elemCur = (Element)nodeCur;

                if (doesElementMatchAttributes(elemCur, pMatchAttributes)) {
                    return elemCur;
                }
            }
        }

        // The new element is created without the match attributes. Callers must set them
        // afterward, or the next lookup will not find it.
        Element elemNew = pParentElement.getOwnerDocument().createElement(pElementName);

        Element elementToInsertAfter = findLastChildElementMatchingNames(pParentElement, pElementsToInsertAfterLastOf);
        Node nodeToInsertBefore = null;

        if (elementToInsertAfter != null) {
            // When the anchor is the last child, nextSibling is null and the element is appended
            // at the end.
            nodeToInsertBefore = elementToInsertAfter.getNextSibling();
        } else if (pCreateAtBeginning) {
            nodeToInsertBefore = nodeFirstChild;
        }

        if (nodeToInsertBefore != null) {
            pParentElement.insertBefore(elemNew, nodeToInsertBefore);
        } else {
            pParentElement.appendChild(elemNew);
        }

        if (pLeadingText != null) {
            // The leading text goes directly before the new element. For example, with children
            // [ws, Listener, ws, Service] and Listener as the anchor, the result is [ws, Listener,
            // lead, new, ws, Service].
            pParentElement.insertBefore(pParentElement.getOwnerDocument().createTextNode(pLeadingText), elemNew);
        }

        return elemNew;
    }

    /**
     * Install context XML fragments for web applications of the Tomcat home directory into the Tomcat base directory:
     * iterate over each of the indicated context XML fragments and if the docBase attribute's value is empty, insert
     * the path of the exploded web application directory or WAR file in the Tomcat home webapps directory.
     *
     * @param pEarPreferences
     *      The EAR preference set being manipulated
     * @param pCatalinaHome
     *      The Tomcat home directory
     * @param pCatalinaBase
     *      The Tomcat base directory
     * @param pXmlFileNames
     *      The Tomcat WAR context file(s) that we should process
     * @param pUseAbsolutePaths
     *      Whether or not we want absolute paths to be used on the configuration fragments (currently unused).
     *
     * @exception IOException
     *      If anything is seriously wrong when processing here we issue the complaint.
     */
    public void installByReferenceHomeTomcatWebApps(EarPreferences pEarPreferences, File pCatalinaHome, File pCatalinaBase,
            String[] pXmlFileNames, boolean pUseAbsolutePaths) throws IOException {
        // On the home side the path is always conf/Catalina/localhost. On the base side it is
        // built from the base's engine name and default host.
        String strServerConfDirSubPath = "conf" + File.separator + "Catalina" + File.separator + "localhost";
        File fileHomeServerConfDir = new File(pCatalinaHome, strServerConfDirSubPath);

        File fileBaseServerConfDir = new File(pCatalinaBase, "conf" + File.separator +
            getTomcatBaseEngineName(pEarPreferences, pCatalinaBase) + File.separator +
            getTomcatBaseDefaultHostName(pCatalinaBase));

        if (!fileBaseServerConfDir.exists()) {
            // Parent directories are created as needed. Only a missing directory is created.
            fileBaseServerConfDir.mkdirs();
        }

        File fileWebAppsSource = new File(pCatalinaHome, "webapps");

        // We want to get the name of the destination directory for this server INSTANCE:
        TomcatBaseInfo info = TomcatBaseInfo.getTomcatBaseInfo(pCatalinaBase);
        // The web apps directory in the base is read from the base info.
        File fileWebApps = new File(pCatalinaBase, info.getWebAppSubPath(pEarPreferences));

        for (String strContextFragmentName : pXmlFileNames) {
            File fileSourceCur = new File(fileHomeServerConfDir, strContextFragmentName);
            File fileDestCur = new File(fileBaseServerConfDir, strContextFragmentName);

            // If the fragment isn't in the home conf directory, fall back to the web application's META-INF/context.xml.
            if (!fileSourceCur.exists() && strContextFragmentName.endsWith(".xml")) {
                // Removes the four characters of ".xml" to get the web app directory name.
                String strDirName = strContextFragmentName.substring(0, strContextFragmentName.length() - 4);

                fileSourceCur = new File(fileWebAppsSource + File.separator + strDirName + File.separator + "META-INF" + File.separator + "context.xml");
            }

            if (!fileSourceCur.exists()) {
                // A missing source only prints a warning, and the remaining fragments are still
                // processed.
                System.out.println("Warning: Failed to find source XML context file " + fileSourceCur.getAbsolutePath());
            } else {
                Document doc = parseDocument(fileSourceCur);
                Element elemContext = doc.getDocumentElement();

                if ((elemContext != null) && "Context".equals(elemContext.getTagName())) {
                    String strDocBase = elemContext.getAttribute("docBase");

                    // A non-blank docBase is kept exactly as the source has it.
                    if ((strDocBase == null) || "".equals(strDocBase.trim())) {
                        // First, look for an exploded directory, then for a .war file.
                        String strWar = strContextFragmentName;

                        if (strWar.endsWith(".xml")) {
                            strWar = strWar.substring(0, strWar.length() - 4);
                        }

                        // The exploded directory is tried first. The .war file is used only when
                        // no directory of that name exists.
                        File fileWar = new File(fileWebAppsSource, strWar);

                        if (!fileWar.exists()) {
                           File fileWar2 = new File(fileWebAppsSource, strWar + ".war");

                           if (fileWar2.exists()) {
                               fileWar = fileWar2;
                           }
                        }

                        // The exploded directory is preferred over the .war file.
                        if (!fileWar.exists()) {
                            System.out.println("Couldn't find war file for " + fileSourceCur);

                            // Without a web app to point at, no fragment is written for this name.
                            continue;
                        } else {
                            // The reference always uses "/" and the catalina.home property, so the
                            // base serves the home's copy. For example, "manager.xml" gives
                            // "${catalina.home}/webapps/manager".
                            strDocBase = "${catalina.home}/webapps/" + fileWar.getName();
                        }
                    }

                    elemContext.setAttribute("docBase", strDocBase);

                    // Written to the base under the same file name, replacing any earlier copy.
                    writeDocument(doc, fileDestCur);
                } else {
                    System.out.println("Failed to find expected context element in " + fileSourceCur.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Return whether the DocBase value is an absolute path.  Values that start with a property reference are
     * treated as absolute as well.
     *
     * @param pDocBase
     *     The document base string that we are replacing.
     *
     * @return
     *     True if the value passed in is treated as an absolute path.
     */
    boolean isAbsoluteWarDocBasePath(String pDocBase) {
        // If this value starts with a property reference, consider it absolute:
        if (pDocBase.startsWith("${")) {
            // A value such as "${catalina.home}/webapps/manager" counts as absolute without being
            // resolved.
            return true;
        }

        if (new File(pDocBase).isAbsolute()) {
            return true;
        }

        return false;
    }

    /**
     * Get the name of the Tomcat base directory's engine element.
     *
     * @param pPrefs The ear preferences instance we're working with
     * @param pBaseDirectory The Tomcat base directory location to be checked
     *
     * @return The engine name, or "Catalina" if none is found.
     *
     * @exception IOException
     *     The base directory isn't a base directory
     */
    public String getTomcatBaseEngineName(EarPreferences pPrefs, File pBaseDirectory) throws IOException {
        TomcatBaseInfo info = TomcatBaseInfo.getTomcatBaseInfo(pBaseDirectory);
        String strEngine = info.getTomcatEngine().getName();

        // A missing engine name falls back to "Catalina", the name used on the home side.
        if (strEngine == null) {
            // Fall back to Tomcat's default engine name.
            strEngine = "Catalina";

            System.out.println("Failed to find engine name for " + pBaseDirectory + ", using " + strEngine);
        }

        return strEngine;
    }

    /**
     * Return the name of the default Tomcat host so we can deploy key files there.
     *
     * @param pBaseDirectory The Tomcat base directory location to be checked
     *
     * @return The name of the default virtual host name.
     *
     * @exception IOException
     *     The base directory isn't a base directory
     */
    public String getTomcatBaseDefaultHostName(File pBaseDirectory) throws IOException {
        TomcatBaseInfo info = TomcatBaseInfo.getTomcatBaseInfo(pBaseDirectory);
        return info.getTomcatEngine().getDefaultVirtualHostName();
    }

    /**
     * Add the admin account with the manager role to the tomcat-users.xml file inside the Tomcat base directory.
     * These are the credentials to be used for deployment.
     *
     * We add, if not already present:
     *
     * <role rolename="manager"/>
     * <user username="admin" password="admin" roles="manager"/>
     *
     * @param pCatalinaBase
     *     The Tomcat base directory that we're working with
     *
     * @exception IOException
     *     Something went wrong with update of the file
     */
    public void addAdminAdminToTomcatUsers(File pCatalinaBase) throws IOException {
        File fileTomcatUsers = new File(pCatalinaBase, "conf" + File.separator + "tomcat-users.xml");

        try {
            // tomcat-users.xml must already exist in the base. Any failure, including a parse
            // error, is reported by the catch below.
            Document doc = parseDocument(fileTomcatUsers);

            NodeList nlistRole = doc.getElementsByTagName("role");
            Element elemRoot = doc.getDocumentElement();
            boolean bFoundManagerRole = false;

            for (int i = 0; i < nlistRole.getLength(); ++i) {
                Element elemRoleCur = (Element)nlistRole.item(i);

                // The role check searches the whole document and stops at the first role with
                // rolename "manager".
                if (MANAGER_ROLE_NAME.equals(elemRoleCur.getAttribute("rolename"))) {
                    bFoundManagerRole = true;

                    break;
                }
            }

            // If "manager" isn't defined as a role, add it here:
            if (!bFoundManagerRole) {
                Element elemManagerRole = doc.createElement("role");

                elemManagerRole.setAttribute("rolename", MANAGER_ROLE_NAME);

                // Add the nodes in the right order with leading whitespace:
                if (elemRoot.getFirstChild() != null) {
                    // A new role becomes the root's first child, and its indentation is then
                    // inserted just before it.
                    elemRoot.insertBefore(elemManagerRole, elemRoot.getFirstChild());
                    elemRoot.insertBefore(doc.createTextNode(sDefaultElementLeadingSpace), elemManagerRole);
                } else {
                    elemRoot.appendChild(doc.createTextNode(sDefaultElementLeadingSpace));
                    elemRoot.appendChild(elemManagerRole);
                }
            }

            NodeList nlistUser = doc.getElementsByTagName("user");
            Element elemManager = null;

            for (int i = 0; i < nlistUser.getLength(); ++i) {
                Element elemUserCur = (Element)nlistUser.item(i);

                // The first user named admin is reused. Its existing password is left unchanged.
                if (MANAGER_USER_NAME.equals(elemUserCur.getAttribute("username"))) {
                    elemManager = elemUserCur;

                    break;
                }
            }

            // If there isn't already an entry for admin, then we create one now, and add it at the bottom
            if (elemManager == null) {
                // A new admin user is appended at the end of the root, after its indentation.
                elemManager = doc.createElement("user");

                elemManager.setAttribute("username", MANAGER_USER_NAME);
                elemManager.setAttribute("password", MANAGER_USER_PASSWORD);
                elemRoot.appendChild(doc.createTextNode(sDefaultElementLeadingSpace));
                elemRoot.appendChild(elemManager);
            }

            String strRoles = elemManager.getAttribute("roles");

            // A blank or missing roles value becomes just the manager role.
            if ((strRoles == null) || "".equals(strRoles.trim())) {
                strRoles = MANAGER_ROLE_NAME;
            } else {
                // Add the manager role unless it's already listed.
                String[] roles = strRoles.split(",");

                if (!Arrays.asList(roles).contains(MANAGER_ROLE_NAME)) {
                    strRoles = strRoles + "," + MANAGER_ROLE_NAME;
                }
            }

            elemManager.setAttribute("roles", strRoles);

            // The file is written on every call, even when nothing was added.
            writeDocument(doc, fileTomcatUsers);
        } catch (IOException e) {
            // The rethrown exception carries only the file path, not the original cause.
            throw new IOException("Failed to update file " + fileTomcatUsers.getAbsolutePath());
        }
    }

    /**
     * Copy the JAR and properties files associated with the selected transaction manager from the
     * Dynamo root directory (DafEar/Tomcat/<transaction manager directory name>) into the CATALINA_HOME lib directory.
     *
     * @param pEarPreferences
     *      The preferences for this operation.
     *
     * @exception IOException
     *      If we cannot access any of the source files.
     */
    public void copyTransactionManagerJarsToCatalinaHome(EarPreferences pEarPreferences) throws IOException {
        File fileCatalinaHome = checkCatalinaHome();

        // Get the Dynamo root:
        String strRoot = System.getProperty("atg.dynamo.root");

        // The Dynamo root is looked up in this order: the atg.dynamo.root property, then the
        // atg.dynamo.home property, then the DYNAMO_HOME variable.
        if ((strRoot == null) || "".equals(strRoot.trim())) {
            String strHome = System.getProperty("atg.dynamo.home");

            if ((strHome == null) || "".equals(strHome.trim())) {
                strHome = System.getenv("DYNAMO_HOME");
            }

            if ((strHome == null) || "".equals(strHome.trim())) {
                throw new IOException("Can't find Dynamo home or root.");
            } else {
                // The root is taken as the parent of home. For example, "/opt/d/home" gives
                // "/opt/d/home/..".
                strRoot = strHome + File.separator + "..";
            }
        }

        File fileRoot = new File(strRoot);

        if (!fileRoot.exists()) {
            throw new IOException("Failed to find Dynamo root at " + fileRoot.getAbsolutePath());
        }

        File fileSourceDir;

        // Set the transaction manager source directory depending on what the user specified on the command line.
        switch (pEarPreferences.getTomcatTransactionManager()) {
        case JOTM:
            fileSourceDir = new File(fileRoot, JOTM_DIR_SUBPATH);
            break;

        case ATOMIKOS:
            fileSourceDir = new File(fileRoot, ATOMIKOS_DIR_SUBPATH);
            break;

        case BTM:
            fileSourceDir = new File(fileRoot, BTM_DIR_SUBPATH);
            break;

        default:
            throw new RuntimeException("Unknown transaction manager " + pEarPreferences.getTomcatTransactionManager());
        }

        if (!fileSourceDir.exists()) {
            throw new IOException("Cannot find source transaction library directory at " + fileSourceDir.getAbsolutePath());
        }

        File[] filesSource = fileSourceDir.listFiles();
        File fileDstDir = new File(fileCatalinaHome, "lib");

        // Loop over all .jar and .properties files in the list.
        //
        for (File fileSrcCur : filesSource) {
            // Only .jar and .properties files directly in the source directory are copied.
            // Subdirectories are not descended into.
            if (fileSrcCur.getName().endsWith(".jar") || fileSrcCur.getName().endsWith(".properties")) {
                File fileDstCur = new File(fileDstDir, fileSrcCur.getName());

                // Copy the file if it's missing or its length differs.
                if (!fileDstCur.exists() || (fileDstCur.length() != fileSrcCur.length())) {
                    System.out.println("Copying " + fileSrcCur + " to " + fileDstCur);
                    JarUtils.copy(fileSrcCur, fileDstCur, true, false);
                }
            }
        }
    }

    /**
     * Copy launcher.jar from the Dynamo home lib directory into the Tomcat home lib directory, if it's missing there
     * or its length differs.
     *
     * @exception IOException
     *      No source directory, no launcher.jar, can't copy old to new.
     */
    public void copyLauncherJarToCatalinaHome() throws IOException {
        File fileCatalinaHome = checkCatalinaHome();

        // Locate the source directory, try system properties, then environment variables:
        String strHome = System.getProperty("atg.dynamo.home");

        // Dynamo home is looked up in this order: the atg.dynamo.home property, then DYNAMO_HOME,
        // then <root>/home, where the root comes from the atg.dynamo.root property or DYNAMO_ROOT.
        if ((strHome == null) || "".equals(strHome.trim())) {
            strHome = System.getenv("DYNAMO_HOME");
        }

        if ((strHome == null) || "".equals(strHome.trim())) {
            // Fall back to the home directory under the Dynamo root.
            String strRoot = System.getProperty("atg.dynamo.root");

            if ((strRoot == null) || "".equals(strRoot.trim())) {
                strRoot = System.getenv("DYNAMO_ROOT");
            }

            if ((strRoot == null) || "".equals(strRoot.trim())) {
                throw new IOException("Can't find Dynamo home or root.");
            } else {
                // This avoids a doubled separator. Both "/opt/d/" and "/opt/d" give "/opt/d/home".
                if (strRoot.endsWith("/") || strRoot.endsWith(File.separator)) {
                    strHome = strRoot + "home";
                } else {
                    strHome = strRoot + File.separator + "home";
                }
            }
        }

        File fileHome = new File(strHome);

        if (!fileHome.exists()) {
            throw new IOException("Failed to find Dynamo home at " + fileHome.getAbsolutePath());
        }

        File fileLauncher = new File(fileHome, LAUNCHER_JAR_SUB_PATH);

        if (!fileLauncher.exists()) {
            throw new IOException("Failed to find launcher.jar at " + fileLauncher.getAbsolutePath());
        }

        File fileLauncherDest = new File(fileCatalinaHome, LAUNCHER_JAR_SUB_PATH);

        // Copy the file if it's missing or its length differs.
        if (!fileLauncherDest.exists() || (fileLauncherDest.length() != fileLauncher.length())) {
            // First we try to delete the target, if it exists.
            if (fileLauncherDest.exists() && !fileLauncherDest.delete()) {
                throw new IOException("launcher.jar at " + fileLauncherDest.getAbsolutePath() + " looks out of date, but cannot delete.");
            }

            System.out.println("Updating " + fileLauncher);
            JarUtils.copy(fileLauncher, fileLauncherDest, true, false);
        }
    }

    /**
     * Compares two objects for equality, where either one or both
     * objects may be <code>null</code>.
     *
     * @param o1 first Object to compare
     * @param o2 second Object to compare
     *
     * @return Whether the two objects are equal
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    private static final boolean nullSafeEquals(Object o1, Object o2) {
        // IF both are referencing the same object
        if ( o1 == o2 )
            return true;

        // IF o1 is null, which would ALWAYS return false
        if ( o1 == null )
            return false;

        // A null o2 with a non-null o1 returns false through the equals contract.
        return o1.equals(o2);   
    }

    /**
     * Read the contents of a file into a string.
     *@param pFile  The file to read from.
     *@param pCharset if non-null, open the stream with this character set
     *@return      string containing string read from the file
     *@exception   IOException  Problem accessing file
     */
    public static String readFileString(File pFile, String pCharset) throws IOException {
        BufferedReader fin = null;
        char[] buf = null;
        try {
            int num;
            int numRead = 0;

            // The buffer is sized from the byte length. Reading stops when the buffer is full, so
            // at most that many chars are returned.
            buf = new char[(int)pFile.length()];

            if (pCharset != null) {
                fin = new BufferedReader(new InputStreamReader(new FileInputStream(pFile), pCharset));
            } else {
                fin = new BufferedReader(new FileReader(pFile));
            }

            do {
                // read may return fewer chars than asked for, so the loop continues until it gets
                // -1 at end of stream, or 0 once the buffer is full. An empty file returns "".
                num = fin.read(buf, numRead, buf.length - numRead);
                if (num > 0) {
                    numRead += num;
                }
            } while (num > 0);
            return new String(buf, 0, numRead);
        } finally {
            try {
                // Errors on close are ignored, so they never hide the result or an earlier
                // exception.
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException exc) {
            }
        }
    }
}
