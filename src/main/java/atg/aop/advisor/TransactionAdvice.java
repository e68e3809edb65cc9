/*
 * Runs an intercepted call inside a transaction demarcation and logs where it begins and ends. If
 * the call does not return normally, the transaction is marked rollback-only.
 */
package atg.aop.advisor;

import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.GenericService;

import javax.transaction.UserTransaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 *  This class wraps the join point in a transaction demarcation, marking the
 *  transaction for rollback if the join point throws.
 *
 **/

public class TransactionAdvice extends GenericService implements MethodInterceptor {
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/TransactionAdvice.java#2 $$Change: 651448 $";

  public Object invoke (MethodInvocation pInvoke) throws Throwable {
    boolean success = false;
    // A new demarcation is created for each call, so each invocation demarcates on its own.
    UserTransactionDemarcation utd = new UserTransactionDemarcation();

    try {
      utd.begin();
      logDebug(pInvoke.getThis() + " begin transaction " + utd.getUserTransaction());
      Object ret = pInvoke.proceed();
      // Set only after proceed returns, so any throw, including one from begin, leaves it false
      // and leads to rollback marking.
      success = true;
      return ret;
    } finally {
      try {
        if (!success) {
          UserTransaction ut = utd.getUserTransaction();
          ut.setRollbackOnly();
          logDebug(pInvoke.getThis() + " mark for rollback " + utd.getUserTransaction());
        }
      } finally {
        logDebug(pInvoke.getThis() + " end transaction " + utd.getUserTransaction());
        utd.end();
      }
    }
  }
}
