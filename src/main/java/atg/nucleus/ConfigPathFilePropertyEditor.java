package atg.nucleus;

import java.beans.PropertyEditorSupport;

/**
 * JavaBeans compliant property editor for ConfigPathFile properties
 */

public class ConfigPathFilePropertyEditor extends PropertyEditorSupport
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigPathFilePropertyEditor.java#2 $$Change: 651448 $";

  //---------------------------------------------------------
  // methods
  //---------------------------------------------------------

  /**
   * Return the file path of the value
   */
  public String getAsText() {
    ConfigPathFile val = (ConfigPathFile) getValue();
    // The value must be a ConfigPathFile; a null value throws NullPointerException.
    return val.getFilePath();
  }

  /**
   * Set value from string
   */
  public void setAsText(String pValue) {

    // Only the path is recorded here; no file lookup happens until the value is read.
    ConfigPathFile configPathFile = new ConfigPathFile( pValue );

    setValue( configPathFile );
  }
}
