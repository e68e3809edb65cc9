package atg.adapter.gsa;

import atg.repository.CompositeKey;

import java.io.Serializable;

/**
 * Extensions of CompositeKey required by the GSA adapter
 */
public interface GSAId
  extends CompositeKey, Comparable, Serializable
{

  //---------------------------------------------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAId.java#2 $$Change: 651448 $";

  /**
   * This method returns the delimiter character for this repository item id.
   */
  public char getIdSeparator();


  /**
   * This method returns the item descriptor with which this id is associated.
   */
  public GSAItemDescriptor getGSAItemDescriptor();
}
