package atg.repository.xml;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Updates repository items from item documents. The item is either given
 * or found by the document's repositoryId; when it is not found it is
 * added if addWhenNoMatchedItems is set, else the update fails.
 */
public class UpdateService extends ModifyService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/UpdateService.java#2 $$Change: 651448 $";

  boolean mAddWhenNoMatchedItems;

  /** whether a document naming no existing item adds one */
  public boolean isAddWhenNoMatchedItems() { return mAddWhenNoMatchedItems; }
  public void setAddWhenNoMatchedItems(boolean pAddWhenNoMatchedItems) { mAddWhenNoMatchedItems = pAddWhenNoMatchedItems; }

  //-------------------------------------
  /** Applies the document to the given item and stores it. */
  public void updateItem(String pXMLInput, MutableRepositoryItem pItem) throws UpdateException {
    parse(new InputSource(new StringReader(pXMLInput)), pItem);
  }

  /** Applies the document to the item its repositoryId names. */
  public RepositoryItem updateItem(String pXMLInput) throws UpdateException {
    return parse(new InputSource(new StringReader(pXMLInput)), null);
  }

  /** Applies the document read from the stream to the item its repositoryId names. */
  public RepositoryItem updateItem(InputStream pXMLInput) throws UpdateException {
    return parse(new InputSource(pXMLInput), null);
  }

  //-------------------------------------
  RepositoryItem parse(InputSource pInput, MutableRepositoryItem pTarget) throws UpdateException {
    UpdateHandler handler = new UpdateHandler(pTarget);
    handler.setModifyService(this);
    handler.setEmptyTagIsNull(isEmptyTagIsNull());
    handler.setMissingTagIsNull(isMissingTagIsNull());
    handler.setEmptyTagIsEmptyString(isEmptyTagIsEmptyString());
    handler.setPersistItem(isPersistItem());
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      XMLReader reader = f.newSAXParser().getXMLReader();
      setFeaturesForXMLReader(reader, false);
      reader.setContentHandler(handler);
      reader.setErrorHandler(this);
      if (getSchemaManager() != null)
        reader.setEntityResolver(getSchemaManager());
      reader.parse(pInput);
    }
    catch (SAXException e) {
      Exception cause = e.getException();
      if (cause instanceof UpdateException)
        throw (UpdateException) cause;
      throw new UpdateException(cause == null ? e : cause);
    }
    catch (Exception e) {
      throw new UpdateException(e);
    }
    return handler.mRootItem;
  }

  //-------------------------------------
  /**
   * Uses the given item (or the one the id names) for the root element;
   * nested item elements are found or created as in an add.
   */
  class UpdateHandler extends AddHandler
  {
    MutableRepositoryItem mTarget;
    MutableRepositoryItem mRootItem;

    UpdateHandler(MutableRepositoryItem pTarget) {
      mTarget = pTarget;
    }

    public RepositoryItemInfo handleInlineElement(String pNamespaceURI, String pLocalName,
                                                  Attributes pAttributes, String pIDValue)
      throws SAXException, RepositoryException
    {
      if (!isRootElement(pNamespaceURI, pLocalName, true))
        return super.handleInlineElement(pNamespaceURI, pLocalName, pAttributes, pIDValue);
      MutableRepositoryItem item = mTarget;
      if (item == null) {
        RepositoryItemDescriptor desc = getItemDescriptor(pNamespaceURI, pLocalName);
        String id = pAttributes == null ? null : getXMLTools().getRepositoryIdentifier(
          pAttributes.getValue(REPOSITORY_ID));
        if (desc == null || id == null || id.length() == 0)
          throw new SAXException(new UpdateException("no item to update for element " + pLocalName));
        MutableRepository r = (MutableRepository) desc.getRepository();
        if (r.getItem(id, desc.getItemDescriptorName()) != null)
          item = r.getItemForUpdate(id, desc.getItemDescriptorName());
        else if (isAddWhenNoMatchedItems())
          item = r.createItem(id, desc.getItemDescriptorName());
        else
          throw new SAXException(new UpdateException("no " + desc.getItemDescriptorName() + " item " + id));
      }
      mRootItem = item;
      RepositoryItemInfo info = createRepositoryItemInfo(pNamespaceURI, pLocalName, item, pIDValue, false, false);
      getRepositoryItemInfos().add(info);
      return info;
    }
  }
}
