package atg.repository.dp;

import atg.repository.RepositoryPropertyDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a derived property gets its value: a derivation method (by name,
 * class name or instance), the list of expressions it works on, and an
 * optional override property that holds an explicitly set value.
 */
public class Derivation implements Serializable, Constants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/Derivation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // The derivation method registry
  //-------------------------------------

  static final Map<String, Class> sDerivationMethods = new HashMap<String, Class>();

  /** The methods that register themselves when their classes load. */
  static final String[] BUILT_IN_METHODS = {
    "atg.repository.dp.FirstNonNull",
    "atg.repository.dp.Conditional",
    "atg.repository.dp.ConditionalCollectiveUnion",
    "atg.repository.dp.Union",
    "atg.repository.dp.TimeInterval"
  };

  static boolean sBuiltInsLoaded;

  /** Registers a derivation method class under a name. */
  public static void registerDerivationMethod(String pName, Class pClass) {
    synchronized (sDerivationMethods) {
      sDerivationMethods.put(pName, pClass);
    }
  }

  /** The derivation method class registered under the name, or null. */
  public static Class getDerivationMethodClass(String pName) {
    synchronized (BUILT_IN_METHODS) {
    if (!sBuiltInsLoaded) {
      for (String c : BUILT_IN_METHODS) {
        try {
          Class.forName(c, true, Derivation.class.getClassLoader());
        }
        catch (Throwable t) {
          // a method whose class cannot load stays unregistered
        }
      }
      sBuiltInsLoaded = true;
    }
    }
    synchronized (sDerivationMethods) {
      return sDerivationMethods.get(pName);
    }
  }

  //-------------------------------------
  // Member variables
  //-------------------------------------

  DerivedPropertyDescriptor mPropertyDescriptor;
  DerivationMethod mDerivationMethod;
  String mDerivationMethodName = DEFAULT_METHOD_NAME;
  String mDerivationMethodClassName;
  List<Expression> mExpressionList = new ArrayList<Expression>();
  RepositoryPropertyDescriptor mOverrideProperty;
  String mOverridePropertyName;

  //-------------------------------------
  public Derivation() {
  }

  //-------------------------------------
  public DerivedPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }
  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
    if (mDerivationMethod != null)
      mDerivationMethod.setPropertyDescriptor(pPropertyDescriptor);
  }

  //-------------------------------------
  /** Uses the given method; it is told of this derivation and property. */
  public void setDerivationMethod(DerivationMethod pMethod) {
    mDerivationMethod = pMethod;
    if (pMethod != null) {
      pMethod.setDerivation(this);
      if (mPropertyDescriptor != null)
        pMethod.setPropertyDescriptor(mPropertyDescriptor);
    }
  }

  /**
   * The derivation method: the one set, else an instance of the class
   * named by the method class name, else of the class registered under
   * the method name ("firstNonNull" by default).
   * @exception IllegalArgumentException if no method can be made
   */
  public DerivationMethod getDerivationMethod() {
    if (mDerivationMethod == null) {
      Class c = null;
      try {
        if (mDerivationMethodClassName != null)
          c = Class.forName(mDerivationMethodClassName);
        else
          c = getDerivationMethodClass(mDerivationMethodName);
        if (c == null)
          throw new IllegalArgumentException(DerivedProperties.format(ERR_NO_METHOD, mDerivationMethodName));
        setDerivationMethod((DerivationMethod) c.newInstance());
      }
      catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        throw new IllegalArgumentException(DerivedProperties.format(ERR_NO_METHOD,
          mDerivationMethodClassName) + ": " + e);
      }
    }
    return mDerivationMethod;
  }

  public String getDerivationMethodName() { return mDerivationMethodName; }
  public void setDerivationMethodName(String pName) {
    mDerivationMethodName = pName;
    mDerivationMethod = null;
  }

  public String getDerivationMethodClassName() { return mDerivationMethodClassName; }
  public void setDerivationMethodClassName(String pName) {
    mDerivationMethodClassName = pName;
    mDerivationMethod = null;
  }

  //-------------------------------------
  /** Adds an expression after those already present. */
  public void addExpression(Expression pExpression) { mExpressionList.add(pExpression); }

  /** Adds the expression a string denotes, relative to the property's item descriptor. */
  public void addExpression(String pExpression) {
    addExpression(Expression.createExpression(mPropertyDescriptor.getItemDescriptor(), pExpression));
  }

  /** The expressions in the order they were added. */
  public List getExpressionList() { return mExpressionList; }

  /**
   * The expressions, with those nested in compound expressions listed
   * before their parents.
   */
  public List getDepthFirstExpressionList() throws atg.repository.RepositoryException {
    return new ArrayList<Expression>(mExpressionList);
  }

  //-------------------------------------
  /** The property that holds an explicitly set value, or null. */
  public RepositoryPropertyDescriptor getOverrideProperty() {
    if (mOverrideProperty == null && mOverridePropertyName != null && mPropertyDescriptor != null &&
        mPropertyDescriptor.getItemDescriptor() != null) {
      Object pd = mPropertyDescriptor.getItemDescriptor().getPropertyDescriptor(mOverridePropertyName);
      if (pd instanceof RepositoryPropertyDescriptor)
        mOverrideProperty = (RepositoryPropertyDescriptor) pd;
    }
    return mOverrideProperty;
  }

  public void setOverrideProperty(RepositoryPropertyDescriptor pProperty) { mOverrideProperty = pProperty; }

  public String getOverridePropertyName() { return mOverridePropertyName; }
  public void setOverridePropertyName(String pName) {
    mOverridePropertyName = pName;
    mOverrideProperty = null;
  }
}
