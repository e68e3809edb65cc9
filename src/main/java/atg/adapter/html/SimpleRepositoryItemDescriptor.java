package atg.adapter.html;

import atg.beans.DynamicBeanDescriptor;
import atg.repository.content.ContentItemDescriptor;
import atg.repository.query.SupportedQueries;

/**
 * A simple repositoryItemDescriptor
 */

public class SimpleRepositoryItemDescriptor
    extends ContentItemDescriptor
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

   static final long serialVersionUID = -4154174124589274629L;
    //---------------------------------------------------------------------------
    /** Class version string */    
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/SimpleRepositoryItemDescriptor.java#2 $$Change: 651448 $";

  // bean descriptor for beans associated with this item descriptor

  static final DynamicBeanDescriptor BEAN_DESCRIPTOR;

  // supported queries for this item descriptor

  static final SupportedQueries SUPPORTED_QUERIES;

  // static initializers

  static
  {
    // static init of supported queries

    SUPPORTED_QUERIES = new SupportedQueries();
    // Each flag marks a query form this descriptor does not support. They are set once, when the
    // class loads.
    SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
    SUPPORTED_QUERIES.setElementAtQueryExpressionSupported
      (false);
    SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setPropertyOfExpressionQueryExpressionSupported(false);

    // static init of bean descriptor

    BEAN_DESCRIPTOR = new DynamicBeanDescriptor();
    // Stored under the fully qualified SupportedQueries class name, so any reader must use that
    // same key.
    BEAN_DESCRIPTOR.setValue(SupportedQueries.class.getName(),
				      SUPPORTED_QUERIES);
  }
  
  //---------------------------------------------------------------------------
  // method: getBeanDescriptor
  //---------------------------------------------------------------------------

  /** 
   * Method returning an instance of a BeanDescriptor for use with this object
   */
  public DynamicBeanDescriptor getBeanDescriptor()
  {
    // Every instance returns the same shared descriptor, so changing it affects all of them.
    return BEAN_DESCRIPTOR;
  }
  
}
