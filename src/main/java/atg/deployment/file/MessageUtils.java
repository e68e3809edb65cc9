/*
 * MessageUtils turns resource keys into localized message text and into FileDeploymentError
 * objects. The getResourceString overloads look a key up in one lazily loaded bundle, filling in
 * up to three arguments. The getError overloads put that text into a DeploymentTargetException,
 * optionally with a cause, log it, and convert it into a FileDeploymentError. Overloads without a
 * level log whenever error logging is on and keep the level the FileDeploymentError constructor
 * takes from the exception. Overloads with a level log only at ERROR_LEVEL_COMMAND_ERROR or above,
 * then overwrite the error's level with the one given.
 */
package atg.deployment.file;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This class contains utility methods for file deployment.
 *
 */
public class MessageUtils
{



  //-----------------------------------------------------
  /**
   * Class version string.
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/MessageUtils.java#2 $$Change: 651448 $";

  //---------------------------------------

  static final String MY_RESOURCE_NAME = "atg.deployment.file.DeploymentResources";

  /**
   * Bundle shared by every static method in the class; it stays null until the first lookup loads
   * it.
   */
  static private ResourceBundle sResourceBundle = null;

  //-------------------------------------

  static ResourceBundle
  getResourceBundle()
  {
    // The bundle loads once, using the locale from LangLicense.getLicensedDefault() at the first
    // call. Later calls reuse it, so a change of that default afterwards has no effect on messages
    // from this class.
    if (sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    }
    return sResourceBundle;
  }

  //-------------------------------------

  public static String
  getResourceString(String pKey)
  {
    // The bundle name goes along with the bundle itself; the text returned is whatever
    // ResourceUtils.getMsgResource produces for this key.
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, getResourceBundle());
  }

  //-------------------------------------

  public static String
  getResourceString(String pKey, Object pArg1)
  {
    // The single argument is passed as it is, to be filled into the message pattern for the key.
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, getResourceBundle(), pArg1);
  }

  //-------------------------------------

  public static String
  getResourceString(String pKey, Object pArg1, Object pArg2)
  {
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, getResourceBundle(), pArg1, pArg2);
  }

  //-------------------------------------

  public static String
  getResourceString(String pKey, Object pArg1, Object pArg2, Object pArg3)
  {
    // Unlike the one- and two-argument overloads, the three arguments are packed into an Object
    // array before the call.
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, getResourceBundle(), new Object[]{pArg1, pArg2, pArg3});
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, ApplicationLogging pLog)
  {
    // The key serves both as the lookup key and as the error code. The FileDeploymentError built
    // below therefore reports pKey as its error code.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey));
    // The exception itself is logged, not only its text, before it is converted; if error logging
    // is off, nothing is written.
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    // The constructor copies code, message and level from the exception. It stores the exception's
    // toString() as stack trace text only when that level is at least ERROR_LEVEL_COMMAND_ERROR;
    // otherwise it stores an empty string.
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, int pErrorLevel, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey));
    // A level below ERROR_LEVEL_COMMAND_ERROR skips logging entirely, but an error object is still
    // built and returned with that level.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    // The constructor set the level from the exception, so this line replaces it with pErrorLevel.
    // The stack trace text was already chosen from the exception's level, not from pErrorLevel.
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Exception pException, ApplicationLogging pLog)
  {
    // The caught exception becomes the cause of the new DeploymentTargetException, so the logged
    // exception carries the original failure with it.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey), pException);
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, int pErrorLevel, Exception pException, ApplicationLogging pLog)
  {
    // Same steps as the level-taking overload above, except that pException is kept as the cause.
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey), pException);
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, ApplicationLogging pLog)
  {
    // pArg1 is filled into the message for pKey; the error code is still just pKey.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1));
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, int pErrorLevel, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1));
    // With a level given, logging again depends on the level reaching ERROR_LEVEL_COMMAND_ERROR,
    // not only on whether error logging is on.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Exception pException, ApplicationLogging pLog)
  {
    // Combines a message argument with a cause; it logs at error level whenever error logging is
    // enabled.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1), pException);
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, int pErrorLevel, Exception pException, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1), pException);
    // Example: a level of at least ERROR_LEVEL_COMMAND_ERROR with error logging on logs the
    // exception, including its cause. Any lower level writes nothing but is still stored on the
    // returned error.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, ApplicationLogging pLog)
  {
    // Two arguments are filled into the message; otherwise this works like the key-only overload.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2));
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getErrorNoLog(String pKey, Object pArg1, Object pArg2, ApplicationLogging pLog)
  {
    // Builds the same error as the overload above but never writes to pLog. Callers that log the
    // failure themselves can use it to avoid a duplicate entry.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2));
    // The returned error's level comes from the exception's own default, because no level is set
    // here.
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, int pErrorLevel, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2));
    // The same level gate as the other level-taking overloads applies to the two-argument message.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, Exception pException, ApplicationLogging pLog)
  {
    // Two message arguments plus a cause; logging depends only on whether error logging is
    // enabled.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2), pException);
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, int pErrorLevel, Exception pException, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2), pException);
    // For this overload with a cause, the level test again decides whether to log.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, Object pArg3, ApplicationLogging pLog)
  {
    // The three arguments reach the resource lookup through the array-based getResourceString
    // overload.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2, pArg3));
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, Object pArg3, int pErrorLevel, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2, pArg3));
    // A level below ERROR_LEVEL_COMMAND_ERROR suppresses logging for the three-argument message as
    // well.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, Object pArg3, Exception pException, ApplicationLogging pLog)
  {
    // The cause is kept on the exception, so the logged entry shows both the formatted message and
    // the original failure.
    DeploymentTargetException exc =
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2, pArg3), pException);
    if (pLog.isLoggingError()) {
      pLog.logError(exc);
    }
    return new FileDeploymentError(exc);
  }

  //-------------------------------------

  public static FileDeploymentError
  getError(String pKey, Object pArg1, Object pArg2, Object pArg3, int pErrorLevel, Exception pException, ApplicationLogging pLog)
  {
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, MessageUtils.getResourceString(pKey, pArg1, pArg2, pArg3), pException);
    // The most general overload: three arguments, an explicit level and a cause, with the same
    // level gate and level overwrite as the others.
    if (pErrorLevel >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      if (pLog.isLoggingError()) {
        pLog.logError(exc);
      } else if (pErrorLevel == DeploymentConstants.ERROR_LEVEL_WARNING && pLog.isLoggingWarning()) {
        pLog.logWarning(exc.getMessage());
      }
    }
    FileDeploymentError error =  new FileDeploymentError(exc);
    // As in every level-taking overload, this overwrite makes getErrorLevel() report the level the
    // caller passed in.
    error.setErrorLevel(pErrorLevel);
    return error;
  }

}
