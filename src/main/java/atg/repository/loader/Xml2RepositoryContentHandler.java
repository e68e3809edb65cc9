/*
 * Loads repository items from XML documents, one item per file, for the loader. Adds use the
 * configured AddService when one is set, and otherwise an UpdateService told to add when nothing
 * matches; updates use an UpdateService. Removes parse the document only to find the item
 * descriptor, through the schema manager from the root element's namespace and name, and the
 * repository id from the root's attribute. Directories are skipped by each operation, and results
 * are recorded only when the job records them; failures are wrapped in LoaderException with the
 * original exception as the cause.
 */
package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.xml.AddService;
import atg.repository.xml.RepositoryXMLTools;
import atg.repository.xml.UpdateService;
import atg.repository.xml.XMLSchemaConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The loader content handler for item documents (see
 * atg.repository.xml.XMLSchemaManager): each file holds one item. An add
 * goes through the add service if one is set (else through the update
 * service, adding the item); an update through the update service; a
 * remove removes the item the document names.
 */
public class Xml2RepositoryContentHandler extends GenericService implements ContentHandler
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Xml2RepositoryContentHandler.java#2 $$Change: 651448 $";

  RepositoryXMLTools mRepositoryXMLTools;
  AddService mAddService;
  /**
   * Optional: when it is null, or when its add-when-no-match setting does not fit the call,
   * updateService builds a replacement for that call.
   */
  UpdateService mUpdateService;

  public RepositoryXMLTools getRepositoryXMLTools() { return mRepositoryXMLTools; }
  public void setRepositoryXMLTools(RepositoryXMLTools pTools) { mRepositoryXMLTools = pTools; }

  public AddService getAddService() { return mAddService; }
  public void setAddService(AddService pAddService) { mAddService = pAddService; }

  public UpdateService getUpdateService() { return mUpdateService; }
  public void setUpdateService(UpdateService pUpdateService) { mUpdateService = pUpdateService; }

  //-------------------------------------
  UpdateService updateService(boolean pAdding) {
    // Example: a configured service whose isAddWhenNoMatchedItems is false serves updates, but an
    // add gets a fresh service with the flag set to true, so the item is created when none
    // matches.
    if (mUpdateService != null && (!pAdding || mUpdateService.isAddWhenNoMatchedItems()))
      return mUpdateService;
    // The fresh service shares the schema manager and XML tools and copies this component's debug
    // logging; it is not stored, so each such call builds a new one.
    UpdateService s = new UpdateService();
    s.setSchemaManager(mRepositoryXMLTools.getSchemaManager());
    s.setRepositoryXMLTools(mRepositoryXMLTools);
    s.setAddWhenNoMatchedItems(pAdding);
    s.setLoggingDebug(isLoggingDebug());
    return s;
  }

  //-------------------------------------
  public void processAdd(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    if (pFile.isDirectory())
      return; // a folder holds no item document
    RepositoryItem item;
    // Try-with-resources closes the stream before the result is recorded, also when the service
    // throws.
    try (InputStream in = new FileInputStream(pFile)) {
      item = mAddService != null ? mAddService.addItem(in) : updateService(true).updateItem(in);
    }
    catch (Exception e) {
      throw new LoaderException("cannot add " + pFile + ": " + e, e);
    }
    // Recording sits outside the try, so a recording failure is not reported as a failed add.
    record(pJob, item, pFile, OperationType.ADD);
  }

  public void processUpdate(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    if (pFile.isDirectory())
      return;
    RepositoryItem item;
    try (InputStream in = new FileInputStream(pFile)) {
      item = updateService(false).updateItem(in);
    }
    catch (Exception e) {
      throw new LoaderException("cannot update from " + pFile + ": " + e, e);
    }
    record(pJob, item, pFile, OperationType.UPDATE);
  }

  public void processRemove(File pFile, InternalTypeMapping pMapping, InternalJob pJob) throws LoaderException {
    if (pFile.isDirectory())
      return;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      // Namespace-aware parsing gives the root a namespace URI and local name, which the schema
      // manager uses to find the item descriptor.
      Element root = f.newDocumentBuilder().parse(pFile).getDocumentElement();
      // getLocalName can be null for a node that was not built namespace-aware; the tag name is
      // used then.
      String local = root.getLocalName() == null ? root.getTagName() : root.getLocalName();
      RepositoryItemDescriptor desc = mRepositoryXMLTools.getSchemaManager()
        .getItemDescriptor(root.getNamespaceURI(), local);
      String id = mRepositoryXMLTools.getRepositoryIdentifier(root.getAttribute(XMLSchemaConstants.REPOSITORY_ID));
      // A missing descriptor, or a null or empty id from getRepositoryIdentifier, means the
      // document names no item to remove.
      if (desc == null || id == null || id.length() == 0)
        throw new LoaderException(new atg.repository.RepositoryException("no item named in " + pFile));
      ((MutableRepository) desc.getRepository()).removeItem(id, desc.getItemDescriptorName());
      if (pJob != null && pJob.isRecordingResults())
        pJob.addResult(desc.getItemDescriptorName(), id, pFile.getAbsolutePath(), OperationType.REMOVE);
    }
    catch (LoaderException e) {
      // Rethrown unchanged, so the no-item error keeps its own cause instead of being wrapped
      // again by the general handler below.
      throw e;
    }
    catch (Exception e) {
      throw new LoaderException("cannot remove the item of " + pFile + ": " + e, e);
    }
  }

  void record(InternalJob pJob, RepositoryItem pItem, File pFile, OperationType pOp) throws LoaderException {
    // A null item or a job that does not record results is skipped without error.
    if (pItem == null || pJob == null || !pJob.isRecordingResults())
      return;
    try {
      pJob.addResult(pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(),
                     pFile.getAbsolutePath(), pOp);
    }
    catch (atg.repository.RepositoryException e) {
      // The descriptor lookup can throw RepositoryException; it is wrapped so callers see only
      // LoaderException.
      throw new LoaderException(e);
    }
  }
}
