/*
 * Holds the source path, repository id, item descriptor name and operation type of one processed
 * item, plus an optional reference to the Batch that contains it. Every field is package-private
 * and can be changed through setters. Both constructors fill the four data fields, but only the
 * five-argument one also sets the container. toString shows the four data fields but not the
 * container.
 */
package atg.repository.loader;

import java.io.Serializable;

/**
 * Represents a single result for an item/file processed by a Job.
 */

public class ResultImpl
  implements InternalResult, Serializable
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ResultImpl.java#2 $$Change: 651448 $";

  /**
   * Stays null after the four-argument constructor until setContainer is called.
   */
  Batch mContainer;
  String mSourcePath;
  String mRepositoryId;
  String mItemDescriptorName;
  OperationType mOperationType;
  
  //-------------------------------------

  
  public void setContainer(Batch pContainer) {
    mContainer = pContainer;
  }
  public Batch getContainer() {
    return mContainer;
  }

  public void setSourcePath(String pSourcePath) {
    mSourcePath = pSourcePath;
  }
  public String getSourcePath() {
    return mSourcePath;
  }
  
  public void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
  }
  public String getRepositoryId() {
    return mRepositoryId;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  public void setOperationType(OperationType pOperationType) {
    mOperationType = pOperationType;
  }

  public OperationType getOperationType() {
    return mOperationType;
  }

  /**
   * Returns true for every instance, whatever the fields hold.
   */
  public boolean getElementType() {
    return true;
  }

  /**
   * ResultListImpl.add uses this form, so results built that way have no containing Batch.
   */
  public ResultImpl(String pSourcePath, String pRepositoryId, 
                    String pItemDescriptorName, OperationType pOpType) {
    mSourcePath = pSourcePath;
    mRepositoryId = pRepositoryId;
    mItemDescriptorName = pItemDescriptorName;
    mOperationType = pOpType;
  }
  public ResultImpl(Batch pContainer, String pSourcePath, String pRepositoryId,
                    String pItemDescriptorName, OperationType pOpType) {
    mContainer = pContainer;
    mSourcePath = pSourcePath;
    mRepositoryId = pRepositoryId;
    mItemDescriptorName = pItemDescriptorName;
    mOperationType = pOpType;
  }

  /** @see java.lang.Object#toString() */   
  public String toString() {
    // A null field prints as the text null, so a result with no id starts Result[path:a.xml,
    // id:null, descriptor:...
    StringBuffer buf = new StringBuffer();
    buf.append("Result[path:");
    buf.append(mSourcePath);
    buf.append(", id:");
    buf.append(mRepositoryId);
    buf.append(", descriptor:");
    buf.append(mItemDescriptorName);
    buf.append(", operation:");
    buf.append(mOperationType);
    buf.append(']');
    return buf.toString();
  }
  
}
