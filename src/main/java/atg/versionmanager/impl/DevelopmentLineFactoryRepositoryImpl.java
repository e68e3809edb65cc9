/*
 * Creates development lines (branches, workspaces, snapshots) as repository items, looks them up,
 * and wraps each item in a typed object. setVersionManager must be called before use: it sets both
 * the version manager used for logging and URIs and the repository that every query reads, and
 * setRepository can later replace only the repository. createLine checks the requested type
 * against its parent, fills in the name, creation time and parent reference, and then adds the
 * item. createLineWrapper picks the wrapper class from the item's descriptor name. Lookups by name
 * or id read repository item maps keyed on the name property or on the repository id, and give
 * null when the map yields no item.
 */
package atg.versionmanager.impl;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Constants;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.DevelopmentLineFactory;
import atg.versionmanager.impl.util.DevelopmentLineSet;
import atg.versionmanager.util.Messages;
import atg.versionmanager.util.RepositoryItemMap;
import atg.versionmanager.util.RepositoryItemSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class DevelopmentLineFactoryRepositoryImpl
     implements DevelopmentLineFactory, Serializable, Constants
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/DevelopmentLineFactoryRepositoryImpl.java#2 $$Change: 651448 $";


  /**
   * The resource bundle used for creating localized messages.
   */
  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";

  /**
   * Shared by all instances; formats the localized debug messages and error texts from the bundle
   * named above.
   */
  private static Messages mFormatter = new Messages (RESOURCE_BUNDLE_NAME);

  //-------------------------------------
  /** The version manager that creates this factory */
  protected VersionManager m_versionManager;

  /**
   * Repository holding the development line items; it is set from the version manager in
   * setVersionManager and read by every lookup and by createLine.
   */
  protected MutableRepository mRepository;

  //-------------------------------------

  public Set getAllLines(){

      // Queries the generic developmentLine descriptor rather than one line type, and the result
      // is wrapped so callers see DevelopmentLine objects.
      RepositoryItemSet allDevLines = new RepositoryItemSet(mRepository, "developmentLine");
      DevelopmentLineSet wrappedSet = new DevelopmentLineSet(allDevLines, this);
      // Returned read-only, so callers cannot add or remove lines through this set.
      return Collections.unmodifiableSet(wrappedSet);
      
  }

    public DevelopmentLine getLine(VersionManagerURI id) throws VersionException 
    {
	if (m_versionManager.isLoggingDebug())
	    m_versionManager.logDebug(mFormatter.format("MSG_GET_LINE", String.valueOf(id)));
      // Only the name part of the URI is used, so two URIs that differ only in other parts resolve
      // to the same line.
      return getLineByName(id.getNameURIPart());
    }

    //-------------------------------------
  public DevelopmentLine getLineByName(String name) throws VersionException 
  {
      if (m_versionManager.isLoggingDebug())
	  m_versionManager.logDebug(mFormatter.format("MSG_GET_LINE_BY_NAME", name));
      DevelopmentLine line = null;
      Map repositoryMap = new RepositoryItemMap (mRepository,
						 "developmentLine",
						 "name");
      // The map is keyed on the name property; when no item is found, repItem is null and no
      // wrapper is built.
      MutableRepositoryItem repItem = (MutableRepositoryItem) 
      repositoryMap.get(name);
      if (repItem != null)
	  line = createLineWrapper(repItem);
      return line;
  }

  
  //-------------------------------------
  public DevelopmentLine getLineByID(String id) throws VersionException {
    Map developmentLines = new RepositoryItemMap(mRepository, "developmentLine");
    MutableRepositoryItem item = (MutableRepositoryItem) developmentLines.get(id);
    // createLineWrapper returns null for a null item, so an id with no item yields null rather
    // than an exception.
    return createLineWrapper(item);
  }

  //-------------------------------------
  /**
   * Returns the VersionManager that is creating this factory.
   */
  public VersionManager getVersionManager()
  {
    return m_versionManager;
  }
  
  //-------------------------------------
  /**
   * Set the VersionManager that creates this factory.
   */
  public void setVersionManager(VersionManager vm)
  {
      m_versionManager = vm;
    // The repository is taken from the version manager here, so a repository passed to
    // setRepository before this call is overwritten.
    mRepository = vm.getRepository();
  }

  //-------------------------------------
  /**
   * Set the mutable repository used for storing development line repository items.
   */
  public void setRepository(MutableRepository pRepository){
    mRepository = pRepository;
  }
  
  protected MutableRepositoryItem createLine(String type, String name, 
                                             DevelopmentLine parent)
    throws VersionException
  {
    // Only workspaces may be created without a name; they get a generated name once the item has
    // an id.
    if (name == null && !"workspace".equals(type)) {
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_CREATE_LINE_NULL_NAME")));
    }

    // A workspace is rejected as the parent of any line type.
    if (parent instanceof Workspace) 
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_CREATE_LINE_WORKSPACE_CANNOT_BE_PARENT")));

    // A snapshot may not be created from another snapshot.
    if (parent instanceof Snapshot && "snapshot".equals(type))
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_CREATE_LINE_SNAPSHOT_FROM_ANOTHER_SNAPSHOT_NOT_ALLOWED")));
    
    try 
    {
      MutableRepositoryItem newItem = mRepository.createItem(type);
      
      // The repository id exists only after createItem, so this step must follow it; for example,
      // a workspace item with id 1001 is named workspace1001.
      if (name == null && "workspace".equals(type)) 
        name = type + newItem.getRepositoryId();
      
      newItem.setPropertyValue("name", name);

      Timestamp dateCreated = new Timestamp(System.currentTimeMillis());
      newItem.setPropertyValue("dateCreated", dateCreated);

      if (parent != null) 
      {
        // The parent wrapper is resolved back to its stored repository item by its id, so the new
        // item's parent property references that item.
        RepositoryItemMap lines = new RepositoryItemMap(mRepository, "developmentLine");
        RepositoryItem parentItem = (RepositoryItem) lines.get(parent.getID());
        
        newItem.setPropertyValue("parent", parentItem);
      }

      // The item is added only after all of its properties are set; a RepositoryException from any
      // step in the try block is rethrown as a VersionException naming the line.
      mRepository.addItem(newItem);

      return newItem;
    }  catch (RepositoryException e) {
      throw new VersionException(mFormatter.format("ERR_CREATE_LINE", name), e);
    }// -try create
  }//-createLine
  
  //-------------------------------------
  public DevelopmentLine createLineWrapper(MutableRepositoryItem repItem)
    throws VersionException
  {
    if (repItem == null) 
      return null;

    if (m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_GET_LINE_WRAPPER", String.valueOf(repItem)));
	
    DevelopmentLine wrappedLine = null;

    String itemType = null;
    try {
      // The descriptor name read here decides which wrapper class is built below.
      itemType = repItem.getItemDescriptor().getItemDescriptorName();
    }  catch (RepositoryException e) {
      throw
        new VersionException(mFormatter.format("ERR_CREATE_LINE_WRAPPER",
                                               String.valueOf(repItem)),
                             e);
      }

    //The VersionManagerURI points to the wrapper instance. Repositories are not "VersionManagers", so the
   //URI is set to point to THIS VM instead of the repository
    VersionManagerURI id = 
        VersionManagerURI.getURI(-2,
                                 (getVersionManager().getURI() +
                                  "/" +
                                  (String) repItem.getPropertyValue("name")
                                  + VersionManagerURI.getVersionSeparator()
                                  + repItem.getRepositoryId()));
    
    // Each wrapper gets the URI built above, which joins the version manager URI, the line name,
    // the version separator and the repository id; any descriptor name other than the three
    // handled here is rejected with an exception.
    if ("branch".equals(itemType)) 
    {
      if (m_versionManager.isLoggingDebug())
              m_versionManager.logDebug(mFormatter.format("MSG_CREATE_LINE_WRAPPER_TYPE", "branch", String.valueOf(id), String.valueOf(repItem)));
            wrappedLine = new BranchRepositoryImpl(repItem, id, m_versionManager, mRepository, this);
    }
    else if ("workspace".equals(itemType))
    {
      if (m_versionManager.isLoggingDebug())
	m_versionManager.logDebug(mFormatter.format("MSG_CREATE_LINE_WRAPPER_TYPE", "workspace", String.valueOf(id), String.valueOf(repItem)));
      wrappedLine = new WorkspaceRepositoryImpl(repItem, id, m_versionManager, mRepository, this);
    }
    else if ("snapshot".equals(itemType))
    {
      if (m_versionManager.isLoggingDebug())
	m_versionManager.logDebug(mFormatter.format("MSG_CREATE_LINE_WRAPPER_TYPE", "snapshot", String.valueOf(id), String.valueOf(repItem)));
      wrappedLine = new SnapshotRepositoryImpl(repItem, id, m_versionManager, mRepository, this);
    }
    else 
      throw new VersionException(mFormatter.format("ERR_CREATE_LINE_WRAPPER_INVALID_TYPE", String.valueOf(itemType)));
    
    return wrappedLine;
    
  }//-createLineWrapper
  
}//-class DevelopmentLineFactoryRepositoryImpl
