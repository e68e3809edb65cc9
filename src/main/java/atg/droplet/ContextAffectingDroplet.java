package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 *
 * This interface defines a Servlet intended to be invoked from a
 * tag library tag.  This servlet is able to affect the context of a request
 * in ways that future droplet calls will see their [results].
 *
 * Modifications made to the request by beforeContent will be vissible to
 * all subsequently called droplets.
 *
 * If you do not need to affect the context, then you should
 * continue implementing atg.servlet.DynamoServlet.
 *
 */
public interface ContextAffectingDroplet extends Servlet {

  /**
   * A null beforeContent result cannot be told apart from no stored result under
   * ATTRIBUTE_BEFORE_CONTENT_RESULT. ContextAffectingDropletImpl.service then runs beforeContent
   * and afterContent itself, so a droplet whose beforeContent may return null can see the pair run
   * twice.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ContextAffectingDroplet.java#2 $$Change: 651448 $";

  // Request attribute name holding the beforeContent result
  public static final String ATTRIBUTE_BEFORE_CONTENT_RESULT =
    "atg.taglib.dspjsp.DropletTag.beforeContentResult";

  /** beforeContent is called by the droplet tag before the droplet's tag
    * itself is serviced.
    */
  public Object beforeContent(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
    throws ServletException;

  /** afterContent is invoked (only if beforeContent succeeds)
    * after the droplet[tag] results have been displayed, and is passed
    * the beforeContent method's return value.
    */
  public void afterContent(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse,
                           Object pBeforeContentResult);
}
