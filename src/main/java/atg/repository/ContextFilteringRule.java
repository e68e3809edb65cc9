/*
 * Holds one context-filtering rule: a filter value plus a flag that marks the rule as an exclusion
 * rather than an inclusion. equals compares the value and the flag, copy duplicates them, and
 * toString renders the rule as a single XML-like element. ContextFilteringRules groups these rules
 * and splits them by the flag when it filters items.
 */
package atg.repository;

import atg.core.util.Equality;

public class ContextFilteringRule
{
  /**
   * Tag and attribute names that toString(String) writes out.
   */
  private static final Object INCONTEXTFILTER_TAG = "context-filtering-rule";

  private static final Object VALUE_ATTRIBUTE_NAME = "value";
  private static final Object VALUE_ATTRIBUTE_EXCLUSION = "exclusion";

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ContextFilteringRule.java#2 $$Change $";

  private String mFilterPropertyValue;

  /**
   * Only stored and returned; equals and copy do not use it.
   */
  QueryExpression mPropertyExpression;
  boolean mExclusion;
  int mHashCode = 1;

  public String getFilterPropertyValue()
  {
    return this.mFilterPropertyValue;
  }

  public void setFilterPropertyValue(String pFilterPropertyValue)
  {
    this.mFilterPropertyValue = pFilterPropertyValue;
  }

  public void setPropertyExpression(QueryExpression pPropertyExpression)
  {
    this.mPropertyExpression = pPropertyExpression;
  }

  public QueryExpression getPropertyExpression()
  {
    return this.mPropertyExpression;
  }

  public boolean isExclusion()
  {
    return this.mExclusion;
  }

  /**
   * A rule built from a value alone is an inclusion rule.
   */
  public ContextFilteringRule(String pFilterPropertyValue)
  {
    this(pFilterPropertyValue, false);
  }

  public ContextFilteringRule(String pFilterPropertyValue, boolean pExclusion)
  {
    this.mFilterPropertyValue = pFilterPropertyValue;
    this.mExclusion = pExclusion;
    rehash();
  }

  /**
   * Only the value and the exclusion flag carry over; a property expression set on this rule is
   * not copied.
   */
  public ContextFilteringRule copy()
  {
    return new ContextFilteringRule(this.mFilterPropertyValue, this.mExclusion);
  }

  /**
   * For example, value us with no exclusion renders as <context-filtering-rule value="us"
   * exclusion="false">, with the indent in front.
   */
  public String toString(String pIndent)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append("<");
    buf.append(INCONTEXTFILTER_TAG);
    buf.append(" ");
    buf.append(VALUE_ATTRIBUTE_NAME);
    buf.append("=\"");
    buf.append(this.mFilterPropertyValue);
    buf.append("\" ");
    buf.append(VALUE_ATTRIBUTE_EXCLUSION);
    buf.append("=\"");
    buf.append(this.mExclusion);
    buf.append("\"");
    buf.append(">");

    return buf.toString();
  }

  /**
   * Two rules are equal when their values match by Equality.isEqual and their exclusion flags
   * match.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof ContextFilteringRule) {
      ContextFilteringRule otherRule = (ContextFilteringRule)obj;
      if (!Equality.isEqual(this.mFilterPropertyValue, otherRule.getFilterPropertyValue())) {
        return false;
      }
      if (this.mExclusion != otherRule.isExclusion()) {
        return false;
      }
      return true;
    }
    return false;
  }

  public int hashCode()
  {
    return this.mHashCode;
  }

  void rehash() {
    int mHashCode = 1;
    mHashCode = mHashCode * 31 + (this.mFilterPropertyValue == null ? 0 : this.mFilterPropertyValue.hashCode());
    mHashCode = mHashCode * 31 + (this.mExclusion ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode());
  }

  public String toString()
  {
    return toString("");
  }
}
