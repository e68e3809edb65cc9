/*
 * Interface for items that supply a name to display for themselves.
 */
package atg.repository;

public abstract interface DisplayableItem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/DisplayableItem.java#2 $$Change: 651448 $";

  public abstract String getItemDisplayName();
}
