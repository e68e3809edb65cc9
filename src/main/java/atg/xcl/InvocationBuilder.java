package atg.xcl;

import atg.naming.NameResolver;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * This builder builds an invocation from an XML element such as:
 *
 * <PRE>
 *
 *
 * <invoke method="someMethod" target="someTarget">
 *   some arguments
 * </invoke>
 *
 * </PRE>
 *
 * The method should be specified using an unqualified name; it is looked up by name and argument types on the
 * target's class when the action runs.
 *
 * **/
public class InvocationBuilder
  implements FunctionBuilder, Function
{
  /**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/InvocationBuilder.java#2 $$Change: 651448 $";

  public InvocationBuilder() {
  }

  public Function buildFunction(ContextBuilder pBuilder,
				Element pElement)
    throws XclException
  {
    // The builder keeps no state and is its own Function, so one instance serves every element.
    return this;
  }

  public Object apply(ContextBuilder pBuilder,
		      XclValue pArgs[],
		      Element pElement)
    throws XclException
  {
    // Build an action that will dispatch to the external target object with the correct method.
    Class paramTypes[] =
      new Class[pArgs.length];
    Object paramVals[] =
      new Object[pArgs.length];

    // The collected types must match the target method's parameter types exactly, because
    // getMethod finds no method through widening or boxing.
    for (int i = 0; i < pArgs.length; i++) {
      paramTypes[i] = pArgs[i].type;
      paramVals[i] = pArgs[i].value;
    }

    // A missing method or target attribute becomes an empty string. Nothing is resolved until the
    // action runs.
    return
      new Invocation(pBuilder.getContext(), pElement.getAttribute("method"),
		     pElement.getAttribute("target"),
		     paramTypes, paramVals);
  }

  static class Invocation
    implements XclAction, Serializable
  {
    XclContext mCtx;
    String mMethodName;
    String mTargetName;
    Class mParamTypes[];
    Object mParamValues[];

    Method mMethod;
    Object mTarget;

    Invocation(XclContext pCtx,
	       String pMethodName, String pTargetName,
	       Class pParamTypes[], Object pParamValues[])
    {
      mCtx = pCtx;
      mMethodName = pMethodName;
      mTargetName = pTargetName;
      mParamTypes = pParamTypes;
      mParamValues = pParamValues;
    }

    public void doAction(NameResolver pResolver) {
      // The target is looked up in the context; pResolver is not used.
      try {
	Object t =
	  mCtx.getElement(mTargetName);

	// The Method is looked up again only when the target object differs from the last one.
	// Repeated runs against the same target reuse the cached Method.
	if (t != null && t != mTarget) {
	  mTarget = t;
	  mMethod =
	    t.getClass().getMethod(mMethodName, mParamTypes);
	}

	if (t != null) {
	  mMethod.invoke(mTarget, mParamValues);
	} else {
	  // Thrown inside the try, so the general catch below wraps it again.
	  throw new XclException("No invocation target: " + mTargetName);
	}
      } catch (InvocationTargetException t) {
	// The exception raised by the invoked method itself is unwrapped and becomes the cause.
	t.getTargetException().printStackTrace();
	throw new XclException("Unable to invoke " + mMethodName, t.getTargetException());
      } catch (Throwable t) {
	throw new XclException("Unable to invoke " + mMethodName, t);
      }
    }
  }
}
