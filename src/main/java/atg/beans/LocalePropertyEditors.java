/*
 * Registers locale-aware property editors with LocalePropertyEditorManager and defines the nested
 * editor classes that convert between text and values for numbers, booleans, dates and schedules.
 * A static initializer calls registerEditors once, guarded by sHaveRegistered, and it registers
 * the number, boolean and Schedule editors, while the date editors are defined but not registered
 * there. Every nested editor builds its formatter, strings or locale in setLocale, so setLocale
 * must run before getAsText or setAsText. The manager does this for any LocalePropertyEditor it
 * returns. Messages and boolean words come from the resource bundle that getResources loads for
 * the editor's locale.
 */
package atg.beans;

import atg.core.util.ResourceUtils;
import atg.nucleus.PropertyValueParseException;
import atg.service.scheduler.AbsoluteSchedule;
import atg.service.scheduler.CalendarSchedule;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.RelativeSchedule;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;

import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * This class automatically registers all property editors with the LocalePropertyEditorManager
 * so that Nucleus can easily instantiate property values from strings during initialization.
 * Note that it does not contain all the property editors for basic types.
 * In addition, this class can register property editors on behalf of others, giving a new
 * class the same property editor as an existing class.
 * 
 * This class provides numerous property editor classes. If using Nucleus, you must register your 
 * extensions with the LocalePropertyEditorManager class in order for them to take effect.
 * 
 */
public class LocalePropertyEditors {

    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

    /** Global registry of LocalePropertyEditor classes.  Property values in Nucleus Property files are entered
      * as Strings, for example.  The property editor specific to the class of the property is then used
      * to convert the String to the class, for example "true" might be converted to a Boolean that is "true"
      *
      */
    static Dictionary sPropertyEditors = new Hashtable();
    

    // special marker object indicating that there is no property editor
    static Object NO_PROPERTY_EDITOR = new Object();

    /** Whether we have registered property editors yet
      */
    static boolean sHaveRegistered = false;

    /** Resource file name
      */
    static final String MY_RESOURCE_NAME = "atg.beans.BeansPropertyEditorResources";

    /** Return the property editor resource bundle for the specified Locale. <BR>
    *
    * ie atg.beans.BeansPropertyEditorResources_en
    *
    * @param pLocale - the locale to prefer when searching for the bundle
    * @return the bundle.
    */
    public static ResourceBundle getResources(Locale pLocale) {
        // ResourceBundle.getBundle falls back through less specific locale candidates and throws
        // MissingResourceException if no bundle with this base name is found.
        return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
    }

    /**
     * Register the well-known property editor classes
     */
    public static void registerEditors()
    {
	 // The flag is set only after all nineteen registrations below, so a failure partway leaves it
	 // false and the next call retries the whole list.
	 if(! sHaveRegistered)
            {
            // The one-argument registerEditor keys each entry to the JVM default locale at this
            // moment. For example, with a default of en_US, a later request for fr_FR tries fr_FR
            // and then fr, finds none of these entries, and falls through to
            // PropertyEditorManager.findEditor.
            LocalePropertyEditorManager.registerEditor(boolean.class, LocaleBooleanPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Boolean.class, LocaleBooleanPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(float.class, LocaleFloatPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Float.class, LocaleFloatPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(double.class, LocaleDoublePropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Double.class, LocaleDoublePropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(long.class, LocaleLongPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Long.class, LocaleLongPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(byte.class, LocaleBytePropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Byte.class, LocaleBytePropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(short.class, LocaleShortPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Short.class, LocaleShortPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(int.class, LocaleIntegerPropertyEditor.class);
            LocalePropertyEditorManager.registerEditor(Integer.class, LocaleIntegerPropertyEditor.class);
            // The manager looks up editors by exact class, so Schedule and each of its four
            // subtypes must be listed separately to share the one editor.
            LocalePropertyEditorManager.registerEditor(Schedule.class, LocaleScheduleEditor.class);
            LocalePropertyEditorManager.registerEditor(AbsoluteSchedule.class, LocaleScheduleEditor.class);
            LocalePropertyEditorManager.registerEditor(RelativeSchedule.class, LocaleScheduleEditor.class);
            LocalePropertyEditorManager.registerEditor(PeriodicSchedule.class, LocaleScheduleEditor.class);
            LocalePropertyEditorManager.registerEditor(CalendarSchedule.class, LocaleScheduleEditor.class);

            sHaveRegistered = true;
        }
    }

    // static initializer to register the basic property editors for the first time
    static {
        // Any static access, including the manager's call to getHaveRegistered, initializes this
        // class and runs this first. The manager's own registerEditors call then finds the flag
        // already set.
        registerEditors();
    }

    public static boolean getHaveRegistered()
        { return sHaveRegistered; }

    /** Register a new property class to have the same editor as an existing class.
      *
      */
    public static void crossRegisterExistingEditor(Class pNewClass, Class pExistingClass) {
        // getPropertyEditor creates a new property editor instance
        LocalePropertyEditorManager.registerEditor(pNewClass, LocalePropertyEditorManager.getPropertyEditor(pExistingClass).getClass());
    }

    /** Register a new property editor class that will automatically be instantiated
    for the given class type
    **/
    public static void registerEditor(Class pPropertyClass, Class pEditorClass) {
        // This registration is keyed to the current default locale, and a null editor class
        // removes the entry for that type and locale instead of storing one.
        LocalePropertyEditorManager.registerEditor(pPropertyClass, pEditorClass);

        // drop any stored entry for this property class
        sPropertyEditors.remove(pPropertyClass);
    }

    /**
     * Base for the numeric editors. nf is null until setLocale, so parse and getAsText need
     * setLocale first. Subclasses supply setAsText for their wrapper type and narrow isValid,
     * which only runs under strict parsing.
     */
    public static class LocaleNumberPropertyEditor extends LocalePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        NumberFormat nf = null;
        Locale mLocale;
        /**
         * Strict parsing is off by default, so range checks are skipped and narrowing truncates
         * silently. For example, "300" given to the byte editor stores 300 cast to byte, which is
         * 44.
         */
        boolean mStrictParsing = false;
        /**
         * Each subclass's isValid sets this before it can return false, so the invalid-number
         * message always names the target type.
         */
        String mTypeName = null;

        public boolean isStrictParsing()
            { return mStrictParsing; }
        public void setStrictParsing(boolean pStrictParsing)
            { mStrictParsing = pStrictParsing; }

        public void setLocale(Locale pLocale)
        {
            // A fresh format is built per call, so an editor can be switched to another locale and
            // later parses follow that locale's decimal separator.
            nf = NumberFormat.getInstance(pLocale);
            // With grouping off, formatting prints 1234567 without separators, and parsing stops
            // at a grouping character, so "1,234" in an English locale parses as 1 without error.
            nf.setGroupingUsed(false);
            // A high fraction limit keeps formatting from rounding to the default three digits.
            // For example, 0.12345 prints as "0.12345", not "0.123".
            nf.setMaximumFractionDigits(127);
            mLocale = pLocale;
        }
        public String getAsText() {
            if (getValue() instanceof Number) {
                return nf.format(getValue());
            }
            else
                return "";
        }

        public Number parse(String pStr) throws IllegalArgumentException {
            try {
                // NumberFormat.parse reads only a leading number, so "12abc" yields 12. With the
                // usual DecimalFormat it returns a Long for integral values that fit in a long, so
                // "1.0" gives Long 1, and a Double otherwise, so "1.5" or an integer beyond long
                // range gives a Double. The subclasses' isValid checks rely on this split.
                Number num = nf.parse(pStr.trim());
                if(isStrictParsing() && !isValid(num)) {
                    String[] args = new String[]{pStr.trim(), mTypeName};
                    String strError = ResourceUtils.getMsgResource("propertyEditorInvalidNumber", MY_RESOURCE_NAME,
                                                                   LocalePropertyEditors.getResources(mLocale), args);
                    throw new IllegalArgumentException(strError);
                }
                else
                    return num;
            }
            catch (java.text.ParseException exc) {
                // ParseException arises only when no number starts the trimmed text, for example
                // "abc". Its text is passed into the localized message.
                String[] args = new String[]{"" + exc};
                String strError = ResourceUtils.getMsgResource("propertyEditorUnableToParseNumber", MY_RESOURCE_NAME,
                                                               LocalePropertyEditors.getResources(mLocale), args);
                throw new IllegalArgumentException(strError);
            }
        }
        
        /**
         * Accepting everything by default means the double editor, which keeps this method, never
         * rejects a parsed value even under strict parsing.
         */
        protected boolean isValid(Number pNumber) { return true; }
     }

    public static class LocaleBytePropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        /**
         * Null or blank text clears the value to null rather than zero, the same as in the other
         * numeric editors.
         */
        public void setAsText(String pStr) throws IllegalArgumentException {
            if( (pStr==null) || (pStr.trim().length() == 0) ){
                setValue(null);
            }
            else {
                // Without strict parsing, byteValue truncates a fraction and wraps overflow. For
                // example, "1.9" becomes 1, and "300" becomes 44.
                setValue(parse(pStr).byteValue());
            }
        }
        
        protected boolean isValid(Number pNumber) {
            mTypeName = "byte";
            // A Double means a fraction or a value outside long range, and neither fits a byte.
            if(pNumber instanceof Double) return false;
            else {
                long value = pNumber.longValue();
                return(value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE);
            }
        }
    }

    public static class LocaleShortPropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setAsText(String pStr) throws IllegalArgumentException {
            if( (pStr==null) || (pStr.trim().length() == 0) ) {
                setValue(null);
            }
            else {
                // shortValue narrows the parsed number the same way. For example, "40000" wraps to
                // -25536 when strict parsing is off.
                setValue(parse(pStr).shortValue());
            }
        }

        protected boolean isValid(Number pNumber) {
            mTypeName = "short";
            if(pNumber instanceof Double) return false;
            else {
                long value = pNumber.longValue();
                return(value >= Short.MIN_VALUE && value <= Short.MAX_VALUE);
            }
        }
    }

    public static class LocaleIntegerPropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setAsText(String pStr) throws IllegalArgumentException {
            if( (pStr==null) || (pStr.trim().length() == 0) ) {
                setValue(null);
            }
            else {
                // intValue truncates a fraction and wraps values beyond int range when strict
                // parsing is off.
                setValue(parse(pStr).intValue());
            }
        }
        
        protected boolean isValid(Number pNumber) {
            mTypeName = "integer";
            if(pNumber instanceof Double) return false;
            else {
                long value = pNumber.longValue();
                return(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE);
            }
        }
    }

    public static class LocaleLongPropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setAsText(String pStr) throws IllegalArgumentException {
            if( (pStr==null) || (pStr.trim().length() == 0) ) {
                setValue(null);
            }
            else {
                setValue(parse(pStr).longValue());
            }
        }
        
        protected boolean isValid(Number pNumber) {
            mTypeName = "long";
            // Any Long parsed already fits, so only a Double, meaning a fraction or overflow past
            // long range, is rejected.
            return (!(pNumber instanceof Double));
        }
    }

    public static class LocaleFloatPropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";
        // need the Double to preserve precision
        Double mDoubleValue = null;
        
        public void setLocale(Locale pLocale)
            { super.setLocale(pLocale); }

        /**
         * The parsed number is narrowed to float precision, so digits beyond float precision are
         * lost before storing.
         */
        public void setAsText(String pStr) throws IllegalArgumentException {
            if( (pStr==null) || (pStr.trim().length() == 0) )
                setValue(null);
            else
                setValue(new Float(parse(pStr).floatValue()));
        }
        /**
         * The Double is built from the Float's decimal string, not by widening. For example, 0.1f
         * widened is 0.100000001490116..., which the 127-digit format would print in full, while
         * "0.1" gives Double 0.1, which prints as "0.1". A non-Float value clears it.
         */
        public void setValue(Object pValue) {
            super.setValue(pValue);
            if(pValue instanceof Float)
                mDoubleValue = new Double(pValue.toString());
            else
                mDoubleValue = null;
        }
        public String getAsText() {
            // The string-derived Double is preferred so text shows the short decimal form of a
            // stored Float, and other Numbers fall back to direct formatting.
            if(mDoubleValue != null) {
                return nf.format(mDoubleValue);
            }
            else if (getValue() instanceof Number) {
                return nf.format(getValue());
            }
            else
                return "";
        }
    }

    public static class LocaleDoublePropertyEditor extends LocaleNumberPropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setAsText(String pStr) throws IllegalArgumentException {
            if ((pStr == null) || (pStr.trim().length() == 0)) {
                setValue(null);
            } else {
                // parse may return a Long or a Double, and doubleValue unifies both into a Double.
                setValue(new Double(parse(pStr).doubleValue()));
            }
        }
    }

    /**
     * Uses the localized true and false words from the resource bundle. Both are null until
     * setLocale runs.
     */
    public static class LocaleBooleanPropertyEditor extends LocalePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        Locale mLocale = null;
        String mTrueString = null;
        String mFalseString = null;

        public void setLocale(Locale pLocale) {
            mLocale = pLocale;
            mTrueString = LocalePropertyEditors.getResources(mLocale).getString("propertyEditorTrue");
            mFalseString = LocalePropertyEditors.getResources(mLocale).getString("propertyEditorFalse");
        }

        public String getAsText() {
            // Expects a non-null Boolean value, because the cast result is unboxed directly.
            return ((Boolean)getValue()).booleanValue()?mTrueString:mFalseString;
        }

        public void setAsText(String pValue) throws IllegalArgumentException {
            // Strength PRIMARY makes the comparison ignore differences such as letter case, so
            // text differing from the true word only in case still counts as true.
            Collator usCollator = Collator.getInstance(mLocale);
            usCollator.setStrength(Collator.PRIMARY);

            // Only a match with the true word gives TRUE. Any other text, including misspellings,
            // becomes FALSE rather than an error.
            if(usCollator.compare(pValue.trim(), mTrueString) == 0)
                setValue(Boolean.TRUE);
            else
                setValue(Boolean.FALSE);
        }

        /**
         * The tags are returned in the order true word first, then false word.
         */
        public String[] getTags() {
            String booleanTags[] = new String[2];
            booleanTags[0] = mTrueString;
            booleanTags[1] = mFalseString;
            return(booleanTags);
        }
    }

    /**
     * Unlike the numeric editors, text that fails to parse sets the value to null instead of
     * throwing.
     */
    public static class LocaleDatePropertyEditor extends LocalePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        DateFormat mDateFormat = null;

        /** This directly allows programs to set a date format.  It exists for this class so that subclasses can create a reasonable default
          */
        public void setDateFormat(DateFormat pDateFormat) {
            mDateFormat = pDateFormat;
        }

        public void setLocale(Locale pLocale) {
            // setLocale replaces any format given earlier to setDateFormat, so a custom format
            // must be set after setLocale to take effect.
            mDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, pLocale);
        }

        public String getAsText() {
            if (getValue() != null) {
                // Subclasses store java.sql.Date or Timestamp values, and both extend
                // java.util.Date, so this cast works for them too.
                return mDateFormat.format((java.util.Date)getValue());
            }
            else
                return "";
        }

        public void setAsText(String p_sValue) throws IllegalArgumentException {
            try {
                java.util.Date value = mDateFormat.parse(p_sValue);
                setValue(value);
            }
            catch (java.text.ParseException exc) {
                // Parse failure clears the value to null, so callers cannot tell bad input from an
                // intentionally empty value.
                setValue(null);
            }
        }
    }

    public static class LocaleSQLDatePropertyEditor extends LocaleDatePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setLocale(Locale pLocale)
            {
            // The parent first installs a date-time format, and the next line replaces it, so
            // input must match the LONG date-only pattern for the locale.
            super.setLocale(pLocale);
            setDateFormat(DateFormat.getDateInstance(DateFormat.LONG, pLocale));
            }
        
        public void setAsText(String p_sValue) throws IllegalArgumentException {
            try {
                java.util.Date value = mDateFormat.parse(p_sValue);
                // The java.sql.Date keeps the parsed instant's milliseconds, which is midnight in
                // the format's time zone, because no time was parsed.
                java.sql.Date sqlDate = new java.sql.Date(value.getTime());
                setValue(sqlDate);
            }
            catch (java.text.ParseException exc) {
                setValue(null);
            }
        }
    }

    public static class LocaleTimestampDatePropertyEditor extends LocaleDatePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        public void setLocale(Locale pLocale)
            {
            super.setLocale(pLocale);
            // This installs the same LONG date-time format the parent already built, so the parse
            // pattern matches the parent's.
            setDateFormat(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, pLocale));
            }

        public void setAsText(String p_sValue) throws IllegalArgumentException {
            try {
                java.util.Date value = mDateFormat.parse(p_sValue);
                // The Timestamp carries the parsed milliseconds. The LONG date-time pattern has no
                // fraction of a second, so nanoseconds beyond the whole second are zero.
                java.sql.Timestamp tsTimestamp = new java.sql.Timestamp(value.getTime());
                setValue(tsTimestamp);
            }
            catch (java.text.ParseException exc) {
                setValue(null);
            }
        }
    }
    
    /**
        A <code>PropertyEditor</code> for <code>Schedule</code> property values.

        @beaninfo
          attribute: isContainer false
         description: A <code>LocaleScheduleEditor</code> propertyEditor
    */
    public static class LocaleScheduleEditor extends LocalePropertyEditor {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditors.java#2 $$Change: 651448 $";

        Locale mLocale = null;
        /**
         * Each editor instance owns its own parser, and the locale is passed on each call rather
         * than stored in the parser.
         */
        SchedulePropertyValueParser mParser = new SchedulePropertyValueParser();

	/**
	    Sets the <code>Locale</code>.

	    param pLocale the <code>Locale</code>
	**/
        public void setLocale(Locale pLocale) {
            // Only the locale is stored. Both formatting and parsing read it on each call.
            mLocale = pLocale;
        }

	/**
	    Gets the <code>Schedule</code> formatted for the current
	    <code>Locale</code>.

	    return the schedule formatted for the current <code>Locale</code>
	**/
        public String getAsText() {
            // Expects a non-null Schedule value, because scheduleString is called on it directly.
            return (((Schedule)getValue()).scheduleString(mLocale));
        }

	/**
	    Sets the <code>Schedule</code> parsed for the current 
	    <code>Locale</code>.  Uses the algorithm defined by 
            {@link atg.service.scheduler.SchedulePropertyValueParser}

	    param value <code>String</code> formatted for the current
	    <code>Locale</code>
	**/
        public void setAsText(String value) throws IllegalArgumentException {
            try {
                // Parsing targets the Schedule base type, so the parser decides which concrete
                // schedule class to return from the text.
                setValue(mParser.parsePropertyValue(value, Schedule.class, mLocale));
            } catch (PropertyValueParseException exc) {
                // The parser's checked exception is rethrown as IllegalArgumentException, the
                // exception PropertyEditor.setAsText declares, carrying the original exception's
                // text.
                throw new IllegalArgumentException(exc.toString());
            }
        }
    }
}
