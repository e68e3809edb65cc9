package atg.service.datacollection;

import atg.core.util.StringUtils;

import java.beans.PropertyEditorSupport;

public class FormatFieldEditor
  extends PropertyEditorSupport
{
  //-------------------------------------
  /**
   * class version string
   **/
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormatFieldEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** the char that indicates that the following is a variable name */
  public static final char FORMAT_VARIABLE_INTRODUCER = '%';
  /** the char that indicates the following item is a string constant */
  public static final char QUOTE_CHAR = '\'';
  /** the char the indicates the beginning of the format string */
  public static final char FORMAT_STRING_INTRODUCER = ':';


  /** Parse the formatField (see {@link FormatFieldPropertyValueParser#parsePropertyValue}) */
  @Override
  public void setAsText(String pString)
    throws IllegalArgumentException
  {
    if (pString == null)
      throw new IllegalArgumentException("cannot parse a null String");
    if (pString.length() == 0)
      throw new IllegalArgumentException("cannot parse an empty String");

    String s = null;
    FormatField ff = new FormatField();

    // check if this is a literal string
    char first = pString.charAt(0);
    if (first == QUOTE_CHAR) {
      // A literal needs a closing quote and at least one character between the quotes. So ' and ''
      // are rejected, and 'a' yields a.
      if ((pString.charAt(pString.length()-1) != QUOTE_CHAR) || (pString.length() < 3)) {
        throw new IllegalArgumentException("bad string: " + pString);
      } else {
        String literal = pString.substring(1, pString.length()-1);
        // Each doubled quote collapses to one, so 'it''s' names it's.
        literal = StringUtils.replace(literal, "''", "'");
        ff.setType(FormatField.STRING_TYPE);
        ff.setName(literal);
        setValue(ff);
        return;
      }
    }
    
    // not a constant quoted string
    int i = pString.indexOf(FORMAT_STRING_INTRODUCER);
    // A colon first leaves no name, and a colon last leaves an empty format, so both are rejected.
    // Only the first colon splits the text, so later colons stay in the format.
    if ((i==0) || (i==pString.length()-1)) {
      throw new IllegalArgumentException("invalid format field:" + pString);
    } else if (i == -1) {
      // this is just the variable name, format will be default
      s = pString;
    } else {
      // there is more than just the name, it may start with % or not
      s = pString.substring(0, i);
      // This also builds the field's SimpleDateFormat, so a bad pattern throws
      // IllegalArgumentException here from that constructor.
      ff.setFormat(pString.substring(i+1));
    }

    if (first == FORMAT_VARIABLE_INTRODUCER) {
      // The leading % is stripped, so a bare % gives an empty name.
      ff.setName(s.substring(1));
      ff.setType(FormatField.VARIABLE_TYPE);
    } else {
      ff.setType(FormatField.PROPERTY_TYPE);
      ff.setName(s);
    }
    setValue(ff);
    return;
  }
  
  
  /** 
   * @return a text representation of the field if it were to
   * be set using setAsText().
   **/
  @Override
  public String getAsText() {
    Object obj = getValue();
    if (obj == null) return "";
    // Returns FormatField.toString, which is the form setAsText accepts.
    return obj.toString();
  }
    
}
