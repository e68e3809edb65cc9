package atg.service.fluoroscope.itemedit;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * This droplet gets the editable properties of the item determined from the
 * repository information.
 *
 *
 **/
public class GetEditablePropertiesDroplet extends DynamoServlet
{
  //---------------------------------------
  // static members
  //---------------------------------------

  /**
   * @beaninfo
   * description: The version of the class.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/GetEditablePropertiesDroplet.java#2 $$Change: 651448 $";

  /**
   * This specifies the name of the repository that contains the item being edited.
   */
  public static final String PARAM_REPOSITORY_PATH = "repositoryPath";

  /**
   * This is the name of the parameter that contains the item descriptor that
   * defines the type of the item.
   */
  public static final String PARAM_ITEM_DESCRIPTOR_NAME = "itemDescriptorName";

  /**
   * This is the param for the id of the repository item to edit.
   */
  public static final String PARAM_REPOSITORY_ID = "repositoryId";

  /**
   * This property is set to Boolean.TRUE or Boolean.FALSE depending on whether
   * or not the item should be view only.
   */
  public static final String PARAM_IS_VIEW_ONLY = "isViewOnly";
  /**
   * This is the servlet bean parameter that specifies the open param rendered if
   * the item can't be found.
   */
  public static final String OPARAM_NOT_FOUND = "notFound";

  /**
   * This is the servlet bean parameter that specifies the open param rendered if
   * the item specifier can't be found for the item.
   */
  public static final String OPARAM_SPECIFIER_NOT_FOUND = "specifierNotFound";

  /**
   * This is the output servlet bean parmeter.
   */
  public static final String OPARAM_OUTPUT = "output";

  /**
   * This is the output parameter that has the repository item to be edited.
   */
  public static final String PARAM_REPOSITORY_ITEM = "repositoryItem";

  /**
   * This is the output parameter that has the editable item specifier for the item.
   */
  public static final String PARAM_EDITABLE_ITEM_SPECIFIER = "editableItemSpecifier";

  /**
   * This is the output parameter that has the property results for the item.  It
   * is an array of PropertyValueAndSpecifier.
   */
  public static final String PARAM_PROPERTY_RESULTS = "propertyResults";

  /**
   * This request attribute tracks the next available number of an editable property within a
   * single request.
   */
  static final String ATTR_NEXT_COUNT = "atg.service.fluoroscope.sensor.itemedit.GetEditablePropertiesDroplet.nextCount";


  //---------------------------------------
  // member variables
  //---------------------------------------

  /**
   * @beaninfo
   * description: Manager used to prepare specifier, security etc
   */
  private EditableItemsManager mEditableItemsManager;


  //---------------------------------------
  // property: editableItemsManager
  //---------------------------------------
  /**
   * @beaninfo
   * description: Manager used to prepare specifier, security etc
   */
  public void setEditableItemsManager(EditableItemsManager pEditableItemsManager)
  {
      mEditableItemsManager = pEditableItemsManager;
  }

  public EditableItemsManager getEditableItemsManager()
  {
      return mEditableItemsManager;
  }

  //---------------------------------------
  // implement: service
  //---------------------------------------
  /**
   * This method accepts a repository, item descriptor and item id, checks that item
   * exists (otherwise rendering the OPARAM_NOT_FOUND), and then rendering
   * OPARAM_OUTPUT.
   */
  @Override
  public void service(DynamoHttpServletRequest pReq, DynamoHttpServletResponse pRes)
    throws ServletException, IOException
  {
    // Extract the basic parameter values even though we don't need all of them yet
    String strRepositoryPath = pReq.getParameter (PARAM_REPOSITORY_PATH);
    String strItemDescriptor = pReq.getParameter (PARAM_ITEM_DESCRIPTOR_NAME);
    String strRepositoryId = pReq.getParameter (PARAM_REPOSITORY_ID);

    // All three parameters are required, even though the id is only needed once the descriptor is
    // known. A missing one fails the whole droplet instead of rendering an open parameter.
    if (strRepositoryPath == null) {
      throw new ServletException ("Missing required parameter "+PARAM_REPOSITORY_PATH);
    }
    if (strItemDescriptor == null) {
      throw new ServletException ("Missing required parameter "+PARAM_ITEM_DESCRIPTOR_NAME);
    }
    if (strRepositoryId == null) {
      throw new ServletException ("Missing required parameter "+PARAM_REPOSITORY_ID);
    }

    // Get the repository on information
    Repository repository = (Repository) pReq.resolveName (strRepositoryPath);
    // The cast assumes the resolved component is a Repository; any other component type throws
    // ClassCastException.
    if (repository == null) {
      throw new ServletException ("Repository "+strRepositoryPath+" not found");
    }

    // Verify the item descriptor exists
    RepositoryItemDescriptor itemDesc = null;
    try {
      itemDesc = repository.getItemDescriptor (strItemDescriptor);
    }
    catch (RepositoryException e) {
      throw new ServletException (e);
    }

    // The descriptor is checked before the item lookup, so an unknown type raises an error rather
    // than rendering notFound.
    if (itemDesc == null)
      throw new ServletException ("Failed to find item descriptor "+strItemDescriptor);

    RepositoryItem repoItem = null;
    try {
      repoItem = repository.getItem (strRepositoryId, strItemDescriptor);
    }
    catch (RepositoryException e) {
      throw new ServletException (e);
    }

    // Every later step runs only while bServiced is still false.
    boolean bServiced = false;
    if (repoItem == null)
      bServiced = pReq.serviceParameter (OPARAM_NOT_FOUND, pReq, pRes);

    // Get the editable Item specifier and compute the view only state information
    EditableItemSpecifier editableItemSpec = null;
    boolean isViewOnly = false;

    if (! bServiced) {
      editableItemSpec = getEditableItemsManager ().getEditableItemSpecifierWithSecurity (repoItem, pReq);
      if (editableItemSpec != null) {
        AccessManager accessMgr = getEditableItemsManager ().getAccessManagerForEditableItemSpecifier (editableItemSpec);
        // If the item as a whole cannot be edited, it is marked view only, but its properties are
        // still listed.
        if (accessMgr != null && ! accessMgr.canEdit (pReq, repoItem))
          isViewOnly = true;
      }

      // specifierNotFound is tried only when the item itself was found.
      if (editableItemSpec == null)
        bServiced = pReq.serviceParameter (OPARAM_SPECIFIER_NOT_FOUND, pReq, pRes);
    }

    // Now we are ready to actually get the property values
    if (! bServiced) {
      // Now get the properties
      PropertyValueAndSpecifier[] valAndSpecs = getPropertyValueAndSpecifiers (pReq,
        editableItemSpec, repoItem, isViewOnly);

      // If all of the property value specifiers are view only, then it doesn't really matter
      // what the editable item specifier defined as viewable
      if (! isViewOnly && valAndSpecs != null) {
        // An item whose properties are all view only is reported as view only. This includes an
        // item with no editable properties, because the flag stays true for an empty array.
        boolean bAllReadOnly = true;
        for (PropertyValueAndSpecifier valAndSpecCur : valAndSpecs) {
          if (! valAndSpecCur.isViewOnly ())
            bAllReadOnly = false;
        }

        if (bAllReadOnly)
          isViewOnly = true;
      }

      // The output parameter holds a Boolean object, not a primitive.
      pReq.setParameter (PARAM_IS_VIEW_ONLY, isViewOnly ? Boolean.TRUE : Boolean.FALSE);
      pReq.setParameter (PARAM_REPOSITORY_ITEM, repoItem);
      pReq.setParameter (PARAM_EDITABLE_ITEM_SPECIFIER, editableItemSpec);
      pReq.setParameter (PARAM_PROPERTY_RESULTS, valAndSpecs);

      bServiced = pReq.serviceParameter (OPARAM_OUTPUT, pReq, pRes);
    }


  }   // end of method service ()

  //---------------------------------------
  // methods
  //---------------------------------------

  /**
   * This computes the array of property value and specifiers.
   */
  PropertyValueAndSpecifier[] getPropertyValueAndSpecifiers(DynamoHttpServletRequest pReq, EditableItemSpecifier pSpecifier,
    RepositoryItem pItem, boolean pViewOnly)
  {
    // Returns null for a missing item or specifier. Callers that loop over the result must check
    // for null.
    if (pItem == null || pSpecifier == null)
      return null;

    PropertyValueAndSpecifier[] result;
    EditablePropertySpecifier[] propSpecs = pSpecifier.getEditableProperties();

    // A specifier with no editable properties yields an empty array rather than null.
    if (propSpecs == null || propSpecs.length == 0)
      result = new PropertyValueAndSpecifier[0];
    else {
      ArrayList<PropertyValueAndSpecifier> listSpecs = new ArrayList<PropertyValueAndSpecifier>(propSpecs.length);
      for (EditablePropertySpecifier specCur : propSpecs) {
        PropertyValueAndSpecifier valAndSpec;

        try {
          // Only a RuntimeException is caught, so one bad property does not stop the rest. It
          // still gets an entry, with a null value and the error recorded.
          Object objPropertyValue = pItem.getPropertyValue (specCur.getPropertyName ());
          // Each construction takes the next number from the request-wide counter, so ids follow
          // the specifier order. A second droplet call in the same request continues the count,
          // for example 3, 4 after 0, 1, 2.
          valAndSpec = new PropertyValueAndSpecifier (pReq, objPropertyValue, specCur, pItem, pViewOnly);
        }
        catch (RuntimeException e) {
          // Failed to get value. Report error and use a null property
          valAndSpec = new PropertyValueAndSpecifier (pReq, null, specCur, pItem, pViewOnly);
          valAndSpec.setError ("Failed to get property "+specCur.getPropertyName()+": "+e.getMessage(), e);
        }

        listSpecs.add (valAndSpec);
      }

      // The result keeps the order of pSpecifier.getEditableProperties().
      result = listSpecs.toArray (new PropertyValueAndSpecifier [listSpecs.size()]);
    }

    return result;

  }   // end of method getPropertyValueAndSpecifiers ()


  //---------------------------------------
  // static class: PropertyValueAndSpecifier
  //---------------------------------------
  /**
   * This is a composite class the value and the specifier for a single editable property.
   */
  public static class PropertyValueAndSpecifier
  {
    //---------------------------------------
    // member variables
    //---------------------------------------
    RepositoryItem mItem;

    /**
     * This is the value from the property.
     */
    Object mValue;

    /**
     * This is the editable property specifier for the editable property.
     */
    EditablePropertySpecifier mSpecifier;

    /**
     * This is the error encountered when retrieving the property value.
     */
    String mError;

    /**
     * This is the exception encountered when retrieving the property value.
     */
    Throwable mException;

    /**
     * This is the request for the property.
     */
    DynamoHttpServletRequest mRequest;

    /**
     * This is the property id within the request.
     */
    int mPropertyIdWithinRequest;

    /**
     * This is the suffix map used when constructing id strings and values.
     */
    SuffixMap mSuffixMap;

    /**
     * This is the global id string for the property.
     */
    String mGlobalIdPropertyString;

    /**
     * This determines whether or not the property is view only.
     */
    boolean mViewOnly;

    //---------------------------------------
    // constructors
    //---------------------------------------
    public PropertyValueAndSpecifier (DynamoHttpServletRequest pRequest,
      Object pValue, EditablePropertySpecifier pSpecifier, RepositoryItem pItem, boolean pViewOnly)
    {
      // mRequest must be set before getNextCount runs, because the counter is read from and
      // written to that request's attributes.
      mRequest = pRequest;
      mValue = pValue;
      mSpecifier = pSpecifier;
      // The id is fixed at construction and never changes afterwards.
      mPropertyIdWithinRequest = getNextCount ();
      mItem = pItem;
      mViewOnly = pViewOnly;
    }

    //---------------------------------------
    // methods
    //---------------------------------------

    /**
     * This sets the error and exception after the object was created.  Typically
     * this is done when getting the property value fails.
     */
    public void setError (String pError, Throwable pException)
    {
      mError = pError;
      mException = pException;
    }

    /**
     * This is the editable property specifier for the editable property.
     */
    public EditablePropertySpecifier getSpecifier ()
    {
      return mSpecifier;
    }

    /**
     * This is the value from the property.
     */
    public Object getValue ()
    {
      return mValue;
    }

    /**
     * This is the error encountered when retrieving the property value.
     */
    public String getError ()
    {
      return mError;
    }

    /**
     * This is the exception encountered when retrieving the property value.
     */
    public Throwable getException ()
    {
      return mException;
    }

    /**
     * This gets a string that uniquely identifies the property within the system.
     * It is used for ids.
     */
    public String getGlobalPropertyIdString ()
    {
      // Built once and cached. The format is
      // repositoryName:descriptorName:repositoryId:propertyName:typeAbsoluteName, for example
      // "Repo:product:p1:displayName:/my/Type".
      if (mGlobalIdPropertyString == null) {
        StringBuffer strbuf = new StringBuffer (mItem.getRepository ().getRepositoryName ());
        strbuf.append (":");

        try {
          strbuf.append (mItem.getItemDescriptor ().getItemDescriptorName ());
        }
        catch (RepositoryException e) {
          // A descriptor lookup failure does not abort the id; it puts this placeholder in its
          // place.
          strbuf.append ("unknownType");
        }

        strbuf.append (":");
        strbuf.append (mItem.getRepositoryId ()).append (":");
        strbuf.append (getSpecifier ().getPropertyName ()).append (":");
        strbuf.append (getSpecifier ().getTypeAbsoluteName ());

        mGlobalIdPropertyString = strbuf.toString ();
      }

      return mGlobalIdPropertyString;
    }

    /**
     * This gets the property id within the request.
     */
    public int getPropertyIdWithinRequest ()
    {
      return mPropertyIdWithinRequest;
    }

    public Map getIdSuffixMap ()
    {
      if (mSuffixMap == null) {
        // Built lazily from the decimal form of the request-scoped id, so id 3 gives "3".
        mSuffixMap = new SuffixMap (Integer.toString (mPropertyIdWithinRequest));
      }

      return mSuffixMap;
    }

    public int getNextCount ()
    {
      // The counter starts at 0 when the attribute is absent. Every call returns the current value
      // and stores it plus one, so calling this method outside the constructor also uses up a
      // number.
      Integer intNext = (Integer) mRequest.getAttribute (ATTR_NEXT_COUNT);
      int iResult = intNext != null ? intNext.intValue () : 0;
      mRequest.setAttribute (ATTR_NEXT_COUNT, iResult + 1);

      return iResult;
    }

    /**
     * This determines if the property is view only (can't be edited).
     */
    public boolean isViewOnly ()
    {
      // The droplet-level view-only flag overrides the specifier; the specifier can only add
      // view-only status, never remove it.
      if (mViewOnly)
        return true;

      return getSpecifier ().isViewOnly ();
    }
  }   // end of static class PropertyValueAndSpecifier
}   // end of class GetEditablePropertiesDroplet ()
