package atg.adapter.ldap;

import atg.beans.TaggedPropertyEditor;

/**
 * A property editor for LDAPEnumeratedProperty objects, which are defined in
 * repository definition files of the XML format. LDAPEnumeratedProperty
 * results in creation of LDAPEnumeratedPropertyEditor property editor.
 *
 */

public class LDAPEnumeratedPropertyEditor
extends TaggedPropertyEditor
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPEnumeratedPropertyEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------

  public LDAPEnumeratedPropertyEditor (String[] pAllowedValues)
  {
    // The allowed values go to TaggedPropertyEditor unchanged; they are null when the enumerated
    // property has no options.
    super(pAllowedValues);

  } //-- LDAPEnumeratedPropertyEditor.<init>()

} //-- LDAPEnumeratedPropertyEditor
