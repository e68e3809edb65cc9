package atg.beans;

import atg.nucleus.PropertyEditors;

//----------------------------------------------------------------------
/**
 * This PropertyEditor extends the StringPropertyEditor to provide
 * a custom getAsDisplayText method that displays the password obscured with
 * * (asterisks) in a form's value field.
 */
public class PasswordPropertyEditor extends PropertyEditors.StringPropertyEditor implements PropertyDisplay
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/PasswordPropertyEditor.java#2 $$Change: 651448 $";
  
  public String getAsDisplayText() {
    Object value = getValue();
    // Each character becomes one asterisk, so the length stays visible. For example, "abc" becomes
    // "***". Null, non-String and empty values show as "".
    if (value instanceof String && value.toString().length() > 0) {
      String pw = value.toString();
      char[] hiddenPw = new char[pw.length()];
      for (int i = 0; i < pw.length(); i++) {
        hiddenPw[i] = '*';
      }
      return new String(hiddenPw);
    } else {
      return "";
    }
  }
}
