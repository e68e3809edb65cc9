package atg.service.pipeline.processor;

import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
/**
 *
 *  This processor adds a Map entry to a extraParams map that can
 *  be passed into certain pipeline methods.  Instead of taking the
 *  param and routing the pipeline based on its key, this processor
 *  adds the parameter to a "extra track" so that it not only gets
 *  passed into a pipeline, but also to an external job or process. 
 *
 */
public class AddExtraParamsEntry extends ApplicationLoggingImpl
  implements PipelineProcessor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/processor/AddExtraParamsEntry.java#2 $$Change: 651448 $";

  //----------------------------------------
  //  Constants
  //----------------------------------------
  
  private final int SUCCESS = 1;
  private final int FAILURE = 2;
  /**
   * getRetCodes returns this array as is, so routing sees 1 for success and 2 for failure.
   */
  private final int[] RET_CODES = { SUCCESS, FAILURE };

  public static final String EXTRA_PARAMETERS_PARAM = "ExtraParameters";

  //----------------------------------------
  // Properties
  //----------------------------------------
  /**
   * This is the value that gets added to the extra params map.
   */
  private String mValue;
  public void setValue(String pValue) { mValue = pValue; }
  public String getValue() { return mValue; }

  /**
   * This is the key associated with the value being added to the
   * extra params map
   */
  private String mKey;
  public void setKey(String pKey) { mKey = pKey; }
  public String getKey() { return mKey; }

  /**
   * This is the name of the extra params map to retrieve from the
   * pipeline parameters. It defaults to EXTRA_PARAMETERS_PARAM.
   */
  private String mExtraParamsName = EXTRA_PARAMETERS_PARAM;
  public void setExtraParamsName(String pExtraParamsName) { 
    mExtraParamsName = pExtraParamsName; 
  }
  public String getExtraParamsName() { return mExtraParamsName; }

  //---------------------------------------
  String mLoggingIdentifier = "AddExtraParamsEntry";
  /**
   * Overridden so the identifier defaults to the class name.
   */
  @Override
  public void setLoggingIdentifier(String pLoggingIdentifier) 
  {
    mLoggingIdentifier = pLoggingIdentifier;
  }
  @Override
  public String getLoggingIdentifier()
  {
    return mLoggingIdentifier;
  }

  //----------------------------------------
  // Methods
  //----------------------------------------
  public int runProcess(Object pParam, PipelineResult pResult)
    throws Exception
  {
    String           value               = getValue();
    String           key                 = getKey();
    

    // Both key and value must be configured. If either is missing the run fails and the parameters
    // are left untouched.
    if(key==null)
    {
      if(isLoggingDebug())
        logDebug("The key is null... returning FAILURE.");

      return FAILURE;
    }
    if(value==null)
    {
      if(isLoggingDebug())
        logDebug("The value is null... returning FAILURE.");

      return FAILURE;
    }

    // A null parameter also fails here, since instanceof is false for null.
    if(! (pParam instanceof Map))
    {
      if(isLoggingDebug())
        logDebug("pParam is not a Map... returning FAILURE.");
                               
      return FAILURE;
    }

    // Retrieve- or create- the parameters. Note that the parameter is
    // stored in the original parameters 
    Map params = (Map)pParam;
    String           extraParamsName     = getExtraParamsName();
    
    // Get the extra parameters, and create an entry if it doesn't exist.
    Object extraParameters = params.get(extraParamsName);
    // The new map is put into the caller's parameter map, so later processors and the external job
    // see the same instance. An existing entry under this name must be a Map, or the cast below
    // throws ClassCastException.
    if(extraParameters==null) {
      if(isLoggingDebug())
        logDebug("The extraParameters map (" + extraParamsName + ") was null... creating.");

      extraParameters = new HashMap();
      params.put(extraParamsName, extraParameters);
    }

    Map extra = (Map)extraParameters;
    // An existing entry for the same key is overwritten.
    extra.put(key, value);


    if(isLoggingDebug()) {
      logDebug("Added (" + key + ", " + value + ") to " + extraParamsName);
    }

    return SUCCESS;
  }

  //----------------------------------------
  /**
   * These values are used by the pipeline manager to
   * determine how to route to other processors. List the possibe
   * return values by their number (1 to n).
   */
  public int[] getRetCodes() { return RET_CODES; }
}
