package atg.repository;

import atg.core.util.StringUtils;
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

/**
 *
 * This class returns a relative distinguished name of the form
 * <code>type=value</code> for a given item.
 *
 * TYPE_NAME is relativedistinguishedname
 * <p>The <code>type</code> attribute gives the name part; the value is read
 * from the property named by the <code>valueProperty</code> attribute, or
 * from the property named by <code>type</code> if no value property is set.</p>
 * <p>
 * For example if the type is "cn" the value would be "cn=example".</p>
 *
 */

public class RelativeDistinguishedNamePropertyDescriptor extends DerivedPropertyDescriptor
  implements DerivationMethod
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RelativeDistinguishedNamePropertyDescriptor.java#2 $$Change: 651448 $";


  static final String ATTRIBUTE_TYPE = "type";
  static final String ATTRIBUTE_VALUEPROPERTY = "valueProperty";
  static final String TYPE_NAME = "relativedistinguishedname";


  // register this descriptor class under its type name
  static {
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass(TYPE_NAME, RelativeDistinguishedNamePropertyDescriptor.class);
  }

  protected String mType = null;
  protected String mValueProperty = null;


  /**
   * Default constructor
   */
  public RelativeDistinguishedNamePropertyDescriptor() {
    // The descriptor is its own derivation method, so derivation calls come back to
    // derivePropertyValue here. All three constructors wire it the same way.
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  /**
   * Construct with property name
   * @param pPropertyName the property name
   */
  public RelativeDistinguishedNamePropertyDescriptor(String pPropertyName) {
    setName(pPropertyName);

    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  /**
   * Construct with property name, property type and short description
   *
   * @param pPropertyName <code>String</code> containing property name
   * @param pPropertyType <code>Class</code> of the property, must be String
   * @param pShortDescription <code>String</code> a short description used with the
   * property descriptor.
   */
  public RelativeDistinguishedNamePropertyDescriptor(String pPropertyName,
                                                     Class pPropertyType,
                                                     String pShortDescription) {

    // setPropertyType accepts only String, so any other type makes this constructor throw
    // IllegalArgumentException.
    setName(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);

    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }


  /**
   *  Answers true
   */
  public boolean isQueryable() {
    // Comparisons are rewritten by createComparisonQuery into comparisons on the value property.
    return true;
  }

  /**
   *  Answers true
   */
  public boolean isWritable() {
    // Writes store only the value part, in the value property.
    return true;
  }

  /**
   *  Get the type name
   */
  public String getTypeName() {
    return TYPE_NAME;
  }


  /**
   *  Answer the property type (java.lang.String)
   */
  public Class getPropertyType () {
      // Always String, whatever type was configured.
      return String.class;
  }

  /**
   *
   *  Set the value property from a relative distinguished name
   *  @param pItem the item to manipulate the property
   *  @param pValue a <code>String</code> of the form type=value
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    String value = null;

    // Falls back to the type name. With type "cn" and no valueProperty, property "cn" is written.
    String propertyName = this.mValueProperty;
    if (propertyName == null)
      propertyName = this.mType;

    // Only the second token is kept, so "cn=example" stores "example". The type part is not
    // checked against mType. Input without '=' throws IllegalArgumentException, and a null pValue
    // fails on toString.
    String[] tokens = StringUtils.splitStringAtCharacter(pValue.toString(), '=');
    if (tokens != null && tokens.length > 1) {
      value = tokens[1];
    }
    if (value == null) {
      throw new IllegalArgumentException("relative distingushed name syntax error:" + pValue);
    }
    pItem.setPropertyValue(propertyName, value);
  }


  /**
   *
   * Get the value as type=value, or null if the value property is null
   *
   * @param pItem the item to read the property from
   * @param pValue unused
   *
   * e.g. in the example above this would be cn=example
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
      // With type "cn" and the value property holding "example", this returns "cn=example".
      // Returns null when the value property is null.
      String type = mType;
      String propertyName = this.mValueProperty;
      if (propertyName == null)
        propertyName = this.mType;

      Object value =  pItem.getPropertyValue(propertyName);
      if (value != null )
        return  type + "="  + value;
      else
        return null;
  }



  // ------------------------------------------------
  // general methods
  // ------------------------------------------------

  /**
   * Handles the type and valueProperty attributes.
   */
  public void setValue(String pAttributeName, Object pValue) {
    // Null names or values are ignored here, after the base class has seen them.
    super.setValue(pAttributeName, pValue);

    if(pValue == null || pAttributeName == null)
      return;
    else if(pAttributeName.equalsIgnoreCase(ATTRIBUTE_TYPE)) {
      this.mType = pValue.toString();
    }
    else if(pAttributeName.equalsIgnoreCase(ATTRIBUTE_VALUEPROPERTY)) {
      this.mValueProperty = pValue.toString();
    }
  }


  /**
   *
   * Helper method to handle error logging appropriately.
   *
   */
  void logError(String pError) {
      // Requires the repository to be a RepositoryImpl. Logs only when error logging is enabled
      // there.
      RepositoryImpl ri = (RepositoryImpl) getItemDescriptor().getRepository();
      if (ri.isLoggingError())
        ri.logError("Improperly configured property: " + getName() + " item-descriptor "  +
             getItemDescriptor().getItemDescriptorName() + ": " + pError);
  }

  /**
   *
   * @param pClass must be a String
   */
  public void setPropertyType(Class pClass) {

    // Any type other than String throws before the base class is updated.
    if (pClass != String.class)
      throw new IllegalArgumentException("relative distinguished name " +
                                         "properties must be java.lang.String");
    super.setPropertyType(pClass);

  }

  /**
   *   Returns this descriptor.
   */
  public FeatureDescriptor getFeatureDescriptor() {
    // Returning itself lets the Derivation built in the constructors resolve back to this
    // descriptor.
    return this;
  }

  /**
   * No Op
   */
  public void setPropertyDescriptor(DerivedPropertyDescriptor
                                    pPropertyDescriptor) {
  }

  /**
   * Return back this.
   */
  public DerivedPropertyDescriptor getPropertyDescriptor() {
    return this;
  }

  /**
   *  Answers an empty list
   */
  public List validate() {
    return new LinkedList();
  }

  /**
   * Derivation entry point; gives the same result as getPropertyValue.
   */
  public Object derivePropertyValue(RepositoryItemImpl pItem)
    throws RepositoryException {
      return getPropertyValue(pItem, null);
  }

  /**
   * Plain beans are not supported: always null.
   */
  public Object derivePropertyValue(Object pBean)
    throws RepositoryException {
    return null;
  }

    /**
     * No Op
     */
  public void setPropertyValue(Object pBean, Object pValue) {
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem)
    throws RepositoryException {

    return getPropertyOrigin(pItem, true);
  }

  public Expression getPropertyOrigin(Object pBean)
    throws RepositoryException {

    return getPropertyOrigin(pBean, true);
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem,
                                      boolean pConsiderOverrideProperty)
    throws RepositoryException {

    // No origin expression is reported, with or without override properties.
    return null;
  }

  public Expression getPropertyOrigin(Object pBean,
                                      boolean pConsiderOverrideProperty)
    throws RepositoryException {

    return null;
  }

  /*
   * Query creation. Only comparison queries are supported;
   * the others return null.
   */

  /**
   *  Compares the value property against the value part of a constant
   *  of the form type=value.
   *
   * @throws RepositoryException if the other expression is not such a constant
   */
  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
                                     int pOperator,
                                     boolean pDerivedPropertyOnLeft,
                                     boolean pCountDerivedProperty,

                                     QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException {

    // Get the real value property
    String propertyName = mValueProperty;

    if (propertyName == null)
      propertyName = mType;

    // get the constant query expression

    String value = null;

    // Only a constant operand can be translated. For any other operand, value stays null and a
    // RepositoryException follows.
    if (pOtherExpression instanceof ConstantQueryExpression) {

      String constantValue = ((ConstantQueryExpression) pOtherExpression).getValue().toString();

      // split at = and take the value part

      String[] tokens =  StringUtils.splitStringAtCharacter(constantValue, '=');

      // For "cn=example" the query compares the value property against "example"; the type part is
      // dropped.
      if (tokens != null && tokens.length > 1)
        value = tokens[1];

    }

    if (value == null) {
          throw new RepositoryException("relative distingushed name syntax error: " +
                                         pOtherExpression);

    }

    // The operator is passed through unchanged, so ordering comparisons apply to the value part
    // alone.
    QueryExpression expression1 = pBuilder.createPropertyQueryExpression(propertyName);
    QueryExpression expression2 = pBuilder.createConstantQueryExpression(value);

    return pBuilder.createComparisonQuery(expression1, expression2, pOperator);

  }

  /**
   * The remaining query kinds are unsupported and return null.
   */
  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression,
                                   boolean pDerivedPropertyOnLeft,
                                   QueryBuilder pBuilder,
                                   PropertyQueryExpression pParentProperty,
                                   List pChildPropertyList)
    throws RepositoryException {
    return null;
  }

  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft,
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty,
                                      List pChildPropertyList)
    throws RepositoryException {
    return null;
  }

  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft,
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty,
                                      List pChildPropertyList)
    throws RepositoryException {
    return null;
  }

  public Query createIncludesItemQuery(Query pQuery,
                                       QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException {

    return null;
  }

  public Query createReferencedByQuery ( Query pQuery,
                                         QueryBuilder pBuilder,
                                         RepositoryPropertyDescriptor pProperty)
    throws RepositoryException {
    return null;
  }

  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression,
                                       int pMatchingOperation,
                                       boolean pIgnoreCase,
                                       boolean pDerivedPropertyOnLeft,
                                       QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException {
    return null;
  }

  public Query createTextSearchQuery(QueryExpressionImpl pPattern,
                                     QueryExpressionImpl pFormat,
                                     QueryExpressionImpl pMinScore,
                                     QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList) throws RepositoryException
  {
    return null;
  }

  public Query createIsNullQuery(QueryBuilder pBuilder,
                                 PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException {
    return null;
  }

}
