package atg.repository.tojava;

import atg.repository.RepositoryItemDescriptor;

/**
 * The generator's view of one item descriptor: the Java class made for it.
 */
public class RJItemDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RJItemDescriptor.java#2 $$Change: 651448 $";

  String mName;
  String mClassName;
  RepositoryItemDescriptor mItemDescriptor;
  RJQuery[] mQueries;

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  /** the fully qualified name of the generated class */
  public String getClassName() { return mClassName; }
  public void setClassName(String pClassName) { mClassName = pClassName; }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) { mItemDescriptor = pItemDescriptor; }

  /** the finder queries of the generated class */
  public RJQuery[] getQueries() { return mQueries; }
  public void setQueries(RJQuery[] pQueries) { mQueries = pQueries; }
}
