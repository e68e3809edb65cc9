package atg.adapter.integrations;

import atg.repository.RepositoryView;
import atg.repository.query.QueryBuilderImpl;

import java.io.Serializable;

/**
 * <p>Integration Query Builder.
 * <P>This class implements the QueryBuilder interface. 
 *
 */
public class IntegrationQueryBuilder extends QueryBuilderImpl implements Serializable 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationQueryBuilder.java#2 $$Change: 651448 $";
  
  /**
   * Constructor for IntegrationQueryBuilder
   *
   * @param pView RepositoryView to use with this QueryBuilder
   */
  public IntegrationQueryBuilder(RepositoryView pView) {
    // Adds no behavior of its own. All query building is inherited, and the builder is bound to
    // the given view.
    super(pView);
  }
}
