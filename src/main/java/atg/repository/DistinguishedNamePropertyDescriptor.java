/*
 * A derived repository property whose string value is a distinguished name built from other
 * properties of the same item: a relative-name property, an optional parent-name property and a
 * fixed default parent suffix, all configured through setValue. Each constructor wires a
 * Derivation that points back at this object as both descriptor and derivation method, so
 * derivePropertyValue reaches getPropertyValue. setPropertyValue and createComparisonQuery parse a
 * full name back into its parts the same way: they strip the default suffix, then split at the
 * first comma.
 */
package atg.repository;

import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.util.LinkedList;
import java.util.List;

public class DistinguishedNamePropertyDescriptor extends DerivedPropertyDescriptor
  implements DerivationMethod
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/DistinguishedNamePropertyDescriptor.java#2 $$Change: 651448 $";

  static final String ATTRIBUTE_RDNPROPERTY = "rdnProperty";

  static final String ATTRIBUTE_PARENTDNPROPERTY = "parentDNProperty";

  static final String ATTRIBUTE_DEFAULTPARENTDN = "defaultParentDN";

  static final String TYPE_NAME = "distinguishedname";
  /**
   * Names of the item properties that hold the relative name and the parent name, and the literal
   * default parent suffix; all three stay null until setValue supplies them.
   */
  protected String mRDNProperty;
  protected String mParentDNProperty;
  protected String mDefaultParentDN;

  /**
   * Runs when the class loads and maps the type name distinguishedname to this descriptor class.
   */
  static
  {
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass("distinguishedname", DistinguishedNamePropertyDescriptor.class);
  }

  /**
   * The Derivation refers back to this object as both its property descriptor and its derivation
   * method.
   */
  public DistinguishedNamePropertyDescriptor()
  {
    this.mRDNProperty = null;
    this.mParentDNProperty = null;
    this.mDefaultParentDN = null;
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  public DistinguishedNamePropertyDescriptor(String pPropertyName)
  {
    this.mRDNProperty = null;
    this.mParentDNProperty = null;
    this.mDefaultParentDN = null;
    setName(pPropertyName);
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  /**
   * setPropertyType here throws IllegalArgumentException for any type other than String.
   */
  public DistinguishedNamePropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription)
  {
    this.mRDNProperty = null;
    this.mParentDNProperty = null;
    this.mDefaultParentDN = null;
    setName(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  public boolean isQueryable()
  {
    return true;
  }

  public boolean isWritable()
  {
    return true;
  }

  public String getTypeName()
  {
    return "distinguishedname";
  }

  /**
   * Always String, the only type that setPropertyType accepts.
   */
  public Class getPropertyType()
  {
    return String.class;
  }

  /**
   * pValue is ignored; the relative name is read from the configured property of the item.
   */
  protected String getRDN(RepositoryItemImpl pItem, Object pValue)
  {
    return (String)pItem.getPropertyValue(this.mRDNProperty);
  }

  /**
   * Returns null when no parent property is configured, so getPropertyValue then adds no parent
   * part.
   */
  protected String getParentDN(RepositoryItemImpl pItem, Object pValue) {
    if (this.mParentDNProperty != null) {
      return (String)pItem.getPropertyValue(this.mParentDNProperty);
    }
    return null;
  }

  protected String getDefaultParentDN(RepositoryItemImpl pItem, Object pValue) {
    return this.mDefaultParentDN;
  }

  /**
   * Splits a full name and writes its parts to the item: with default parent o=x, cn=a,ou=b,o=x
   * sets the relative name to cn=a and the parent to ou=b, while cn=a,o=x sets only the relative
   * name. A value that does not end in a comma plus the default parent throws
   * IllegalArgumentException, and a null value throws NullPointerException.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    String valueStr = pValue.toString();
    if (!valueStr.endsWith("," + this.mDefaultParentDN)) {
      throw new IllegalArgumentException();
    }
    // lastIndexOf finds the suffix itself even if the same text also appears earlier in the name.
    int i = valueStr.lastIndexOf("," + this.mDefaultParentDN);
    valueStr = valueStr.substring(0, i);
    // Only the first comma ends the relative name; everything after it, commas included, becomes
    // the parent, so cn=a,ou=b,ou=c gives the parent ou=b,ou=c.
    i = valueStr.indexOf(',');
    String rdnValue = null;
    String parentValue = null;
    if (i < 0) {
      rdnValue = valueStr;
    } else {
      rdnValue = valueStr.substring(0, i);
      parentValue = valueStr.substring(i + 1, valueStr.length());
    }
    pItem.setPropertyValue(this.mRDNProperty, rdnValue);
    // The parent part is dropped when no parent property is configured.
    if ((this.mParentDNProperty != null) && (parentValue != null))
      pItem.setPropertyValue(this.mParentDNProperty, parentValue);
  }

  /**
   * RDN, then "," and the parent DN if present, then "," and the default parent DN. With RDN "cn=a",
   * no parent and default "o=x" the result is "cn=a,o=x".
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    String DN = null;

    String RDN = getRDN(pItem, pValue);
    String parentDN = getParentDN(pItem, pValue);
    String defaultParentDN = getDefaultParentDN(pItem, pValue);

    DN = RDN;
    if (parentDN != null)
      DN = DN + "," + parentDN;
    if (defaultParentDN != null) {
      DN = DN + "," + defaultParentDN;
    }

    return DN;
  }

  /**
   * Every attribute goes to the superclass first; then the three distinguished-name attributes are
   * kept, with names matched regardless of case. A null name or value stops after the superclass
   * call.
   */
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);
    if ((pValue == null) || (pAttributeName == null))
      return;
    if (pAttributeName.equalsIgnoreCase("rdnProperty"))
      this.mRDNProperty = pValue.toString();
    else if (pAttributeName.equalsIgnoreCase("parentDNProperty"))
      this.mParentDNProperty = pValue.toString();
    else if (pAttributeName.equalsIgnoreCase("defaultParentDN")) {
      this.mDefaultParentDN = pValue.toString();
    }
  }

  void logError(String pError)
  {
    // The cast throws ClassCastException if the owning repository is not a RepositoryImpl, and the
    // message is logged only when error logging is on.
    RepositoryImpl ri = (RepositoryImpl)getItemDescriptor().getRepository();
    if (ri.isLoggingError())
      ri.logError("Improperly configured property: " + getName() + " item-descriptor " + getItemDescriptor().getItemDescriptorName() + ": " + pError);
  }

  public void setPropertyType(Class pClass)
  {
    if (pClass != String.class) {
      throw new IllegalArgumentException("distinguished name properties must be java.lang.String");
    }

    super.setPropertyType(pClass);
  }

  /**
   * This object serves as its own feature descriptor and property descriptor, which is why
   * setPropertyDescriptor ignores its argument.
   */
  public FeatureDescriptor getFeatureDescriptor() {
    return this;
  }

  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor)
  {
  }

  public DerivedPropertyDescriptor getPropertyDescriptor() {
    return this;
  }

  /**
   * Returns an empty list each time; no configuration checks are made.
   */
  public List validate()
  {
    LinkedList errors = new LinkedList();

    return errors;
  }

  /**
   * Passes a null value, which the getRDN, getParentDN and getDefaultParentDN helpers ignore.
   */
  public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException
  {
    return getPropertyValue(pItem, null);
  }

  /**
   * For plain beans no value is derived: this returns null, and the matching setter does nothing.
   */
  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    return null;
  }

  public void setPropertyValue(Object pBean, Object pValue)
  {
  }

  /**
   * Both single-argument overloads pass true to the two-argument versions, which return null.
   */
  public Expression getPropertyOrigin(RepositoryItemImpl pItem)
    throws RepositoryException
  {
    return getPropertyOrigin(pItem, true);
  }

  public Expression getPropertyOrigin(Object pBean) throws RepositoryException {
    return getPropertyOrigin(pBean, true);
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty) throws RepositoryException
  {
    return null;
  }

  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty) throws RepositoryException
  {
    return null;
  }

  /**
   * Only a constant operand is parsed; any other operand, or a constant without the default
   * suffix, throws RepositoryException. The name is split as in setPropertyValue, and each part is
   * compared with the same operator: with default o=x and equality, cn=a,ou=b,o=x becomes relative
   * name equals cn=a AND parent equals ou=b. The default suffix itself is not compared.
   */
  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression, int pOperator, boolean pDerivedPropertyOnLeft, boolean pCountDerivedProperty, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException
  {
    String rdnValue = null;
    String parentValue = null;
    if ((pOtherExpression instanceof ConstantQueryExpression)) {
      String valueStr = ((ConstantQueryExpression)pOtherExpression).getValue().toString();
      if (!valueStr.endsWith("," + this.mDefaultParentDN))
        throw new RepositoryException();
      int i = valueStr.lastIndexOf("," + this.mDefaultParentDN);
      valueStr = valueStr.substring(0, i);
      i = valueStr.indexOf(',');
      if (i < 0)
        rdnValue = valueStr;
      else {
        rdnValue = valueStr.substring(0, i);
        parentValue = valueStr.substring(i + 1, valueStr.length());
      }
    }

    if (rdnValue == null) {
      throw new RepositoryException("distingushed name syntax error: " + pOtherExpression);
    }

    QueryExpression expression1 = pBuilder.createPropertyQueryExpression(this.mRDNProperty);
    QueryExpression expression2 = pBuilder.createConstantQueryExpression(rdnValue);
    Query rdnQuery = pBuilder.createComparisonQuery(expression1, expression2, pOperator);
    Query dnQuery = null;
    // With no parent property or no parent part, the query compares only the relative name.
    if ((this.mParentDNProperty != null) && (parentValue != null)) {
      expression1 = pBuilder.createPropertyQueryExpression(this.mParentDNProperty);
      expression2 = pBuilder.createConstantQueryExpression(parentValue);
      dnQuery = pBuilder.createComparisonQuery(expression1, expression2, pOperator);
    }

    if (dnQuery != null) {
      Query[] queryElements = { rdnQuery, dnQuery };
      return pBuilder.createAndQuery(queryElements);
    }
    return rdnQuery;
  }

  /**
   * This builder and all the query builders after it return null, so comparison queries are the
   * only ones this property builds.
   */
  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression, boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException {
    return null;
  }

  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression, boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException
  {
    return null;
  }

  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression, boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException
  {
    return null;
  }

  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException
  {
    return null;
  }

  public Query createReferencedByQuery(Query pQuery, QueryBuilder pBuilder, RepositoryPropertyDescriptor pProperty) throws RepositoryException
  {
    return null;
  }

  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression, int pMatchingOperation, boolean pIgnoreCase, boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException
  {
    return null;
  }

  public Query createTextSearchQuery(QueryExpressionImpl pPattern, QueryExpressionImpl pFormat, QueryExpressionImpl pMinScore, QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }

  public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty, List pChildPropertyList) throws RepositoryException
  {
    return null;
  }
}
