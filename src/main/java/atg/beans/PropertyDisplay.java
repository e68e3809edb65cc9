package atg.beans;

//-------------------------------------------------------------------
/**
 * If a PropertyEditor implements this interface, it allows it's
 * custom display routines to be used.
 *
 */
public interface PropertyDisplay
{
  /**
   * The only method is getAsDisplayText. PasswordPropertyEditor implements it by returning a
   * masked copy of the value instead of building a tag template like the one described below. A
   * caller can therefore get either plain text or template-derived text, depending on the editor.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/PropertyDisplay.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Subclass should create this String to return the Property value for a display text
   * Built using the following tags:
   *
   *<DL>
   *<DT>{...}</DT>
   * <DD>These can be used like this {valueMethod} which will call the getValueMethod
   *   method and substitute the return value into the resulting String.  For example
   *   {getNumber} would call the getNumber method and substitute the return value.
   *   </DD>
   *<DT>^...^</DT>
   *  <DD>These are like the bracketed tags above, but have special meaning.  If
   *     the tagged method in the component is part of a property which points to a
   *     sub-component of the BeanForm, then the tag will be ignored, since the
   *     value of the subcomponent will be added separately to the final display text.
   *  </DD>
   *<DT>}...{</DT>
   *  <DD>These are used to show another Editor's displayName.  For example, a
   *   TimeOfDayPropertyEditor could have {getHours}:{getMinutes}AM/PM.  However,
   *   hours and minutes could use GetterSetterPropertyEditor's, whose displayName
   *   might be "Hours" and "Minutes" respectively.  So the form would read:
   *   time:Hours:Minutes:AM/PM</DD>
   *<DT></DT>
   * <DD>These tags can be added together, using [ to | to start the following
   *   alternative string, and ] to end it.  For example, TimeOfDayPropertyEditor could
   *   be:  {getHours}:{getMinutes} [AM | PM]</DD>
   *</DL>
   */
  public String getAsDisplayText();
}
