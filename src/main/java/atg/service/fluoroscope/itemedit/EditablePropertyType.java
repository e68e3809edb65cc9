package atg.service.fluoroscope.itemedit;

import atg.nucleus.ResolvingMap;

import java.util.Map;

/**
 * This is a DTO class used to hold the details of an editable property of an item
 * within the editable items manager.  The properties in this object define how
 * the information needed to render the tag is collected.
 *
 *
 **/
public interface EditablePropertyType {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditablePropertyType.java#2 $$Change: 651448 $";

    /**
     * This is the type of a HTML input tag.
     */
    public static final String TAG_TYPE_INPUT = "input";

    /**
     * This is a HTML textarea tag.
     */
    public static final String TAG_TYPE_TEXTAREA = "textarea";

    /**
     * This is a HTML select tag.
     */
    public static final String TAG_TYPE_SELECT = "select";

    /**
     * This property specifies a map used as the set of properties for the HTML
     * tag.
     */
    public Map<String,Object> getTagProperties ();

    /**
     * This property determines the type of html input tag to use.
     */
    public String getTagType ();

    /**
     * This is only used if the <code>tagType</code> is input.  It determines the
     * type of input field.
     */
    public String getInputTagType ();

    /**
     * This property determines the set of values for the select items.  It will
     * only have data for a select tag.
     */
    public OptionValue[] getOptionValues();

    /**
     * This determines the context path of the page that defines the tag.
     */
    public String getContextPath();

    /**
     * The path of the jsp that defines this property, relative to the context path.
     */
    public String getContextRelativePath();

    /**
     * Returns the absolute name of the type.
     */
    public String getTypeAbsoluteName ();

    /**
     * This property reflects the original set of attributes as defined in the tag
     * element.  It may be different than the resolved tag property values.
     */
    public ResolvingMap getAttributes();

    /**
     * This indicates whether this editable property should just be used for view
     * purposes.
     */
    public boolean isViewOnly();

    /**
     * This is a static class used to specify a set of label value pairs as part of
     * a select tag.
     */
    public static interface OptionValue {
        /**
         * In EditablePropertyTypeImpl.getOptionValuesAsMap the label is the map key, so two
         * options with the same label collapse into one entry holding the later value.
         */
        public String getOptionLabel();
        /**
         * This is paired with its label; setOptionValuesAsMap takes it from the map value and
         * casts it to String.
         */
        public String getOptionValue();
    }
}
