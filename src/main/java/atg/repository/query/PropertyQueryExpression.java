package atg.repository.query;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.List;

//-----------------------------------------------------------------------
/**
 * This class represents a property query expression (or it subclasses it for parameterization.
 *
 * @see QueryBuilder
 *
 */
public class PropertyQueryExpression
  extends QueryExpressionImpl {

    //-------------------------------------
    // Class version string
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/PropertyQueryExpression.java#2 $$Change: 651448 $";

	//===================================================================
	// Properties
	//===================================================================

	PropertyQueryExpression mParentProperty;
	public PropertyQueryExpression getParentProperty() {
	  return mParentProperty;
	}

	String mPropertyName;
	public String getPropertyName() {
	  return mPropertyName;
	}

	//===================================================================
	// Object Methods
	//===================================================================

	public String getQueryOperation() {
	  return "property";
	}

	//-------------------------------------
	/**
	 * Construct with plain property name.
	 * @param pPropertyName the property name.
	 */
	public PropertyQueryExpression( String pPropertyName) {
	  mPropertyName = pPropertyName;
	}

	//-------------------------------------
	/**
	 * Construct with plain property name.
	 * @param pParentProperty the parent property
	 * @param pPropertyName the property name.
	 */
	public PropertyQueryExpression( QueryExpression pParentProperty, String pPropertyName) {
	  // The parent must be a PropertyQueryExpression; any other QueryExpression raises
	  // ClassCastException here.
	  mParentProperty  = (PropertyQueryExpression) pParentProperty;
	  mPropertyName = pPropertyName;
	}
	
	//-------------------------------------
	/**
	 * Construct with plain property name.
	 * @param pBuilder the QueryBuilder that created this instance
	 * @param pPropertyName the property name.
	 */
	public PropertyQueryExpression( QueryBuilderImpl pBuilder, String pPropertyName) {
	  mBuilder = pBuilder;
	  mPropertyName = pPropertyName;
	}

	//-------------------------------------
	/**
	 * Construct with plain property name.
	 * @param pBuilder the QueryBuilder that created this instance
	 * @param pParentProperty the parent property
	 * @param pPropertyName the property name.
	 */
	public PropertyQueryExpression( QueryBuilderImpl pBuilder, QueryExpression pParentProperty , String pPropertyName) {
	  mBuilder = pBuilder;
	  mParentProperty = (PropertyQueryExpression) pParentProperty;
	  mPropertyName = pPropertyName;
	}

	
	//-------------------------------------
	/**
	 * Returns true if this is a derived property. 
	 * @return true if this is a derived property
	 */
        public boolean isDerived() {
	  // Only true is cached; a false result is worked out again on each call.
	  if( mDerived){
		return true;
	   }
	  RepositoryPropertyDescriptor pd =  getPropertyDescriptor();
	  if( pd == null){
		// Left uncached, so a later setPropertyDescriptor can still make this true.
		return false;  // Can't tell at this time
	  }
	  boolean derived = pd.isDerived();
	  if( mParentProperty != null){
		// A derived parent makes the whole path derived.
		derived = derived || mParentProperty.isDerived();
	  }
	  mDerived = derived;
	  return derived;
	}
	
	//-------------------------------------
	/**
	 * Get a representation suitable for display.
	 *
	 */
	public String getQueryRepresentation() {
	  if( getParentProperty() == null){
		return mPropertyName;
	  }
	  // Dotted path, e.g. parent address and name city give "address.city"; rebuild parses this
	  // string again.
	  return getParentProperty().getQueryRepresentation() + "." + mPropertyName;
	}

	//-------------------------------------
	/**
	 * Checks for equality between two query expressions.
	 *
	 */
	public boolean equals( Object pObject)
	{
	  if ((pObject == null) ||
		 (! (pObject instanceof PropertyQueryExpression))){
		return false;
	  }
	  PropertyQueryExpression query = (PropertyQueryExpression) pObject;
	  if ( (QueryUtils.nullSafeEquals( this.getQueryOperation(), query.getQueryOperation())) &&
		  (QueryUtils.nullSafeEquals( this.getParentProperty(), query.getParentProperty())) &&
		  (QueryUtils.nullSafeEquals( this.getPropertyName(), query.getPropertyName()))){
		return true;
	  }
	  return false;
	}

	//-------------------------------------
	/**
	 * Provides a proper hash code.
	 *
	 */
	public int hashCode(){
	  int hashcode = QueryUtils.getHashCode( this.getQueryOperation());
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getParentProperty());
	  hashcode = 1500450271*hashcode + QueryUtils.getHashCode( this.getPropertyName());
	  return hashcode;
	}	

	//-------------------------------------
	/**
	 * Returns the value of this property for the given item.
	 * <P>
	 * @param pItem the item to read from
	 */
	Object getValue( RepositoryItem pItem)
	{
	  if( mParentProperty != null){
		Object o = mParentProperty.getValue( pItem);
		try {
		  if( o == null) {
			// A null link anywhere in the chain yields null rather than an exception.
			return null;
		  }
		  return DynamicBeans.getPropertyValue( o, mPropertyName);
		} catch( PropertyNotFoundException exc){
		  // A missing nested property is reported as IllegalArgumentException naming both the
		  // property and the query.
		  throw new IllegalArgumentException( "Can't find property: " +
									   mPropertyName +
									   " in query: " +
									   this.toString());
		}
	  } else {
		// Top-level reads go straight to the item, without the not-found translation above.
		return pItem.getPropertyValue( mPropertyName);
	  }		
	}

	//-------------------------------------
	/**
	 * Fetches the PropertyDescriptor for this property.
	 * <P>
	 * @param pItem the item to get the descriptor for
	 */
	RepositoryPropertyDescriptor getPropertyDescriptor( RepositoryItemDescriptor pItem)
	{
	  if( mParentProperty != null){
		if( ! (mParentProperty instanceof atg.repository.query.PropertyQueryExpression)) {
		  return null;
		}
		// Resolves the parent first; the parent must be an item-valued property for this name to
		// resolve.
		RepositoryPropertyDescriptor pd = mParentProperty.getPropertyDescriptor( pItem);
		if( pd == null){
		  return null;
		}
		RepositoryItemDescriptor subItemD = pd.getPropertyItemDescriptor();
		// A parent property that does not refer to items has no sub-descriptor, so the path cannot
		// resolve.
		if( subItemD == null){
		  return null;
		}
		return (RepositoryPropertyDescriptor) subItemD.getPropertyDescriptor( mPropertyName);
	  } else {
		return (RepositoryPropertyDescriptor) pItem.getPropertyDescriptor( mPropertyName);
	  }
	}

	public void addQueryDependencies(QueryDependency pDep, List pList) {
	  
	  ItemDescriptorImpl itemImpl = pDep.getItemDescriptor();
	  if( mParentProperty != null) {
		// Parent dependencies are registered before this one's, so each link of the path is
		// recorded.
		mParentProperty.addQueryDependencies( pDep, pList);
		RepositoryPropertyDescriptor pd = getPropertyDescriptor( itemImpl);
		if( pd == null) {
		  // An unresolved path cannot be tracked, so results stop being cacheable.
		  pDep.setCacheable( false);  // this is bad
		  return;
		}
		if( pd.getItemDescriptor() instanceof ItemDescriptorImpl){
		  pDep.addProperty( pList, (ItemDescriptorImpl) pd.getItemDescriptor(), pd);
		} else {
		  // Dependency tracking needs an ItemDescriptorImpl owner; any other kind disables
		  // caching.
		  pDep.setCacheable( false);  //there's something weird going on
		}
	  } else {
		RepositoryPropertyDescriptor p = getPropertyDescriptor( itemImpl);
		pDep.addProperty( p);
	  }
	}

	RepositoryPropertyDescriptor mPropertyDescriptor = null;
	public void setPropertyDescriptor( RepositoryPropertyDescriptor pPropertyDescriptor) {
	  mPropertyDescriptor = pPropertyDescriptor;
	  // Only ever sets the flag; clearing or replacing the descriptor never resets it to false.
	  if( (mPropertyDescriptor != null) && (mPropertyDescriptor.isDerived())) {
		mDerived = true;
	  }
	}
	public RepositoryPropertyDescriptor getPropertyDescriptor() {
	  return mPropertyDescriptor;
	}

	//-------------------------------------
	/**
	 * Rebuild this expression using a QueryBuilder.
	 *
	 */
	public QueryExpression rebuild( QueryBuilder pBuilder)
	  throws RepositoryException
	{
	  // Rebuilds from the dotted display text, so the target builder resolves the path afresh.
	  return pBuilder.createPropertyQueryExpression( getQueryRepresentation());
	}



}   // end of PropertyQueryExpression class
