package atg.deployment.file;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.naming.NameContext;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.service.jdbc.SwitchingDataSource;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.ContentRepositoryVFSService;
import atg.vfs.switchable.SwitchableLocalFileSystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

/** This class is used to maintain a cache of Objects used on the target
  * system.  The cache is used to avoid the overhead of creating and
  * destroying the objects over and over.
  */

public class ShadowComponentCache 
{
  //-------------------------------------
  /** Class version string. **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/ShadowComponentCache.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // constructors

  public ShadowComponentCache(ApplicationLogging pLog)
  {
    // Must not be null; it is used when a shadow fails to start.
    mLog = pLog;
  }

  ApplicationLogging mLog = null;

  //---------------------------------------------------------------------------
  // property: NameToComponent

  Map mNameToComponent = Collections.synchronizedMap(new HashMap());

  //---------------------------------------------------------------------------
  // method: getPossibleShadowComponent

  /** Returns either the original component passed in or a possible shadow
    * created based on the component_class.  If a new shadow is created, the
    * new shadow is cached; otherwise, nothing is cached.
    */
  public synchronized Object getPossibleShadowComponent(String pComponentPath,
                                                        Object pComponent)
    throws DeploymentTargetException
  {
    //access to the mapping must be synchronized
    ComponentHolder holder = 
      (ComponentHolder)mNameToComponent.get(pComponentPath);
    // A cached entry is returned for any later call with this path, whatever pComponent is passed,
    // so the cache key is the path alone.
    if(holder!=null){
      // Refreshing the time here makes removeIdleComponents measure idleness from the last lookup
      // rather than from creation.
      holder.setAccessTime(System.currentTimeMillis());
      return holder.getComponent();
    }

    //if we get here then we have to create the component
    Object shadow = null;

    //first check for a switchable vfs
    if(pComponent instanceof SwitchableLocalFileSystem){
      shadow = getShadowVFS((SwitchableLocalFileSystem)pComponent);
    }

    //second check for a ContentRepositoryVFSService
    if(pComponent instanceof ContentRepositoryVFSService){
      // Both type checks run; if a component matched both, the repository shadow would replace the
      // staging store.
      ContentRepositoryVFSService rvfs = (ContentRepositoryVFSService)pComponent;
      Repository repository = rvfs.getContentRepository();

      // Unwrapping lets a secured repository that wraps a GSA repository still reach its data
      // source.
      if(repository instanceof GenericSecuredRepository){
        repository = ((GenericSecuredRepository)repository).getRepository();
      }

      if(repository instanceof GSARepository){
        DataSource ds = ((GSARepository)repository).getDataSource();
        // Only a switching data source has a next data source to point the shadow at; any other
        // kind leaves the original component in use.
        if(ds instanceof SwitchingDataSource){
          shadow = getShadowRVFS(pComponentPath,
                                 rvfs,
                                 (GSARepository)repository,
                                 (SwitchingDataSource)ds);
        }
      }
    }

    //now determine what to return
    if(shadow!=null 
        && shadow!=pComponent){
      // Only a distinct new object is cached, so a null or identical result is worked out again on
      // every call for that path.
      mNameToComponent.put(pComponentPath,
                            new ComponentHolder(shadow,
                                                System.currentTimeMillis()));
      return shadow;
    }

    //if we get here, then either no shadow is available, or the shadow is the
    //same as the pComponent passed in; return shadow if not null
    if(shadow!=null){
      return shadow;
    }

    //otherwise return the component passed in.
    return pComponent;
  }

  //---------------------------------------------------------------------------
  // method: getShadowVFS

  /** Returns the staging data store of the switchable vfs as the shadow vfs.
    */
  VirtualFileSystem getShadowVFS(SwitchableLocalFileSystem pVFS)
  {
    
    // The staging store must be a VirtualFileSystem, or this cast throws ClassCastException.
    return  (VirtualFileSystem)pVFS.getStagingDataStore();
  }

  //---------------------------------------------------------------------------
  // method: getShadowRVFS

  VirtualFileSystem getShadowRVFS(String pComponentPath,
                                  ContentRepositoryVFSService pVFS,
                                  GSARepository pRepository,
                                  SwitchingDataSource pDataSource)
    throws DeploymentTargetException
  {
    //This method is actually a factory

    try{
      //Get the datasource for the shadowDataSource
      DataSource shadowDataSource = pDataSource.getNextDataSource();

      NameContext mainContext = pRepository.getNameContext();
      
      //create the shadow repository

      //base the name on the repository's name
      String name = pRepository.getName() + "-shadow";

      //create the shadow repository
      Nucleus nuke = pRepository.getNucleus();
      Configuration config = 
        pRepository.getServiceConfiguration();
      NucleusNameResolver nameResolver = 
        new NucleusNameResolver(nuke, mainContext, true);
      GSARepository shadowRepository = (GSARepository)
        config.createNewInstance(pRepository);
      // Configuration copies the original's properties, including its data source, so the setters
      // below must come after this call to take effect.
      config.configureService(shadowRepository, nameResolver, pRepository);
      
      //disable hot cache switching for the shadow repository
      shadowRepository.setCacheSwitchHot(false);
      
      //make sure the shadow's datasource is set, avoiding the start up
      //of another switcher
      shadowRepository.setDataSource(shadowDataSource);    
      
      //register the shadow under its own name in the main context
      mainContext.putElement(name, shadowRepository);

      //service it
      ServiceEvent startEvent =
        new ServiceEvent(pRepository, shadowRepository, nuke, config);
      // Started only after its data source is replaced, so startup runs against the next data
      // source.
      shadowRepository.startService(startEvent);

      //create the shadow ContentRepositoryVFSService for the new repository

      //base the name on the rvfss name
      NameContext rvfsContext = pVFS.getNameContext();
      // Both shadows are registered in the repository's name context under the original name plus
      // "-shadow"; rvfsContext is used only to resolve references.
      String rvfsName = pVFS.getName() + "-shadow";
      Configuration rvfsConfig = pVFS.getServiceConfiguration();
      NucleusNameResolver rvfsResolver =
        new NucleusNameResolver(nuke, rvfsContext, true);
      ContentRepositoryVFSService rvfs = (ContentRepositoryVFSService)
        rvfsConfig.createNewInstance(pVFS);
      // Must precede setContentRepository, or the copied configuration would point the new service
      // back at the original repository.
      rvfsConfig.configureService(rvfs, rvfsResolver, pVFS);
      
      //point it to the shadow repository created above
      rvfs.setContentRepository(shadowRepository);

      //name it
      mainContext.putElement(rvfsName, rvfs);

      //service the new vfs
      ServiceEvent startRVFSEvent =
        new ServiceEvent(pVFS, rvfs, nuke, rvfsConfig);
      rvfs.startService(startRVFSEvent);

      // The shadow service is returned, not the shadow repository, and the caller caches it.
      return rvfs;

    }catch(ServiceException exc){
      // The wrapped exception is logged here and thrown as well, so callers see it even when error
      // logging is off.
      DeploymentTargetException depExc = new DeploymentTargetException(
        "shadowCacheCantStartRepository",
        MessageUtils.getResourceString("shadowCacheCantStartRepository",
                                       pComponentPath),
                                       exc);
      if(mLog.isLoggingError()){
        mLog.logError(depExc);
      }
      
      throw depExc;
    }

  }

  //---------------------------------------------------------------------------
  // method: removeComponent

  /** Remove a specific component from the map based on the long component
    * path.
    */
  public boolean removeComponent(String pComponentPath)
  {
    // True only if the path had an entry.
    return 
      mNameToComponent.remove(pComponentPath)!=null ?
        true : false;
  }

  //---------------------------------------------------------------------------
  // method: removeAllComponents

  /** Remove everything.
    */
  public void removeAllComponents()
  {
    // Only drops the cache entries; the shadow services stay registered in their name contexts.
    mNameToComponent.clear();
  }

  //---------------------------------------------------------------------------
  // method: removeIdleComponents

  /** Removes any holder whose last access time was before pTime.
    */
  public void removeIdleComponents(long pTime)
  {
    synchronized(mNameToComponent){
      Iterator keys = mNameToComponent.keySet().iterator();
      while(keys.hasNext()){
        Object key = keys.next();
        ComponentHolder holder = (ComponentHolder)mNameToComponent.get(key);
        // A key with no holder is dropped as well.
        if(holder==null
            || holder.getAccessTime()<pTime){
          // Removing through the key iterator also removes the entry from the map. Entries whose
          // access time equals pTime are kept.
          keys.remove();
        }
      }
    }
  }
  
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  // class: ComponentHolder

  /** Holds a component and its last access time
    */
  class ComponentHolder
  {
    //---------------------------------------------------------------------------
    // constants

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/ShadowComponentCache.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------
    // constructor

    public ComponentHolder(Object pComponent, long pAccessTime)
    {
      mComponent = pComponent;
      mAccessTime = pAccessTime;
    }
    
    //---------------------------------------------------------------------------
    // property: Component

    Object mComponent = null;

    //---------------------------------------------------------------------------
    // property: getComponent

    Object getComponent()
    {
      return mComponent;
    }
    
    //---------------------------------------------------------------------------
    // property: AccessTime

    long mAccessTime = 0;

    //---------------------------------------------------------------------------
    // property: getAccessTime

    long getAccessTime()
    {
      return mAccessTime;
    }

    //---------------------------------------------------------------------------
    // property: setAccessTime

    void setAccessTime(long pAccessTime)
    {
      mAccessTime = pAccessTime;
    }
 
  }

}
