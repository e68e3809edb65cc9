package atg.beans;

import java.beans.PropertyEditorSupport;
import java.util.Locale;

/**
 * A property editor whose text form depends on a locale, which the
 * {@link LocalePropertyEditorManager} sets with {@link #setLocale} when it
 * hands the editor out.
 *
 * @version $Id: //product/DAS/Java/atg/beans/LocalePropertyEditor.java $
 */
public abstract class LocalePropertyEditor extends PropertyEditorSupport
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/LocalePropertyEditor.java $";

  //-------------------------------------
  /** Sets the locale of the text this editor reads and writes. */
  public abstract void setLocale(Locale pLocale);
}
