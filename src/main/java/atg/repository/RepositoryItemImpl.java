package atg.repository;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *  The base implementation of RepositoryItem.
 *  This is an abstract class that provides just about every method implmenetation
 *  needed for implementing a repository item.
 */

public abstract class RepositoryItemImpl implements MutableRepositoryItem, RepositoryChangedItem, Serializable, Comparable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemImpl.java#2 $$Change: 651448 $";

  /**
   * Changing this value makes streams written with the current value unreadable.
   */
  private static final long serialVersionUID = 6157996218647005386L;

  /**
   * A null link from generateLink means the item is printed without an anchor.
   */
  public interface LinkGenerator {
    public String generateLink(RepositoryItem pItem);
  }


  public static class NullObject implements Serializable {
    NullObject() {}
    public String toString() { return "NULL"; }
  }
  /**
   * This shared marker stands in for a null property value when handed to a property descriptor.
   */
  public static final NullObject NULL_OBJECT = new NullObject();


  /**
   * Constructor.  Used by subclasses.
   */
  public RepositoryItemImpl(ItemDescriptorImpl pDesc) {
      mItemDescriptor = pDesc;
  }

  /**
   * Gets repository id.
   * @return Repository Id in String format.
   */
  public abstract String getRepositoryId();

  /**
   * Sets repository id.
   * @param pRepositoryId String Id of this item.
   */
  public abstract void setRepositoryId(String pRepositoryId);

  /**
   * This method is true if item has been removed from the repository.
   * @return true if removed
   */
  public abstract boolean isRemoved() throws RepositoryException;


  /**
   * This method returns the specified property as a primitive type
   * (either an int, long, float double boolean, or String)
   * or as a reference to a repository item. If the property is multi-value,
   * this method returns the values as an array.
   *
   * @param pPropertyName The name of the property to retrieve
   *
   * @return The specified property from this repository item
   *
   * @exception IllegalArgumentException thrown if the repository
   * item does not have a readable property with the specified name.
   */
  public Object getPropertyValue(String pPropertyName)
  {
    RepositoryPropertyDescriptor p =
      getItemDescriptorImpl().getRepositoryPropertyDescriptor(pPropertyName);
    if(p == null) {
      // An unknown name and an unreadable property both throw IllegalArgumentException with a
      // resource message.
      Object[] args = {pPropertyName, mItemDescriptor.getItemDescriptorName()};
      String msg=ResourceUtils.getMsgResource("invalidPropertyName",
                                              "atg.repository.RepositoryResources",
                                              null,
                                              args);
      throw new IllegalArgumentException(msg);
    }

    if(p.isReadable() == false) {
      Object[] args = {pPropertyName, mItemDescriptor.getItemDescriptorName()};
      String msg=ResourceUtils.getMsgResource("propertyIsNotReadable",
                                              "atg.repository.RepositoryResources",
                                              null,
                                              args);
      throw new IllegalArgumentException(msg);
    }

    return getPropertyValue(p);
  }

  /**
   * This method returns the old value of the specified property.
   *
   * @param pDesc The property descriptor for the property
   *
   * @return The old value of the specified property
   *
   */
  public abstract Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc);



  /**
   * This method sets the specified property value.
   *
   */
  public abstract void setPropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue);


  /**
   * This method sets the value of the property in the cache.
   */
  public abstract void setPropertyValueInCache(RepositoryPropertyDescriptor pDesc, Object pValue);

  /**
   * This method removes the property value from the cache.
   */
  public abstract void removePropertyValueFromCache(RepositoryPropertyDescriptor pDesc);

  /**
   * This method sets the value of the property
   */
  public void setPropertyValue(String pPropertyName,
                               Object pPropertyValue)
  {

    // Search for the property name in our item desc

    RepositoryPropertyDescriptor p = getItemDescriptorImpl().
      getRepositoryPropertyDescriptor(pPropertyName);
    if(p == null) {
      throw new IllegalArgumentException("Property: "+
                                         pPropertyName+
                                         " is not a valid property for itemDescriptor: "+
                                         getItemDescriptorImpl().getItemDescriptorName());
    }

    // Make sure it's writable
    if(p.isWritable() == false) {
      throw new IllegalArgumentException("Property: "+
                                         pPropertyName+
                                         " is not a writable property for: "+
                                         getItemDescriptorImpl().getItemDescriptorName());
    }

    // send any set property events to listeners.
    RepositoryUtils.notifySetPropertyValue(pPropertyName, this, pPropertyValue);

    // ignore the valid value check for Enums while they are being
    // checked out.
    boolean ignoreInvalidValue = false;
    // Only enum properties get this exemption, and only while the item is being checked out.
    if(p instanceof EnumPropertyDescriptor) {
      ignoreInvalidValue = isBeingCheckedOut();
    }
    if(!p.isValidValue(pPropertyValue) && !ignoreInvalidValue) {


      // These are the message arguments: property name with the item display name, the value (with
      // its display name if it is an item), the value's class or null, and the expected type.
      Object[] args = { pPropertyName +" ("+getItemDisplayName()+") ",
                        pPropertyValue +((pPropertyValue instanceof
                                          RepositoryItemImpl)?" ("+
                                         ((RepositoryItemImpl)pPropertyValue)
                                         .getItemDisplayName()+")":""),
                        ((pPropertyValue == null)?null:pPropertyValue.
                         getClass().toString()),
                        p.getPropertyType()};


      // First if the value is not null check if the property type is assignable
      if(pPropertyValue != null && !p.getPropertyType().
         isAssignableFrom(pPropertyValue.getClass())) {
        throw new IllegalArgumentException(
          ResourceUtils.getMsgResource("invalidPropertyType",
                                       "atg.repository.RepositoryResources",
                                       null, args));
      }

      // A null value for a required property; otherwise some other
      // failed valid check.
      if(pPropertyValue == null && p.isRequired()) {
          throw new IllegalArgumentException(
            ResourceUtils.getMsgResource("invalidRequiredProperty",
                                         "atg.repository.RepositoryResources",
                                         null, args));
      } else {
        throw new IllegalArgumentException(
          ResourceUtils.getMsgResource("invalidPropertyValue",
                                       "atg.repository.RepositoryResources",
                                       null, args));
      }
    }
    // The descriptor never receives a plain null; it gets the NULL_OBJECT marker instead.
    // Validation above has already seen the original null.
    if(pPropertyValue == null) {
        pPropertyValue = NULL_OBJECT;
    }
    // When an item is wrapped, writes go to the wrapped item, not to this one.
    if(getWrappedItem() == null) {
      p.setPropertyValue(this, pPropertyValue);
    } else {
      p.setPropertyValue(getWrappedItem(), pPropertyValue);
    }
  }


  /**
   * This method sets the value of the property without the writable
   * and valid value checks.
   */
  protected void setPropertyValueUnChecked(String pPropertyName,
                                           Object pPropertyValue)
  {

    // Search for the property name in our item desc

    RepositoryPropertyDescriptor p = getItemDescriptorImpl().
      getRepositoryPropertyDescriptor(pPropertyName);
    if(p == null) {
      throw new IllegalArgumentException("Property: "+
                                         pPropertyName+
                                         " is not a valid property for itemDescriptor: "+
                                         getItemDescriptorImpl().getItemDescriptorName());
    }

    if(pPropertyValue == null) {
        pPropertyValue = NULL_OBJECT;
    }
    if(getWrappedItem() == null) {
      p.setPropertyValue(this, pPropertyValue);
    } else {
      p.setPropertyValue(getWrappedItem(), pPropertyValue);
    }
  }


  /**
   * This method returns the specified property as a primitive type
   * (either an int, long, float double boolean, or String)
   * or as a reference to a repository item. If the property is multi-value,
   * this method returns the values as an array.
   *
   * @param pDesc The property descriptor for the property.
   * @return The specified property.
   */
  public Object getPropertyValue(RepositoryPropertyDescriptor pDesc)
  {
    // Get listeners are notified before the value is read.
    RepositoryUtils.notifyGetPropertyValue(pDesc.getName(), this);
    Object result = null;

    // Reads follow the same rule as writes and go to the wrapped item when there is one.
    if(getWrappedItem() == null) {
      result = pDesc.getPropertyValue(this, null);
    } else {
      result = pDesc.getPropertyValue(getWrappedItem(), null);

    }
    return result;
  }

  /**
   * This method returns the repository which contains this repository item.
   * @return Repository of this item, or null if no item descriptor is set.
   */
  public Repository getRepository()
  {
    // This returns null rather than throwing when no item descriptor is set.
    if(mItemDescriptor == null) {
      System.out.println("**** Null item descriptor for item: "+getRepositoryId());
      return null;
    }
    return mItemDescriptor.getRepository();
  }

  /**
   * This method returns the item descriptor associated with this repository item.
   * @return RepositoryItemDescriptor from this item.
   */
  public final RepositoryItemDescriptor getItemDescriptor()
  {
    return getItemDescriptorImpl();
  }

  /**
   * Sets the item descriptor associated with this repository item.
   * A null item descriptor is reported and ignored.
   * @param pItemDescriptor itemDescriptor associated with this repository item.
   */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
  {
    // A null descriptor is reported with a stack trace and ignored; the previous descriptor stays
    // in place.
    if (pItemDescriptor == null) {
      System.out.println("**** ERROR - attempt to set null item descriptor on item: "+getRepositoryId()+" old type="+
                         ((mItemDescriptor==null)?"<null>":mItemDescriptor.getItemDescriptorName()));
      new Throwable().printStackTrace();
      return;
    }
    mItemDescriptor = (ItemDescriptorImpl) pItemDescriptor;
  }

  /**
   * Gets the item display for this object.
   * @see RepositoryItem
   * @return The value of the display name property, or
   * repository name:item descriptor name:repository id
   */
  public String getItemDisplayName(){
    // Get property name to use
    String propertyName = getItemDescriptorImpl().getItemDisplayNameProperty();
    // If the display-name property is unset or null, the fallback is
    // repositoryName:itemDescriptorName:id, for example "repo:item:42".
    if (propertyName != null){
      Object v = getPropertyValue(propertyName);
      // An item-valued display property is shown by that item's own display name.
      if(v instanceof RepositoryItem){
        return ((RepositoryItem)v).getItemDisplayName();
      }
      else if(v!=null) {
        return v.toString();
      }
    }
    return getRepository().getRepositoryName()
      + ":" + getItemDescriptor().getItemDescriptorName()+":"+getRepositoryId();
  }

  /**
   *
   * @return true if this item is mutable.  <em>false for all instances
   * of this object.</em><p>
   *
   * Subclasses that represent editable items will override this method.
   */
  public boolean isMutable() { return false; }


  /**
   * This returns the repositoryImpl
   */
  protected RepositoryImpl getRepositoryImpl() {
    return (RepositoryImpl)mItemDescriptor.getRepository();
  }

  /**
   * This returns the itemDescriptorImpl
   */
  protected ItemDescriptorImpl getItemDescriptorImpl() {
    return mItemDescriptor;
  }

  /**
   * Returns true if this item is transient.
   */
  public abstract boolean isTransient();


  /**
   * sets the transient state of this item
   */
  protected abstract void setTransient(boolean pTransient);

  /**
   * Sets the removed state of this item.
   */
  protected abstract void setRemoved(boolean pRemoved);

  /**
   * Compares items by repository id; a null id sorts first.
   * @param pOther Some object, hopefully a repositoryItem.
   * @return negative, zero or positive as this item's id is less than,
   * equal to or greater than the other item's id.
   */
  public int compareTo(Object pOther)
  {
    // Passing an object that is not a RepositoryItem throws ClassCastException. A null id sorts
    // before any non-null id, for example null before "a".
    RepositoryItem other = (RepositoryItem)pOther;
    String id1 = this.getRepositoryId();
    String id2 = other.getRepositoryId();
    if(id1 == null) {
      if (id2 == null) {
        return 0;
      } else {
        return -1;
      }
    }
    if(id2 == null) {
      return 1;
    }

    return id1.compareTo(id2);
  }


  /**
   * @param pObject Some object, hopefully a repositoryItem.
   * @return true if both items have the same repositoryId and the
   * same item descriptor.
   */
  public boolean equals(Object pObject)
  {
    if(!(pObject instanceof RepositoryItemImpl)) {
      return false;
    }

    // Equality needs both the same repository id and the same item descriptor. hashCode below
    // combines the same two values, so the two stay consistent.
    RepositoryItemImpl item = (RepositoryItemImpl) pObject;
    return item.getRepositoryId().equals(getRepositoryId()) &&
      item.mItemDescriptor.equals(mItemDescriptor);
  }


  /**
   * @return the repository Id hash code plus the item descriptor hash code.
   */
  public int hashCode()
  {
    return getRepositoryId().hashCode()+mItemDescriptor.hashCode();
  }


  /**
   * This method returns a printable version of this item, without
   * HTML escaping or links.
   */
  public String printItem() {
    return printItem(false, null);
  }




  /**
   * This method returns a printable version of this item, nicely formatted.
   * Any single valued property that is itself a repository item is
   * recursively printed. Primitive single values are
   * printed as primitives.  Properties referencing other item descriptors
   * are printed as references to those items.
   * @param pEscapeHtml if true, HTML in the printed values is escaped.
   * @param pLinkGenerator an generator of links, or null if no links
   * are desired.
   */
  public String printItem(boolean pEscapeHtml, LinkGenerator pLinkGenerator) {
    StringBuffer buf = new StringBuffer();
    buf.append(this.getClass());
    buf.append(", item=");
    buf.append(getItemDescriptor().getItemDescriptorName());
    buf.append("[ id=");
    buf.append(getRepositoryId());
    buf.append(", ");
    DynamicPropertyDescriptor[] pds = getItemDescriptor().getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      buf.append(pd.getName());
      buf.append("=");
      if (!pd.isReadable()) {
        buf.append("(not readable)");
      } else {
        // A property is printed in full when it refers to no item descriptor, or when it cascades
        // updates or deletes. Other item references print only as references or links, so
        // unrelated items are not expanded.
        if ((pd.getPropertyItemDescriptor() == null &&
             pd.getComponentItemDescriptor() == null)||
            pd.getCascadeUpdate() || pd.getCascadeDelete()) {
          Object o = getPropertyValue(pd.getName());
          // Array elements that are RepositoryItemImpl are printed recursively. Other items print
          // as links and plain values print as strings.
          if (o instanceof Object[]) {
            Object[] oa = (Object []) o;
            for (int j = 0; j < oa.length; j++) {
              if (oa[j] instanceof RepositoryItemImpl) {
                buf.append(((RepositoryItemImpl)oa[j]).printItem(pEscapeHtml, pLinkGenerator));
              } else if (oa[j] instanceof RepositoryItem) {
                appendRepositoryItemLink(buf, (RepositoryItem)oa[j], pEscapeHtml, pLinkGenerator);
              } else {
                buf.append(escapeHtmlString(oa[j], pEscapeHtml));
              }
              if (j != oa.length - 1) {buf.append(", ");}
            }
          } else if (o instanceof RepositoryItemImpl) {
            buf.append(((RepositoryItemImpl) o).printItem(pEscapeHtml, pLinkGenerator));
          } else if (o instanceof Collection) {
            boolean bFirst = true;
            buf.append("[");
            Collection oc = (Collection) o;
            Iterator collectionIter = oc.iterator();
            while(collectionIter.hasNext()) {
              Object objCur = collectionIter.next();
              if(bFirst) {
                bFirst = false;
              } else {
                buf.append(",");
              }
              
              // Items inside a Collection are printed only as links, never recursively.
              if (objCur instanceof RepositoryItem) {
                appendRepositoryItemLink(buf, (RepositoryItem)objCur, pEscapeHtml, pLinkGenerator);
              } else {
                buf.append(escapeHtmlString(objCur, pEscapeHtml));
              }
            }            
            buf.append("]");
          } else {
            buf.append(escapeHtmlString(o, pEscapeHtml));
          }
        } else {
          Object o = getPropertyValue(pd.getName());
          if (o == null) {
            buf.append("null");
          } else if (o instanceof RepositoryItem) {
            buf.append("(reference to item=");
            appendRepositoryItemLink(buf, (RepositoryItem)o, pEscapeHtml, pLinkGenerator);
            buf.append(")");
          } else if (pd.getComponentItemDescriptor() != null) {
            RepositoryItem[] oa = null;
            buf.append("(references to items=");
            buf.append(pd.getComponentItemDescriptor().getItemDescriptorName());
            buf.append("[ids=");
            // Reference values may arrive as a Collection, an item array or a Map. For a Map, only
            // its values are listed.
            if (o instanceof Collection) {
              Collection c = (Collection) o;
              oa = (RepositoryItem[]) c.toArray(new RepositoryItem[0]);
            } else if (o instanceof RepositoryItem[]) {
              oa = (RepositoryItem[]) o;
            } else if (o instanceof Map) {
              Map m = (Map)o;
              oa = (RepositoryItem[]) m.values().toArray(new RepositoryItem[0]);
            } else {
              buf.append("unrecognized class");
              buf.append(o.getClass());
            }
            if (oa != null) {
              for (int j = 0; j < oa.length; j++) {
                appendRepositoryItemLink(buf, oa[j], pEscapeHtml, pLinkGenerator);
                if (j != oa.length - 1) {buf.append(", ");}
              }
            }
            buf.append("])");
          } else {
            // Values of any other type print as class and hash code, not their contents.
            buf.append(o.getClass());
            buf.append(":");
            buf.append(o.hashCode());
          }
        }

      }
      if (i != pds.length - 1) {buf.append(", ");}
    }
    buf.append("]");
    return buf.toString();
  } // end method


  private void appendRepositoryItemLink(StringBuffer pBuffer, RepositoryItem pItem,
                                        boolean pEscapeHtml, LinkGenerator pLinkGenerator) {
    // The anchor is added only when a generator is supplied and it returns a non-null link for the
    // item.
    String strLink = pLinkGenerator != null ? pLinkGenerator.generateLink(pItem) : null;
    if(strLink != null) {
      pBuffer.append("<a href=\""+strLink+"\">");
    }
    pBuffer.append(escapeHtmlString(pItem, pEscapeHtml));
    if(strLink != null) {
      pBuffer.append("</a>");
    }
  }

  private String escapeHtmlString(Object pObject, boolean pEscape) {
    // Null prints as the text "null", whether or not escaping is on.
    if(pObject == null) {
      return "null";
    }
    if(pEscape == false) {
      return pObject.toString();
    } else {
      return StringUtils.escapeHtmlString(pObject.toString());
    }
  }


  /**
   * prints a string form for this object.
   */
  public String toString() {
    // This tolerates a null descriptor so toString can be used in error messages like the one in
    // setItemDescriptor.
    ItemDescriptorImpl d = mItemDescriptor;
    String descName = (d == null) ? "<null>" : d.getItemDescriptorName();
    return descName+":"+getRepositoryId();
  }


  //-------------------------------------
  /** This is true when the cached item is being checked out. **/
  private boolean mBeingCheckedOut = false;

  /** This indicates the item is in the process of begin checked out **/
  public void setBeingCheckedOut(boolean pBeingCheckedOut) {
    mBeingCheckedOut = pBeingCheckedOut;
  }

  /** This indicates the item is in the process of being checked out **/
  public boolean isBeingCheckedOut() {
    return mBeingCheckedOut;
  }


  //-------------------------------------
  transient RepositoryItemImpl mWrappedItem;

  public void setWrappedItem(RepositoryItemImpl pWrappedItem) {
    // This rejects this item itself and any chain that already contains this item, so
    // getWrappedItem chains stay free of cycles. Null is accepted and clears the wrapping.
    if(checkWrappedItemForLoops(pWrappedItem)) {
      throw new IllegalArgumentException("attempting to set property 'wrappedItem' to this item, item: "+this);
    }
    mWrappedItem = pWrappedItem;
  }

  public RepositoryItemImpl getWrappedItem() {
    return mWrappedItem;
  }


  /**
   * Run through the chain of wrapped items, checking 
   * for a matching item.
   * @param pWrappedItem the first item of the chain to check
   * @return true if this item occurs in the chain
   */
  public boolean checkWrappedItemForLoops(RepositoryItemImpl pWrappedItem) {
    RepositoryItemImpl checkItem = pWrappedItem;
    // This compares by identity, not equals. An equal but different instance in the chain is not
    // treated as a loop.
    while(checkItem != null) {
      if(checkItem == this) {
        return true;
      }
      checkItem = checkItem.getWrappedItem();
    }
    return false;
  }

  /** Repository items are serializable.  When written out, it is written out <em>without</em>
   * a repository; when read back in, the repository is looked up by name. **/
  private void writeObject(ObjectOutputStream pStream)
    throws IOException
    {
      pStream.defaultWriteObject();
      // This requires a non-null item descriptor, since the repository is reached through it.
      pStream.writeObject(getRepositoryImpl().getAbsoluteName());
      pStream.writeObject(getItemDescriptor().getItemDescriptorName());
      pStream.writeObject(getRepositoryId());
      pStream.writeBoolean(isTransient());
      boolean writeAll = false;
      if (isTransient()) {
        writeAll = true;
      }


      DynamicPropertyDescriptor[] pds = getItemDescriptor().getPropertyDescriptors();
      ArrayList toWrite = null;
      for (int i = 0; i < pds.length; i++) {      
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pds[i];
        if (rpd.isWritable() && rpd.isReadable()) {
          Object serialize;
          // If the serialize attribute is present, only "true" (any case) writes the property. If
          // it is absent, the property is written only for transient items, since a persistent
          // item is restored by wrapping the stored copy.
          if((((serialize = rpd.getValue("serialize"))!= null) &&
             serialize.toString().equalsIgnoreCase("true")) 
             ||
             (serialize == null && writeAll)) {
            Object value = getPropertyValue(rpd);
            // Null values, values that are identical to or equal to the unmodifiable default, and
            // values that are not Serializable are all left out. Reading back then leaves them at
            // their defaults.
            if (value != rpd.getUnmodifiableDefaultValue()){
              if ((value != null) && !value.equals(rpd.getUnmodifiableDefaultValue())) {
                if (value instanceof Serializable) {
                  if (toWrite == null) {
                    toWrite = new ArrayList();
                  }
                  toWrite.add(rpd);
                }
              }
            }
          }
        }
      }

      if (toWrite == null) {
        pStream.writeInt(0);
      } else {
        // The count is written before the pairs so readObject knows how many name/value pairs
        // follow. It is 0 when nothing qualified.
        pStream.writeInt(toWrite.size());        
        for (int i = 0; i < toWrite.size(); i++) {
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) toWrite.get(i);
          pStream.writeObject(rpd.getName());
          // The value is fetched again here rather than kept from the filtering loop above.
          pStream.writeObject(getPropertyValue(rpd));
        }
      }
    }

  /**
   * This method is called prior to readObject being called on the object.
   * It is intended to allow subclasses to read in any data they may
   * have written out during exteranlization.
   * @see #writeObject(ObjectOutputStream)
   */
  protected void preReadObject(ObjectInputStream pStream) throws IOException,
                                                                 ClassNotFoundException {
  }
  
  private void readObject(ObjectInputStream pStream)
    throws IOException, ClassNotFoundException
  {
    // Fields must be read in exactly the order writeObject wrote them: default fields, then
    // repository name, item descriptor name, repository id, transient flag, property count, then
    // that many name/value pairs.
    pStream.defaultReadObject();
    // Anything a subclass reads here comes from the stream position between the default fields and
    // the repository name, so its writer must put it there.
    preReadObject(pStream);
    String repositoryName = (String) pStream.readObject();
    String itemDescriptorName = (String) pStream.readObject();
    String repositoryId = (String) pStream.readObject();
    boolean isTransient = pStream.readBoolean();
    int numProperties = pStream.readInt();

    TransactionDemarcation td = new TransactionDemarcation();
    boolean transactionStarted = false;

    try {
      Context ctx = new InitialContext();
      // The name written by writeObject is an absolute component name, looked up here under the
      // dynamo: prefix.
      RepositoryImpl r = (RepositoryImpl) ctx.lookup("dynamo:"+repositoryName);
      if (r == null) {
        System.err.println("Can't deserialize a repository item.  Can't find repository: "+repositoryName);
        return;
      }
      // run the repository operations below inside a transaction
      td.begin(r.getTransactionManager(), TransactionDemarcation.REQUIRED);
      transactionStarted = true;

      // set the item descriptor, so we are doing real ops on deserialized items.
      mItemDescriptor = (ItemDescriptorImpl) r.getItemDescriptor(itemDescriptorName);
      if (mItemDescriptor == null) {
        System.err.println("Can't deserialize a repository item.  Can't find item-descriptor: "+
                           itemDescriptorName+
                           " in repository="+repositoryName);

        return;
      }
      if (isTransient) {
        setTransient(true);
      }
      setRepositoryId(repositoryId);

      // so, get item from repository.
      RepositoryItemImpl oldItem = (RepositoryItemImpl)
        r.getItem(repositoryId, itemDescriptorName);

      boolean setProperties = true;


      // Three cases. No stored item: a non-transient item is marked removed. A different stored
      // instance: it becomes the wrapped item if it is persistent. The same instance: nothing is
      // wrapped.
      if (oldItem == null) {
        // the item was not found in the repository.
        if(!isTransient) {
          setRemoved(true);
        }
      }
      else if (oldItem != this) {
        // A transient item whose id matches a persistent stored item keeps its serialized values
        // out, so they are never copied onto the persistent item.
        if (isTransient) {
          if (oldItem.isTransient() == false) {
            // don't copy the properties of a transient item onto a persistent item
            setProperties = false;
          }
        }
        if(oldItem.isTransient() == false) {
          // From here on, reads and writes on this item go to the stored item.
          setWrappedItem(oldItem);
        }
      }

      // Every name/value pair is read even when setProperties is false, so that nothing is left
      // unread in the stream before the next object.
      for (int i = 0; i < numProperties; i++) {
        String name = (String) pStream.readObject();
        Object value = pStream.readObject();
        if (setProperties) {
          // This goes through the full writable and validity checks and listener notification, and
          // lands on the wrapped item when one was set just above.
          setPropertyValue(name, value);
        }
      }
    }

    catch (NamingException exc) {
      System.out.println("Unable to get deserialized item: "+
                         repositoryName+":"+ itemDescriptorName+":"+
                         repositoryId+ " exception: "+exc);
    }

    catch (RepositoryException exc) {
      if(mItemDescriptor == null) {
        System.out.println("Unable to get deserialized item: "+
                           repositoryName+":"+ itemDescriptorName+":"+
                           repositoryId+ " exception: "+exc);
      } else if(getRepositoryImpl().isLoggingError()) {
        getRepositoryImpl().logError
          ("Unable to get deserialized item: "+
           repositoryName+":"+ itemDescriptorName+":"+
           repositoryId+ " exception: "+exc);
      }
    } catch (TransactionDemarcationException tde) {
      if (getRepositoryImpl().isLoggingError()) { 
        getRepositoryImpl().logError(tde);
      }
    }

    finally {
      try {
        if (transactionStarted) {
          td.end();
        }
      } catch (TransactionDemarcationException tde) {
        if (getRepositoryImpl().isLoggingError()) {
          getRepositoryImpl().logError(tde);
        }
      }
    }
  } // end method




  //-------------------------------------
  /** This is the item descriptor for this repository item */
  transient ItemDescriptorImpl mItemDescriptor;

}
