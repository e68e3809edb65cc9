/*
 * Loads a pipeline registry XML file and keeps the result as a PipelineRegistryConfiguration. It
 * exposes the processor descriptors, plus sorted and de-duplicated arrays of processor category
 * names and pipeline manager names. doStartService and reinitialize both parse the file first and
 * then rebuild the two name arrays from the configuration just stored, so the parse must come
 * before the rebuild. reinitialize reparses only when the file reports a change since the last
 * read.
 */
package atg.service.pipeline;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.configuration.PipelineConfigurationTagProcessor;
import atg.service.pipeline.configuration.PipelineManagerDescriptor;
import atg.service.pipeline.configuration.PipelineRegistryConfiguration;
import atg.service.pipeline.configuration.ProcessorDescriptor;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;

/**
 *
 * This class performs registry functions for the pipeline manager
 * components.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/PipelineRegistry.java#2 $$Change: 651448 $
 *
 */
public class PipelineRegistry extends GenericService 
{
  //-------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineRegistry.java#2 $$Change: 651448 $";

  /** Get resource bundle name */
  private static final String RESOURCE_BUNDLE =
    "atg.service.pipeline.ConfigurationResources";
    
  //-------------------------------------
  private PipelineRegistryConfiguration mRegistryConfiguration;

  //-------------------------------------
  /**
   * This field holds a handle to a resource bundle object.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE, 
                             LangLicense.getLicensedDefault()); 

  /**
   * List of processor categories.
   **/
  private String[] mProcessorCategories;
    
  /**
   * List of registered PipelineManager names.
   **/
  private String[] mPipelineManagers;
  
  //-------------------------------------
  // Property: configurationFile
  //-------------------------------------

   /**
    * Holds property configurationFile.
    **/
    private XMLFile mConfigurationFile;
    
    /**
     * <p>
     * Get configuration file.
     * </p>
     */
    public XMLFile getConfigurationFile() {
      return mConfigurationFile; 
    }//-- end getConfigurationFile()
    
    /**
     * <p>
     * Set configuration file.
     * </p>
     */
    public void setConfigurationFile(XMLFile pFile) {
      mConfigurationFile = pFile; 
    }//-- end setConfigurationFile()
    
  //-------------------------------------
  /**
   * Initializes the serving configuration.
   **/
  public void doStartService()
    throws ServiceException
  {
    if (isLoggingInfo())
      logInfo(ResourceUtils.getMsgResource("StartingPipelineRegistry",
                                           RESOURCE_BUNDLE, sResourceBundle));

    // parseConfigurationFile throws when no file is set, so the service fails to start instead of
    // running without a configuration. If it throws, the field keeps its earlier value.
    mRegistryConfiguration = parseConfigurationFile();
    // These calls must follow the assignment above, because both read mRegistryConfiguration,
    // directly or through getPipelineProcessors.
    createCategoryList();
    createManagerList();
  } // end doStartService

  //-------------------------------------
  /**
   * Returns an array of all of the pipeline processors.
   **/
  public ProcessorDescriptor[] getPipelineProcessors()
  {
    // Returns null, not an empty array, before any successful parse or when the file defines no
    // processor registry. Callers, including createCategoryList, must check for null.
    if (mRegistryConfiguration     == null ||
        mRegistryConfiguration.
        getProcessorRegistry()     == null)
      return null;
    else
      return mRegistryConfiguration.
             getProcessorRegistry().
             getProcessors();
  } // end getPipelineProcessors()

  //-------------------------------------
  /**
   * Returns an array of all of the categories.
   **/
  public String[] getPipelineProcessorCategories()
  {
    // Stays null until a parse yields a processor registry. After that it holds unique, non-null
    // names in natural String order.
    return mProcessorCategories;    
  }

  //-------------------------------------
  /**
   * Returns an array of the names of all of the pipeline managers.
   **/
  public String[] getPipelineManagers()
  {
    return mPipelineManagers;
  } // end getPipelineManagers()

  //-------------------------------------
  /**
   * Rereads XML file if it has been modified since last read.
   **/
  public void reinitialize()
    throws ServiceException
  {
    if ( isLoggingInfo() )
      logInfo(ResourceUtils.getMsgResource("ReinitializingXMLFile",
                                           RESOURCE_BUNDLE,
                                           sResourceBundle));

    try {
      // A missing file is skipped quietly here, whereas parseConfigurationFile throws for it. A
      // hasBeenModified failure is wrapped in a ServiceException below.
      if(    getConfigurationFile() != null
          && getConfigurationFile().hasBeenModified() ) {
        
        mRegistryConfiguration = parseConfigurationFile();
        createCategoryList();
        createManagerList();
      }
    }
    catch ( XMLFileException fe ) {
      throw new ServiceException(fe);
    }
  } // end reinitialize()


  //-------------------------------------
  /**
   * Attempts to read the XML file described within our
   * setConfigurationFile property.  In the event of a
   * failure throws a ServiceException with a meaningful message.
   **/
  private PipelineRegistryConfiguration parseConfigurationFile()
    throws ServiceException
  {
    XMLFile configurationFile = getConfigurationFile();
    if ( configurationFile == null )
      throw new ServiceException
        (ResourceUtils.getMsgResource("pipelineRegistryNoConfigurationFile",
                                      RESOURCE_BUNDLE, 
                                      sResourceBundle));

    // Declared outside the try so the finally block can close the stream on every exit path.
    InputStream fin = null;
    try {
      fin = configurationFile.getAsStream();

      PipelineConfigurationTagProcessor tagProcessor=
        new PipelineConfigurationTagProcessor();

      // The cast relies on the tag processor returning a PipelineRegistryConfiguration for this
      // file.
      return (PipelineRegistryConfiguration)tagProcessor.parse(fin);
    }
    catch (XMLFileException e) {
      // Only the text of an XMLFileException is kept. The IOException and SAXException cases below
      // build localized messages that take the file and the exception text as arguments.
      throw new ServiceException(e.toString());
    }
    catch (IOException e) {
      Object[] args = {configurationFile,
                       e.toString() };
      throw new ServiceException(
        ResourceUtils.getMsgResource("pipelineRegistryCantReadConfigurationFile",
                                     RESOURCE_BUNDLE,
                                     sResourceBundle,
                                     args));
    }
    catch (SAXException e) {
      Object[] args = {configurationFile,
                       e.toString() };
      throw new ServiceException(
        ResourceUtils.getMsgResource("pipelineRegistryCantParseConfigurationFile",
                                     RESOURCE_BUNDLE,
                                     sResourceBundle,
                                     args));
    }
    finally {
      // A failure to close is swallowed so that it does not replace the returned configuration or
      // the exception already being thrown.
      try {
        if (fin != null)
          fin.close();
      }
      catch (IOException ioe) {
        // ignore
      }
    }
  } // end parseConfigurationFile();

  //-------------------------------------
  private void createCategoryList ()
  {
    String category;
    ProcessorDescriptor[] processors = getPipelineProcessors();
 
    // With no processors the method returns early, leaving mProcessorCategories as it was from any
    // earlier parse.
    if ( processors == null )
      return;
    
    // The contains check removes duplicates and null categories are skipped. For example,
    // categories b, a, null, b give the array [a, b].
    ArrayList categories = new ArrayList(5);
    for(int i=0;i<processors.length;i++) {
      category = processors[i].getProcessorCategory();
      if ( category != null && categories.contains(category) == false ) {
        categories.add(category);
      }
    }
    // Natural String ordering is case-sensitive, so for example "Zeta" sorts before "alpha".
    Collections.sort(categories);

    mProcessorCategories = new String[categories.size()];
    int index = 0;
    ListIterator iter = categories.listIterator();
    while ( iter.hasNext() ) {
      mProcessorCategories[index++] = (String)iter.next();
    }
  }

  //-------------------------------------
  private void createManagerList ()
  {
    String pm;
    
    // As with categories, a missing manager registry leaves mPipelineManagers unchanged.
    if ( mRegistryConfiguration == null ||
         mRegistryConfiguration.getPipelineManagerRegistry() == null )
    {
      return;
    }
    
    PipelineManagerDescriptor[] managerDescriptors = mRegistryConfiguration.
                                  getPipelineManagerRegistry().
                                  getPipelineManagers();
    
    // The capacity is the descriptor count, an upper bound, since duplicate and null names are
    // dropped.
    ArrayList managerList = new ArrayList(managerDescriptors.length);
    for(int i=0;i<managerDescriptors.length;i++) {
      pm = managerDescriptors[i].getName();
      if ( pm != null && managerList.contains(pm) == false ) {
        managerList.add(pm);
      }
    }
    Collections.sort(managerList);

    mPipelineManagers = new String[managerList.size()];
    int index = 0;
    ListIterator iter = managerList.listIterator();
    while ( iter.hasNext() ) {
      mPipelineManagers[index++] = (String)iter.next();
    }
  }
}
