package atg.droplet;

import atg.core.util.StringUtils;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A tag converter that handles Maps
 * <br>
 * A map is represented in a Tag as a list of comma-separated key=value pairs.
 * The default entry separator is a comma ',' and the default key/value separator 
 * is '='.  Keys and values in the resulting map are Strings.
 */
public class MapTagConverter implements TagConverter {
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/MapTagConverter.java#2 $$Change: 651448 $";

    /**
     * Used only when the "separator" attribute is absent.
     */
    private String mapSeparator = ",";

    /**
     * Used only when the "keyvalueseparator" attribute is absent.
     */
    private String keyValueSeparator = "=";
    
    /**
     * There are 2 attributes that can be attached to a map tag.
     */
    private static final TagAttributeDescriptor[] s_tagAttributeDescriptors = new TagAttributeDescriptor[] {
            new TagAttributeDescriptor("keyvalueseparator", "The character that separates a key in the map from its value.  Defaults to '='.", false, false),
            new TagAttributeDescriptor("separator", "The character that separates entries in the map.  Defaults to ','.", true, false) };

    /**
     * @return "map"
     */
    public String getName() {
        return "map";
    }

    /**
     * Converts the Map to a String. Each key is joined to its value by the key/value separator and the
     * entries are joined by the separator given by {@link #getSeparatorCharacter(Properties)}
     * 
     * @see atg.droplet.TagConverter#convertObjectToString(atg.servlet.DynamoHttpServletRequest,
     *      java.lang.Object, java.util.Properties)
     * 
     */
    public String convertObjectToString(DynamoHttpServletRequest request, Object value, Properties pAttributes) throws TagConversionException {
        
        Map theMap = (Map) value;

        // A null or empty map converts to null rather than to "".
        if (theMap == null || theMap.isEmpty()) {
            return null;
        }
        // iterate over the entries, pulling out the K,V's for each entry and appending them along with the separator 
        StringBuffer mapString = new StringBuffer();
        Set entries = theMap.entrySet();
        Iterator iter = entries.iterator();
        // The entry separator is appended only between entries, so there is no trailing one. For
        // example, {a=1, b=2} gives "a=1,b=2", in the map's own iteration order.
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values are appended through String.valueOf, so null is written as "null". A
            // key or value that contains either separator will not parse back to the same map.
            mapString.append(entry.getKey());
            mapString.append(getKeyValueSeparatorCharacter(pAttributes));
            mapString.append(entry.getValue());
            if(iter.hasNext()){
            	mapString.append(getSeparatorCharacter(pAttributes));
            }
        }
        return mapString.toString();
    }
    

    /**
     * Converts the tag value to a Map object.  The list is split into entries using the
     * separator and then each entry is split into key and value using the key/value separator.
     * 
     * The map can contain a value of "" for a given key
     * 
     * @see atg.droplet.TagConverter#convertStringToObject(atg.servlet.DynamoHttpServletRequest,
     *      java.lang.String, java.util.Properties)
     * 
     */

    public Object convertStringToObject(DynamoHttpServletRequest request, String value, Properties pAttributes) throws TagConversionException {
    	// Only the whole value is trimmed. Keys and values keep their spaces, so "a = 1" gives key
    	// "a " and value " 1".
    	if (value != null) {
            value = value.trim();
        }
        if (StringUtils.isEmpty(value)) {
            // Blank or null input returns the shared immutable Collections.EMPTY_MAP, and any put
            // on it throws UnsupportedOperationException.
            return Collections.EMPTY_MAP;
        }
        
        Map theNewMap = new HashMap();
        
        // split the entire list using the map separator and split each entry using the key value separator     
        String[] entries = value.split(Pattern.quote(getSeparatorCharacter(pAttributes)));
        String keyValueSeparatorRegex = Pattern.quote(getKeyValueSeparatorCharacter(pAttributes));
        for(int i = 0; i < entries.length; i++){
        	// Empty entries, such as the middle one in "a=1,,b=2", are skipped.
        	if("".equals(entries[i])){
        		continue;
        	}
            // The separator is matched literally, and String.split drops trailing empty
            // strings. So "a=" maps a to "", "=1" maps "" to "1", and an entry of just "=" gives a
            // zero-length array and is ignored.
            String[] keyValuePair = entries[i].split(keyValueSeparatorRegex);
            if(keyValuePair.length == 1){
            	theNewMap.put(keyValuePair[0], "");
            } else if (keyValuePair.length == 2){
            	theNewMap.put(keyValuePair[0], keyValuePair[1]);
            } else if (keyValuePair.length > 2){
            	// An entry such as "a=b=c" fails the whole conversion.
            	throw new TagConversionException("Bad map entry " + entries[i]);
            }
        }
        // A later duplicate key overwrites an earlier one, so "a=1,a=2" gives a=2. The HashMap
        // does not keep entry order.
        return theNewMap;
    }

    /**
     * Determine which separator character to use.  The "separator" attribute
     * overrides the default.
     * 
     * @return the separator character
     */
    String getSeparatorCharacter(Properties pAttributes) {
        // pAttributes is dereferenced, so it must not be null. The attribute value is used as
        // given, whatever its length.
        String separatorChar = pAttributes.getProperty("separator");
        if (separatorChar != null) {
            return separatorChar;
        }
        return mapSeparator;
    }

    /**
     * Determine which key/value separator character to use.  The "keyvalueseparator"
     * attribute overrides the default.
     * 
     * @return the key/value separator character
     */
    String getKeyValueSeparatorCharacter(Properties pAttributes) {
        String separatorChar = pAttributes.getProperty("keyvalueseparator");
        if (separatorChar != null) {
            return separatorChar;
        }
        return keyValueSeparator;
    }

    /**
     * @see atg.droplet.TagConverter#getTagAttributeDescriptors()
     */
    public TagAttributeDescriptor[] getTagAttributeDescriptors() {
        // The same static array is returned to every caller, so a change to it is seen by all
        // instances.
        return s_tagAttributeDescriptors;
    }
}
