package atg.nucleus;

//------------------------------------------------------------------------------
/**
 * This interface can be implemented by JavaBeans to allow the PropertyBrowser
 * servlet to provide a customized display of their value.  The PropertyBrowser
 * servlet will call formatValue() to get the property's value description.
 * If the property is being shown in expanded (long) form, the servlet will
 * call formatLongValue().
 *
 *
 */

public interface ValueFormatter {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ValueFormatter.java#2 $$Change: 651448 $";
     /**
      *
      * Returns the string to be output to the Property Browser display
      * to represent the value of the implementing bean.  If the Property
      * Browser is in expanded (long) form for the property, the Property
      * Browser servlet will call formatLongValue() to display the
      * expanded form of the value.
      *
      **/
    public String formatValue();

    /**
     * Returns the expanded form of the value; the servlet calls it instead of formatValue() when
     * the property is shown in long form.
     */
    public String formatLongValue();

} // end of interface ValueFormatter
