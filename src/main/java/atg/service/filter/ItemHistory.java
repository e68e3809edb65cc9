package atg.service.filter;

/**
  class ItemHistory :

  Insert method `recordItems()' of your Java class where you need
  functionality of this interface.  Then give your class a property called
  `itemHistory' , which will be a pointer to ItemHistory.  You can then
  include one or more of the ItemHistory components in your configuration
  hierarchy.
*/

public interface ItemHistory
{
  /**
   * Implicitly public static final, like every interface field.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/filter/ItemHistory.java#2 $$Change: 651448 $";

  /**
    Method recordItems :

    @param items An array of the items to be recorded.
  */
  public abstract void recordItems
    (Object[] items);
}
