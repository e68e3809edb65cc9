package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The TestServletService is a dynamo servlet component that can be used to test the GenericServletService
 * initialization.  If the component is invoked it runs some lookups and prints 
 * out the servlet properties.
 */
public class TestServletService extends GenericServletService {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/TestServletService.java#2 $$Change: 651448 $";

  /* PUBLIC PROPERTIES */

  /**
   * short property
   */
  short mShort;
  /**
   * sets the short property
   */
  public void setShort(short pShort) {
    mShort = pShort;
  }
  /**
   * returns the short property
   */  
  public short getShort() {
    return (mShort);
  }

  /**
   * int property
   */
  int mInt;
  /**
   * sets the int property
   */
  public void setInt(int pInt) {
    mInt = pInt;
  }
  /**
   * returns the int property
   */  
  public int getInt() {
    return (mInt);
  }

  /**
   * float property
   */
  float mFloat;
  /**
   * sets the float property
   */
  public void setFloat(float pFloat) {
    mFloat = pFloat;
  }
  /**
   * returns the float property
   */  
  public float getFloat() {
    return (mFloat);
  }

  /**
   * double property
   */
  double mDouble;
  /**
   * sets the double property
   */
  public void setDouble(double pDouble) {
    mDouble = pDouble;
  }
  /**
   * returns the double property
   */  
  public double getDouble() {
    return (mDouble);
  }

  /**
   * boolean property
   */
  boolean mBoolean;
  /**
   * sets the boolean property
   */
  public void setBoolean(boolean pBoolean) {
    mBoolean = pBoolean;
  }
  /**
   * returns the boolean property
   */  
  public boolean isBoolean() {
    return (mBoolean);
  }

  /**
   * String property
   */
  String mString;
  /**
   * sets the String property
   */
  public void setString(String pString) {
    mString = pString;
  }
  /**
   * returns the String property
   */  
  public String getString() {
    return (mString);
  }

  /**
   * Short property
   */
  Short mShortObj;
  /**
   * sets the Short property
   */
  public void setShortObj(Short pShortObj) {
    mShortObj = pShortObj;
  }
  /**
   * returns the Short property
   */  
  public Short getShortObj() {
    return (mShortObj);
  }

  /**
   * Integer property
   */
  Integer mIntegerObj;
  /**
   * sets the Integer property
   */
  public void setIntegerObj(Integer pIntegerObj) {
    mIntegerObj = pIntegerObj;
  }
  /**
   * returns the Integer property
   */  
  public Integer getIntegerObj() {
    return (mIntegerObj);
  }

  /**
   * Float property
   */
  Float mFloatObj;
  /**
   * sets the Float property
   */
  public void setFloatObj(Float pFloatObj) {
    mFloatObj = pFloatObj;
  }
  /**
   * returns the Float property
   */  
  public Float getFloatObj() {
    return (mFloatObj);
  }

  /**
   * Double property
   */
  Double mDoubleObj;
  /**
   * sets the Double property
   */
  public void setDoubleObj(Double pDoubleObj) {
    mDoubleObj = pDoubleObj;
  }
  /**
   * returns the Double property
   */  
  public Double getDoubleObj() {
    return (mDoubleObj);
  }

  /**
   * Boolean property
   */
  Boolean mBooleanObj;
  /**
   * sets the Boolean property
   */
  public void setBooleanObj(Boolean pBooleanObj) {
    mBooleanObj = pBooleanObj;
  }
  /**
   * returns the Boolean property
   */  
  public Boolean getBooleanObj() {
    return (mBooleanObj);
  }

  /**
   * Object property
   */
  Object mObject;
  /**
   * sets the Object property
   */
  public void setObject(Object pObject) {
    mObject = pObject;
  }
  /**
   * returns the Object property
   */  
  public Object getObject() {
    return (mObject);
  }

  /* PROTECTED METHODS */

  /**  
   * Called by method startService to indicate that service is starting. Subclasses should override this
   * method for custom service initialization.
   */
  public void startService(ServletConfig pFilterConfig) throws ServletException {
    // Only logs. The ServletConfig is not used.
    if (isLoggingDebug()) {
      logDebug("startService");
    }
  }

  /**
   * Use handleService method rather than service.
   */
  public void handleService(ServletRequest pServletRequest, ServletResponse pServletResponse) throws IOException, ServletException {
    // Property values are logged only at debug level.
    if (isLoggingDebug()) {
      logDebug("handleService");
      logDebug("short: "+getShort());
      logDebug("int: "+getInt());
      logDebug("float: "+getFloat());
      logDebug("double: "+getDouble());
      logDebug("boolean: "+isBoolean());
      logDebug("String: "+getString());
      // Unset wrapper properties log as "null", while unset primitives log as 0 or false.
      logDebug("Short: "+getShortObj());
      logDebug("Integer: "+getIntegerObj());
      logDebug("Float: "+getFloatObj());
      logDebug("Double: "+getDoubleObj());
      logDebug("Boolean: "+getBooleanObj());
      logDebug("Object: "+getObject());
    }
    // Each lookup has its own try block, so an exception from one is logged and the remaining
    // lookups still run.
    try {
      if (isLoggingDebug()) {
        // The lookup runs only with debug logging on, so it adds no work otherwise.
        Object obj = lookup("dynamo:/DynamoLicense");
        if (obj == null) {
          logDebug("lookup returned null");
        } else {
          logDebug(obj.toString());
        }
      }
    } catch(Exception e) {
      // Lookup errors are logged only, never rethrown.
      if (isLoggingError()) {
        logError(e);
      }
    }
    try {
      if (isLoggingDebug()) {
        Object obj = lookup("dynamo:/PlatformLicense");
        if (obj == null) {
          logDebug("lookup returned null");
        } else {
          logDebug(obj.toString());
        }
      }
    } catch(Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
    // This is the last step. Nothing is written to the response and no other servlet is invoked
    // here.
    try {
      if (isLoggingDebug()) {
        Object obj = lookup("dynamo:/PlatformLicense.licensedUser");
        if (obj == null) {
          logDebug("lookup returned null");
        } else {
          logDebug(obj.toString());
        }
      }
    } catch(Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  /**
   * Called by stopService to indicate that service is stopping. Components should override this method for custom
   * service shutdown processing.
   */
  public void stopService() {
    // Only logs. There is nothing to release.
    if (isLoggingDebug()) {
      logDebug("stopService");
    }
  }

}
