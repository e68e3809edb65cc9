package atg.multisite;

import atg.adapter.gsa.StringEnumProvider;

/**
 * This concrete class provides string enum values from ShareableType components.
 * <p>
 * To configure this class, set the <code>shareableTypes</code> property to an array
 * of ShareableType component paths.
 */
public class ShareableTypeStringEnumProvider implements StringEnumProvider
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/ShareableTypeStringEnumProvider.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: ShareableTypes
  private ShareableType[] mShareableTypes = null;

  /**
   * Returns null; the display names are taken from the ShareableType components.
   */
  public String getResourceBundle()
  {
    // No bundle name, because getResources already returns the display names each ShareableType
    // resolves.
    return null;
  }

  /**
   * Returns the display names of the ShareableTypes.
   */
  public String[] getResources()
  {
    String[] values = null;
    ShareableType[] shareableTypes = getShareableTypes();

    // A null or empty array gives null from both getResources and getCodes, not an empty array.
    if (shareableTypes != null && shareableTypes.length > 0)
    {
      values = new String[shareableTypes.length];

      for (int i = 0; i < shareableTypes.length; i++)
      {
        // Entries match getCodes by index. A display name may be null, and a null array element
        // throws NullPointerException.
        values[i] = shareableTypes[i].getDisplayName();
      }
    }
    
    return values;
  }

  /**
   * Returns the ids of the ShareableTypes.
   */
  public String[] getCodes()
  {
    String[] codes = null;
    ShareableType[] shareableTypes = getShareableTypes();

    if (shareableTypes != null && shareableTypes.length > 0)
    {
      codes = new String[shareableTypes.length];

      for (int i = 0; i < shareableTypes.length; i++)
      {
        // Same order as getResources, so code i pairs with display name i.
        codes[i] = shareableTypes[i].getId();
      }
    }

    return codes;
  }

  /**
   * Sets shareableTypes.
   *
   * @param pShareableTypes - shareableTypes
   */
  public void setShareableTypes(ShareableType[] pShareableTypes) {
    mShareableTypes = pShareableTypes;
  }

  /**
   * Returns shareableTypes.
   *
   * @return shareableTypes
   */
  public ShareableType[] getShareableTypes() {
    return mShareableTypes;
  }

}
