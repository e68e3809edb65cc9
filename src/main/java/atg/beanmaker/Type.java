package atg.beanmaker;

/**
 * Describes a possibly-array type built on either a primitive or a class name. When
 * mBasePrimitiveType is non-null it wins over mBaseType in getBaseClass, generateClassLiteral and
 * toString.
 */
class Type
{
  // -------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beanmaker/Type.java#2 $$Change: 651448 $";

  //---------------------------------------
  // Properties

  // The type of primitive that a type is based on
  PrimitiveType mBasePrimitiveType;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The type of primitive that a type is based on
   **/
  public PrimitiveType getBasePrimitiveType()
  {
    return mBasePrimitiveType;
  }

  // The type of class that a type is based on, or null if based on a
  // primitive type (see mBasePrimitiveType). If an array type,
  // represents the innermost element of the array.
  String mBaseType;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The type of class that a type is based on, or null if based on a
   * primitive type (see mBasePrimitiveType). If an array type, represents the
   * innermost element of the array.
   **/
  public String getBaseType()
  {
    return mBaseType;
  }

  // The number of dimensions, creating an array if greater than 0.
  int mDimensionCount;

  //-------------------------------------
  // member accessor methods

  /**
   * Get the The number of dimensions, creating an array if greater than 0.
   **/
  public int getDimensionCount()
  {
    return mDimensionCount;
  }

  //-----------------------------------
  // Constructor(s)

  //-------------------------------------
  /**
   * Create a Type object.
   **/

  public Type(PrimitiveType pBasePrimitiveType, String pBaseType, int pDimensionCount)
  {
    this.mBasePrimitiveType = pBasePrimitiveType;
    this.mBaseType = pBaseType;
    this.mDimensionCount = pDimensionCount;
  }

  //---------------------------------------
  // Methods

  //-------------------------------------
  /** Returns the name of the base primitive type or base class. **/

  public String getBaseClass()
  {
    if (getBasePrimitiveType()!=null) {
      // The name of a primitive Class is its keyword, e.g. "int".
      return getBasePrimitiveType().getType().getName();
    }
    else {
      return getBaseType();
    }
  }

  //-------------------------------------
  /** Returns the base type without the last array. **/

  public Type getArrayBaseType() {
    // A non-array type returns this same instance rather than a copy.
    if (getDimensionCount() == 0) {
      return this;
    }
    else {
      // Peels one dimension and always builds a new Type, e.g. int with 2 dimensions gives int
      // with 1.
      return new Type (getBasePrimitiveType(), getBaseType(),
		       getDimensionCount() - 1);
    }
  }

  //-------------------------------------
  /** Generate an object for a primitive types. **/

  public String generateObjectifier(String pExpression) {
    // A count of zero or below counts as a non-array here, so only scalar primitives get wrapped.
    if (getBasePrimitiveType() != null && getDimensionCount() <= 0) {
      Class cl = getBasePrimitiveType().getType();
      if (cl == Boolean.TYPE) {
	return "new Boolean (" + pExpression + ")";
      }
      else if (cl == Byte.TYPE) {
	return "new Byte (" + pExpression + ")";
      }
      else if (cl == Short.TYPE) {
	return "new Short (" + pExpression + ")";
      }
      else if (cl == Character.TYPE) {
	return "new Character (" + pExpression + ")";
      }
      else if (cl == Integer.TYPE) {
	return "new Integer (" + pExpression + ")";
      }
      else if (cl == Long.TYPE) {
	return "new Long (" + pExpression + ")";
      }
      else if (cl == Float.TYPE) {
	return "new Float (" + pExpression + ")";
      }
      else if (cl == Double.TYPE) {
	return "new Double (" + pExpression + ")";
      }
      else {
	// A primitive with no wrapper case here (e.g. void) is returned unwrapped.
	return pExpression;
      }
    }
    else {
      return pExpression;
    }
  }

  //-------------------------------------
  /** Generate an class literal for a type. **/

  public String generateClassLiteral() {

    // Negative counts fall into the non-array branch.
    if (getDimensionCount() > 0) {

      StringBuffer buf;

      buf = new StringBuffer ();
      // The class of an empty array stands in for an array class literal. The "[0]" supplies the
      // first dimension, so the loop adds count - 1 pairs. For example, int with 2 dimensions
      // gives "(new int [0][]).getClass ()".
      buf.append ("(new " + getBaseClass () + " [0]");
      for (int i = 0; i < getDimensionCount () - 1; i++) {
	buf.append ("[]");
      }
      buf.append (").getClass ()");

      return buf.toString ();

    }
    else {

      if (getBasePrimitiveType () == null) {
	// Uses the class name verbatim, e.g. "java.lang.String.class".
	return getBaseType () + ".class";
      }
      else {
	Class cl = getBasePrimitiveType().getType();
	if (cl == Boolean.TYPE) {
	  return "Boolean.TYPE";
	}
	else if (cl == Byte.TYPE) {
	  return "Byte.TYPE";
	}
	else if (cl == Short.TYPE) {
	  return "Short.TYPE";
	}
	else if (cl == Character.TYPE) {
	  return "Character.TYPE";
	}
	else if (cl == Integer.TYPE) {
	  return "Integer.TYPE";
	}
	else if (cl == Long.TYPE) {
	  return "Long.TYPE";
	}
	else if (cl == Float.TYPE) {
	  return "Float.TYPE";
	}
	else if (cl == Double.TYPE) {
	  return "Double.TYPE";
	}
	else {
	  // Yields the text "null", not a null reference.
	  return "null";
	}
      }

    }
  }

  //-------------------------------------
  /** Returns a string with base primitive type or class name with
    * the array dimensions included. **/

  public String toString () {
    StringBuffer buf = new StringBuffer ();
    if (getBasePrimitiveType() != null) {
      // Uses PrimitiveType's own string form, not the Class name that getBaseClass uses.
      buf.append (getBasePrimitiveType());
    }
    else {
      buf.append (getBaseType());
    }
    for (int i = 0; i < getDimensionCount(); i++) {
      buf.append ("[]");
    }
    return buf.toString();
  }

}
