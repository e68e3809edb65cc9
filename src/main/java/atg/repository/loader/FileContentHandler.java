package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;

import java.io.File;

/**
 * The loader content handler for plain files and folders: each one becomes
 * an item of its mapping's item descriptor, with the id the mapping gives
 * the file (idValueForFile) and the path, folder and content the mapping
 * assigns (assignMetaData). An update changes the item found for the file
 * (by the mapping's path property, a content item type's path, else by its id), adding it if there is
 * none; a remove removes it.
 */
public class FileContentHandler extends GenericService implements ContentHandler
{
  public void processAdd(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    checkConfig(pMapping);
    try {
      MutableRepository repository = pMapping.getRepository();
      String id = pMapping.idValueForFile(pFile);
      MutableRepositoryItem item = id == null ? repository.createItem(pMapping.getItemDescriptorName())
        : repository.createItem(id, pMapping.getItemDescriptorName());
      pMapping.assignMetaData(item, pFile);
      record(pJob, repository.addItem(item), pFile, OperationType.ADD);
    }
    catch (Exception e) {
      throw new LoaderException("cannot add " + pFile + ": " + e, e);
    }
  }

  public void processUpdate(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    checkConfig(pMapping);
    RepositoryItem found = find(pFile, pMapping);
    if (found == null) {
      processAdd(pFile, pMapping, pJob);
      return;
    }
    try {
      MutableRepository repository = pMapping.getRepository();
      MutableRepositoryItem item = repository.getItemForUpdate(found.getRepositoryId(), pMapping.getItemDescriptorName());
      pMapping.assignMetaData(item, pFile);
      repository.updateItem(item);
      record(pJob, item, pFile, OperationType.UPDATE);
    }
    catch (Exception e) {
      throw new LoaderException("cannot update from " + pFile + ": " + e, e);
    }
  }

  public void processRemove(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    checkConfig(pMapping);
    RepositoryItem found = find(pFile, pMapping);
    if (found == null)
      throw new LoaderException(new RepositoryException("no " + pMapping.getItemDescriptorName() + " item for " + pFile));
    try {
      pMapping.getRepository().removeItem(found.getRepositoryId(), pMapping.getItemDescriptorName());
      record(pJob, found, pFile, OperationType.REMOVE);
    }
    catch (Exception e) {
      throw new LoaderException("cannot remove the item of " + pFile + ": " + e, e);
    }
  }

  // (the loader manager handles a LoaderException through its source exception, so each has one)

  /** validates the mapping (once it passes, the mapping keeps it), which also looks up its descriptors */
  void checkConfig(InternalTypeMapping pMapping) throws LoaderException {
    String errors = pMapping.isValidConfig();
    if (errors != null)
      throw new LoaderException(new RepositoryException("invalid type mapping " + pMapping + ": " + errors));
  }

  /** the item of the file: the one whose path property holds its path, else the one of its id */
  RepositoryItem find(File pFile, InternalTypeMapping pMapping) throws LoaderException {
    try {
      String descriptor = pMapping.getItemDescriptorName();
      if (pMapping.getPathPropertyName() != null) {
        RepositoryView view = pMapping.getRepository().getView(descriptor);
        QueryBuilder qb = view.getQueryBuilder();
        RepositoryItem[] found = view.executeQuery(qb.createComparisonQuery(
          qb.createPropertyQueryExpression(pMapping.getPathPropertyName()),
          qb.createConstantQueryExpression(pMapping.contentRootRelativePath(pFile)), QueryBuilder.EQUALS));
        return found == null || found.length == 0 ? null : found[0];
      }
      if (pMapping.getUpdatePropertyConfiguration() == UpdatePropertyConfiguration.CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP) {
        // a content or folder item: the one the content repository finds by the file's path
        ContentRepository repository = (ContentRepository) pMapping.getRepository();
        String path = pMapping.computeAlignedPath(pMapping.contentRootRelativePath(pFile));
        RepositoryItem item = repository.getItemByPath(path);
        return item != null ? item : (RepositoryItem) repository.getFolderByPath(path);
      }
      String id = pMapping.idValueForFile(pFile);
      return id == null ? null : pMapping.getRepository().getItem(id, descriptor);
    }
    catch (Exception e) {
      throw new LoaderException("cannot find the item of " + pFile + ": " + e, e);
    }
  }

  void record(InternalJob pJob, RepositoryItem pItem, File pFile, OperationType pOp) throws Exception {
    if (pJob != null && pJob.isRecordingResults())
      pJob.addResult(pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(),
                     pFile.getAbsolutePath(), pOp);
  }
}
