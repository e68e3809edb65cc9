package atg.rview;

import atg.rview.definitionfile.DefinitionFile;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This abstract class manages access to RelationalView instances.
 * It is basically the root object of rviews.
 * This is a manager of a set of instances of 
 * {@link RelationalView}. It also acts as a bridge to the
 * definition file.
 * A <i>RelationalViewManager</i> also handles JDBC transactions.
 * @see atg.rview.RelationalView
 * @see atg.rview.definitionfile.DefinitionFile
 * @see atg.rview.definitionfile.RelationalViewDefinition
 */
public abstract class RelationalViewManager
  implements CacheInvalidationListener
{
  //-------------------------------------
  /** Class version string                              */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  public abstract DefinitionFile getDefinitionFile ();
  
  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  // Get a RelationalView instance by rview name.
  public abstract RelationalView getRelationalView (String pRViewName);

  // Get a ResultSetProcessor by name.
  public abstract ResultSetProcessor getResultSetProcessor (String pResultSetProcessorName);

  // commit for transacting manager
  public abstract void commit() throws SQLException;

  // rollback for transacting manager
  public abstract void rollback() throws SQLException;

  // get the JDBC connection
  public abstract Connection getConnection() throws SQLException;

  // let the caller know about the caches
  public abstract CacheInfo getCacheInfo();
}
