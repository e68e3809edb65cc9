package atg.nucleus.logging;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.exception.StackTraceUtils;
import atg.nucleus.DynamoEnv;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class contains default implementations for the methods of the {@link VariableArgumentApplicationLogging} interface. The reason the
 * implementation is placed in a separate class is that it provides a way to override the default implementation with an alternative implementation of
 * this class.
 **/
public class VariableArgumentApplicationLoggingUtil {
    //-------------------------------------
    // static variables
    //-------------------------------------

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/VariableArgumentApplicationLoggingUtil.java#2 $$Change: 651448 $";

    /** The singleton instance of this class. */
    public static volatile VariableArgumentApplicationLoggingUtil sInstance;

    /** The dynamo environment property name where the name of the class of the singleton instance of this class is stored. */
    public static final String INSTANCE_CLASS_PROPERTY_NAME = "atg.nucleus.logging.VariableArgumentApplicationLogging.className";

    /** The string prepended to a trace message in order to show it is a trace message logged to debug. */
    public static final String TRACE_PREFIX = "Trace: ";

    static {
        // When the property is unset, the default implementation is used.
        String strClass = DynamoEnv.getProperty(INSTANCE_CLASS_PROPERTY_NAME);
        if (strClass == null)
            sInstance = new VariableArgumentApplicationLoggingUtil();
        else {
            try {
                // The named class is loaded with this class's own loader. It must extend this
                // class and have an accessible no-argument constructor. A load or instantiation
                // failure prints its trace and falls through to the finally block.
                Class clazz = VariableArgumentApplicationLoggingUtil.class.getClassLoader().loadClass(strClass);
                sInstance = (VariableArgumentApplicationLoggingUtil) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } finally {
                // Any failure caught above leaves sInstance null, so the default implementation
                // replaces it here.
                if (sInstance == null)
                    sInstance = new VariableArgumentApplicationLoggingUtil();
            }
        }
    }

    /** Return the singleton instance of this class. */
    public static VariableArgumentApplicationLoggingUtil getInstance() {
        return sInstance;
    }

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * This contains a list of the patterns matching a pattern such as {2} or {0}. This is used to check whether a Throwable is referenced in the format
     * string and therefore should not be logged again.
     */
    Pattern[] mArgPresentPatterns = createArgPresentPatterns();

    /** Matches a pattern such as {0.property} for an embedded argument bean property. */
    Pattern mArgBeanPropertyPattern = createArgBeanPropertyPattern();

    //-------------------------------------
    // constructors.
    //-------------------------------------

    /** Default Constructor */
    public VariableArgumentApplicationLoggingUtil() {
    }

    //-------------------------------------
    // accessor methods.
    //-------------------------------------

    protected Pattern[] getArgPresentPatterns() {
        return mArgPresentPatterns;
    }

    /** Return the pattern used to find a properted argument pattern. */
    protected Pattern getArgBeanPropertyPattern() {
        return mArgBeanPropertyPattern;
    }

    //-------------------------------------
    // methods.
    //-------------------------------------

    public void vlogDebug(ApplicationLogging pLogging, Throwable pThrowable, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        // Each vlog method checks its level first, so the bundle lookup and formatting cost
        // nothing when that level is off.
        if (!pLogging.isLoggingDebug())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logDebug(messageFormat(strFormat, pArgs), pThrowable);
    }

    /**
     * Without an explicit Throwable, a trailing Throwable argument that the format does not
     * reference is logged as the event's throwable.
     */
    public void vlogDebug(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingDebug())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logDebug(messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
    }

    /**
     * An explicit Throwable is passed through unchanged, and the arguments are not scanned for
     * another one.
     */
    public void vlogDebug(ApplicationLogging pLogging, Throwable pThrowable, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingDebug())
            return;
        pLogging.logDebug(messageFormat(pFormat, pArgs), pThrowable);
    }

    public void vlogDebug(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingDebug())
            return;
        pLogging.logDebug(messageFormat(pFormat, pArgs), getUnreferencedThrowable(pLogging, pFormat, pArgs));
    }

    public void vlogError(ApplicationLogging pLogging, Throwable pThrowable, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingError())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logError(messageFormat(strFormat, pArgs), pThrowable);
    }

    public void vlogError(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingError())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logError(messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
    }

    public void vlogError(ApplicationLogging pLogging, Throwable pThrowable, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingError())
            return;
        pLogging.logError(messageFormat(pFormat, pArgs), pThrowable);
    }

    public void vlogError(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingError())
            return;
        pLogging.logError(messageFormat(pFormat, pArgs), getUnreferencedThrowable(pLogging, pFormat, pArgs));
    }

    public void vlogWarning(ApplicationLogging pLogging, Throwable pThrowable, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingWarning())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logWarning(messageFormat(strFormat, pArgs), pThrowable);
    }

    public void vlogWarning(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingWarning())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logWarning(messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
    }

    public void vlogWarning(ApplicationLogging pLogging, Throwable pThrowable, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingWarning())
            return;
        pLogging.logWarning(messageFormat(pFormat, pArgs), pThrowable);
    }

    public void vlogWarning(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingWarning())
            return;
        pLogging.logWarning(messageFormat(pFormat, pArgs), getUnreferencedThrowable(pLogging, pFormat, pArgs));
    }

    public void vlogInfo(ApplicationLogging pLogging, Throwable pThrowable, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingInfo())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logInfo(messageFormat(strFormat, pArgs), pThrowable);
    }

    public void vlogInfo(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (!pLogging.isLoggingInfo())
            return;
        String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
        pLogging.logInfo(messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
    }

    public void vlogInfo(ApplicationLogging pLogging, Throwable pThrowable, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingInfo())
            return;
        pLogging.logInfo(messageFormat(pFormat, pArgs), pThrowable);
    }

    public void vlogInfo(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        if (!pLogging.isLoggingInfo())
            return;
        pLogging.logInfo(messageFormat(pFormat, pArgs), getUnreferencedThrowable(pLogging, pFormat, pArgs));
    }

    public void vlogTrace(ApplicationLogging pLogging, Throwable pThrowable, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        // Loggers that implement TraceApplicationLogging use their own trace level. Any other
        // logger falls back to debug, with getTracePrefix() marking the message.
        if (pLogging instanceof TraceApplicationLogging) {
            TraceApplicationLogging tlogging = (TraceApplicationLogging) pLogging;
            if (!tlogging.isLoggingTrace())
                return;
            String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
            tlogging.logTrace(messageFormat(strFormat, pArgs), pThrowable);
        } else {
            if (!pLogging.isLoggingDebug())
                return;
            String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
            pLogging.logDebug(getTracePrefix() + messageFormat(strFormat, pArgs), pThrowable);
        }
    }

    public void vlogTrace(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        if (pLogging instanceof TraceApplicationLogging) {
            TraceApplicationLogging tlogging = (TraceApplicationLogging) pLogging;
            if (!tlogging.isLoggingTrace())
                return;
            String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
            tlogging.logTrace(messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
        } else {
            if (!pLogging.isLoggingDebug())
                return;
            String strFormat = getBundleString(pLogging, pBundle, pKey, pArgs);
            pLogging.logDebug(getTracePrefix() + messageFormat(strFormat, pArgs), getUnreferencedThrowable(pLogging, strFormat, pArgs));
        }
    }

    public void vlogTrace(ApplicationLogging pLogging, Throwable pThrowable, String pFormat, Object[] pArgs) {
        if (pLogging instanceof TraceApplicationLogging) {
            TraceApplicationLogging tlogging = (TraceApplicationLogging) pLogging;
            if (!tlogging.isLoggingTrace())
                return;
            tlogging.logTrace(messageFormat(pFormat, pArgs), pThrowable);
        } else {
            if (!pLogging.isLoggingDebug())
                return;
            pLogging.logDebug(getTracePrefix() + messageFormat(pFormat, pArgs), pThrowable);
        }
    }

    /**
     * This variant resolves the trailing Throwable before any level check. Its
     * unreferenced-throwable warning can therefore be emitted even when trace and debug output are
     * off.
     */
    public void vlogTrace(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        vlogTrace(pLogging, getUnreferencedThrowable(pLogging, pFormat, pArgs), pFormat, pArgs);
    }

    /** Retrieve the resource bundle string. */
    protected String getBundleString(ApplicationLogging pLogging, ResourceBundle pBundle, String pKey, Object[] pArgs) {
        // A null bundle or a missing key is reported at error level, if that level is enabled, and
        // null is returned as the format. The arguments are listed in the report, or left blank
        // when the argument array is null.
        if (pBundle == null) {
            if (pLogging.isLoggingError()) {
                pLogging.logError(new NullPointerException("Null resource bundle, cannot get resource " + pKey + " for use with arguments "
                        + (pArgs == null ? "" : Arrays.asList(pArgs).toString())));
            }
            return null;
        }
        try {
            return pBundle.getString(pKey);
        } catch (MissingResourceException e) {
            if (pLogging.isLoggingError()) {
                pLogging.logError("Failed to find key " + pKey + " from ResourceBundle " + pBundle + " for use with arguments "
                        + (pArgs == null ? "" : Arrays.asList(pArgs).toString()), e);
            }
            return null;
        }
    }

    /**
     * Use a MessageFormat to format the format using the arguments.
     *
     */
    public String messageFormat(String pFormat, Object[] pArgs) {
        // A null argument array becomes a single null argument, so {0} prints "null". It also
        // keeps replaceArgsForImprovedPrinting from reading the length of a null array.
        if (pArgs == null)
            pArgs = new Object[] {
                null
            };
        // A null format, as returned for a missing bundle key, logs the arguments alone.
        if (pFormat == null)
            return Arrays.asList(replaceArgsForImprovedPrinting(pArgs)).toString();
        // This is the fast path when no "{n." or "{n[" reference can be present.
        if (!hasArgBeanProperty(pFormat))
            return MessageFormat.format(pFormat, replaceArgsForImprovedPrinting(pArgs));

        // Parse the format and identify any strings of the form {\d\.property} -- i.e. property based
        // references and rewrite them -- actually appending new arguments to the args list, and change
        // the placeholders in the string.
        boolean bInQuotes = false;
        StringBuilder strbuf = null;
        List newArgs = null;
        Map mapArgs = null;
        int len = pFormat.length();
        for (int idxCur = 0; idxCur < len; ++idxCur) {
            char chCur = pFormat.charAt(idxCur);
            boolean bAppend = true;
            switch (chCur) {
            // A single quote toggles quoting as MessageFormat does, so a quoted "'{0.x}'" stays
            // literal text. A doubled quote toggles twice and leaves the state unchanged.
            case '\'':
                bInQuotes = !bInQuotes;
                break;
            case '{':
                if (!bInQuotes) {
                    int idxArgClose = findPropertiedArgClose(idxCur + 1, pFormat);
                    if (idxArgClose != -1) {
                        // The buffer is created at the first property reference. Nothing has been
                        // appended before this point, so the prefix is copied in here. The
                        // original arguments are copied into newArgs so plain references like {1}
                        // keep their index. Each resolved value is appended and referenced by its
                        // new index. Example: "{0.name} of {1}" with [bean, x] becomes "{2} of
                        // {1}" with [bean, x, bean.name].
                        if (strbuf == null) {
                            strbuf = new StringBuilder(len);
                            strbuf.append(pFormat.substring(0, idxCur));
                            newArgs = new ArrayList(pArgs.length + 3);
                            for (Object arg : pArgs)
                                newArgs.add(arg);
                            // The dictionary wraps the growing list itself. An index past the
                            // caller's arguments therefore reaches values appended by earlier
                            // expressions.
                            mapArgs = new NumberIndexDictionary(newArgs);
                        }
                        String strArgExpression = pFormat.substring(idxCur + 1, idxArgClose);
                        try {
                            // The expression, such as "0.name", is resolved against the argument
                            // list wrapped as a map, so its first segment is looked up as an index
                            // key. An unresolvable property aborts the whole log call with a
                            // RuntimeException naming the format and the expression.
                            Object objValue = DynamicBeans.getSubPropertyValue(mapArgs, strArgExpression);
                            strbuf.append("{");
                            strbuf.append(Integer.toString(newArgs.size()));
                            newArgs.add(objValue);
                        } catch (PropertyNotFoundException e) {
                            throw new RuntimeException("Problem interpretting string " + pFormat + " for expression " + strArgExpression, e);
                        }
                        // Skip to the closing '}' or ','. That character is appended below, so
                        // "{0.name,number}" becomes "{2,number}" and MessageFormat still sees the
                        // type and style.
                        idxCur = idxArgClose;
                        chCur = pFormat.charAt(idxCur);
                    }
                }
                break;
            }
            if (strbuf != null && bAppend)
                strbuf.append(chCur);
        }
        // The pre-check regex can match where no real property argument exists, for instance
        // inside quotes or across two arguments. In that case the format is used unchanged.
        if (strbuf == null)
            return MessageFormat.format(pFormat, replaceArgsForImprovedPrinting(pArgs));
        try {
            return MessageFormat.format(strbuf.toString(), replaceArgsForImprovedPrinting(newArgs.toArray()));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Error caused by format string \"" + strbuf.toString() + "\", args of " + newArgs, e);
        }
    }

    /**
     * The default implementation of the {@link java.text.MessageFormat} console prints array instances passed in, instead of using their string
     * representation. This method returns a set of arguments instances that for instance uses a list representation for all array instances that are
     * passed in.
     */
    protected Object[] replaceArgsForImprovedPrinting(Object[] pArgs) {
        // Copy on write: the caller's array is returned as is unless an element is an array. Then
        // a copy is made and each top-level array, primitive or not, is replaced by a list. For
        // example, int[]{1, 2} prints as "[1, 2]". Arrays nested inside those elements are left
        // alone.
        Object[] result = pArgs;
        for (int i = 0; i < pArgs.length; ++i) {
            Object objArgCur = pArgs[i];
            if (objArgCur != null && objArgCur.getClass().isArray()) {
                if (result == pArgs)
                    result = Arrays.copyOf(pArgs, pArgs.length);
                int lenArray = Array.getLength(objArgCur);
                ArrayList listForArray = new ArrayList(lenArray);
                for (int j = 0; j < lenArray; j++)
                    listForArray.add(Array.get(objArgCur, j));
                result[i] = listForArray;
            }
        }
        return result;
    }

    /**
     * Find the closing index for a property based format argument. This looks for the matching } or the first comma, except of course if it is in
     * quotes. Returns -1 if the argument has no property expression or is not closed.
     *
     */
    public int findPropertiedArgClose(int pIndex, String pSource) {
        // Scanning starts just after the opening '{' with depth 1. Nested braces are counted, so
        // only the '}' that brings the depth back to zero closes the argument. An unquoted comma
        // ends the expression at once, leaving the format type and style for MessageFormat. The
        // method returns -1 when the argument closes without a '.' or '[' having been seen, or
        // when the string ends first.
        int len = pSource.length();
        boolean bInQuote = false;
        int braceDepth = 1;
        boolean bFoundPropertyChar = false;
        char chCur;
        while (pIndex < len) {
            chCur = pSource.charAt(pIndex);
            switch (chCur) {
            case '\'':
                bInQuote = !bInQuote;
                break;
            case ',':
                if (!bInQuote)
                    return pIndex;
                break;
            case '.':
            case '[':
                if (!bInQuote)
                    bFoundPropertyChar = true;
                break;
            case '{':
                if (!bInQuote)
                    ++braceDepth;
                break;
            case '}':
                if (!bInQuote) {
                    --braceDepth;
                    if (braceDepth == 0) {
                        if (bFoundPropertyChar)
                            return pIndex;
                        return -1;
                    }
                }
                break;
            }
            ++pIndex;
        }
        return -1;
    }

    /**
     * Get the prefix to be used with debug logs intended to show a trace message. Returns "Trace: ". Extending classes may override this to change.
     *
     */
    protected String getTracePrefix() {
        return TRACE_PREFIX;
    }

    //-------------------------------------
    // inner classes
    //-------------------------------------

    /**
     * Class that wraps an instance of a list, providing the standard number keyed indices that provide access to the elements of the list. Element 0
     * pertains to the 0th element of the list, etc.
     *
     */
    protected class NumberIndexDictionary implements Map {
        /** The list that this object wraps. */
        List mWrapped;

        /** Create a wrapped instance of the given list. */
        public NumberIndexDictionary(List pWrapped) {
            mWrapped = pWrapped;
        }

        /** Get the wrapped list. */
        public List getWrapped() {
            return mWrapped;
        }

        /** @throws UnsupportedOperationException */
        public void clear() {
            throw new UnsupportedOperationException();
        }

        /** @throws UnsupportedOperationException */
        public boolean containsKey(Object pKey) {
            throw new UnsupportedOperationException();
        }

        /** @see java.util.Map#containsValue(java.lang.Object) */
        public boolean containsValue(Object pValue) {
            return mWrapped.contains(pValue);
        }

        /** @throws UnsupportedOperationException */
        public Set entrySet() {
            throw new UnsupportedOperationException();
        }

        /** @see java.util.Map#get(java.lang.Object) */
        public Object get(Object pKey) {
            // Keys are accepted as an Integer or as a numeric String. A non-numeric String throws
            // NumberFormatException, and an index past the end or a key of any other type yields
            // null.
            if (pKey instanceof Integer) {
                int idx = ((Integer) pKey).intValue();
                if (mWrapped.size() > idx)
                    return mWrapped.get(idx);
            } else if (pKey instanceof String) {
                int idx = Integer.parseInt((String) pKey);
                if (mWrapped.size() > idx)
                    return mWrapped.get(idx);
            }
            return null;
        }

        /** @see java.util.Map#isEmpty() */
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }

        /** @throws UnsupportedOperationException */
        public Set keySet() {
            throw new UnsupportedOperationException();
        }

        /** @throws UnsupportedOperationException */
        public Object put(Object pKey, Object pValue) {
            throw new UnsupportedOperationException();
        }

        /** @throws UnsupportedOperationException */
        public void putAll(Map pMap) {
            throw new UnsupportedOperationException();
        }

        /** @throws UnsupportedOperationException */
        public Object remove(Object pKey) {
            throw new UnsupportedOperationException();
        }

        /** @see java.util.Map#size() */
        public int size() {
            return mWrapped.size();
        }

        /** @see java.util.Map#values() */
        public Collection values() {
            return mWrapped;
        }
    }

    /**
     * Get the throwable that was not referenced in the format string -- or null if no throwable exists, or exists, but does not need to be
     * logged.
     *
     */
    protected Throwable getUnreferencedThrowable(ApplicationLogging pLogging, String pFormat, Object[] pArgs) {
        // Only the last argument is examined. It is returned when it is a Throwable and its index
        // does not appear in the format, so a format that says "{2}" for a trailing exception
        // prints it inline rather than attaching it. A Throwable in any earlier position is only
        // formatted.
        if (pArgs != null && pArgs.length > 0 && pArgs[pArgs.length - 1] instanceof Throwable && (pFormat == null || !getArgPresentPattern(pArgs.length - 1).matcher(pFormat).find())) {
            Throwable throwable = (Throwable) pArgs[pArgs.length - 1];
            // The warning carries its own stack trace to show which call site passed the ambiguous
            // trailing Throwable.
            if (pLogging.isLoggingWarning()) {
                pLogging
                        .logWarning(StackTraceUtils.getStackTrace(
                                new Exception(
                                        "The final format argument for a vlog call is a throwable, but is not referenced. The throwable will be logged, but please use an explicit Throwable argument before the format string to eliminate ambiguity."), 5, 1));
            }
            return throwable;
        }
        return null;
    }

    /**
     * Obtain the arg present pattern for the given index.
     *
     * @see #createArgPresentPattern(int)
     */
    protected Pattern getArgPresentPattern(int pIndex) {
        Pattern[] patterns = getArgPresentPatterns();
        if (pIndex < patterns.length)
            return patterns[pIndex];
        // Indices beyond the precomputed array are compiled on every call and are not cached.
        return createArgPresentPattern(pIndex);
    }

    /**
     * Create the arg present patterns to be used to find an argument reference within a format string for a particular index number. By default, this
     * creates an array whose length is 20. This means that patterns for values up to and including the value 19 will be created.
     *
     */
    public Pattern[] createArgPresentPatterns() {
        // Precomputes patterns for indices 0 to 19.
        return createArgPresentPatterns(20);
    }

    /**
     * Create the arg present patterns to be used to find an argument reference within a format string for a particular number of indices.
     * <code>createArgPresentPattern</code> is invoked for each index so the pattern will be constructed appropriately.
     *
     */
    protected Pattern[] createArgPresentPatterns(int pSize) {
        Pattern[] patterns = new Pattern[pSize];
        for (int i = 0; i < pSize; ++i) {
            patterns[i] = createArgPresentPattern(i);
        }
        return patterns;
    }

    /** Create the pattern to find an argument reference within a format string for a particular index number. */
    protected Pattern createArgPresentPattern(int pIndex) {
        // For index 1 this matches "{1}", "{1,number}" and "{1.message}" but not "{12}", because
        // the character after the index must be a non-digit.
        return Pattern.compile("\\{" + pIndex + "([^0-9][^}]*)?\\}");
    }

    /** Create the pattern to be used to find an argument with a bean property expression. */
    protected Pattern createArgBeanPropertyPattern() {
        // This matches, for example, "{0.name}" or "{1[2]}". It is a cheap pre-check only. The
        // greedy ".*" can span several arguments, so the parser in messageFormat decides what is
        // really a property reference.
        return Pattern.compile("\\{[0-9]+[.\\[].*\\}");
    }

    /** Return true if the given string contains an argument with a bean property expression. */
    protected boolean hasArgBeanProperty(String pString) {
        return getArgBeanPropertyPattern().matcher(pString).find();
    }
}
