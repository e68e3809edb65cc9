/*
 * Base for droplets that change request context around their body. service looks for a stored
 * beforeContent result in the request. If there is none, it calls beforeContent itself, passes the
 * result to doService, and calls afterContent in a finally block. If the tag has already stored a
 * result, only doService runs, and the tag handles the before and after calls. A nested test
 * subclass sets a thread-local flag in beforeContent, renders the local parameter named by its
 * result, and clears the flag in afterContent.
 */
package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public abstract class ContextAffectingDropletImpl extends DynamoServlet
  implements ContextAffectingDroplet {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ContextAffectingDropletImpl.java#2 $$Change: 651448 $";

  /** @see atg.droplet.ContextAffectingDroplet#beforeContent
    */
  public abstract Object beforeContent(DynamoHttpServletRequest request,
                                       DynamoHttpServletResponse response)
    throws ServletException;

  /** @see atg.droplet.ContextAffectingDroplet#afterContent
    */
  public abstract void afterContent(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse,
                                    Object pBeforeContentResult);

  /** service is called by the servlet engine when this droplet is invoked.
    * If the droplet tag has already stored a beforeContent result in the
    * request, then we don't call beforeContent and afterContent here.
    */
  public void service(DynamoHttpServletRequest request,
                      DynamoHttpServletResponse response)
    throws ServletException,
           IOException
  {
    // A non-null attribute means the droplet tag already ran beforeContent for this request and
    // will run afterContent itself.
    Object beforeContentResult =
      request.getAttribute(ATTRIBUTE_BEFORE_CONTENT_RESULT);
    Boolean invokedByDroplet = (beforeContentResult != null);

    if (!invokedByDroplet) {
      // If beforeContent throws, doService and afterContent are both skipped, so afterContent only
      // follows a successful beforeContent.
      beforeContentResult = beforeContent(request, response);
    }

    try {
      doService(request, response, beforeContentResult);
    } finally {
      // The finally block runs afterContent even when doService throws; the same guard prevents a
      // second afterContent when the tag owns the pair.
      if (!invokedByDroplet) {
        afterContent(request, response, beforeContentResult);
      }
    }
  }


  /** doService - similar to service above. This is where you should put the
    * meat of your service code.  Use beforeContentResult to store information
    * from beforeContent that you will need later.
    */
  public abstract void doService(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse,
                                 Object pBeforeContentResult)
    throws ServletException,
           IOException;

  public static class TestContextAffectingDroplet
    extends ContextAffectingDropletImpl
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ContextAffectingDropletImpl.java#2 $$Change: 651448 $";


    /**
     * Per-thread flag that is TRUE between beforeContent and afterContent on the same thread and
     * null otherwise; getThreadLocalBoolean reads it for checks.
     */
    ThreadLocal<Boolean> mThreadBoolean = new ThreadLocal<Boolean>();

    public TestContextAffectingDroplet() {
    }

    /** @see atg.droplet.ContextAffectingDroplet#beforeContent
      */
    public Object beforeContent(DynamoHttpServletRequest request,
                                DynamoHttpServletResponse response)
    throws ServletException {
      System.out.println("beforeContent called");
      mThreadBoolean.set(Boolean.TRUE);
      return "output";
    }

    /** @see atg.droplet.ContextAffectingDropletImpl#doService
      */
    public void doService(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse,
                          Object pBeforeContentResult)
    throws ServletException,
           IOException {
      System.out.println("doService("+pBeforeContentResult+")");
      // The string returned by beforeContent, "output", names the local parameter rendered here,
      // so the cast holds only for this subclass's result.
      pRequest.serviceLocalParameter((String)pBeforeContentResult,
                                     pRequest, pResponse);
    }

    public void afterContent(DynamoHttpServletRequest request,
                             DynamoHttpServletResponse response,
                             Object beforeContentResult)
    {
      System.out.println("afterContent called");
      // Setting null rather than FALSE puts the getter back in its initial unset state.
      mThreadBoolean.set(null);
    }

    public Boolean getThreadLocalBoolean() {
      return mThreadBoolean.get();
    }
  }

}
