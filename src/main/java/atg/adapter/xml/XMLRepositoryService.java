/*
 * Configures SimpleRepository for XML content. The constructor defaults the file extension to
 * ".xml". Each created item is passed to the XMLDataStore to receive default property values.
 * Startup fills in "XML" as the view name when none was set.
 */
package atg.adapter.xml;

import atg.adapter.html.SimpleRepository;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

public class XMLRepositoryService
       extends SimpleRepository
{
  //-------------------------------------------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/xml/XMLRepositoryService.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  public static final String XML_VIEW_NAME = "XML";

  //-------------------------------------------------------------------------
  /**
   * Constructor.
   **/

  public XMLRepositoryService()
  {
    super();
    // Set in the constructor, so a later setter call from configuration can still replace it.
    setDefaultFileExtension(".xml");
  }

  //-------------------------------------------------------------------------
  // method: createItem
  //-------------------------------------------------------------------------

  /**
   * Creates a new repository item of the specified item descriptor.
   **/

  public MutableRepositoryItem
    createItem(String pId, String pDescriptorName)
      throws RepositoryException
  {
    // The superclass creates the item first. The cast then requires the repository's data store to
    // be an XMLDataStore, which populates defaults before the item is returned.
    MutableRepositoryItem theItem = super.createItem(pId, pDescriptorName);
    ((XMLDataStore)getDataStore()).populateDefaultProperties(theItem);
    return theItem;
  }

  //-------------------------------------------------------------------------
  // method: doStartService
  //-------------------------------------------------------------------------

  public void doStartService()
    throws ServiceException
  {
    // Only a null name is replaced, and this happens before super.doStartService so the superclass
    // starts with a view name in place.
    if (getDefaultViewName() == null) {
      setDefaultViewName(XML_VIEW_NAME);
    }
    super.doStartService();
  }

}
