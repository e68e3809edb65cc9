package atg.service.filter;

import atg.naming.NameResolver;

/**
  class ItemFilter :

  Insert method `filterItems()' of your Java class where you need functionality
  of this interface.  Then give your class a property called `itemFilter',
  which will be a pointer to ItemFilter.  You can then include one or more
  of the ItemFilter components in your configuration hierarchy.
*/

public interface ItemFilter
{
  /**
   * Interface fields are implicitly public static final, so this literal is a compile-time
   * constant copied into callers when they compile.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/filter/ItemFilter.java#2 $$Change: 651448 $";

  /**
    Method filterItems :

    Filters the specified <var>items</var>,
    as appropriate within the context of <var>context</var>.

    @param items An array of the items to be filtered.
    @param context An object that implements the NameResolver
    interface.
    @return The items, as dictated by the implemented filter.

    @see atg.naming.NameResolver
  */
  public abstract Object[] filterItems
    (Object[] items, NameResolver context);
}
