package atg.deployment.file;

import atg.deployment.DeploymentData;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.Marker;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * <p>Simplest type for copying files between islands.
 *
 * <p>Files can be added by URI using one of the "...ByURI" methods, or by File using any of
 * the "addNewFile"/"addFileFor..." methods. Files passed by URI can be passed as a file string:
 *
 * <p>  "<fileString> = <mode> + <URI>
 * <p>   <mode> = {'uri:', 'path:'}
 *
 * <p>If the mode is "uri:", the URI can contain a dynamo path (starting with a slash) or any of
 * the other URI forms that are understood by the FileManager.
 *
 * <p>If the mode is "path:", the URI must be a path interpretable by the destination FileManager.
 * This is dependent on the configuration of the FileManager on the destination island.
 *
 * <p>If a File is passed, it should represent a path in the same virtual file system as
 * the mDestinationFileSystemPath. For example, if the mDestinationFileSystemPath is "/foo/bar",
 * then a path passed as e.g. /baz/boo.gif will <strong>not</strong> work for updates or adds,
 * since the file should be /foo/bar/baz/boo.gif. However, a File instance that represents
 * /foo/bar/baz/boo.gif will work in all cases, if /foo/bar is the mDestinationFileSystemPath
 *
 */
public class FileDeploymentData implements DeploymentData, Cloneable {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentData.java#2 $$Change: 651448 $";

    public static final String FILE_TYPE = "File";
    public static final String URI_PREFIX = "uri:";
    public static final String PATH_PREFIX = "path:";

    private MutableRepositoryItem mDeploymentDataItem = null;
    boolean mDirtyFlag = true;

    /**
     * Maps of strings to strings. Using maps ensures that no file is in a
     * set more than once.
     * In all maps, keys are file strings prefixed with URI_PREFIX or
     * PATH_PREFIX, and values are development line ids.
     */
    public LinkedHashMap
        mFileURIsToAddInput
    = new LinkedHashMap(),
        mFileURIsToUpdateInput
        = new LinkedHashMap(),
            mFileURIsToDeleteInput
            = new LinkedHashMap(),
                mFileURIsToAddRollbackInput
                = new LinkedHashMap(),
                    mFileURIsToUpdateRollbackInput
                    = new LinkedHashMap(),
                        mFileURIsToDeleteRollbackInput
                        = new LinkedHashMap();

    /**
     * Returns the next set of markers for processing.
     */
    public Collection getNextSetOfMarkers(int pCurrentIndex, int pBatchSize) {
        // check args
        if (pBatchSize == 0)
            throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentFileDataBatchSizeZero"));
        // Indexes run over one combined space: the add map, then the update map, then the delete
        // map, in that order. An index at or past their combined size yields an empty list, so
        // callers can advance the index until nothing comes back.
        if (pCurrentIndex >= getMarkerCount()) return new ArrayList();

        // keeps track of the current index by which we are offset into the set of keys (adds first, etc).
        int currentIndex = pCurrentIndex;

        // this is the list of markers that is actaully returned.
        ArrayList markers = new ArrayList();

        // this keeps track of the number of markers returned.
        int count = 0;

        // Adds.
        if (currentIndex < mFileURIsToAddInput.size()) {
            // Add markers pair each file with its entry in the delete rollback map and carry
            // operation code 0.
            Collection coll = getMarkersFromList
            (mFileURIsToAddInput,
             mFileURIsToDeleteRollbackInput,
             currentIndex,
             pBatchSize,
             0);

            // set the counter to the number of markers in this marker list,
            // and add all these markers to the current marker list.
            count += coll.size();
            markers.addAll(coll);
        }

        // Updates.
        // always subtract out the size of the first map (where the indexing begins)
        // to index into the second.
        // if we've run off the backwards end of the first map, then `start' the
        // update map at index zero.
        currentIndex -= mFileURIsToAddInput.size();
        // For example, with 3 adds, 2 updates and 4 deletes, a start index of 4 and a batch size
        // of 3 skip the adds and become 1 here, which takes the second update. Below, the index
        // drops to -1 and is clamped to 0, so the first two deletes fill the batch.
        if (currentIndex < 0) currentIndex = 0;

        // Each later map only gets what is left of the batch, so one call never returns more than
        // pBatchSize markers.
        if (count < pBatchSize) {
            if (currentIndex < mFileURIsToUpdateInput.size()) {
            // Updates pair with the update rollback map and carry operation code 1.
            Collection coll = getMarkersFromList
            (mFileURIsToUpdateInput,
             mFileURIsToUpdateRollbackInput,
             currentIndex,
             pBatchSize - count, // take count into account (count is len(markers) really)
             1);

            // set the counter to the number of markers in this marker list,
            // and add all these markers to the current marker list.
            count += coll.size();
            markers.addAll(coll);
            }
        }

        // Deletes.
        // This is like updates, except we subtract out the size of the update
        // map.
        currentIndex -= mFileURIsToUpdateInput.size();
        if (currentIndex < 0) currentIndex = 0;

        if (count < pBatchSize) {
            if (currentIndex < mFileURIsToDeleteInput.size()) {
                // Deletes pair with the add rollback map, since undoing a delete re-adds the file,
                // and carry operation code 2.
                Collection coll = getMarkersFromList
                    (mFileURIsToDeleteInput,
                     mFileURIsToAddRollbackInput,
                     currentIndex,
                     pBatchSize - count, // take count into account
                     2);

                // set the counter to the number of markers in this marker list,
                // and add all these markers to the current marker list.
                count += coll.size();
                markers.addAll(coll);
            }
        }

        // Within each group the order is the insertion order of the LinkedHashMap. Repeated calls
        // with advancing indexes therefore see a stable sequence as long as no files are added
        // between calls.
        return markers;
    }

    /**
     * Returns markers for processing.
     */
    Collection getMarkersFromList
    (LinkedHashMap pForwardDeploymentMap,
     LinkedHashMap pRollbackDeploymentMap,
     int pStartIndex,
     int pBatchSize,
     int pOperation) {

        // Builds at most pBatchSize markers from pForwardDeploymentMap starting at pStartIndex.
        // Each marker pairs the file with its development line id from the forward map and from
        // the rollback map.
        if (pStartIndex >= pForwardDeploymentMap.size()) return new ArrayList();

        // The cast holds because both constructors reject a source file system that is not a
        // GenericService.
        String pSourcePath = ((GenericService) getSourceFileSystem()).getAbsoluteName();

        List list = null;
        Collection keys = pForwardDeploymentMap.keySet();
        // A key set has no index access, so it is copied into a list. LinkedHashMap keeps
        // insertion order, which keeps an index pointing at the same file across calls.
        if (keys instanceof Set) list = new ArrayList(keys);
        else if (keys instanceof List) list = (List) keys;

        // fill array with markers based on the forward and rollback devline ids.
        List markers = new ArrayList();
        // For example, start index 2 and batch size 5 on a map of 4 entries return the entries at
        // 2 and 3.
        for (int i = pStartIndex;
        i < pForwardDeploymentMap.size() && i-pStartIndex < pBatchSize;
        i++) {
            String fileURI = (String) list.get(i);
            String forwardDevlineId = (String) pForwardDeploymentMap.get(fileURI);
            // Null when the rollback map has no entry for the file or holds a null development
            // line id for it.
            String rollbackDevlineId = (String) pRollbackDeploymentMap.get(fileURI);

            Marker marker = new FileMarker(pSourcePath, fileURI, pOperation,
            forwardDevlineId, rollbackDevlineId, this);

            markers.add(marker);
        }

        return markers;
    }

    /**
     * The file system at the origin of this marker (i.e. where the files to be
     * deployed are).
     */
    private VirtualFileSystem mSourceFileSystem = null;
    /**
     * Once a constructor has returned, this is always a GenericService.
     */
    public VirtualFileSystem getSourceFileSystem () { return mSourceFileSystem; }
    private void setSourceFileSystem (VirtualFileSystem pSourceFileSystem) {
        mSourceFileSystem = pSourceFileSystem;
    }

    /**
     * Only used if the mSourceFileSystem is a component. If
     * mDestinationFileSystemPath == mSourceFileSystem.getAbsoluteName (), then
     * all fileURIs passed to methods of this class below can be relative to
     * mSourceFileSystem.
     * Otherwise, items passed to this class below whose representation begins
     * with mSourceFileSystem.getAbsoluteName () are assumed to be relative to
     * mSourceFileSystem, which mSourceFileSystem is a component.
     * To move the contents of mSourceFileSystem to a different path on the
     * destination island's file system, set that path here. It should be
     * expressed as a valid dynamo path (i.e. absolute to the root FileManager).
     *
     */
    private String mDestinationFileSystemPath = null;
    public String getDestinationFileSystemPath () {
        return mDestinationFileSystemPath;
    }
    private void setDestinationFileSystemPath (String pDestinationFileSystemPath) {
        mDestinationFileSystemPath = pDestinationFileSystemPath;
    }

    /**
     * The destination server for this deployment data.
     *
     */
    private FileDeploymentDestination mDestination = null;
    public FileDeploymentDestination getDestination () { return mDestination; }
    public void setDestination (FileDeploymentDestination pDestination) {
        mDestination = pDestination;
    }

    /**
     * This constructor assumes that we do not want to move the contents of
     * mSourceFileSystem.
     *
     */
    public FileDeploymentData (VirtualFileSystem pSourceFileSystem,
                              FileDeploymentDestination pDestination) {

        // Both constructors require a destination with a host address and a non-zero port. A
        // FileDeploymentDestination built with its no-argument constructor has neither and is
        // rejected here.
        if ((pDestination == null) ||
            (pDestination.getHostAddr() == null) ||
            (pDestination.getPort() == 0))
            throw new IllegalArgumentException (MessageUtils.getResourceString("deploymentFileDataNoDest"));

        setDestination (pDestination);

        if (pSourceFileSystem instanceof GenericService) {
            setSourceFileSystem (pSourceFileSystem);
            // The component's own absolute name becomes the destination path, so files land at the
            // same path on the destination as on the source.
            setDestinationFileSystemPath (((GenericService) pSourceFileSystem).getAbsoluteName ());
        }
        else
            throw new IllegalArgumentException (
                MessageUtils.getResourceString("deploymentFileDataVFSNotComponent",pSourceFileSystem));
    }

    /**
     * Use this constructor to move the contents of a FileManager instance.
     *
     */
    public FileDeploymentData (VirtualFileSystem pSourceFileSystem,
                              FileDeploymentDestination pDestination,
                              String pDestinationFileSystemPath) {
        if ((pDestination == null) ||
            (pDestination.getHostAddr() == null) ||
            (pDestination.getPort() == 0))
            throw new IllegalArgumentException (MessageUtils.getResourceString("deploymentFileDataNoDest"));

        setDestination (pDestination);

        if (pSourceFileSystem instanceof GenericService) {
            setSourceFileSystem (pSourceFileSystem);
            // Here the given destination path is stored as passed.
            setDestinationFileSystemPath (pDestinationFileSystemPath);
        }
        else
            throw new IllegalArgumentException(
                MessageUtils.getResourceString("deploymentFileDataVFSNotComponent",pSourceFileSystem));
    }

    /**
     * Add a set of items to the core set.
     *
     */
    private void addToForwardSet (Map pMap, String pFileURI, String pDevlineID,
                                 boolean pCheckAllSets) {
        // When pCheckAllSets is set, make sure the file isn't already in any
        // of the forward maps; otherwise only pMap is checked.
        if (pCheckAllSets) {
            if (mFileURIsToAddInput.keySet().contains(pFileURI) ||
                mFileURIsToUpdateInput.keySet().contains(pFileURI) ||
                mFileURIsToDeleteInput.keySet().contains(pFileURI)) {
                // A repeated file is rejected with IllegalArgumentException rather than
                // overwritten, so the first development line id given for a file is never
                // replaced.
                throw new IllegalArgumentException
                    (MessageUtils.getResourceString("deploymentFileDataRepeatedFile", pFileURI));
            }
        }
        else {
            if (pMap.keySet().contains(pFileURI)) {
                throw new IllegalArgumentException
                    (MessageUtils.getResourceString("deploymentFileDataRepeatedFile", pFileURI));
            }
        }

        // Keys already carry the uri: or path: prefix. A null development line id is stored as the
        // value.
        pMap.put(pFileURI, pDevlineID);
    }

    /**
     * Mirror of addToForwardSet for the rollback maps. Every add method calls it right after
     * addToForwardSet, with the same key and flag.
     */
    private void addToRollbackSet (Map pMap, String pFileURI, String pDevlineID,
                                  boolean pCheckAllSets) {
        // When pCheckAllSets is set, make sure the file isn't already in any
        // of the rollback maps; otherwise only pMap is checked.
        if (pCheckAllSets) {
            if (mFileURIsToAddRollbackInput.keySet().contains(pFileURI) ||
                mFileURIsToUpdateRollbackInput.keySet().contains(pFileURI) ||
                mFileURIsToDeleteRollbackInput.keySet().contains(pFileURI)) {
                throw new IllegalArgumentException
                    (MessageUtils.getResourceString("deploymentFileDataRepeatedFile", pFileURI));
            }
        }
        else {
            if (pMap.keySet().contains(pFileURI)) {
                throw new IllegalArgumentException
                    (MessageUtils.getResourceString("deploymentFileDataRepeatedFile", pFileURI));
            }
        }

        pMap.put(pFileURI, pDevlineID);
    }

    /**
     * Returns the operations for the file (specified as a URI), or null if the file is not in
     * the deployment data set.
     */
    public Integer[] operationForItemByURI (String pFileURI)
        throws RepositoryException {
        // URI keys are only checked against their own map, so one URI can be queued for several
        // operations. That is why an array is returned.
        return operationForItem (URI_PREFIX + pFileURI);
    }

    public Integer operationForItemByPath (String pFilePath)
        throws RepositoryException {
        // Path keys are always added with every forward map checked, so at most one operation can
        // match and the first element is the only one.
        Integer[] ops = operationForItem (PATH_PREFIX + pFilePath);
        if (ops == null) return null;
        return ops[0];
    }

    /**
     * The codes are 0 for add, 1 for update and 2 for delete, the same values the markers carry.
     * The result is in that order, and null when no forward map holds the key.
     */
    private Integer[] operationForItem (String pFileURI)
        throws RepositoryException {

        List ops = new ArrayList ();
        if (mFileURIsToAddInput.keySet().contains( pFileURI))
            ops.add (Integer.valueOf (0));
        if (mFileURIsToUpdateInput.keySet().contains( pFileURI))
            ops.add (Integer.valueOf (1));
        if (mFileURIsToDeleteInput.keySet().contains( pFileURI))
            ops.add (Integer.valueOf (2));

        if (ops.size() == 0) return null;
        return (Integer[]) ops.toArray (new Integer[ops.size()]);
    }

    /**
     * Add a file for addition to the deployment set.
     *
     */
    public void addNewFileByURI (String pFileURI) {
        if (pFileURI == null) return;

        addNewFileByURI (pFileURI, null, null);
    }

    public void addNewFileByURI (String pFileURI, String pForwardSourceDevelopmentLine,
                                 String pRollbackSourceDevelopmentLineID) {
        // A null URI is ignored. URI keys are checked only against their own map (false), so the
        // same URI may also be queued for update or delete.
        if (pFileURI == null) return;

        addToForwardSet
        (mFileURIsToAddInput,
         URI_PREFIX + pFileURI,
         pForwardSourceDevelopmentLine,
         false);
        // A file added forward must be deleted on rollback, so the rollback id goes into the
        // delete rollback map under the same key.
        addToRollbackSet
        (mFileURIsToDeleteRollbackInput,
         URI_PREFIX + pFileURI,
         pRollbackSourceDevelopmentLineID,
         false);
    }

    /**
     * Add a file for update in the deployment set.
     *
     */
    public void addFileForUpdateByURI (String pFileURI) {
        addFileForUpdateByURI (pFileURI, null, null);
    }

    public void addFileForUpdateByURI (String pFileURI, String pForwardSourceDevelopmentLine,
                                       String pRollbackSourceDevelopmentLineID) {
        if (pFileURI == null) return;

        addToForwardSet
        (mFileURIsToUpdateInput,
         URI_PREFIX + pFileURI,
         pForwardSourceDevelopmentLine,
         false);
        // An update is undone by another update, so both sides use the update maps.
        addToRollbackSet
        (mFileURIsToUpdateRollbackInput,
         URI_PREFIX + pFileURI,
         pRollbackSourceDevelopmentLineID,
         false);
    }

    /**
     * Add a file for delete in the deployment set.
     *
     */
    public void addFileForDeleteByURI (String pFileURI) {
        addFileForDeleteByURI (pFileURI, null, null);
    }

    public void addFileForDeleteByURI (String pFileURI, String pForwardSourceDevelopmentLine,
                                       String pRollbackSourceDevelopmentLineID) {
        if (pFileURI == null) return;

        addToForwardSet
        (mFileURIsToDeleteInput,
         URI_PREFIX + pFileURI,
         pForwardSourceDevelopmentLine,
         false);
        // Undoing a delete re-adds the file, so the rollback id goes into the add rollback map.
        addToRollbackSet
        (mFileURIsToAddRollbackInput,
         URI_PREFIX + pFileURI,
         pRollbackSourceDevelopmentLineID,
         false);
    }

    /**
     * Add a file for addition to the deployment set.
     *
     */
    public void addNewFileByPath (String pFilePath) {
        addNewFileByPath (pFilePath, null, null);
    }

    public void addNewFileByPath (String pFilePath,
                                  String pForwardSourceDevelopmentLine,
                                  String pRollbackSourceDevelopmentLineID) {
        // Path keys are checked against all three maps on each side, so a path can be queued for
        // only one operation.
        if (pFilePath == null) return;

        // check all maps
        addToForwardSet
        (mFileURIsToAddInput,
         PATH_PREFIX + pFilePath,
         pForwardSourceDevelopmentLine,
         true);
        addToRollbackSet
        (mFileURIsToDeleteRollbackInput,
         PATH_PREFIX + pFilePath,
         pRollbackSourceDevelopmentLineID,
         true);

    }

    /**
     * Add a file for update in the deployment set.
     *
     */
    public void addFileForUpdateByPath (String pFilePath) {
        addFileForUpdateByPath (pFilePath, null, null);
    }

    public void addFileForUpdateByPath (String pFilePath,
                                        String pForwardSourceDevelopmentLine,
                                        String pRollbackSourceDevelopmentLineID) {
        if (pFilePath == null) return;

        // check all maps
        addToForwardSet
        (mFileURIsToUpdateInput,
         PATH_PREFIX + pFilePath,
         pForwardSourceDevelopmentLine,
         true);
        addToRollbackSet
        (mFileURIsToUpdateRollbackInput,
         PATH_PREFIX + pFilePath,
         pRollbackSourceDevelopmentLineID,
         true);
    }

    /**
     * Add a file for delete in the deployment set.
     *
     */
    public void addFileForDeleteByPath (String pFilePath) {
        addFileForDeleteByPath (pFilePath, null, null);
    }

    public void addFileForDeleteByPath (String pFilePath,
                                        String pForwardSourceDevelopmentLine,
                                        String pRollbackSourceDevelopmentLineID) {
        if (pFilePath == null) return;

        // check all maps
        addToForwardSet
        (mFileURIsToDeleteInput,
         PATH_PREFIX + pFilePath,
         pForwardSourceDevelopmentLine,
         true);
        addToRollbackSet
        (mFileURIsToAddRollbackInput,
         PATH_PREFIX + pFilePath,
         pRollbackSourceDevelopmentLineID,
         true);
    }

    /**
     * Add a file for addition to the deployment set.
     *
     */
    public void addNewFileByFileString (String pFileString) {
        addNewFileByFileString (pFileString, null, null);
    }

    /**
     * Add a file for addition to the deployment set.
     *
     */
    public void addNewFileByFileString (String pFileString,
                                        String pForwardSourceDevelopmentLineID,
                                        String pRollbackSourceDevelopmentLineID)  {

        if (pFileString == null) return;

        // Only strings starting with uri: or path: are accepted. The prefix stays part of the key,
        // so "uri:/a.gif" and "path:/a.gif" are separate entries.
        if (!pFileString.startsWith(URI_PREFIX) &&
            !pFileString.startsWith (PATH_PREFIX))
            throw new IllegalArgumentException
                (MessageUtils.getResourceString("deploymentFileDataBadFileString", pFileString));

        // path strings are checked against all maps, URI strings only against their own
        addToForwardSet
        (mFileURIsToAddInput,
         pFileString,
         pForwardSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
        // The all-maps check applies to path strings only, matching what the ByPath and ByURI
        // methods do.
        addToRollbackSet
        (mFileURIsToDeleteRollbackInput,
         pFileString,
         pRollbackSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
    }

    /**
     * Add a file for update in the deployment set.
     *
     */
    public void addFileForUpdateByFileString (String pFileString)  {
        addFileForUpdateByFileString (pFileString, null, null);
    }

    /**
     * Add a file for update in the deployment set.
     *
     */
    public void addFileForUpdateByFileString (String pFileString,
                                              String pForwardSourceDevelopmentLineID,
                                              String pRollbackSourceDevelopmentLineID) {

        if (pFileString == null) return;

        if (!pFileString.startsWith (URI_PREFIX) &&
            !pFileString.startsWith (PATH_PREFIX))
            throw new IllegalArgumentException
                (MessageUtils.getResourceString("deploymentFileDataBadFileString", pFileString));

        addToForwardSet
        (mFileURIsToUpdateInput,
         pFileString,
         pForwardSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
        addToRollbackSet
        (mFileURIsToUpdateRollbackInput,
         pFileString,
         pRollbackSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
    }

    /**
     * Add a file for delete in the deployment set.
     *
     */
    public void addFileForDeleteByFileString (String pFileString)  {
        addFileForDeleteByFileString (pFileString, null, null);
    }

    /**
     * Add a file for delete in the deployment set.
     *
     */
    public void addFileForDeleteByFileString (String pFileString,
                                              String pForwardSourceDevelopmentLineID,
                                              String pRollbackSourceDevelopmentLineID)  {

        if (pFileString == null) return;

        addToForwardSet
        (mFileURIsToDeleteInput,
         pFileString,
         pForwardSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
        addToRollbackSet
        (mFileURIsToAddRollbackInput,
         pFileString,
         pRollbackSourceDevelopmentLineID,
         pFileString.startsWith (PATH_PREFIX));
    }

    /**
     * Add a file for addition to the deployment set.
     *
     */
    public void addNewFile (VirtualFile pFile) {
        addNewFile (pFile, null, null);
    }

    public void addNewFile (VirtualFile pFile,
                            String pForwardSourceDevelopmentLineID,
                            String pRollbackSourceDevelopmentLineID) {

        if (pFile == null) return;

        // Throws IllegalArgumentException unless the file exists in the source file system. This
        // happens before either map is touched.
        validateFile (pFile, false);

        // validate will ensure path exists on source.
        addToForwardSet
        (mFileURIsToAddInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pForwardSourceDevelopmentLineID,
         true);
        addToRollbackSet
        (mFileURIsToDeleteRollbackInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pRollbackSourceDevelopmentLineID,
         true);
    }


    /**
     * Add a file for update in the deployment set.
     *
     */
    public void addFileForUpdate (VirtualFile pFile) {
        addFileForUpdate (pFile, null, null);
    }

    public void addFileForUpdate (VirtualFile pFile,
                                  String pForwardSourceDevelopmentLineID,
                                  String pRollbackSourceDevelopmentLineID) {

        if (pFile == null) return;

        validateFile (pFile, false);

        // validate will ensure path exists on source.
        addToForwardSet
        (mFileURIsToUpdateInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pForwardSourceDevelopmentLineID,
         true);
        addToRollbackSet
        (mFileURIsToUpdateRollbackInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pRollbackSourceDevelopmentLineID,
         true);
    }


    /**
     * Add a file for delete in the deployment set.
     *
     */
    public void addFileForDelete (VirtualFile pFile) {
        addFileForDelete (pFile, null, null);
    }

    public void addFileForDelete (VirtualFile pFile,
                                  String pForwardSourceDevelopmentLineID,
                                  String pRollbackSourceDevelopmentLineID) {

        if (pFile == null) return;

        // For a delete, the file must still resolve in the source file system but must no longer
        // exist there.
        validateFile (pFile, true);

        // validate will ensure path does not exist on source.
        addToForwardSet
        (mFileURIsToDeleteInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pForwardSourceDevelopmentLineID,
         true);
        addToRollbackSet
        (mFileURIsToAddRollbackInput,
         PATH_PREFIX + pFile.getAbsolutePath(),
         pRollbackSourceDevelopmentLineID,
         true);
    }

    /**
     * Validates that the given file exists in the source FM (or, for deletes,
     * that it no longer exists there).
     *
     */
    private void validateFile
    (VirtualFile pFile,
     boolean pIsDelete) {
        // The lookup uses the virtual path in this object's source file system, while the callers
        // build their keys from getAbsolutePath.
        VirtualFile file = getSourceFileSystem().getFile (pFile.getVirtualPath());
        // A path that cannot be resolved fails for adds, updates and deletes alike.
        if (file == null) {
            throw new IllegalArgumentException
                (MessageUtils.getResourceString("deploymentFileDataNoFile", pFile.getPath()));
        }
        if (!pIsDelete && !file.exists()) {
            throw new IllegalArgumentException
                (MessageUtils.getResourceString("deploymentFileDataNoFile", pFile.getPath()));
        }
        if (pIsDelete && file.exists()) {
            throw new IllegalArgumentException
                (MessageUtils.getResourceString("deploymentFileDataFileForDeleteExists", pFile.getPath()));
        }
    }


    /**
     * Persists the deployment data to the repository.
     *
     */
    public void persist (MutableRepository pDeploymentRepository,
                         MutableRepositoryItem pDeploymentItem)
        throws DistributedDeploymentException {

        MutableRepositoryItem item = null;
        try {
            // If this is a new persistence, create a new item.
            // If it's an old one, check to see if it's transient.
            if (mDeploymentDataItem == null) {
                // The first call creates a new deploymentData item.
                item = pDeploymentRepository.createItem ("deploymentData");
            }
            else if (mDeploymentDataItem.isTransient()) {
                // A transient item has not reached the repository yet, so it is filled and added
                // again. Once it is persisted, later calls skip the property writes below.
                item = mDeploymentDataItem;
            }

            // set stuff, add it to the deployment, and save the
            // resulting repository item
            if (item != null) {
                // The stored properties are the type, the source component name, the destination
                // path, the destination as IP:port and the owning deployment.
                item.setPropertyValue ("type",
                                       FILE_TYPE);
                item.setPropertyValue
                    ("source",
                     ((GenericService) getSourceFileSystem ()).getAbsoluteName());
                item.setPropertyValue
                    ("destination",
                     getDestinationFileSystemPath ());
                item.setPropertyValue
                    ("destinationServer",
                     getDestination ().toString ());
                item.setPropertyValue
                    ("deployment",
                     pDeploymentItem);

                // Keeping the item returned by addItem lets later calls see it as persisted.
                mDeploymentDataItem =
                    (MutableRepositoryItem) pDeploymentRepository.addItem (item);
            }

            List deploymentDataList = (List) pDeploymentItem.getPropertyValue
                ("deploymentData");
            // The contains check keeps the deployment from listing this item twice when persist
            // runs again. The deployment item is only updated when its list changed.
            if (!deploymentDataList.contains (mDeploymentDataItem)) {
                deploymentDataList.add (mDeploymentDataItem);
                pDeploymentRepository.updateItem (pDeploymentItem);
            }
        }
        catch (RepositoryException e) {
            // Repository failures are wrapped so callers handle a single exception type.
            throw new DistributedDeploymentException (e);
        }
    }

    /**
     * Returns the repository item this object represents.
     *
     */
    public RepositoryItem getRepositoryItem () {
        return mDeploymentDataItem;
    }

    /**
     * Returns the number of markers associated with this deployment data set,
     * i.e. the sum of the sizes of the fileURIsToAdd/Update/Delete maps.
     *
     */
    public int getMarkerCount () {
        // Rollback maps are not counted. After convertToRollbackData, this counts what used to be
        // the rollback side.
        return mFileURIsToAddInput.size() +
            mFileURIsToUpdateInput.size() +
            mFileURIsToDeleteInput.size();
    }

    /**
     * Converts this data to its inverse, i.e. rollback, form.
     *
     */
    public void convertToRollbackData () {
        // Swaps each forward map with its rollback partner by reference, without copying. A file
        // queued for delete (forward delete, rollback add) thus becomes a forward add whose
        // rollback is a delete. Calling this twice restores the original data.
        LinkedHashMap tempAddMapIn = mFileURIsToAddInput;
        LinkedHashMap tempUpdateMapIn = mFileURIsToUpdateInput;
        LinkedHashMap tempDeleteMapIn = mFileURIsToDeleteInput;

        mFileURIsToAddInput = mFileURIsToAddRollbackInput;
        mFileURIsToUpdateInput = mFileURIsToUpdateRollbackInput;
        mFileURIsToDeleteInput = mFileURIsToDeleteRollbackInput;

        mFileURIsToAddRollbackInput = tempAddMapIn;
        mFileURIsToUpdateRollbackInput = tempUpdateMapIn;
        mFileURIsToDeleteRollbackInput = tempDeleteMapIn;
    }

    @Override
    public Object clone () {
        try {
            // super.clone copies every field by reference. The forward and rollback maps are then
            // replaced with shallow copies, so files added to the clone do not show up in this
            // instance.
            FileDeploymentData fdd = (FileDeploymentData) super.clone();

            // clone in place of data members here
            fdd.mSourceFileSystem = getSourceFileSystem ();
            fdd.mDestination = getDestination ();

            fdd.mDestinationFileSystemPath = getDestinationFileSystemPath ();

            fdd.mFileURIsToAddInput =
                (LinkedHashMap) mFileURIsToAddInput.clone ();
            fdd.mFileURIsToUpdateInput =
                (LinkedHashMap) mFileURIsToUpdateInput.clone ();
            fdd.mFileURIsToDeleteInput =
                (LinkedHashMap) mFileURIsToDeleteInput.clone ();
            fdd.mFileURIsToAddRollbackInput =
                (LinkedHashMap) mFileURIsToAddRollbackInput.clone ();
            fdd.mFileURIsToUpdateRollbackInput =
                (LinkedHashMap) mFileURIsToUpdateRollbackInput.clone ();
            fdd.mFileURIsToDeleteRollbackInput =
                (LinkedHashMap) mFileURIsToDeleteRollbackInput.clone ();

            return fdd;


        }
        catch (CloneNotSupportedException e) {
            // Unreachable in practice, since this class implements Cloneable.
            throw new InternalError();
        }

    }

}
