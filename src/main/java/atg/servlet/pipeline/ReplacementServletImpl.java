package atg.servlet.pipeline;

import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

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

public class ReplacementServletImpl extends InsertableServletImpl
  implements ReplacementServlet
{
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ReplacementServletImpl.java#2 $" + 
      "$Change: 651448 $";
  




  // ------------------------------------------
  /**
   *	Message handling properties.
   **/
  static final String MY_RESOURCE_NAME = "atg.servlet.ServletResources";
  /**
   * The bundle is loaded once, when the class is initialised, using the licensed default locale. A
   * missing bundle makes class initialisation fail.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-----------------------------------
  /**
   * @beaninfo description: This is the servlet that we displaced.
   **/

  Servlet mDisplacedServlet;

  public Servlet getDisplacedServlet() { return mDisplacedServlet; }


  // -------------------------------------
  boolean mInPipeline = false;

  public boolean isInPipeline() { return mInPipeline; }

  String mServletInfo = "ReplacementServletImpl";


  //----------------------------------
  // Service methods

  //-----------------------------------
  /**
   * Displaces servlet specified by insertAfter property
   **/
  public void doStartService () throws ServiceException
  {
    // Starting inserts the servlet only because mInPipeline begins false. Calling this again while
    // it is in the pipeline would take it out.
    toggle();
  } // doStartService



  //-----------------------------------
  /**
   *  This method switches the displaced servlet between
   *  the pipeline and out of the pipeline.  It is called if the
   *  start/stop button in the admin servlet is pressed.
   **/

  public synchronized void toggle () throws ServiceException {
    // The displaced servlet is always the one right after insertAfterServlet, so toggling is
    // impossible without it.
    if (mInsertAfterServlet == null)
      throw new ServiceException("ReplacementServlet with null insertAfterServlet property");
    // This servlet takes the displaced servlet's successor before the predecessor is pointed at
    // it. Requests therefore never reach this servlet without a next servlet.
    if (! mInPipeline) {
      // displace the servlet...
      mDisplacedServlet = mInsertAfterServlet.getNextServlet();

      // it's possibile that the displaced servlet is not a PipelineableServlet
      // injected just for the lifetime of the replacement servlet.  For example,
      // the displaced servlet is a Displayer, or JadeServlet or a forward.
      // In this case, all we can do is to set its value.  It won't be called anyway.
      if (mDisplacedServlet instanceof PipelineableServlet)
	setNextServlet(((PipelineableServlet)mDisplacedServlet).getNextServlet());
      mInsertAfterServlet.setNextServlet(this);
      mInPipeline = true;
    }
    else {
      // The displaced servlet receives this servlet's current successor, which may have changed
      // while it was displaced. Only then is the predecessor pointed back at it.
      if (mDisplacedServlet instanceof PipelineableServlet)
	((PipelineableServlet)mDisplacedServlet).setNextServlet(getNextServlet());
      // A servlet that is not a PipelineableServlet is put back as it was, since it has no next
      // servlet to restore.
      mInsertAfterServlet.setNextServlet(mDisplacedServlet);
      mInPipeline = false;
    }
  }

}

// ReplacementServletImpl
