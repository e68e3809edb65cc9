package atg.servlet.pipeline;

import atg.nucleus.ServiceException;

import javax.servlet.Servlet;

//-----------------------------------------
/**
 * 
 * Displaces a servlet temporarily.
 *
 * <p>At startup, or when the toggle method is called, (using the start/stop buttons
 *    in the admin servlet that comes with PipelineableServlet), this
 *    servlet displaces a servlet who's position in the pipeline is
 *    specified with the <b>insertAfterServlet</b> property.
 *
 */

public interface ReplacementServlet extends InsertableServlet {

  /**
   * Interface fields are implicitly public, static and final, so this constant cannot be
   * reassigned. The field of the same name in ReplacementServletImpl can be.
   */
  String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ReplacementServlet.java#2 $" + "$Change: 651448 $";

  //-----------------------------------
  /**
   * @beaninfo description: This is the servlet that we displaced.
   **/

  public Servlet getDisplacedServlet();

  // -------------------------------------
  /**
   * @beaninfo description: Indicates whether we're in or out of the pipeline.
   **/
  public boolean isInPipeline();


  //-----------------------------------
  /**
   *  @beaninfo description: This method switches the displaced servlet between the pipeline and out of the pipeline.
   *  It is called if the start/stop button in the admin servlet is pressed.
   *
   *
   **/
  public void toggle () throws ServiceException;


}

// ReplacementServlet
