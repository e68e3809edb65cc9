package atg.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 *
 * This class is similar to {@link java.beans.PropertyEditorManager} except that it is locale sensitive.
 * It is referenced by {@link atg.beans.DynamicPropertyDescriptor} to assist in managing different type
 * editors for different locales.
 * 
 */
public class LocalePropertyEditorManager {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocalePropertyEditorManager.java#2 $$Change: 651448 $";

    /**
     * Maps a LocaleKey of target type and locale to an editor class. Instances are created on each
     * lookup and never stored here.
     */
    static private Hashtable registry = new Hashtable();
    /**
        Map of target type->property editor used by property sheets
     */
    static private Map mUIEditors = Collections.synchronizedMap(new HashMap());

    /**
        Registers a property editor class to be used to call atg.beans.LocalePropertyEditor.setLocale,
        for the specified type of object, for the default locale at the time
        of registration.  
    */
    public static void registerEditor(Class targetType, Class editorClass) {
        // The locale is fixed when the editor is registered. If the default locale changes later,
        // lookups under the new default will not see this entry except through the language
        // fallbacks.
        registerEditor(targetType, editorClass, Locale.getDefault());
    }
    
    /** Registers the given class as the property editor for the given class for the given locale.
     * All property editors for basic types are registered by default.
     */
    public static void registerEditor(Class targetType, Class editorClass, Locale pLocale) {
        // A null editor class removes the registration for that type and locale.
        if (editorClass == null) {
	    registry.remove(new LocaleKey(targetType, pLocale));
        } else {
            registry.put(new LocaleKey(targetType, pLocale), editorClass);
        }
    }

    /**
        Returns an editor for the given target type, 
        using the default locale.
    */
   
    public static PropertyEditor getPropertyEditor(Class targetType) {
        return getPropertyEditor(targetType, Locale.getDefault());
    }

    /**
    * Returns and reuses (or creates) an editor for use by property sheets.  
    * The editor is locale-sensitive. To get an appropriate editor for a given locale, look instead
    * into the instance for which you need an editor.
    */
    public static PropertyEditor getUIPropertyEditor(Class targetType) {
        PropertyEditor pe = (PropertyEditor) mUIEditors.get(targetType);
	// containsKey separates a cached null (no editor found) from a type never asked for, so a
	// failed lookup is not repeated. The cached editor is built for the default locale current at
	// the first call, and every later caller shares it.
	if (pe == null && !mUIEditors.containsKey(targetType)) {
            pe = getPropertyEditor(targetType);
            mUIEditors.put(targetType, pe);
	}

	return pe;
    }
    
    /**
        Locates a property editor for the given target type, subject to the given locale.
    */
    public static PropertyEditor getPropertyEditor(Class targetType, Locale pLocale) {
        PropertyEditor ped=null;
        
        // make sure the basic editors of LocalePropertyEditors are registered
        
        if(!LocalePropertyEditors.getHaveRegistered())
            LocalePropertyEditors.registerEditors();

        // Lookup tries the exact locale, then language and country, then language alone. For
        // fr_CA_X that is fr_CA_X, then fr_CA, then fr. There is no fallback to another language.
        Class editorClass = (Class)registry.get(new LocaleKey(targetType, pLocale));
        if (editorClass == null)
            editorClass = (Class)registry.get(new LocaleKey(targetType, LocaleUtils.getLanguageCountryLocale(pLocale)));
        if (editorClass == null)
            editorClass = (Class)registry.get(new LocaleKey(targetType, LocaleUtils.getLanguageLocale(pLocale)));
	if (editorClass != null) {
            try {
                // Each call yields a new instance. If construction fails, the error is printed and
                // null is returned.
                Object o = editorClass.newInstance();
                ped = (PropertyEditor) o;
	    } catch (Exception ex) {
                System.err.println("Couldn't instantiate type editor \"" +
                                   editorClass.getName() + "\" : " + ex);
	    }
        } else {
           // A JDK editor found here has its class registered under pLocale. Later calls for this
           // type and locale then take the registry path and construct a new instance of that
           // class.
           PropertyEditor pe = PropertyEditorManager.findEditor(targetType);
           if (pe != null)
               registerEditor(targetType, pe.getClass(), pLocale);
           ped = pe;
        }
        
        // Every locale-aware editor gets its locale here before it is returned. Subclasses build
        // their formats in setLocale.
        if(ped != null && ped instanceof LocalePropertyEditor)
            ((LocalePropertyEditor) ped).setLocale(pLocale);
        
        return ped;
    }
}
