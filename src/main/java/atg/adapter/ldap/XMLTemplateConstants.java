/*
 * Names the XML elements, attributes and data-type values of an LDAP adapter template as string
 * constants, so template readers and writers share one spelling. TAG_ constants are element names,
 * ATTR_ constants are attribute names, and DATATYPE_ constants are values of the data-type
 * attribute. Because they are interface fields, all of them are implicitly public, static and
 * final.
 */
package atg.adapter.ldap;

/**
 * 
 * This interface stores all the XML element and attribute names used by the
 * LDAPAdapterTemplateParser class to parse LDAPAdapterTemplate XML files.
 * 
 */
public interface XMLTemplateConstants
{
    /**
     * Implicitly final here, unlike the same-named field in the classes, since interface fields
     * cannot be reassigned.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/XMLTemplateConstants.java#2 $$Change: 651448 $";
  
    //---------------------------------------------------------------------------
  
    /** DTD Elements */
    public static final String TAG_LDAP_ADAPTER_TEMPLATE = "ldap-adapter-template";
    public static final String TAG_HEADER = "header";
    /**
     * Same value as ATTR_NAME; the two stay separate because one is matched against element names
     * and the other against attribute names.
     */
    public static final String TAG_NAME = "name";
    public static final String TAG_AUTHOR = "author";
    public static final String TAG_VERSION = "version";

    public static final String TAG_VIEW = "view";
    public static final String TAG_ITEM_DESCRIPTOR = "item-descriptor";
    /**
     * Element names end in -property even where the constant says ATTRIBUTE; the XML spelling is
     * the value, so matching must use the constant and not its name.
     */
    public static final String TAG_ID_ATTRIBUTE = "id-property";
    public static final String TAG_OBJECT_CLASSES_ATTRIBUTE = "object-classes-property";
    public static final String TAG_OBJECT_CLASS = "object-class";
    public static final String TAG_ATTRIBUTE = "property";
    public static final String TAG_CHILD_ATTRIBUTE = "child-property";
    public static final String TAG_OPTION = "option";

    /**
     * An element named attribute, not an XML attribute; it shares no value with the ATTR_
     * constants.
     */
    public static final String TAG_DESCRIPTOR_VALUE = "attribute";
    public static final String TAG_NEW_ITEMS = "new-items";
    public static final String TAG_SEARCH_ROOT = "search-root";

    /** DTD Attributes */
    public static final String ATTR_NAME = "name";
    public static final String ATTR_PARENT = "parent";
    public static final String ATTR_IN_LDAP = "in-ldap";
    public static final String ATTR_LDAP_NAME = "ldap-name";
    public static final String ATTR_DATATYPE = "data-type";
    public static final String ATTR_MULTI = "multi";
    public static final String ATTR_DISPLAY_NAME = "display-name";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_DEFAULT = "default";
    public static final String ATTR_REQUIRED = "required";
    public static final String ATTR_READABLE = "readable";
    public static final String ATTR_WRITABLE = "writable";
    public static final String ATTR_QUERYABLE = "queryable";
    public static final String ATTR_HIDDEN = "hidden";
    public static final String ATTR_EXPERT = "expert";
    public static final String ATTR_EDITOR_CLASS = "editor-class";
    public static final String ATTR_DISPLAY_PROPERTY = "display-property";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_BEAN = "bean";
    public static final String ATTR_ALLOWED = "allowed";

    public static final String ATTR_PARENT_DN = "parent-dn";
    /**
     * Like the TAG_ constants above, rdn-property uses property in the XML where the constant name
     * says ATTRIBUTE.
     */
    public static final String ATTR_RDN_ATTRIBUTE = "rdn-property";
    public static final String ATTR_DN = "dn";
    public static final String ATTR_RECURSIVE = "recursive";
    public static final String ATTR_CHECK_CLASSES = "check-classes";

    public static final String DATATYPE_STRING = "string";
    public static final String DATATYPE_BOOLEAN = "boolean";
    public static final String DATATYPE_INT = "int";
    public static final String DATATYPE_BYTE = "byte";
    public static final String DATATYPE_SHORT = "short";
    public static final String DATATYPE_LONG = "long";
    public static final String DATATYPE_DOUBLE = "double";
    public static final String DATATYPE_BINARY = "binary";
    public static final String DATATYPE_ENUMERATED= "enumerated";
    public static final String DATATYPE_TIMESTAMP = "timestamp";
    /**
     * The only data-type value with a space in it, so it must be written and matched exactly as
     * big string.
     */
    public static final String DATATYPE_BIG_STRING = "big string";
    public static final String DATATYPE_FLOAT = "float";
    public static final String DATATYPE_DATE = "date";
}
