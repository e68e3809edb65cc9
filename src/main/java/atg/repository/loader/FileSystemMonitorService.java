package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.content.ContentRootPathProvider;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * This service lists files under a folder by looking at the files 
 * lastModified property which is set to the local machine time.
 * FileSystemMonitor uses a Synchronization object, when one is set,
 * or else the last scanned time stamp to determine if the file is
 * new or updated. 
 *  
 * Entries in the repository loader manifest are identified by either of 
 * the following XML tags -  <update>, <remove> or <add>. 
 * The path in each tag can optionally be wrapped in a "CDATA Section".   
 *
 * @see atg.repository.loader.FileSystemMonitor
 *
 */
public class FileSystemMonitorService extends GenericService implements
	FileSystemManager, FileSystemMonitor, Synchronization,
	ContentRootPathProvider {

	/**
	 * All public scan methods are synchronized on this instance because mode, counters,
	 * lastScanned and the open manifest writer are shared between the steps of one scan.
	 */
	public static String CLASS_VERSION =
		"$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FileSystemMonitorService.java#2 $$Change: 651448 $";

	/** resource bundle for the loader package */
	final static String MY_RESOURCE_NAME =
		"atg.repository.loader.FileSystemMonitorResources";
		
	/** resource bundle for the loader package */
	static ResourceBundle sResourceBundle =
	ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

	/** manifest XML tags */
	static final String MANIFEST_BEGIN_TAG = "<manifest>";
	static final String MANIFEST_END_TAG = "</manifest>";
	static final String UPDATE_BEGIN_TAG = "<update>";
	static final String UPDATE_END_TAG = "</update>";
	static final String REMOVE_BEGIN_TAG = "<remove>";
	static final String REMOVE_END_TAG = "</remove>";
	static final String ADD_BEGIN_TAG = "<add>";
	static final String ADD_END_TAG = "</add>";
	static final String CDATA_SECTION_BEGIN = "<![CDATA[";
	static final String CDATA_SECTION_END = "]]>";

	/** operation modes */
	static int UPDATE = 1;
	static int REMOVE = 2;
	static int ADD = 3;

	/** performance monitor operation names */
	private static final String ADD_FILE_OPERATION =
		"FileSystemMonitorService:add FILE request";
	private static final String UPDATE_FILE_OPERATION =
		"FileSystemMonitorService:update FILE request";
	private static final String DELETE_FILE_OPERATION =
		"FileSystemMonitorService:delete FILE request";
	private static final String ADD_FILELIST_OPERATION =
		"FileSystemMonitorService:add FILE LIST request";
	private static final String UPDATE_FILELIST_OPERATION =
		"FileSystemMonitorService:update FILE LIST request";
	private static final String DELETE_FILELIST_OPERATION =
		"FileSystemMonitorService:delete FILE LIST request";

	/** synchronization object to use for determining 
	  * when files were last scanned	*/
	Synchronization mSynchronization = null;

	/** single modification time for the last scan	*/
	long mLastScanned = 0;

	/** current operation mode (UPDATE, REMOVE or ADD) */
	int mMode = UPDATE;

	/** root path to monitor for updates	*/
	File mRootPath;

	/** canonical path name for the path to monitor 
	 *  for updates */
	String mContentRootPath;

	/** reference to the repository item loader manager */
	LoaderManager mLoaderManager;

	/** type mapper passed to the loader manager */
	TypeMapper mTypeMapper;

	/** flag to indicate behavior when creating a manifest */
	boolean mCreateManifestMode = false;

	/** manifest file written in create manifest mode */
	File mManifestFile;

	/** control for over writing existing manifest files */
	boolean mOverwriteManifest = false;

	/** writer for the data file during runs for changes */
	private BufferedWriter mDataFileWriter = null;

	/** this flag control if the results of the file scan will 
	 *  include folder as well as file items	*/
	boolean mIncludeFolders = true;

	/** count of files scanned */
	long mFileScanCount = 0;

	/** count of files that were modfied or listed in manifest */
	long mFileModCount = 0;

	/** array of file name suffixes to include when scanning */
	String[] mFilters;

	/** filter instance member used for monitoring */
	private MonitorFileFilter mFileFilter;

	/** this flag will be set true during a file scan if 
	 *  the list that was scanned will include folders (this is
	 *  mainly an aid in the delete operation)  */
	boolean mCurrentListIncludesFolders;

	/**
	 * use CDATA section to escape XML elements in manifest 
	 */
	boolean mEscapeManifestUsingCDATASection = false;

	public boolean isEscapeManifestUsingCDATASection(){
		return mEscapeManifestUsingCDATASection;
	}
	public void setEscapeManifestUsingCDATASection(
		boolean pEscapeManifestUsingCDATASection) {
		mEscapeManifestUsingCDATASection = pEscapeManifestUsingCDATASection;
	}

	/** 
	 * Whan this object is used in file recurive descent to
	 * find files that are new or modifed, this last scanned
	 * value will be used to examine the lastModified() value 
	 * of items in the local file system.
	 * @return time stamp of last update operation start time
	 */
	public long getLastScanned() {
		return mLastScanned;
	}
	public void setLastScanned(long pTimestamp){
		mLastScanned = pTimestamp;
	}

	/**
	 * The root path identifies the root of a folder tree 
	 * that will be examed for changes in content
	 * @return root folder of content to load
	 * @beaninfo description: The root path identifies the root of a folder tree
	 *  that will be examed for changes in content
	 */
	public File getRootPath() {
		return mRootPath;
	}
	/**
	 * Set the root path for the monitor operations
	 */
	public void setRootPath(File pRootPath) {
		// mRootPath is assigned before the canonical lookup, so after an IOException the new root
		// stays set while contentRootPath keeps its previous value. A null argument fails with a
		// NullPointerException, which is not caught here.
		try {
			this.mRootPath = pRootPath;
			this.mContentRootPath = mRootPath.getCanonicalPath();
		} catch (IOException ioe) {
			throw new IllegalArgumentException(
				"Could not set content root folder property: "
					+ ioe.getMessage());
				}
	}

	/**
	  * get the manager that will process the files we are
	  * tracking in this monitor 
	  * @return manager that will process the files we are
	  * tracking in this monitor 
	  *  @beaninfo description: This object processes updates
	  *   to the directory that is being managed
	  */
	public LoaderManager getLoaderManager() {
		return mLoaderManager;
	}
	/**
	  * set the manager that will process the filesinstances we are
	  * tracking in this monitor 
	  */
	public void setLoaderManager(LoaderManager pLoaderManager) {
		mLoaderManager = pLoaderManager;
	}

	/**
	  * getTypeMapper - implementation of the object capable of mapping 
	  * repository item types to XML manifest tags and supplying these
	  * tags on request.  This object will need to know the equivilant
	  * XML tags for the item descriptors and properties in the repository
	  * that the user will be adding or update via the manifest created
	  * by this program.
	  *  @beaninfo description: Shared mapper used in conjunction with manifest creation
	  * 
	  * @return type to tag mapper object
	  */
	public TypeMapper getTypeMapper() {
		return mTypeMapper;
	}
	/**
	 * setTypeMapper - implementation of the object capable of mapping 
	 * repository item types to XML manifest tags and supplying these
	 * tags on request.  This object will need to know the equivilant
	 * XML tags for the item descriptors and properties in the repository
	 * that the user will be adding or update via the manifest created
	 * by this program.
	 */
	public void setTypeMapper(TypeMapper pTypeMapper) {
		mTypeMapper = pTypeMapper;
	}

	/**
	 * Flag indicates if the monitor should write an XML load
	 * manifest when performing an operation
	 *  @beaninfo description: Flag to indicate monitor should write load manifest
	 *                         when scaning files for changes
	 * @return boolean true indicates create an xml manifest
	 */
	public boolean getCreateManifestMode() {
		return mCreateManifestMode;
	}
	/**
	 * Flag indicates if the monitor should write an XML load
	 * manifest when performing an operation
	 */
	public void setCreateManifestMode(boolean pCreateManifestMode) {
		mCreateManifestMode = pCreateManifestMode;
	}

	/**
	 * Flag to determine if the manifest file should be overwritten
	 * @return boolean true indicates file should be 
	 *         overwritten, false means a temp file will be used
	 *  @beaninfo description: Flag that controls if a manifest file with the same
	 *                         name as the manfiestFile property should be overwritten
	 */
	public boolean getOverwriteManifest() {
		return mOverwriteManifest;
	}
	/**
	 * Flag to determine if the manifest file should be overwritten
	 */
	public void setOverwriteManifest(boolean pOverwriteManifest) {
		mOverwriteManifest = pOverwriteManifest;
	}

	/**
	 * The output file for updates
	 * created with the load manifest option
	 * @return manifest file
	 *  @beaninfo description: Manifest file for the description or folder changes
	 */
	public File getManifestFile() {
		return mManifestFile;
	}
	/**
	 * The output file for updates
	 * created with the load manifest option
	 */
	public void setManifestFile(File pManifestFile) {
		mManifestFile = pManifestFile;
	}

	/**
	 * Flag to determine if results from scanning a file
	 * hierachy should include the names of folders or not
	 * @return boolean flag if true folder names are in the
	 *         returned set else folders are excluded
	 *  @beaninfo description: Controls if folders are included in a manifest or 
	 *                         returned to static arrays from list methods.
	 */
	public boolean getIncludeFolders() {
		return mIncludeFolders;
	}
	/**
	 * Flag to determine if results from scanning a file
	 * hierachy should include the names of folders or not
	 */
	public void setIncludeFolders(boolean pIncludeFolders) {
		mIncludeFolders = pIncludeFolders;
	}

	/**
	  * @return the number of file items that were added 
	  * to the result set from the scan <b>or</b> written to the 
	  * manifest <i>the internal counter is reset to zero
	  * before scanning for a new result</i>
	  */
	public long getFileModCount() {
		return mFileModCount;
	}

	/**
	 * File name suffixes of the files to include when scanning;
	 * folders are always accepted by the filter
	 * @return array of file name suffixes
	 *  @beaninfo description: Filter determines which file types to include
	 *                         when scanning for changes
	 */
	public String[] getFilters() {
		return mFilters;
	}
	/**
	 * File name suffixes of the files to include when scanning
	 * @param pFilters
	 */
	public void setFilters(String[] pFilters) {
		mFilters = pFilters;
	}

	/**
	 * Opens the manifest writer and writes the opening tag. It throws LoaderException when
	 * manifestFile is unset, and logs and rethrows any IOException as a LoaderException.
	 */
	private void setDataFileWriter() throws LoaderException {
		try {
			// a writer left open by a scan that failed is closed first
			if (mDataFileWriter != null)
				mDataFileWriter.close();
			// is it ok to overwrite current manifest data
			// or do we need to create a temp file to update
			if (this.mManifestFile == null) {
				String error =
					ResourceUtils.getMsgResource(
						"missingManifestFileProperty",
						MY_RESOURCE_NAME,
						sResourceBundle);
				throw new LoaderException(error);
			}

			// When a manifest already exists and overwriting is off, the manifestFile property
			// itself is replaced by a new temp file named GRL<random>.xml in the same folder.
			// Later calls and getManifestFile() then return that temp file, not the configured
			// one.
			if (this.mManifestFile.exists() && !mOverwriteManifest) {
				File mManifestFile = this.mManifestFile;
				this.setManifestFile(
					File.createTempFile(
						"GRL",
						".xml",
						this.mManifestFile
							.getParentFile()));
			}

			// open a data file
			mDataFileWriter =
				new BufferedWriter(
					new FileWriter(this.mManifestFile));
			mDataFileWriter.write("<manifest>");
			mDataFileWriter.newLine();
		} catch (IOException e) {
			if (isLoggingError())
				logError(e);
			throw new LoaderException(e.toString());
		}
	} // end of setDataFileWriter()

	/**
	 * Does nothing when no writer is open. The writer is cleared only after a successful close;
	 * after an IOException it stays set.
	 */
	private void closeDataFileWriter() throws LoaderException {
		if (mDataFileWriter != null) {
			try {
				// close data file
				mDataFileWriter.write("</manifest>");
				mDataFileWriter.flush();
				mDataFileWriter.close();
				// delete the data file if it is empty
					if (mFileModCount == 0) {
						// An empty manifest is removed here. Callers test mFileModCount and return
						// null before processManifest, because the file no longer exists.
						mManifestFile.delete();
					}
			} catch (IOException e) {
				if (isLoggingError())
					logError(e);
				throw new LoaderException(e.toString());
			}
			mDataFileWriter = null;
		} // end if (data file writer is instantiated)
	} // end of closeDataFileWriter()

	/**
	 *  return write for current manifest xml data output
	 *  this may be null if writer is not currently 
	 *  being used
	 */
	private BufferedWriter getDataFileWriter() {
		return mDataFileWriter;
	}

	/**
	 * List files and folders altered since some 
	 * point in the past.
	 * This is an implmentation of the FileSystemMonitor interface method.  
	 * This version of lists files under a folder by looking at the files 
	 * lastModified property which is set to the local machine time.
	 * The calling system is responsible for managing 
	 * the synchronization of multiple operations that may be competing for 
	 * access to the file being monitored.
	 * @param pTimestamp - only items newer than this time stamp will be
	 *        included in the result.
	 * @param pPath - looks for new files in this folder hiearchy
	 * @param pRecurse flag to indicate if the file system recursive scan should 
	 *        go below the path element.
	 * @return a Collection of java.io.Files is returned that 
	 *         were newer than pTimestamp. The result collection will be
	 *         empty if no changes were discovered under the path or if
	 *         manifest mode is on
	 * @throws LoaderException wraps the java.io.IOException thrown when
	 *        writing the manifest, or reports an invalid path
	 */
	public synchronized Collection listUpdatedSince(
		long pTimestamp,
		File pPath,
		boolean pRecurse)
		throws LoaderException {

		// Counters are reset before the path is checked, so getFileModCount reports 0 after a
		// rejected path.
		TreeSet fileSet = new TreeSet();
		this.mFileScanCount = 0;
		this.mFileModCount = 0;

		if (!this.isChildPath(pPath)) {
			return fileSet;
		}

		if (this.mCreateManifestMode) {
			setDataFileWriter();
		}

		// This timestamp remains as lastScanned after the call returns. Manifest entries get the
		// tag of the current mMode, which is left by the last add, update or delete and is UPDATE
		// initially.
		this.setLastScanned(pTimestamp);
		fileSet = getFilesUnderPath(pPath, pRecurse);

		if (this.mCreateManifestMode) {
			closeDataFileWriter();
		}

		return fileSet;
	}

	/**
	*  this is an assisting function for repsonding to different routines 
	*  for tests to determine if add, update or delete records exist in 
	*  the file hiearchy we are examining.
	*  @param pPath folder below which we will return a list of file
	*  details
	*  @returns a set of file entries (java.io.File) modified after the
	*  synchronization time
	*/
	private TreeSet getFilesUnderPath(File pPath, boolean pRecurse)
		throws LoaderException {
		// Returns files and folders newer than their synchronization time. In manifest mode each
		// entry is written to the manifest instead, so the returned set stays empty.
		TreeSet dir = new TreeSet();

		// An unreadable starting path yields an empty result and a warning, not an exception.
		if (!pPath.canRead()) {
			if (isLoggingWarning()) {
				String[] args = { pPath.toString()};
				String warn =
					ResourceUtils.getMsgResource(
						"fileNotReadableForUpdateCheck",
						MY_RESOURCE_NAME,
						sResourceBundle,
						args);
				logWarning(warn);
			}
			return dir;
		}
		if (pPath.isDirectory()) {

			// The folder itself is reported only when folders are included and it is newer than
			// its synchronization time. The flag then tells remove() that the list holds folders.
			if (mIncludeFolders && pPath.lastModified() > this.getSynchronization(pPath)) {
				this.addToList(dir, pPath);
				this.mCurrentListIncludesFolders = true;
			}
			mFileScanCount++;

			File[] entries = pPath.listFiles(mFileFilter);
			// listFiles returns null when the folder cannot be listed, and the null test turns
			// that into an empty loop.
			for (int i = 0; entries != null && i < entries.length; i++) {
				if (!entries[i].canRead()) {
					if (isLoggingWarning()) {
						String[] args = { entries[i].toString()};
						String warn =
							ResourceUtils.getMsgResource(
								"fileNotReadableForUpdateCheck",
								MY_RESOURCE_NAME,
								sResourceBundle,
								args);
						logWarning(warn);
					}
					continue;
				} else if (
					entries[i].isDirectory() && pRecurse) {
					// Subfolders are entered only when recursing; without recursion they are
					// neither listed nor counted. Nested results are merged into this set.
					dir.addAll(
						getFilesUnderPath(entries[i], pRecurse));
				} else if (
					entries[i].isFile()
						&& entries[i].lastModified() > this.getSynchronization(entries[i]))
					this.addToList(dir, entries[i]);
					
				// Readable files are counted whether or not they were newer; folders are counted
				// once when visited.
				if (entries[i].isFile()){
					mFileScanCount++;
				}
			} // end for each directory entry
		} // end if path is a directory
		else if (pPath.lastModified() > this.getSynchronization(pPath)){
			this.addToList(dir, pPath);
			mFileScanCount++;
		}

		return dir;
	} // end of getFilesUnderPath

	/**
	 * Updates pending list or adds the file(s) to the open manifest file.
	 * In manifest mode an XML <update>, <remove> or <add> entry is written
	 * to the repository manifest file, depending on the current mode
	 * @parame dir active pending list 
	 * @param paths an collection of files to update manifest or queue
	 * @throws LoaderException manased exception object for methdd calls 
	 */
	private void addToList(TreeSet dir, Collection paths)
		throws LoaderException {
		Iterator pathIter = paths.iterator();
		while (pathIter.hasNext()) {
			File path = (File) pathIter.next();
			addToList(dir, path);
		}
	}
	/**
	 * Updates pending list or adds the file(s) to the open manifest file.
	 * In manifest mode an XML <update>, <remove> or <add> entry is written
	 * to the repository manifest file, depending on the current mode
	 * @parame dir active pending list 
	 * @param pPath a single file to update manifest or queue
	 * @throws LoaderException manased exception object for methdd calls 
	 */
	private void addToList(TreeSet dir, File pPath)
		throws LoaderException {
		// Queue mode collects Files in a TreeSet, which orders them by path and drops duplicates.
		// mFileModCount is still incremented on every call, so it can exceed the set size.
		if (!this.mCreateManifestMode)
			dir.add(pPath);
		else {
			if (mDataFileWriter == null)
				{
					String error =
					ResourceUtils.getMsgResource("fileWriterError",
						MY_RESOURCE_NAME,
						sResourceBundle);
				throw new LoaderException(error);
			} // end if current data file writer is null
			else {

				try {
					StringBuffer sb = new StringBuffer();
					// Any mode other than UPDATE or REMOVE writes an add entry. Example in update
					// mode with CDATA on, for path /content/a.xml:
					// <update><![CDATA[/content/a.xml]]></update>. With CDATA off, the absolute
					// path is written unchanged between the tags.
					if (mMode == UPDATE) {
						sb.append(UPDATE_BEGIN_TAG);
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_BEGIN);
						}
						sb.append(pPath.getAbsolutePath());
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_END);
						}
						sb.append(UPDATE_END_TAG);
					} else if (mMode == REMOVE) {
						sb.append(REMOVE_BEGIN_TAG);
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_BEGIN);
						}
						sb.append(pPath.getAbsolutePath());
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_END);
						}
						sb.append(REMOVE_END_TAG);
					} else {
						sb.append(ADD_BEGIN_TAG);
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_BEGIN);
						}
						sb.append(pPath.getAbsolutePath());
						if (this.isEscapeManifestUsingCDATASection()){
							sb.append(CDATA_SECTION_END);
						}
						sb.append(ADD_END_TAG);
					}
					mDataFileWriter.write(sb.toString());
					mDataFileWriter.newLine();
				} // end try
				catch (IOException ioe) {
					// manifest IO error - catching and rethrowing
					if (this.isLoggingError()) {
						String[] args =
							{ getManifestFile().getPath() };
						String error =
							ResourceUtils.getMsgResource(
								"ioErrorWritingDataFile",
								MY_RESOURCE_NAME,
								sResourceBundle,
								args);
						logError(error, ioe);
					}
					throw new LoaderException(ioe.toString());
				} // end if - error writing line to output
		} // end if - current data file writer is not null
		} // end test for manifest or add 
		// Counted in both modes; closeDataFileWriter and the callers use this count to decide
		// whether a manifest was produced.
		mFileModCount++;
	} // end of addToList

	/**
	* is the file passed as the PPath param a child path or 
	* file or folder of this objects parent path
	* @param pPath is a file of folder pat to an item to upadate or remove
	* @return true if the item is child path or file, false if it is null
	* @throws LoaderException if the path is not under the root path
	*/
	private boolean isChildPath(File pPath) throws LoaderException {

		boolean isChild = false;
		if (null == pPath)
			return false;
		// Accepted as inside the root: the root itself and any path with the same parent as the
		// root. Other paths pass only if their absolute path string starts with the root's
		// absolute path. This is a string test on non-canonical paths, for example root
		// /data/content accepts /data/content/x/a.xml. A null path yields false, so callers return
		// an empty result or null.
		if (pPath.getAbsolutePath().equals(mRootPath.getAbsolutePath())
			|| pPath.getParent().equals(mRootPath.getParent())) {
			isChild = true;
		} else {

			String path = pPath.getAbsolutePath();
			String monitor = mRootPath.getAbsolutePath();

			// A path outside the root is logged and thrown as invalidPathParameter rather than
			// reported as false.
			if (!path.startsWith(monitor)) {
				String args[] =
					new String[2];
					args[0] = pPath.getAbsolutePath();
					args[1] = mRootPath.getAbsolutePath();
				String error =
					ResourceUtils.getMsgResource(
						"invalidPathParameter",
						MY_RESOURCE_NAME,
						sResourceBundle,
						args);
				if (this.isLoggingError())
					logError(error);
				throw new LoaderException(error);
						} else {
				isChild = true;
			}
		}
		return isChild;
	} // end of isChildPath

	/**
	 * @return the canonical path name of the root path
	 */
	public String getContentRootPath() {
		return mContentRootPath;
	}

	/**
	 * add files to the repository 
	 * from the content folder in the root path matching the filters.
	 * The last scanned time is reset so every matching file under the
	 * path is added.
	 * @param pPath is a file of folder pat to an item to add
	 * @param pRecurse flag indicates if the directory under pPath should be 
	 *        scaned for files
	 * @return the id of the loader job, or null if nothing was found
	 * @throws LoaderException wrapper for loader and manifest errors
	 */
	public synchronized JobId add(File pPath, boolean pRecurse)
		throws LoaderException {
		JobId jobId = null;

		this.mFileScanCount = 0;
		this.mFileModCount = 0;
		this.mMode = ADD;

		if (isLoggingDebug())
			logDebug("add requesed for: " + pPath);

		if (!this.isChildPath(pPath)) {
			return null;
						}

		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.startOperation(
				ADD_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		try {
		if (this.mCreateManifestMode) {
			setDataFileWriter();
		}

		if (isLoggingDebug())
			logDebug(
				"add() path "
					+ pPath
					+ " pRecurse = "
					+ pRecurse);

		// Reset to 0 so every matching file is listed. With a threshold of 0, a file is listed
		// when its lastModified is above 0; File.lastModified returns 0 for a missing file or on
		// an I/O error, so such files are left out. The 0 stays as lastScanned afterwards, so a
		// later update() without a timestamp also lists everything unless a Synchronization object
		// is set.
		setLastScanned(0);
		Set adds = getFilesUnderPath(pPath, pRecurse);

		File[] filesToUpdate = null;
		if (isLoggingDebug())
			logDebug(
				getFileModCount()
					+ " items found for add under path "
					+ pPath);

		if (this.mCreateManifestMode) {
			// Closed before processManifest so the loader reads a complete file ending in
			// </manifest>.
			closeDataFileWriter();

			// skip update if no files were added to the manifest
			if (mFileModCount == 0)
				return null;

			try {
				jobId =
					mLoaderManager.processManifest(
						getManifestFile(),
						mTypeMapper,
						new Properties());
				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = getManifestFile().toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportLoadManifestJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}

			} catch (LoaderException ex) {
				if (isLoggingError())
					logError(ex);
				throw new LoaderException(ex.toString());
			}
		} // end if (manifest mode)
		else {
			if (adds.size() == 0)
				return null;
			filesToUpdate = (File[]) adds.toArray(new File[0]);

			try {
				jobId = mLoaderManager.add(filesToUpdate, mTypeMapper, null);

				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = pPath.toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportLoadJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}
			} catch (LoaderException ex) {
				if (this.isLoggingError()) {
					logError(ex);
				}
				throw new LoaderException(ex.toString());
			}
		} // end if (queue mode)

		return jobId;
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				ADD_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		}
	} // END OF ADD

	/**
	 * Update files in the repository
	 * from the content folder in the root path matching the filters
	 * that were modified after the synchronization time.
	 * @param pPath is a file of folder pat to an item to upadate
	 * @param pRecurse flag indicates if the directory under pPath should be 
	 *        scaned for files
	 * @return the id of the loader job, or null if nothing was found
	 * @throws LoaderException wrapper for loader and manifest errors
	 */
	public synchronized JobId update(File pPath, boolean pRecurse)
		throws LoaderException {
		
		// update() does not touch lastScanned. The threshold is whatever the timestamp overloads
		// or the previous add or delete left.
		this.mFileScanCount = 0;
		this.mFileModCount = 0;
		this.mMode = UPDATE;

		if (!this.isChildPath(pPath)) {
			return null;
		}

		if (this.isLoggingDebug())
			logDebug(
				"update() path "
					+ pPath
					+ " pRecurse = "
					+ pRecurse);

		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.startOperation(
				UPDATE_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		try {

		if (this.mCreateManifestMode)
			setDataFileWriter();
		Set updates = getFilesUnderPath(pPath, pRecurse);

		File[] filesToUpdate = null;
		JobId jobId = null;

		if (this.mCreateManifestMode) {
			closeDataFileWriter();

			// skip update if no files were added to the manifest
			if (mFileModCount == 0)
				return null;

			try {
				jobId =
					mLoaderManager.processManifest(
						getManifestFile(),
						mTypeMapper,
						new Properties());
				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = getManifestFile().toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportLoadManifestJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}
			} catch (LoaderException ex) {
				if (isLoggingError())
					logError(ex);
				throw new LoaderException(ex.toString());
			}
		} // end if (manifest mode)
		else {
			if (isLoggingDebug())
				logDebug(
					updates.size()
						+ " items found for update under path "
						+ pPath.getAbsolutePath());
			if (updates.size() == 0)
				return null;
			filesToUpdate = (File[]) updates.toArray(new File[0]);

			try {
				jobId =
					mLoaderManager.update(
						filesToUpdate,
						mTypeMapper,
						null);
				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = pPath.toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportLoadJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}
			} catch (LoaderException ex) {
				if (isLoggingError())
					logError(ex);
				throw new LoaderException(ex.toString());
			}
		} // end if (queue mode)

		return jobId;
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				UPDATE_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		}
	} // END OF UPDATE

	/**
	 * Delete files from the repository
	 * @param pPath is a file of folder pat to an item to remove
	 * @param pRecurse flag indicates if the directory under pPath should be 
	 *        scaned for files
	 * @return the id of the loader job, or null if nothing was found
	 * @throws LoaderException wrapper for loader and manifest errors
	 */
	public synchronized JobId delete(File pPath, boolean pRecurse)
		throws LoaderException {
		this.mFileScanCount = 0;
		this.mFileModCount = 0;
		mMode = REMOVE;

		if (!isChildPath(pPath)) {
			return null;
		}

		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.startOperation(
				DELETE_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		try {
		if (this.mCreateManifestMode)
			setDataFileWriter();

		// Threshold reset to 0, overriding any earlier setLastScanned value, so every readable
		// matching file under the path is listed for removal regardless of age.
		this.setLastScanned(0);

		Set deletes = getFilesUnderPath(pPath, pRecurse);
		JobId jobId;

		if (this.mCreateManifestMode) {
			closeDataFileWriter();

			// skip update if no files were deleted - non-exist ?
			if (this.mFileModCount == 0)
				return null;

			try {
				jobId =
					mLoaderManager.processManifest(
						getManifestFile(),
						mTypeMapper,
						new Properties());
				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = getManifestFile().toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportRemoveManifestJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}
			} catch (LoaderException ex) {
				if (isLoggingError())
					logError(ex);
				throw new LoaderException(ex.toString());
			}
		} // end if (manifest mode)
		else {
			if (isLoggingDebug())
				logDebug(
					deletes.size()
						+ " items found for delete under path "
						+ pPath);

			// skip remove if no files were found for deletion
			if (this.mFileModCount == 0)
				return null;

			File[] filesToDelete = (File[]) deletes.toArray(new File[0]);

			try {
				jobId =
					this.mLoaderManager.remove(
						filesToDelete,
						this.mTypeMapper,
						null,
						this.mCurrentListIncludesFolders);
				if (isLoggingInfo()) {
					String[] args =
						new String[2];
					args[0] = jobId.toString();
					args[1] = pPath.toString();
					String info =
						ResourceUtils.getMsgResource(
							"reportRemoveJobId",
							MY_RESOURCE_NAME,
							sResourceBundle,
							args);
					logInfo(info);
				}

			} catch (LoaderException ex) {
				if (isLoggingError())
					logError(ex);
				throw new LoaderException(ex.toString());
			} finally {
				// Cleared after remove() whether it succeeds or throws, so the next scan starts
				// without the folder flag; the manifest branch leaves it as it was set.
				this.mCurrentListIncludesFolders = false;
			}
		} // end if (queue mode for removes

		return jobId;
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				DELETE_FILE_OPERATION,
				pPath.getAbsolutePath());
		}
		}
	} // END OF DELETE

	public synchronized void add(File[] pPaths, boolean[] pRecurse)
		throws LoaderException {
		// The key starts from null, so the concatenation begins with "null" and has no separators.
		// For example, "/c/a" and "/c/b" give "null/c/a/c/b". The same string goes to
		// startOperation and endOperation so the two calls pair.
		String fileList = null;
		if (PerformanceMonitor.isEnabled()) {
			for (int j = 0; j < pPaths.length; j++) {
				fileList = fileList + pPaths[j].getAbsolutePath();
			}
			PerformanceMonitor.startOperation(ADD_FILELIST_OPERATION, fileList);
		}
		// pRecurse needs at least pPaths.length elements. Each path runs its own job, the job ids
		// are discarded, and a LoaderException from one path stops the remaining ones.
		try {
		for (int i = 0; i < pPaths.length; i++) {
			this.add(pPaths[i], pRecurse[i]);
		}
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				ADD_FILELIST_OPERATION,
				fileList);
		}
		}
	}

	public JobId add(boolean pRecurse) throws LoaderException {
		return add(getRootPath(), pRecurse);
	}

	public synchronized JobId update(
			File pAbsolutePath, 
			boolean pRecurse, 
			long pLastScanned)
		throws LoaderException {

		this.setLastScanned(pLastScanned);
		return this.update(pAbsolutePath, pRecurse);
	}
	public synchronized void update(
			File[] pPaths, 
			boolean[] pRecurse, 
			long pLastScanned) throws LoaderException {

		// The threshold is set once and the per-path update() calls do not change it, so every
		// path is compared against the same time.
		this.setLastScanned(pLastScanned);
		this.update(pPaths, pRecurse);
	}
	public synchronized void update(File[] pPaths, boolean[] pRecurse)
		throws LoaderException {
		String fileList = null;
		if (PerformanceMonitor.isEnabled()) {
			for (int j = 0; j < pPaths.length; j++) {
				fileList = fileList + pPaths[j].getAbsolutePath();
			}
			PerformanceMonitor.startOperation(
				UPDATE_FILELIST_OPERATION,
				fileList);
		}
		try {
		for (int i = 0; i < pPaths.length; i++) {
			this.update(pPaths[i], pRecurse[i]);
		}
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				UPDATE_FILELIST_OPERATION,
				fileList);
		}
		}
	}
	public synchronized JobId update(boolean pRecurse, long pLastScanned)
		throws LoaderException {

		this.setLastScanned(pLastScanned);
		return this.update(pRecurse);
	}
	public JobId update(boolean pRecurse) throws LoaderException {
		return update(getRootPath(), pRecurse);
	}
	public synchronized JobId delete(
			File pAbsolutePath, 
			boolean pRecurse, 
			long pLastDeleted) throws LoaderException {
		this.setLastScanned(pLastDeleted);
		return this.delete(pAbsolutePath, pRecurse);
	}
	public synchronized void delete(
			File[] pPaths, 
			boolean[] pRecurse, 
			long pLastDeleted) throws LoaderException {
		this.setLastScanned(pLastDeleted);
		this.delete(pPaths, pRecurse);
	}
	public synchronized void delete(File[] pPaths, boolean[] pRecurse)
		throws LoaderException {
		String fileList = null;
		if (PerformanceMonitor.isEnabled()) {
			for (int j = 0; j < pPaths.length; j++) {
				fileList = fileList + pPaths[j].getAbsolutePath();
			}
			PerformanceMonitor.startOperation(
				DELETE_FILELIST_OPERATION,
				fileList);
		}
		try {
		for (int i = 0; i < pPaths.length; i++) {
			this.delete(pPaths[i], pRecurse[i]);
		}
		} finally {
		if (PerformanceMonitor.isEnabled()) {
			PerformanceMonitor.endOperation(
				DELETE_FILELIST_OPERATION,
				fileList);
		}
		}
	}
	public synchronized JobId delete(boolean pRecurse, long pLastDeleted)
		throws LoaderException {			
		this.setLastScanned(pLastDeleted);		
		return this.delete(pRecurse);
	}
	public JobId delete(boolean pRecurse) throws LoaderException {			
		return delete(getRootPath(), pRecurse);
	}
							
	/**
	 * getSynchronization - return the time to compare a file's lastModified
	 * date with, taken from the synchronization object if one is set,
	 * otherwise the last scanned time
	 *  @beaninfo description: Date object to compare a files lastModified date with
	 * to determine if files belong to a set of content that should be updated
	 */
	public long getSynchronization(File pFile) {
		// When a Synchronization object is set, its per-file time replaces lastScanned entirely.
		if (mSynchronization != null){
			return mSynchronization.getSynchronization(pFile);
		} else{
			return this.getLastScanned();
		}
		
	}

	// service methods
	@Override
	public void doStartService() throws ServiceException {
		
		if (this.isLoggingDebug()) {
			logDebug("Starting FileSystemMonitorService...");
			// mFilters must be set before start; this loop and MonitorFileFilter read
			// mFilters.length without a null check.
			for (int i=0; i<mFilters.length; i++){
				logDebug("filter on : " + mFilters[i]);
			}
		}

		// basic sanity tests
		if (this.mCreateManifestMode && this.getManifestFile() == null){
			String msg =
				ResourceUtils.getMsgResource(
					"missingManifestFileProperty",
					MY_RESOURCE_NAME,
					sResourceBundle);
			throw new ServiceException(msg);
		} //
		if (mTypeMapper == null) {
			String msg =
				ResourceUtils.getMsgResource(
					"missingTypeMapperProperty",
					MY_RESOURCE_NAME,
					sResourceBundle);
			logInfo(msg);
			throw new ServiceException(msg);
		} else if (this.mLoaderManager == null) {
			String msg =
				ResourceUtils.getMsgResource(
					"missingLoaderManagerProperty",
					MY_RESOURCE_NAME,
					sResourceBundle);
			logInfo(msg);
			throw new ServiceException(msg);
		} else if (this.mRootPath == null) {
			String msg =
				ResourceUtils.getMsgResource(
					"missingRootPathProperty",
					MY_RESOURCE_NAME,
					sResourceBundle);
			logInfo(msg);
			throw new ServiceException(msg);
		} else if (!mRootPath.exists()) {
			String msg =
				ResourceUtils.getMsgResource(
					"rootPathDoesNotExist",
					MY_RESOURCE_NAME,
					sResourceBundle);
			logInfo(msg);
			throw new ServiceException(msg);
		} 

		// Created only after all checks pass. Until then mFileFilter is null, and
		// File.listFiles(null) accepts every entry.
		mFileFilter = new MonitorFileFilter();
	} // end of doStartService()

	@Override
	public void doStopService() throws ServiceException {
		// nothing to clean up
	}

	/** multi-type file system filters */
	public class MonitorFileFilter implements FileFilter {
		MonitorFileFilter() {
		}
		public boolean accept(File pFile) {
			// Folders always pass so recursion can reach the files below them. Suffix matching is
			// case-sensitive: ".xml" accepts a.xml but not a.XML, and an empty suffix accepts
			// every file.
			if (pFile.isDirectory()){
				return true;
			} else{
				for (int i=0; i<mFilters.length; i++){
					if (pFile.getName().endsWith(mFilters[i])){
						return true; 
					}
				}
			}
			return false;
		}
	} // end of inner class MonitorFileFilter
} // end of class
