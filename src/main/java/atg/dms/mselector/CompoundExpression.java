package atg.dms.mselector;

import java.text.MessageFormat;

import javax.jms.JMSException;

/**
 * A flat chain of subexpressions joined by operations and evaluated strictly left to right, with
 * no precedence inside one chain. mOperations[i] joins mExpressions[i] and mExpressions[i+1], so
 * mOperations needs at least mExpressions.length - 1 entries. Example: expressions [a, b, c] with
 * operations [PLUS, TIMES] yield (a + b) * c; grouping such as a + (b * c) has to come from
 * nesting another CompoundExpression.
 */
class CompoundExpression
  extends Expression
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/CompoundExpression.java#2 $$Change: 651448 $";

  /** Operaion tokens. */
  public static final int PLUS = 1;
  public static final int MINUS = 2;
  public static final int TIMES = 3;
  public static final int DIVIDE = 4;
  public static final int AND = 5;
  public static final int OR = 6;
  /**
   * EQ and NE are dispatched as equality operations, which also accept non-numeric operands; LT,
   * GT, LE and GE are relational and require numbers on both sides.
   */
  public static final int EQ = 7;
  public static final int NE = 8;
  public static final int LT = 9;
  public static final int GT = 10;
  public static final int LE = 11;
  public static final int GE = 12;

  /** Set of expressions for this compound expression. */
  Expression[] mExpressions;

  /** Set of operations joining expressions. */
  int[] mOperations;

  //-------------------------
  /**
   * Gets Expressions.
   **/
  public Expression[] getExpressions () {
    return mExpressions;
  }

  //-------------------------
  /**
   * Sets Expressions.
   **/
  public void setExpressions (Expression[] pExpressions) {
    mExpressions = pExpressions;
  }

  //-------------------------
  /**
   * Gets Operations.
   **/
  public int[] getOperations () {
    return mOperations;
  }

  //-------------------------
  /**
   * Sets Operations.
   **/
  public void setOperations (int[] pOperations) {
    mOperations = pOperations;
  }

  //-------------------------------------
  // construction
  //-------------------------------------

  //-------------------------
  /**
   * Instantiate me.
   * @param pExpressions  The set of expressions which makes up this
   *                      compound expression.
   * @param pOperations  The set of operations joining the
   *                      expressions.
   */
  public CompoundExpression (Expression[] pExpressions,
                             int[] pOperations) {
    mExpressions=pExpressions;
    mOperations=pOperations;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  //---------------------------------------
  /**
   * Helper for creating a binary expression from two sub expressions
   * and an operator.
   *
   * @param pExp1         First subexpression.
   * @param pExp2         Second subexpression.
   * @param pOperation    Operation by which the subexpression is
   *                      combined.
   */
  public static CompoundExpression createBinaryExpression (
    Expression pExp1, Expression pExp2, int pOperation
    )
  {
    // Builds the smallest valid chain: two expressions and exactly one operation joining them.
    Expression [] exps;
    int [] ops;

    exps = new Expression [2];
    exps[0] = pExp1;
    exps[1] = pExp2;
    
    ops = new int [1];
    ops[0] = pOperation;

    return new CompoundExpression (exps, ops);
  }


  //---------------------------------------
  /**
   * Prepare this expression for evaluation.  This method is called
   * when the expression is created.
   *
   * @param pMessageSelector message selector which we are preparing.
   */
  public void prepare (String pMessageSelector)
    throws JMSException
  {
    // prepare the sub-expressions of this expression:
    for (int i=0; i<mExpressions.length; ++i) {
      // Null entries are skipped here, so a chain can be prepared even when some slots are unset.
      if (mExpressions[i]!=null) {
        mExpressions[i].prepare (pMessageSelector);
      }
    }
  }


  //---------------------------------------
  /**
   * Evaluate this expression in the given evaluation context.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   *
   * @return The result of evaluating this expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly given the expression
   *                        type.  Since there are no static checks for
   *                        types, you will only detect problems of this
   *                        type at runtime.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  public Object evaluate (
    EvaluationContext pContext, String pMessageSelector
    )
    throws
      JMSException,
      EvaluationWarningException
  {
    // An empty or missing chain evaluates to null, which evaluateToBoolean turns into false.
    if (mExpressions==null || mExpressions.length==0) {
      return null;
    }

    // Start with the first expression as the running total.
    Object ret = mExpressions[0].evaluate (pContext, pMessageSelector);

    // consider each operation pair and value in turn and work out
    // the final result.
    for (int i=1; i<mExpressions.length; ++i) {

      // Every operand is evaluated, with no short-circuit even when AND or OR has already decided
      // the result, so a later operand that throws still aborts the whole evaluation.
      Object val2 = mExpressions[i].evaluate (pContext, pMessageSelector);

      // Throws ArrayIndexOutOfBoundsException if mOperations has fewer than mExpressions.length -
      // 1 entries.
      int op = mOperations[i-1];

      // handle arithmetic expressions
      if (isArithmeticOperation (op)) {
        // Each step's result replaces the running total and becomes the left operand of the next
        // step.
        ret = evaluateArithmeticOperation (
          pContext, pMessageSelector, ret, val2, op
          );
      }

      // handle logical expressions
      else if (isLogicalOperation (op)) {
        ret = evaluateLogicalOperation (
          pContext, pMessageSelector, ret, val2, op
          );
      }

      // handle relational expressions
      else if (isRelationalOperation (op)) {
        ret = evaluateRelationalOperation (
          pContext, pMessageSelector, ret, val2, op
          );
      }


      // handle equality expressions
      else if (isEqualityOperation (op)) {
        ret = evaluateEqualityOperation (
          pContext, pMessageSelector, ret, val2, op
          );
      }
    }
    return ret;
  }

  
  //-------------------------------------
  // non-public methods
  //-------------------------------------

  //---------------------------------------
  /**
   * Evaluate this simple arithmetic expression.  Note that string
   * concatenation is not supported.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   * @param pVal1 The left hand side of the arithmetic expression.
   * @param pVal2 The right hand side of the arithmetic expression.
   * @param pOperation The arithmetic operation joining pVal1 and pVal2.
   *
   * @return The result of evaluating this arithmetic expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  Object evaluateArithmeticOperation(
    EvaluationContext pContext, String pMessageSelector,
    Object pVal1, Object pVal2, int pOperation)
    throws JMSException, EvaluationWarningException
  {
    // Null is not a Number, so arithmetic on an unknown value throws here rather than yielding
    // null.
    if ((pVal1 instanceof Number) == false) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.ARITHMETIC_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal1 + "",
        pVal1==null ? "null" : pVal1.getClass().getName(),
        pMessageSelector
        )));
    }
    if ((pVal2 instanceof Number) == false) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.ARITHMETIC_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal2 + "",
        pVal2==null ? "null" : pVal2.getClass().getName(),
        pMessageSelector
        )));
    }

    Number n1 = (Number) pVal1;
    Number n2 = (Number) pVal2;

    // Only Float and Double switch to double arithmetic; every other Number is taken through
    // longValue. Example: Integer 7 / Integer 2 gives Long 3, while Integer 7 / Double 2.0 gives
    // Double 3.5.
    if (!isFloatingPoint (n1) && !isFloatingPoint (n2)) {

      long v1 = n1.longValue();
      long v2 = n2.longValue();
      
      // we just got two ints (not floats).  So do integer operations.
      switch (pOperation) {
      case PLUS:
        // Long arithmetic wraps silently on overflow; no exception is raised.
        return new Long (v1 + v2);
      case MINUS:
        return new Long (v1 - v2);
      case TIMES:
        return new Long (v1 * v2);
      case DIVIDE:
        // Integer division by zero throws ArithmeticException, not EvaluationWarningException.
        return new Long (v1 / v2);
      default:
        return null;
      }
    } else {
      // we got some floating point values.  So do float operations.

      double v1 = n1.doubleValue();
      double v2 = n2.doubleValue();
      
      switch (pOperation) {
      case PLUS:
        return new Double (v1 + v2);
      case MINUS:
        return new Double (v1 - v2);
      case TIMES:
        return new Double (v1 * v2);
      case DIVIDE:
        // Double division by zero does not throw; it gives Infinity or NaN.
        return new Double (v1 / v2);
      default:
        return null;
      }
    }
  }

  
  //---------------------------------------
  /**
   * Evaluate this simple logical expression.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   * @param pVal1 The left hand side of the logical expression.
   * @param pVal2 The right hand side of the logical expression.
   * @param pOperation The logical operation joining pVal1 and pVal2.
   *
   * @return The result of evaluating this logical expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  Object evaluateLogicalOperation(EvaluationContext pContext,
                                  String pMessageSelector,
                                  Object pVal1, Object pVal2,
                                  int pOperation)
    throws JMSException, EvaluationWarningException
  {

    // null makes an exception to the rule of not having different types
    // mixed up.
    if ((pVal1 instanceof Boolean) == false && pVal1 != null) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.LOGICAL_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal1 + "",
        pVal1==null ? "null" : pVal1.getClass().getName(),
        pMessageSelector
        )));
    }
    if ((pVal2 instanceof Boolean) == false && pVal2 != null) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.LOGICAL_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal2 + "",
        pVal2==null ? "null" : pVal2.getClass().getName(),
        pMessageSelector
        )));
    }

    Boolean b1 = (Boolean) pVal1;
    Boolean b2 = (Boolean) pVal2;

    boolean v1 = (b1!=null) ? b1.booleanValue() : false;
    boolean v2 = (b2!=null) ? b2.booleanValue() : false;

    // Three-valued AND with null as unknown: FALSE AND null is FALSE, TRUE AND null is null, null
    // AND null is null.
    if (pOperation == AND) {
      // If either value is not null and false then we can return false
      // out right.
      if ((b1!=null && v1==false) ||
          (b2!=null && v2==false)) {
        return (Boolean.FALSE);
      }
      // At this point we know every non-null value is also true.  So
      // now if any of them are null, then we return null.  Otherwise we
      // return true.
      if (b1!=null && b2!=null) {
        return (v1 && v2 ? Boolean.TRUE : Boolean.FALSE);
      }
      return (null);
    }
    // Three-valued OR: TRUE OR null is TRUE, FALSE OR null is null, null OR null is null.
    if (pOperation == OR) {
      // If either value is not null and true then we can return true
      // out right.
      if ((b1!=null && v1) ||
          (b2!=null && v2)) {
        return (Boolean.TRUE);
      }
      // At this point we know every non-null value is also false.  So
      // now if any of them are null, then we return null.  Otherwise we
      // return false.
      if (b1!=null && b2!=null) {
        return (!v1 && !v2 ? Boolean.FALSE : Boolean.TRUE);
      }
      return (null);
    }

    // Codes other than AND and OR give null.
    return (null);
  }

  
  //---------------------------------------
  /**
   * Evaluate this simple relational expression.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   * @param pVal1 The left hand side of the relational expression.
   * @param pVal2 The right hand side of the relational expression.
   * @param pOperation The relational operation joining pVal1 and pVal2.
   *
   * @return The result of evaluating this relational expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  Object evaluateRelationalOperation(EvaluationContext pContext,
                                     String pMessageSelector,
                                     Object pVal1, Object pVal2,
                                     int pOperation)
    throws JMSException, EvaluationWarningException
  {
    // Unlike the logical case, a null operand throws here instead of producing an unknown result.
    if ((pVal1 instanceof Number) == false) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.RELATIONAL_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal1 + "",
        pVal1==null ? "null" : pVal1.getClass().getName(),
        pMessageSelector
        )));
    }
    if ((pVal2 instanceof Number) == false) {
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.RELATIONAL_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal2 + "",
        pVal2==null ? "null" : pVal2.getClass().getName(),
        pMessageSelector
        )));
    }

    Number n1 = (Number) pVal1;
    Number n2 = (Number) pVal2;

    // Mixed integral types compare by value, so Integer 5 and Long 5 are equal. If either side is
    // Float or Double, both sides are compared as doubles, so Integer 5 equals Double 5.0.
    if (!isFloatingPoint (n1) && !isFloatingPoint (n2)) {

      long v1 = n1.longValue();
      long v2 = n2.longValue();
      
      // we just got two ints (not floats).  So do integer operations.
      switch (pOperation) {
      case EQ:
        return (v1 == v2 ? Boolean.TRUE : Boolean.FALSE);
      case NE:
        return (v1 != v2 ? Boolean.TRUE : Boolean.FALSE);
      case LT:
        return (v1 < v2 ? Boolean.TRUE : Boolean.FALSE);
      case GT:
        return (v1 > v2 ? Boolean.TRUE : Boolean.FALSE);
      case LE:
        return (v1 <= v2 ? Boolean.TRUE : Boolean.FALSE);
      case GE:
        return (v1 >= v2 ? Boolean.TRUE : Boolean.FALSE);
      default:
        return null;
      }
    } else {
      // we got some floating point values.  So do float operations.

      double v1 = n1.doubleValue();
      double v2 = n2.doubleValue();

      switch (pOperation) {
      case EQ:
        // NaN is unequal to everything, itself included, so with a NaN operand NE is TRUE and
        // every other comparison is FALSE.
        return (v1 == v2 ? Boolean.TRUE : Boolean.FALSE);
      case NE:
        return (v1 != v2 ? Boolean.TRUE : Boolean.FALSE);
      case LT:
        return (v1 < v2 ? Boolean.TRUE : Boolean.FALSE);
      case GT:
        return (v1 > v2 ? Boolean.TRUE : Boolean.FALSE);
      case LE:
        return (v1 <= v2 ? Boolean.TRUE : Boolean.FALSE);
      case GE:
        return (v1 >= v2 ? Boolean.TRUE : Boolean.FALSE);
      default:
        return null;
      }
    }
  }

  
  //---------------------------------------
  /**
   * Evaluate this simple equality expression.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   * @param pVal1 The left hand side of the equality expression.
   * @param pVal2 The right hand side of the equality expression.
   * @param pOperation The equality operation joining pVal1 and pVal2.
   *
   * @return The result of evaluating this equality expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  Object evaluateEqualityOperation(EvaluationContext pContext,
                                   String pMessageSelector,
                                   Object pVal1, Object pVal2,
                                   int pOperation)
    throws JMSException, EvaluationWarningException
  {
    // If they're both numbers, we're fine.
    if (pVal1 instanceof Number && pVal2 instanceof Number) {
      // Numbers go through the relational switch, which also handles EQ and NE, so they compare by
      // numeric value across boxed types. Example: Integer 1 = Long 1 is TRUE, although
      // Integer.equals(Long) would be false.
      return (evaluateRelationalOperation (pContext, pMessageSelector,
                                           pVal1, pVal2, pOperation));
    }

    // If one is null, then the other has to be null too.
    if (pVal1 == null) {
      // Null gives a definite Boolean here, not an unknown: null = null is TRUE, and null <> x is
      // TRUE only for a non-null x.
      if (pOperation == EQ) {
        return ((pVal2 == null) ? Boolean.TRUE : Boolean.FALSE);
      } else {
        return ((pVal2 != null) ? Boolean.TRUE : Boolean.FALSE);
      }
    }
    // pVal1 is already known to be non-null here, so EQ always gives FALSE and NE always gives
    // TRUE.
    if (pVal2 == null) {
      if (pOperation == EQ) {
        return ((pVal1 == null) ? Boolean.TRUE : Boolean.FALSE);
      } else {
        return ((pVal1 != null) ? Boolean.TRUE : Boolean.FALSE);
      }
    }

    // At this point we have two non null vals.  So they at
    // least have to match.
    if (pVal1.getClass() != pVal2.getClass()) {
      // type mismatch: pVal1, pVal1's class, pVal2, pVal2's class
      throw (new EvaluationWarningException(MessageFormat.format(
        Constants.RELATIONAL_EXPRESSION_MISMATCH,
        getOperationStr (pOperation),
        pVal1 + "",
        pVal1==null ? "null" : pVal1.getClass().getName(),
        pVal2 + "",
        pVal2==null ? "null" : pVal2.getClass().getName(),
        pMessageSelector
        )));
    }

    return (pVal1.equals (pVal2) ? Boolean.TRUE : Boolean.FALSE);
  }

  
  //---------------------------------------
  /**
   * Is this operation an Arithmetic operation?
   *
   * @param pOperation The operation being tested.
   *
   * @return true if pOperation is an arithmetic operation
   */
  boolean isArithmeticOperation(int pOperation) {
    // Each operation code must belong to exactly one of these four predicates for evaluate to
    // dispatch it to a helper.
    return (
      pOperation == PLUS ||
      pOperation == MINUS ||
      pOperation == TIMES ||
      pOperation == DIVIDE
      );
  }


  //---------------------------------------
  /**
   * Is this operation a logical operation?
   *
   * @param pOperation The operation being tested.
   *
   * @return true if pOperation is a logical operation
   */
  boolean isLogicalOperation(int pOperation) {
    return (
      pOperation == AND ||
      pOperation == OR
      );
  }


  //---------------------------------------
  /**
   * Is this operation an equality operation?
   *
   * @param pOperation The operation being tested.
   *
   * @return true if pOperation is an equality operation
   */
  boolean isEqualityOperation(int pOperation) {
    return (
      pOperation == EQ ||
      pOperation == NE
      );
  }


  //---------------------------------------
  /**
   * Is this operation a relational operation?
   *
   * @param pOperation The operation being tested.
   *
   * @return true if pOperation is a relational operation
   */
  boolean isRelationalOperation(int pOperation) {
    return (
      pOperation == LT ||
      pOperation == GT ||
      pOperation == LE ||
      pOperation == GE
      );
  }


  //---------------------------------------
  /**
   * Get a nice string representation of me.
   *
   * @return String representation of me.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append("CompoundExpression(");
    buf.append ("expressions: [");
    for (int i=0; mExpressions!=null && i<mExpressions.length; ++i) {
      if (i > 0) buf.append (",");
      buf.append(mExpressions[i]);
      // The last expression has no operation after it, and this bound keeps the index inside
      // mOperations.
      if (i < mOperations.length) {
        buf.append (" " + getOperationStr (mOperations[i]));
      }
    }
    buf.append ("]");
    buf.append(")");
    
    return (buf.toString());
  }

  //---------------------------------------
  /**
   * Return a nice string representation of the operation int.
   *
   * @param pOperation int representation of an operation.
   *
   * @return Nice string representation of the operation int.
   */
  public static String getOperationStr (int pOperation) {
    switch (pOperation) {
    case PLUS:
      return ("+");
    case MINUS:
      return ("-");
    case TIMES:
      return ("*");
    case DIVIDE:
      return ("/");
    case AND:
      return ("AND");
    case OR:
      return ("OR");
    case EQ:
      return ("=");
    case NE:
      return ("<>");
    case LT:
      return ("<");
    case GT:
      return (">");
    case LE:
      return ("<=");
    case GE:
      return (">=");
    default:
      // "????" marks an unrecognised code, both in toString and in mismatch messages.
      return ("????");
    }
  }

  
}  /* class CompoundExpression */
