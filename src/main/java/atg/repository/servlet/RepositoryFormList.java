package atg.repository.servlet;

import atg.beans.DynamicPropertyConverterImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

/**
 * The form value of a multi-valued property (value.&lt;prop&gt;): the
 * values the form submitted (for item properties, the repository ids of
 * the elements), how they change the property (updateMode: replace,
 * append, prepend, remove) and, per element, the values of its own
 * properties (elementValues.&lt;index&gt;).
 */
public class RepositoryFormList implements RepositoryFormConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormList.java#2 $$Change: 651448 $";

  RepositoryFormData mFormData;
  RepositoryPropertyDescriptor mPropertyDescriptor;
  RepositoryItem mItem;
  String mUpdateMode = UPDATE_REPLACE;
  Object[] mValues = new Object[0];
  int mNumNewValues;
  Map<Integer, Dictionary> mElementValues = new HashMap<Integer, Dictionary>();

  //-------------------------------------
  public RepositoryFormList(RepositoryFormData pFormData, RepositoryPropertyDescriptor pPropertyDescriptor,
                            RepositoryItem pItem) {
    mFormData = pFormData;
    mPropertyDescriptor = pPropertyDescriptor;
    mItem = pItem;
  }

  //-------------------------------------
  public RepositoryPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }

  /** how the values change the property: replace, append, prepend or remove */
  public String getUpdateMode() { return mUpdateMode; }
  public void setUpdateMode(String pUpdateMode) { mUpdateMode = pUpdateMode; }

  /** the submitted values, as the form gave them */
  public Object[] getValues() { return mValues; }
  public void setValues(Object[] pValues) {
    mValues = pValues == null ? new Object[0] : pValues;
    mNumNewValues = mValues.length;
  }

  /** the ids of the element items (same as values) */
  public String[] getRepositoryIds() {
    String[] ids = new String[mValues.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = mValues[i] == null ? null : mValues[i].toString();
    return ids;
  }
  public void setRepositoryIds(String[] pIds) { setValues(pIds); }

  /** how many values were submitted since the last clear */
  public int getNumNewValues() { return mNumNewValues; }

  /** the property values of the element items, by index */
  public Map<Integer, Dictionary> getElementValues() { return mElementValues; }

  public int size() { return mValues.length; }

  /** Forgets the submitted values. */
  public void clear() {
    mValues = new Object[0];
    mNumNewValues = 0;
    mElementValues.clear();
  }

  //-------------------------------------
  /** the current value of the property in the item, or null */
  public Object getPropertyValue() {
    RepositoryItem item = mItem != null ? mItem : mFormData == null ? null : mFormData.getRepositoryItem();
    return item == null ? null : item.getPropertyValue(mPropertyDescriptor.getName());
  }

  /** true if the i-th value is empty and is to be left out */
  public boolean shouldSkip(int pIndex) {
    Object v = mValues[pIndex];
    return v == null || v.toString().trim().length() == 0;
  }

  /**
   * The i-th value, of the element type: the item with that id for item
   * properties, else the converted value.
   */
  public Object getValue(int pIndex) {
    Object v = mValues[pIndex];
    if (v == null)
      return null;
    RepositoryItemDescriptor type = mPropertyDescriptor.getComponentItemDescriptor();
    if (type != null) {
      if (v instanceof RepositoryItem)
        return v;
      try {
        return type.getRepository().getItem(v.toString().trim(), type.getItemDescriptorName());
      }
      catch (RepositoryException e) {
        throw new IllegalArgumentException(e.toString());
      }
    }
    Class c = mPropertyDescriptor.getComponentPropertyType();
    return c == null ? v : DynamicPropertyConverterImpl.CONVERTER.convertValue(c, v);
  }

  /** Applies the submitted property values of the i-th element item, if any. */
  public void updateItemProperties(int pIndex) throws RepositoryException {
    Dictionary values = mElementValues.get(Integer.valueOf(pIndex));
    Object item = values == null ? null : getValue(pIndex);
    if (item instanceof atg.repository.MutableRepositoryItem && mFormData != null)
      mFormData.getRepositoryItemEditor().updateItemProperties(
        (atg.repository.MutableRepositoryItem) item, values, mPropertyDescriptor.getName() + "." + pIndex);
  }
}
