/*
 * Creates a version-manager snapshot under the name given by the name attribute and returns the
 * Snapshot object.
 */
package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The CreateSnapshotAction class creates an snapshot 
 * by name: snapshotName 
 * <p>
 */
public class CreateSnapshotAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/CreateSnapshotAction.java#2 $$Change: 651448 $";


  public CreateSnapshotAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public void construct (Node pNode, Test pTest) 
    throws Exception
  { NamedNodeMap attrs = pNode.getAttributes();
    setSnapshotName (ValidatedTestParser.getAttribute (attrs, NAME));
    super.construct (pNode, pTest); }

  public Object execute (Object pRuntimeArgs)  
    throws RepositoryException 
  {  
    // The configured repository must be a VersionRepository, or this cast throws a
    // ClassCastException.
    VersionManager versionManager = ((VersionRepository)getRepository()).getVersionManager(); 
    Snapshot snapshot = null;
    try {
      // Unlike CreateBranchAction, no timestamp is added, so the snapshot carries exactly the
      // configured name.
      snapshot = 
        versionManager.createSnapshot(
           getSnapshotName()
           );
      } catch (VersionException e) 
      {
        // VersionException is wrapped so execute throws only RepositoryException.
        throw new RepositoryException(e);
      }
  
    return snapshot;
  }

  public String getSnapshotName() {
    return mSnapshotName;
  }

  public void setSnapshotName(String mSnapshotName) {
    this.mSnapshotName = mSnapshotName;
  }

  private String mSnapshotName;
}
