package atg.core.util;

/**
 * This interface groups localization-related methods to make it easy to 
 * subclass them in a custom localization class.
 */
public
class Locale {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/Locale.java#2 $$Change: 651448 $";

  //-----------------------------------
  // constants
  //-----------------------------------
  
  public static final int kNoSpace = 0;
  /**
   * Values returned by currencySymbolSpace.
   */
  public static final int kSymbolValueSpace = 1;
  public static final int kSymbolSignSpace = 2;

  /**
   * Values returned by currencySignPosition. This group reuses the same small numbers as the
   * spacing group, so a value only has meaning together with the method that returned it.
   */
  public static final int kParensAroundAll = 0;
  public static final int kSignBeforeAll = 1;
  public static final int kSignAfterAll = 2;
  public static final int kSignBeforeSymbol = 3;
  public static final int kSignAfterSymbol = 4;

  
  //-----------------------------------
  // utility methods
  //-----------------------------------

  /**
   * Returns localized version of string. The current implementation returns
   * the string unchanged, but subclasses can override to return different
   * strings using whatever criteria they like.
   */
  public String localize (String iString) {
    // Returns the string unchanged. Subclasses override this method and the accessors below to
    // supply locale-specific values.
    return iString;
  }

  //-----------------------------------
  // locale accessor methods
  //-----------------------------------
  
  //-----------------------------------
  /**
   * Returns the separator between whole numbers and decimals in a 
   * floating point number. Default implementation is ".".
   */
  //-----------------------------------
  public String decimalPoint () {
    // Kept separate from currencyPoint so that a locale can use different separators for plain
    // numbers and for money.
    return "."; 
  }
  
  //-----------------------------------
  /**
   * Returns the separator between groups of digits in a very large
   * number. Default implementation is ",".
   */
  //-----------------------------------
  public String numberSeparator () {
    return ","; 
  }
  
  //-----------------------------------
  /**
   * Returns a list of number of digits between number separators Default 
   * implementation is {3}, to separate in groups of 3 digits. The list
   * should be terminated by 0.
   */
  //-----------------------------------
  public int[] numberGrouping () {
    // Builds a new array on each call, so a caller can change the result without affecting later
    // calls.
    int[] grouping = {3};
    return grouping; 
  }
  
  //-----------------------------------
  /**
   * Returns the separator character to be used between month, day and
   * year in a date. Default implementation is "/".
   */
  //-----------------------------------
  public String dateSeparator () {
    return "/"; 
  }
  
  //-----------------------------------
  /**
   * Returns the separator character to be used between hours,
   * minutes and seconds in a time of day. Default implementation is
   * ":".
   */
  //-----------------------------------
  public String timeSeparator () {
    return ":"; 
  }
  
  //-----------------------------------
  /**
   * Returns true if date format is "month/day/year". Returns false 
   * for "day/month/year". Default implementation is true.
   */
  //-----------------------------------
  public boolean monthBeforeDay () {
    // Decides only the order of the fields; the character between them comes from dateSeparator.
    return true; 
  }
  
  //-----------------------------------
  /**
   * Returns a string indicating monetary currency, usually something like
   * $, ¥, thorn, Fr. Default implementation is $.
   */
  //-----------------------------------
  public String currencySymbol () {
    return "$"; 
  }
  
  //-----------------------------------
  /**
   * Returns the separator between whole amount and fractional amount 
   * in a monetary amount. Default implementation is ".".
   */
  //-----------------------------------
  public String currencyPoint () {
    return "."; 
  }
  
  //-----------------------------------
  /**
   * Returns an array specifying the grouping of digits in a very
   * large amount of money. The pattern indicates how many digits are used
   * between separators. Default implementation is {3},  indicating
   * groups of three digits. The pattern should be terminated with
   * a 0.
   */
  //-----------------------------------
  public int[] currencyGrouping () {
    // Builds a new array on each call, like numberGrouping.
    int[] grouping = {3};
    return grouping; 
  }
  
  //-----------------------------------
  /**
   * Returns the number of decimal places after the decimal point
   * used to represent fractional money units, usually cents. The default
   * implementation is 2.
   */
  //-----------------------------------
  public int currencyDecimalPlaces () {
    // The number of digits after currencyPoint. With 2, one and a half units is written as 1.50.
    return 2; 
  }
  
  //-----------------------------------
  /**
   * Indicates whether the currencySymbol is to be placed before
   * or after the amount of money in the string. For example, true 
   * for $1.23 and false for 1.23kr. You can specify different values for
   * positive and negative amounts. Default implementation is true.
   */
  //-----------------------------------
  public boolean currencySymbolPrecedes (boolean iForPositiveValues) {
    // The argument is ignored here. Overrides can place the symbol differently for positive and
    // negative amounts.
    return true; 
  }
  
  //-----------------------------------
  /**
   * Specifies whether to place a space between the currencySymbol and
   * the amount of money. Returns one of the following values: 
   * kNoSpace, kSymbolValueSpace, kSymbolSignSpace. You can specify different
   * values for positive and negative amounts. Default implementation is
   * kNoSpace.
   */
  //-----------------------------------
  public int currencySymbolSpace (boolean iForPositiveValues) {
    // Returns kNoSpace for both signs; an override can choose a different spacing for each.
    return kNoSpace; 
  }
  
  //-----------------------------------
  /**
   * Indicates the relative position of the plus or minus sign
   * in a monetary amount. Returns one of the following values:
   * kParensAroundAll, kSignBeforeAll, kSignAfterAll, kSignBeforeSymbol,
   * kSignAfterSymbol. You can specify different values for positive 
   * and negative amounts. Default implementation is kSignBeforeAll for
   * positive amounts, kParensAroundAll for negative amounts.
   */
  //-----------------------------------
  public int currencySignPosition (boolean iForPositiveValues) {
    // By default only negative amounts use the parentheses layout; positive amounts put the sign
    // before everything.
    return iForPositiveValues ? kSignBeforeAll : kParensAroundAll; 
  }
  
  //-----------------------------------
  /**
   * Returns a character signifying a positive amount, such as 
   * "" or "+". Default implementation is "" (no sign).
   */
  //-----------------------------------
  public String currencyPositiveSign () {
    return ""; 
  }
  
  //-----------------------------------
  /**
   * Returns a character signifying a negative amount, such as 
   * "-", "(" or "<". Default implementation is "-".
   */
  //-----------------------------------
  public String currencyNegativeSign () {
    return "-"; 
  }
  
}
