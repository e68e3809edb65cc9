package atg.eai.framework.toolkit;

import atg.eai.framework.EAIParser;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.repository.RepositoryException;
import atg.repository.rql.RqlStatement;

import java.io.InputStream;

/**
 * A very simple, yet very useful parser for converting
 * an RQL statement into an RqlStatement object, ready
 * for searching.
 * 
 * @see atg.repository.rql.RqlStatement
 *
 */

public class RQLParser
  implements EAIParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/RQLParser.java#2 $$Change: 651448 $";

  
  /**
   * Returns an RqlStatement instance.  If it encounters a parse
   * error, it reports it to the context,
   * but just returns a generic Rql statement ("ID IN {}").
   *
   * @param pStream a raw InputStream with RQL data.
   * @param pContext the pass-by-reference context
   *
   *
   * @return an RqlStatement instance.
   *
   */

  public Object parse (InputStream pStream,
		       EAIRoutingContext pContext)
  {
    try {
      return RqlStatement.parseRqlStatement (pStream);
    }
    catch (RepositoryException re) {
      pContext.reportError (re, this);
      try {

	// return a statement that matches nothing.
	return RqlStatement.parseRqlStatement ("ID IN {}");
      }
      catch (RepositoryException re1) {
	return null;
      }
    }
}
}
