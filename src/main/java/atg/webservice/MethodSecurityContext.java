package atg.webservice;

import atg.security.SecurityContext;

import java.util.Map;

/**
 * The security context of one call of a Nucleus component method through
 * a secured object: the secured object's context plus the functional
 * name, the component's Nucleus name, the method name and the call's
 * arguments by name, which policies such as MethodParameterPolicy read.
 */
public class MethodSecurityContext
  extends SecurityContext
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/MethodSecurityContext.java#2 $$Change: 651448 $";

  String mFunctionalName;
  String mNucleusName;
  String mMethodName;
  Map mArgs;

  //-------------------------------------
  /**
   * @param pContext the secured object's context, whose policy, authority,
   *   rights and object this context keeps
   * @param pArgs the call's arguments, by parameter name
   */
  public MethodSecurityContext(SecurityContext pContext, String pFunctionalName,
                               String pNucleusName, String pMethodName, Map pArgs)
  {
    super(pContext, pContext.getObject());
    mFunctionalName = pFunctionalName;
    mNucleusName = pNucleusName;
    mMethodName = pMethodName;
    mArgs = pArgs;
  }

  /** The functional name of the secured object */
  public String getFunctionalName() { return mFunctionalName; }

  /** The Nucleus name of the component called */
  public String getNucleusName() { return mNucleusName; }

  /** The name of the method called */
  public String getMethodName() { return mMethodName; }

  /** The call's arguments, by parameter name */
  public Map getArgs() { return mArgs; }
}
