package atg.repository.seo;

/**
 * One parameter of a URL template, named "&lt;item&gt;.&lt;property&gt;". Its value
 * (toString, which the template's MessageFormat prints) comes from the
 * lookup of its item.
 */
public class UrlParameter implements Cloneable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UrlParameter.java#2 $$Change: 651448 $";

  UrlTemplate mTemplate;
  String mName;
  boolean mEscaped = true;
  String mValue;
  UrlParameterLookup mLookup;

  //-------------------------------------
  public UrlParameter(UrlTemplate pTemplate, String pName) {
    mTemplate = pTemplate;
    mName = pName;
  }

  /** the full name, e.g. "item.displayName" */
  public String getName() { return mName; }

  /** the part before the first dot */
  public String getItemName() {
    int dot = mName.indexOf('.');
    return dot < 0 ? mName : mName.substring(0, dot);
  }

  /** the part after the first dot, or "" */
  public String getPropertyName() {
    int dot = mName.indexOf('.');
    return dot < 0 ? "" : mName.substring(dot + 1);
  }

  /** whether the value is URL-encoded */
  public boolean isEscaped() { return mEscaped; }
  public void setEscaped(boolean pEscaped) { mEscaped = pEscaped; }

  public String getValue() { return mValue; }
  public void setValue(String pValue) { mValue = pValue; }

  public UrlParameterLookup getLookup() { return mLookup; }
  public void setLookup(UrlParameterLookup pLookup) { mLookup = pLookup; }

  //-------------------------------------
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** the value, as the template prints it */
  public String toString() { return mValue == null ? "" : mValue; }
}
