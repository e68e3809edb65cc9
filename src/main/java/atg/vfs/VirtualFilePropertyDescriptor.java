/*
 * Defines a repository property that is never queryable or writable and whose value is a
 * VirtualFile looked up on each read. A setValue call with the attribute filePathPropertyName
 * records which other property of the item holds a string of the form component:path.
 * getPropertyValue reads that string and splits it on colons. It resolves the first part as a
 * global Nucleus component and, if that is a VirtualFileSystem, asks it for the file at the second
 * part. Every failure logs an error through the item's repository and returns null. The type
 * setters reject anything but a scalar VirtualFile.
 */
package atg.vfs;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.StringTokenizer;

public class VirtualFilePropertyDescriptor extends RepositoryPropertyDescriptor {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFilePropertyDescriptor.java#2 $$Change: 651448 $";

  static final String TYPE_NAME = "virtualFile";
  static final String FILE_PATH_PROPERTY_NAME = "filePathPropertyName";

  private String mFilePathPropertyName = null;
  
  public VirtualFilePropertyDescriptor() {
  }
  
  public VirtualFilePropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
  }
  
  public VirtualFilePropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    super (pPropertyName, pPropertyType, pShortDescription);
  }

  /**
   * This is a transient property whose value is determined on the fly.
   */
  @Override
  public boolean isQueryable () {
    return false;
  }
  @Override
  public boolean isWritable () {
    return false;
  }
  
  @Override
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // The item's repository is cast to ApplicationLogging and used as the logger for every error
    // reported below.
    ApplicationLogging logger= (ApplicationLogging)pItem.getRepository();
    if(mFilePathPropertyName == null) {
      if(logger.isLoggingError()) {
        logger.logError("The filePathPropertyName attribute was not defined for the property named " +pItem.getItemDescriptor().getItemDescriptorName());
      }
      return null;
    }
    String vfsPath = (String) pItem.getPropertyValue(mFilePathPropertyName);
    if(vfsPath == null || vfsPath.trim().length() == 0) {
      if(logger.isLoggingError()) {
        logger.logError("The value in property " + mFilePathPropertyName + " cannot be an empty string");
      }
      return null;
    }

    // With returnDelims false, empty tokens are skipped, so "/atg/vfs/Docs:/a.txt" and
    // "/atg/vfs/Docs::/a.txt" both give component "/atg/vfs/Docs" and path "/a.txt".
    StringTokenizer st = new StringTokenizer(vfsPath, ":" , false);
    String component = null;
    String path = null;
    // Counts the tokens seen so far: 0 means the next token is the component, 1 means it is the
    // path, and any further token means the value had too many parts.
    int state = 0;
    while(st.hasMoreTokens()) {
      String tok = st.nextToken();
      if(state == 0) {
        component = tok;
        state++;
      }
      else if(state == 1) {
        path = tok;
        state++;
      }
      else {
        if(logger.isLoggingError()) {
          logger.logError("The VirtualFile path value in property " + pItem.getItemDescriptor().getItemDescriptorName() + " is not formatted correctly. Format is <VFS nucleus path>:<path to file>");
        }
        return null;
      }
    }

    // A value with no colon fills only component and leaves path null, so it is rejected here
    // rather than in the loop.
    if(path == null || path.trim().length() == 0) {
      if(logger.isLoggingError()) {
        logger.logError("The file path cannot be an empty string");
      }
      return null;
    }

    // The component is resolved against the global Nucleus, not one tied to the item or its
    // repository.
    Object nucleusComponent = Nucleus.getGlobalNucleus().resolveName(component);
    if(nucleusComponent == null) {
      if(logger.isLoggingError()) {
        logger.logError(component + " is not a valid nucleus component.");
      }
      return null;
    }

    if(!(nucleusComponent instanceof VirtualFileSystem)) {
      if(logger.isLoggingError()) {
        logger.logError(component + " is not a VirtualFileSystem.");
      }
      return null;
    }      
    VirtualFileSystem vfs = (VirtualFileSystem) nucleusComponent;
    return vfs.getFile(path);
  }

  @Override
  public void setValue(java.lang.String pAttributeName, java.lang.Object pValue) {
    // The parent stores every attribute first; this class additionally keeps only
    // filePathPropertyName, matched case-insensitively, and a null name or value leaves the
    // earlier setting in place.
    super.setValue(pAttributeName, pValue);
    if (pValue==null || pAttributeName==null)
      return;

    if (pAttributeName.equalsIgnoreCase(FILE_PATH_PROPERTY_NAME))
      mFilePathPropertyName = pValue.toString();
  }

  @Override
  public String getTypeName() {
    return TYPE_NAME;
  }
  
  @Override
  public Class getPropertyType() {
    return VirtualFile.class;
  }

  @Override
  public void setPropertyType(Class pClass) {
    // The check compares classes by identity, so even a subtype of VirtualFile is rejected.
    if (pClass != VirtualFile.class)
      throw  new IllegalArgumentException("virtual file properties must be a atg.vfs.VirtualFile");
    else
      super.setPropertyType(pClass);
  }

  @Override
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) {
    // Only null passes, so the property can never point at another item descriptor.
    if (pDesc != null)
      throw  new IllegalArgumentException("virtual file properties must be a atg.vfs.VirtualFile");
  }

  @Override
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) {
    if (pDesc != null)
      throw  new IllegalArgumentException("virtual file properties must be scalars");
  }
}
