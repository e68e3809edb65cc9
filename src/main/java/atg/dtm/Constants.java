/*
 * Loads the localized message text for the atg.dtm package from the atg.dtm.Resources bundle once,
 * when Constants is first initialized, and exposes each message as a public static final String.
 * Each constant is filled by calling getStringResource with a key spelled exactly like the
 * constant's own name, so the bundle must define every one of those keys. Static initializers run
 * in textual order, so sResources is assigned before any constant asks it for text. If sResources
 * were moved below the constants, every lookup would hit a null bundle and class initialization
 * would fail. Other classes, such as Branch and EndTransactionDroplet, pass these strings to
 * MessageFormat.format as patterns when they log errors.
 */
package atg.dtm;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
/**
 *
 * Definitions of all string constants, including String resources.
 *
 */
class Constants
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/Constants.java#2 $$Change: 651448 $";

  // Load the resource bundle.

  static ResourceBundle sResources=
    ResourceBundle.getBundle("atg.dtm.Resources",LangLicense.getLicensedDefault());

  /**
   * Each lookup runs during class initialization. If a key is missing, getStringResource throws
   * MissingResourceException and the JVM wraps it in ExceptionInInitializerError. After that, any
   * later use of Constants in the same class loader fails with NoClassDefFoundError. Adding a
   * constant here therefore requires adding the same key to the resource bundle.
   */
  public static final String MISSING_TRANSACTION_MANAGER                          = getStringResource ( "MISSING_TRANSACTION_MANAGER"                         );
  public static final String MISSING_TRANSACTION_MANAGER_IN_BEGIN                 = getStringResource ( "MISSING_TRANSACTION_MANAGER_IN_BEGIN"                );
  public static final String NO_TRANSACTION_MANAGER_FOR_USER_TRANSACTION          = getStringResource ( "NO_TRANSACTION_MANAGER_FOR_USER_TRANSACTION"         );
  public static final String NO_TRANSACTION_FOR_THREAD                            = getStringResource ( "NO_TRANSACTION_FOR_THREAD"                           );
  public static final String NESTED_TRANSACTIONS_NOT_SUPPORTED                    = getStringResource ( "NESTED_TRANSACTIONS_NOT_SUPPORTED"                   );
  public static final String INVALID_TRANSACTION                                  = getStringResource ( "INVALID_TRANSACTION"                                 );
  public static final String CANNOT_REGISTER_SYNCHRONIZATION_ROLLBACK             = getStringResource ( "CANNOT_REGISTER_SYNCHRONIZATION_ROLLBACK"            );
  public static final String CANNOT_REGISTER_SYNCHRONIZATION_INACTIVE             = getStringResource ( "CANNOT_REGISTER_SYNCHRONIZATION_INACTIVE"            );
  public static final String CANNOT_ENLIST_ROLLBACK                               = getStringResource ( "CANNOT_ENLIST_ROLLBACK"                              );
  public static final String CANNOT_ENLIST_INACTIVE                               = getStringResource ( "CANNOT_ENLIST_INACTIVE"                              );
  public static final String CANNOT_DELIST_INACTIVE                               = getStringResource ( "CANNOT_DELIST_INACTIVE"                              );
  public static final String CANNOT_COMMIT_INACTIVE                               = getStringResource ( "CANNOT_COMMIT_INACTIVE"                              );
  public static final String ROLLBACK_ONLY                                        = getStringResource ( "ROLLBACK_ONLY"                                       );
  public static final String ERROR_IN_SYNCHRONIZATION_BEFORE_COMPLETION           = getStringResource ( "ERROR_IN_SYNCHRONIZATION_BEFORE_COMPLETION"          );
  public static final String ERROR_IN_SYNCHRONIZATION_AFTER_COMPLETION            = getStringResource ( "ERROR_IN_SYNCHRONIZATION_AFTER_COMPLETION"           );
  /**
   * The XAEXCEPTION_ keys follow the names of the error codes declared on
   * javax.transaction.xa.XAException, such as XA_HEURCOM or XAER_RMFAIL, with the prefix
   * XAEXCEPTION_ added. XAEXCEPTION_UNKNOWN stands beside them with no matching XAException name.
   */
  public static final String XAEXCEPTION_XA_HEURCOM                               = getStringResource ( "XAEXCEPTION_XA_HEURCOM"                              );
  public static final String XAEXCEPTION_XA_HEURHAZ                               = getStringResource ( "XAEXCEPTION_XA_HEURHAZ"                              );
  public static final String XAEXCEPTION_XA_HEURMIX                               = getStringResource ( "XAEXCEPTION_XA_HEURMIX"                              );
  public static final String XAEXCEPTION_XA_HEURRB                                = getStringResource ( "XAEXCEPTION_XA_HEURRB"                               );
  public static final String XAEXCEPTION_XA_NOMIGRATE                             = getStringResource ( "XAEXCEPTION_XA_NOMIGRATE"                            );
  public static final String XAEXCEPTION_XA_RBBASE                                = getStringResource ( "XAEXCEPTION_XA_RBBASE"                               );
  public static final String XAEXCEPTION_XA_RBCOMMFAIL                            = getStringResource ( "XAEXCEPTION_XA_RBCOMMFAIL"                           );
  public static final String XAEXCEPTION_XA_RBDEADLOCK                            = getStringResource ( "XAEXCEPTION_XA_RBDEADLOCK"                           );
  public static final String XAEXCEPTION_XA_RBEND                                 = getStringResource ( "XAEXCEPTION_XA_RBEND"                                );
  public static final String XAEXCEPTION_XA_RBINTEGRITY                           = getStringResource ( "XAEXCEPTION_XA_RBINTEGRITY"                          );
  public static final String XAEXCEPTION_XA_RBOTHER                               = getStringResource ( "XAEXCEPTION_XA_RBOTHER"                              );
  public static final String XAEXCEPTION_XA_RBPROTO                               = getStringResource ( "XAEXCEPTION_XA_RBPROTO"                              );
  public static final String XAEXCEPTION_XA_RBROLLBACK                            = getStringResource ( "XAEXCEPTION_XA_RBROLLBACK"                           );
  public static final String XAEXCEPTION_XA_RBTIMEOUT                             = getStringResource ( "XAEXCEPTION_XA_RBTIMEOUT"                            );
  public static final String XAEXCEPTION_XA_RBTRANSIENT                           = getStringResource ( "XAEXCEPTION_XA_RBTRANSIENT"                          );
  public static final String XAEXCEPTION_XA_RDONLY                                = getStringResource ( "XAEXCEPTION_XA_RDONLY"                               );
  public static final String XAEXCEPTION_XA_RETRY                                 = getStringResource ( "XAEXCEPTION_XA_RETRY"                                );
  public static final String XAEXCEPTION_XAER_ASYNC                               = getStringResource ( "XAEXCEPTION_XAER_ASYNC"                              );
  public static final String XAEXCEPTION_XAER_DUPID                               = getStringResource ( "XAEXCEPTION_XAER_DUPID"                              );
  public static final String XAEXCEPTION_XAER_INVAL                               = getStringResource ( "XAEXCEPTION_XAER_INVAL"                              );
  public static final String XAEXCEPTION_XAER_NOTA                                = getStringResource ( "XAEXCEPTION_XAER_NOTA"                               );
  public static final String XAEXCEPTION_XAER_OUTSIDE                             = getStringResource ( "XAEXCEPTION_XAER_OUTSIDE"                            );
  public static final String XAEXCEPTION_XAER_PROTO                               = getStringResource ( "XAEXCEPTION_XAER_PROTO"                              );
  public static final String XAEXCEPTION_XAER_RMERR                               = getStringResource ( "XAEXCEPTION_XAER_RMERR"                              );
  public static final String XAEXCEPTION_XAER_RMFAIL                              = getStringResource ( "XAEXCEPTION_XAER_RMFAIL"                             );
  public static final String XAEXCEPTION_UNKNOWN                                  = getStringResource ( "XAEXCEPTION_UNKNOWN"                                 );
  public static final String COMMIT_HEUR_MIX_EXCEPTION                            = getStringResource ( "COMMIT_HEUR_MIX_EXCEPTION"                           );
  public static final String COMMIT_HEUR_RB_EXCEPTION                             = getStringResource ( "COMMIT_HEUR_RB_EXCEPTION"                            );
  public static final String COMMIT_ROLLBACK_EXCEPTION                            = getStringResource ( "COMMIT_ROLLBACK_EXCEPTION"                           );
  public static final String COMMIT_OTHER_EXCEPTION                               = getStringResource ( "COMMIT_OTHER_EXCEPTION"                              );
  public static final String EXCEPTION_DURING_COMMIT_ROLLBACK                     = getStringResource ( "EXCEPTION_DURING_COMMIT_ROLLBACK"                    );
  public static final String CANNOT_ROLLBACK_INACTIVE                             = getStringResource ( "CANNOT_ROLLBACK_INACTIVE"                            );
  public static final String EXCEPTION_DURING_ROLLBACK                            = getStringResource ( "EXCEPTION_DURING_ROLLBACK"                           );
  /**
   * Branch.suspendAllResources formats this text with two arguments: the transaction's toString as
   * {0} and the XAException's toString as {1}. Because the text is a MessageFormat pattern, a
   * literal apostrophe in the bundle must be written as two apostrophes, or it starts a quoted
   * section and placeholders after it are not replaced.
   */
  public static final String EXCEPTION_WHILE_SUSPENDING                           = getStringResource ( "EXCEPTION_WHILE_SUSPENDING"                          );
  /**
   * Branch.resumeAllResources formats this text with the same two arguments as the suspend
   * message. A failure on one resource is logged with this text, and the loop still goes on to
   * resume the remaining resources.
   */
  public static final String EXCEPTION_WHILE_RESUMING                             = getStringResource ( "EXCEPTION_WHILE_RESUMING"                            );
  public static final String ERROR_CREATING_TRANSACTION_IN_SERVLET                = getStringResource ( "ERROR_CREATING_TRANSACTION_IN_SERVLET"               );
  public static final String ERROR_GETTING_CURRENT_TRANSACTION_IN_SERVLET         = getStringResource ( "ERROR_GETTING_CURRENT_TRANSACTION_IN_SERVLET"        );
  public static final String ERROR_ROLLING_BACK_TRANSACTION_IN_SERVLET            = getStringResource ( "ERROR_ROLLING_BACK_TRANSACTION_IN_SERVLET"           );
  public static final String ERROR_COMMITTING_TRANSACTION_IN_SERVLET              = getStringResource ( "ERROR_COMMITTING_TRANSACTION_IN_SERVLET"             );
  public static final String ATTEMPT_TO_SPAN_REQUESTS_WITH_TRANSACTION            = getStringResource ( "ATTEMPT_TO_SPAN_REQUESTS_WITH_TRANSACTION"           );
  /**
   * EndTransactionDroplet formats this text with one argument, the raw op parameter, prefixed with
   * an empty string. When the page passes no op parameter, opStr is null, so {0} prints as "null".
   * When it passes "Commit", {0} prints as "Commit", because the droplet's comparison is
   * case-sensitive.
   */
  public static final String BAD_END_TRANSACTION_DROPLET_OP                       = getStringResource ( "BAD_END_TRANSACTION_DROPLET_OP"                      );
  public static final String BAD_TRANSACTION_DROPLET_TRANS_ATTRIBUTE              = getStringResource ( "BAD_TRANSACTION_DROPLET_TRANS_ATTRIBUTE"             );
  public static final String TRANSACTION_DROPLET_MANDATORY_VIOLATED               = getStringResource ( "TRANSACTION_DROPLET_MANDATORY_VIOLATED"              );
  public static final String TRANSACTION_DROPLET_NEVER_VIOLATED                   = getStringResource ( "TRANSACTION_DROPLET_NEVER_VIOLATED"                  );
  public static final String TRANSACTION_DROPLET_BAD_TRANSACTION_AFTER_OUTPUT     = getStringResource ( "TRANSACTION_DROPLET_BAD_TRANSACTION_AFTER_OUTPUT"    );
  public static final String TRANSACTION_DEMARCATION_ALREADY_BEGUN                = getStringResource ( "TRANSACTION_DEMARCATION_ALREADY_BEGUN"               );
  public static final String TRANSACTION_DEMARCATION_NEVER_VIOLATION              = getStringResource ( "TRANSACTION_DEMARCATION_NEVER_VIOLATION"             );
  public static final String TRANSACTION_DEMARCATION_MANDATORY_VIOLATION          = getStringResource ( "TRANSACTION_DEMARCATION_MANDATORY_VIOLATION"         );
  public static final String TRANSACTION_DEMARCATION_TRANSACTION_BEGUN            = getStringResource ( "TRANSACTION_DEMARCATION_TRANSACTION_BEGUN"           );
  public static final String TRANSACTION_DEMARCATION_TRANSACTION_REPLACED         = getStringResource ( "TRANSACTION_DEMARCATION_TRANSACTION_REPLACED"        );
  public static final String TRANSACTION_DEMARCATION_THREAD_VIOLATION             = getStringResource ( "TRANSACTION_DEMARCATION_THREAD_VIOLATION"            );
  public static final String EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN           = getStringResource ( "EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN"          );
  public static final String EXCEPTION_IN_TRANSACTION_DEMARCATION_END             = getStringResource ( "EXCEPTION_IN_TRANSACTION_DEMARCATION_END"            );
  public static final String INVALID_TRANS_ATTRIBUTE                              = getStringResource ( "INVALID_TRANS_ATTRIBUTE"                             );
  /**
   * Constants may be added or reordered anywhere after sResources, since each initializer reads
   * only sResources and none reads another constant.
   */
  public static final String ERROR_EXPIRING_TRANSACTION                           = getStringResource ( "ERROR_EXPIRING_TRANSACTION"                          );


  //-----------------------------------
  /**
   * Return a string resource.
   */
  public static String getStringResource(String pResourceName) throws MissingResourceException
  {
    // Any MissingResourceException reaches the catch below, whether ResourceBundle.getString
    // throws it for an absent key or the null branch builds it. The catch prints the key to
    // System.err before rethrowing. A value that is not a String makes getString throw
    // ClassCastException instead, which is neither caught nor printed here.
    try {
      String ret=sResources.getString(pResourceName);
      // A null value is handled like a missing key, so callers never receive null. For example, a
      // null value for key ROLLBACK_ONLY first prints "ERROR: Unable to load resource
      // ROLLBACK_ONLY". Then the catch below prints the same text a second time, followed by ": "
      // and the exception's toString.
      if (ret==null) {
        String str="ERROR: Unable to load resource "+pResourceName;
        System.err.println(str);
        // The exception carries "atg.dtm.Constants" as the class name and the requested key as the
        // key, so whoever catches it can report which key failed.
        throw new MissingResourceException(str,"atg.dtm.Constants",pResourceName);
      }

      return ret;
    } catch (MissingResourceException exc) {
      // Rethrowing the same exception object keeps its class name and key fields intact. When the
      // caller is one of the static field initializers above, the rethrow aborts initialization of
      // the whole class, not just that one field.
      System.err.println("ERROR: Unable to load resource "+pResourceName+": "+exc);
      throw exc;
    }
  }
}
