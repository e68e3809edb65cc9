package atg.userdirectory;

import java.util.Set;

/**
 * This interface extension addresses the Searchable UserDirectory
 * implementation.
 *
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/SearchableUserDirectory.java#2 $$Change: 651448 $
 */
public interface SearchableUserDirectory 
{
/**
 * pOptions accepts only EXACT_MATCH (0), STARTS_WITH (1) or CONTAINS (2). Attribute names must
 * match case exactly, while values match without regard to case. A search on an attribute not
 * configured for searching is outside the contract.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/SearchableUserDirectory.java#2 $$Change: 651448 $";

  /** Search attribute values that exactly match the specified search value */
  public static final int EXACT_MATCH = 0;
  
  /** Search attribute values that start with the specified search string */
  public static final int STARTS_WITH = 1;
  
  /** Search attribute values that contain the specified search string */
  public static final int CONTAINS = 2;
  
  /**
   * Find User objects that match the specified attribute value.
   * Attribute name comparisons are case-sensitive.  Values are
   * compared using case-insensitive string comparisons.  Specified attributes
   * must be configured for searching.
   * @param pAttributeName the name of the attribute for which to search
   * @param pValue the value to use for the search
   * @param pOptions how to match the value: EXACT_MATCH, STARTS_WITH or CONTAINS
   * @return a Set of User objects that match the given values
   * @throws TooManyResponsesException a method call may result in too many
   * responses being returned.  The method should only return the maximum
   * number of objects that can be returned.
   */
  public Set findUsersByAttribute(String pAttributeName, 
                                           String pValue, 
                                           int pOptions) 
                                           throws TooManyResponsesException;
  
  /**
   * Find Organization objects that match the specified attribute value.
   * Attribute name comparisons are case-sensitive.  Values are
   * compared using case-insensitive string comparisons.  Specified attributes
   * must be configured for searching.
   * @param pAttributeName the name of the attribute for which to search
   * @param pValue the value to use for the search
   * @param pOptions how to match the value: EXACT_MATCH, STARTS_WITH or CONTAINS
   * @return a Set of Organization objects that match the given values
   * @throws TooManyResponsesException a method call may result in too many
   * responses being returned.  The method should only return the maximum
   * number of objects that can be returned.
   */
  public Set findOrganizationsByAttribute(String pAttributeName, 
                                                   String pValue, 
                                                   int pOptions) 
                                                   throws TooManyResponsesException;

  /**
   * Find Role objects that match the specified attribute value.
   * Attribute name comparisons are case-sensitive.  Values are
   * compared using case-insensitive string comparisons.  Specified attributes
   * must be configured for searching.
   * @param pAttributeName the name of the attribute for which to search
   * @param pValue the value to use for the search
   * @param pOptions how to match the value: EXACT_MATCH, STARTS_WITH or CONTAINS
   * @return a Set of Role objects that match the given values
   * @throws TooManyResponsesException a method call may result in too many
   * responses being returned.  The method should only return the maximum
   * number of objects that can be returned.
   */
  public Set findRolesByAttribute(String pAttributeName, 
                                           String pValue, 
                                           int pOptions) 
                                           throws TooManyResponsesException;
                                           

}
