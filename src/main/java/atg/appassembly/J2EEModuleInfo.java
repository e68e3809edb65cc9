package atg.appassembly;

import java.io.File;
import java.util.jar.Manifest;

/**
 * This represents a Java2 Enterprise Edition Module.
 * 
 *
 */
public interface J2EEModuleInfo {
  /**
   * Module types are plain ints from 0 to 3, and 0 means the type was not determined. getModuleURI
   * and getContextRoot return defaults only while no value has been set through their setters.
   * isTempSourceFile tells the owner that the source file should be deleted after use.
   * getAssemblerPriority has no setter, so priority comes only from the implementation.
   * getManifest gives the module's META-INF/MANIFEST.MF, which the other getters may read for
   * their values.
   */
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/J2EEModuleInfo.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------------------------------------
  /**Constant indicating an unknown J2EE module type  */
  public static final int J2EE_MODULE_TYPE_UNKNOWN = 0;

  //----------------------------------------------------------------------------------
  /** Constant specifying Web Application J2EE module format  */
  public static final int J2EE_MODULE_TYPE_WEB_APP = 1;
    
  //----------------------------------------------------------------------------------
  /** Constant specifying EJB Jar J2EE module format  */
  public static final int J2EE_MODULE_TYPE_EJB_JAR = 2;

  //----------------------------------------------------------------------------------
  /** Constant specifying a J2EE Connector (rar) module format */
  public static final int J2EE_MODULE_TYPE_CONNECTOR_RAR = 3;
  
  //----------------------------------------------------------------------------------
  /** Returns the type of this J2EE module.<br>  
   Valid values are {@link #J2EE_MODULE_TYPE_UNKNOWN}, 
   {@link #J2EE_MODULE_TYPE_WEB_APP}, {@link #J2EE_MODULE_TYPE_EJB_JAR}, or 
   {@link #J2EE_MODULE_TYPE_CONNECTOR_RAR}
   
   @return Constant specifying a J2EE module type
   */
  public int getModuleType();

  //----------------------------------------------------------------------------------
  /**
   * A name that can be used to associate another object with this one.
   */
  public String getName();

  //----------------------------------------------------------------------------------
  /**
   * Name of the {@link DynModuleInfo} this corresponds to.
   */
  public String getSourceDynModuleName();

  //----------------------------------------------------------------------------------
  /**
   * Path within the source module we pull this from.
   */
  public String getPathInDynModule();

  //----------------------------------------------------------------------------------
  /**
   * A planned source file that we may not directly pull from, but may result
   *  in files that we will pull from.
   */
  public File getSourceFile();

  /**
   * Whether the source file is a temp file we created and should delete.
   */
  public boolean isTempSourceFile();
  
  /**
   * Module URI required for .ear organization. If it isn't set explicitly,
   * use a flattened version for this module. 
   */
  public String getModuleURI() ;

  /**
   * Set module URI required for .ear organization. 
   * @param pModuleUri
   */
  public void setModuleURI(String pModuleUri);
  
  /** get output directory name within EAR file. 
   * @return output directory name within EAR file.
   */
  public String getOutputDirectoryName();
  
  /** 
   * Get application "context root".
   * This can be specified in several
   *  ways. If it isn't set explicitly, use a flattened version for this module. 
   * 
   * @return the context root to be used
   */
  public String getContextRoot();
  
  /**
   * Set context root.
   * @param pContextRoot
   */
  public void setContextRoot(String pContextRoot);

  /**
   * The manifest of this module (META-INF/MANIFEST.MF).
   */
  public Manifest getManifest();

  //----------------------------------------------------------------------------------
  /**
   * Assembler priority of this module.
   * Getter only.
   */
  public int getAssemblerPriority();

  //----------------------------------------------------------------------------------
  /**
   * Whether this module is an enterprise Nucleus war.
   */
  public boolean isEnterpriseNucleusWar();

  //----------------------------------------------------------------------------------
  /**
   * Whether this module uses the Dynamo class path.
   */
  public boolean isUseDynamoClassPath();

  //----------------------------------------------------------------------------------
  /**
   * Whether this module is a bootstrap module.
   */
  public boolean isBootstrapModule();

} // J2EEModuleInfo
