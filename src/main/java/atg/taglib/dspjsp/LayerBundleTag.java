package atg.taglib.dspjsp;

import atg.core.i18n.LayeredResourceBundle;
import atg.service.configuration.DspTagLibConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This is a helper tag which is used to create a JSTL localization context
 * backed by a layered resource bundle.
 **/
public class LayerBundleTag extends TagSupport
{

    //=============================== STATIC MEMBERS =========================

    /** Class version string **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/LayerBundleTag.java#2 $$Change: 651448 $";
    
    /** The name of the scoped attribute identifying the message context */
    final static String FMT_LOCALIZATION_CONTEXT                           
        =   "javax.servlet.jsp.jstl.fmt.localizationContext";   
    /**
     * Loaded by name at runtime through the class loader chosen in doEndTag, so this class holds
     * no compile-time reference to JSTL.
     */
    final static String LOCALIZATION_CONTEXT_CLASS =
        "javax.servlet.jsp.jstl.fmt.LocalizationContext";
    /** No actual references used.  */
    final static String BUNDLE_SUPPORT_CLASSNAME = 
        "org.apache.taglibs.standard.tag.common.fmt.BundleSupport";

    //=============================== VARIABLES =========================

    /** The scope upon which to place the localization bundle **/
    int mScope = PageContext.PAGE_SCOPE;
    /** The variable name used to place the LocalizationContext object **/
    String mVar;
    /** The base name of the resource **/
    String mBasename;

    //================================ SCOPING ===========================

    /** Return the current set scope **/
    public int getIntScope()
    { 
        return mScope; 
    }
    /** Set the scope associated with the <i>var</i> attribute. **/
    public void setScope(String pScope) 
    { 
        mScope = Utils.getScopeFromString(pScope); 
    }

    //================================ VARS ===========================

    /** Return the name of the variable which will hold the localization context **/
    public String getVar()
    { 
        return mVar; 
    }
    /** Set the variable attribute. **/
    public void setVar(String pVar)                
    { 
        mVar = pVar; 
    }

    /** Set the base name of the resource bundle we are layering **/
    public void setBasename(String pBasename)
    {
        mBasename = pBasename;
    }
    /** Get the base name of the resource bundle we are layering **/
    public String getBasename()
    {
        return mBasename;
    }

    //================================ CONFIGURATION ===========================

    /**
     * Gets the TagLibraryConfiguration which is used within this tag library world.
     **/
    DspTagLibConfiguration getDspTaglibConfiguration() throws JspException {
        return PageTag.sDspConfiguration;
    }

    //================================ RENDERING ===========================

    /**
     * This method is called at the end of the tag.  All of the work is
     * done here: a localization context is created for the request
     * locales and stored in the var attribute, or as the page's
     * localization context when no var is given.
     **/
    public int doEndTag() throws JspException 
    {
        // First get the class loader
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The thread context loader is preferred; this class's own loader is the fallback when
        // none is set.
        if (classLoader == null)
            classLoader = getClass().getClassLoader();
        
        // Load the JSTL LocalizationContext class.
        Class classLocalizationContext = null;
        try
        {
            classLocalizationContext = classLoader.loadClass(LOCALIZATION_CONTEXT_CLASS);
        }
        catch (ClassNotFoundException exc)
        {
            // The message names the loader that was searched, which shows where the JSTL classes
            // could not be found.
            throw new JspException("Could not load class " + LOCALIZATION_CONTEXT_CLASS + " from ClassLoader " + classLoader);
        }
        
        // Now create an instance...
        try {
            Object locCtxt = null;
            Enumeration enumeration = getRequestLocales((HttpServletRequest)pageContext.getRequest());
            // The context is built for the first, most preferred locale the enumeration yields.
            // Without an accept-language header that is the default locale.
            while (locCtxt == null && enumeration.hasMoreElements()) {
                Locale localeToUse = (Locale) enumeration.nextElement();
                ResourceBundle bundleFound = LayeredResourceBundle.getBundle(getBasename(),
                        localeToUse, classLoader);
                // The class is only known at runtime, so construct it reflectively.
                Constructor constructor = classLocalizationContext.getConstructor(
                    new Class[] { ResourceBundle.class, Locale.class });
                locCtxt
                    = constructor.newInstance(
                        new Object[] { bundleFound, localeToUse });
            }
            // Assign the result to a variable or place in a scoped attribute.
            if (getVar() != null) {
                // With var set, the context is stored under that name in the chosen scope, page
                // scope by default.
                pageContext.setAttribute(getVar(), locCtxt, getIntScope());
            }
            // Otherwise store it as the page's localization context.
            else {
                // Without var the context is stored under the JSTL localization-context name with
                // the suffix of the scope given by the scope attribute appended, in that scope.
                pageContext.setAttribute(FMT_LOCALIZATION_CONTEXT + scopeSuffix(getIntScope()), locCtxt, 
                    getIntScope());
            }
            return EVAL_PAGE;
        }
        catch (NoSuchMethodException e)
        {
            throw new JspException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new JspException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new JspException(e);
        }
        catch (InstantiationException e)
        {
            throw new JspException(e);
        }
    }

    private static String scopeSuffix(int pScope) {
        switch (pScope) {
            case PageContext.REQUEST_SCOPE: return ".request";
            case PageContext.SESSION_SCOPE: return ".session";
            case PageContext.APPLICATION_SCOPE: return ".application";
            default: return ".page";
        }
    }

    private static Enumeration getRequestLocales(HttpServletRequest request) {
        Enumeration headers = request.getHeaders("accept-language");
        // Without an accept-language header the default locale is used; request.getLocales is
        // used only when the header is present.
        if (headers.hasMoreElements()) {
            return request.getLocales();
        }
        return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
    }

    /** Reset all attributes for this tag **/
    @Override
    public void release()
    {
        // Restores the defaults so a reused instance does not keep the var, basename or scope of
        // an earlier use.
        mScope = PageContext.PAGE_SCOPE;
        mVar = null;
        mBasename = null;
    }


}
