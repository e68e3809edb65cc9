package atg.servlet.pipeline;

import atg.core.util.ArrayDictionary;
import atg.core.util.CharString;
import atg.core.util.CharStringPool;
import atg.core.util.SingleThreadObjectPool;
import atg.core.util.SingleThreadObjectPoolFactory;
import atg.servlet.AttributeFactory;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.ServletException;

/**
 *
 * This pipeline servlet parses the cookies in a request into a per-request
 * ArrayDictionary.  Each entry's key the cookie name, and the value is
 * an array of Java Strings containing all of the values for that particular cookie.
 * This dictionary is stored as an attribute in the request under the name
 * atg.servlet.pipeline.Cookies, and can be retrieved using a very fast dictionary
 * lookup by calling ArrayDictionary.get(String cookieName).
 *
 *<p>
 * This servlet is an example of a servlet that sets a request-scope
 * attribute using an instance of an AttributeFactory, which calculates
 * its value lazily.  Note that it defers any actual parsing of cookies
 * until it's actually needed, keeping the overhead of processing
 * cookie headers to almost zero if they are never looked at.
 *
 *<p>
 * Readers are encouraged to enhance this servlet to handle other header
 * extraction, such as User-Agent extraction.
 *
 * @see atg.servlet.pipeline.PipelineableServlet
 * @see atg.core.util.ArrayDictionary
 * @see atg.servlet.AttributeFactory
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/CookiePipelineServlet.java#2 $$Change: 651448 $
 **/


public class CookiePipelineServlet extends PipelineableServletImpl
{
    //-------------------------------------
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/CookiePipelineServlet.java#2 $$Change: 651448 $";
        
    // inner class, to reduce call overhead from callbacks
    class CookieAttributeFactory
        implements AttributeFactory
    {
        DynamoHttpServletRequest mRequest;
        CookiePipelineServlet mServlet;

        public CookieAttributeFactory ()
        {
        }

        /**
         * Set the request for which we're calculating a value
         */
        public void setRequest (DynamoHttpServletRequest pRequest)
        {
            mRequest = pRequest;
        }


        /**
         * Set the servlet that's doing its thing.
         */
        public void setServlet (CookiePipelineServlet pServlet)
        {
            mServlet = pServlet;
        }

        /**
         * The function we need to implement.
         */
        public Object createAttributeValue ()
        {
            return mServlet.getCookies (mRequest);
        }
    } // end inner class



    //-------------------------------------
    class FactoryFactory
        implements AttributeFactory
    {
        public Object createAttributeValue ()
        {
            return new CookieAttributeFactory ();
        }
    } // end inner-inner class


    //---------------------------------------
    /**
     * The key through which we retrieve our permanent per-thread AttributeFactory.
     */
    AttributeFactory mFactoryKey = new FactoryFactory ();



    //-------------------------------------
    // This class builds us an ArrayDictionary for our results
    class DictionaryFactory
        implements AttributeFactory
    {
        public Object createAttributeValue ()
        {
            return new ArrayDictionary ();
        }
    } // end inner-inner class

    //---------------------------------------
    /**
     * The key through which we retrieve our permanent per-thread ArrayDictionary.
     */
    AttributeFactory mDictionaryFactoryKey = new DictionaryFactory ();




    //-------------------------------------
    // This class builds us a char array buffer for the cookie header text
    class CharArrayFactory
        implements AttributeFactory
    {
        public Object createAttributeValue ()
        {
            return new char[1024];
        }
    } // end inner-inner class

    //-------------------------------------
    /**
     * The key through which we retrieve our permanent per-thread char array.
     */
    AttributeFactory mCharArrayKey = new CharArrayFactory ();








    //-------------------------------------
    // This class builds us a CharStringPool for our results
    class CharStringPoolFactory
        implements AttributeFactory
    {
        public Object createAttributeValue ()
        {
            return new CharStringPool ();
        }
    } // end inner-inner class


    //-------------------------------------
    /**
     * The key through which we retrieve our permanent per-thread CharStringPool.
     */
    AttributeFactory mCharStringPoolKey = new CharStringPoolFactory ();





    static SingleThreadObjectPoolFactory sString1Factory =
        new SingleThreadObjectPoolFactory ()
    {
        public Object createObject ()
        {
            return new String [1];
        }
    };




    //-------------------------------------
    // This class builds us an SingleThreadObjectPool for our results
    class String1PoolFactory
        implements AttributeFactory
    {
        public Object createAttributeValue ()
        {
            return new SingleThreadObjectPool (sString1Factory);
        }
    } // end inner-inner class


    //-------------------------------------
    /**
     * The key through which we retrieve our permanent per-thread SingleThreadObjectPool.
     */
    AttributeFactory mString1PoolKey = new String1PoolFactory ();

    


    //-------------------------------------
    /**
     * The name under which our cookie Dictionary is stored in the request-scope.
     */
    public static final String ATTRIBUTE_NAME = "atg.servlet.pipeline.Cookies";

    //-------------------------------------
    /* This function parses the cookie headers of the request into
     * the per-thread dictionary and returns it.
     */
    ArrayDictionary getCookies (DynamoHttpServletRequest pRequest)
    {
        ArrayDictionary ret = (ArrayDictionary) pRequest.getPermanentAttribute (mDictionaryFactoryKey);
        ret.clear ();

        // do this as an optimization - the call below is expensive and rarely neeed
        String test = pRequest.getHeader("Cookie");
        if (test != null)
        {
            Enumeration cookieEnum = pRequest.getHeaders ("Cookie");
            if (cookieEnum != null && cookieEnum.hasMoreElements ())
            {
                CharStringPool pool = (CharStringPool) pRequest.getPermanentAttribute (mCharStringPoolKey);
                pool.resetPool ();
                // This pool is used by the parser to build each of the
                // Strings[1] arrays that form the values of the dictionary,
                // which gets reset every time getCookies is called.  So we need to
                // reset it here as well.
                SingleThreadObjectPool string1Pool =
                    (SingleThreadObjectPool) pRequest.getPermanentAttribute (mString1PoolKey);
                string1Pool.resetPool ();

                while (cookieEnum.hasMoreElements())
                {
                    String cookies = (String) cookieEnum.nextElement ();
                    
                    // if we get a null return nothing
                    if (cookies != null)
                    { 
                        // construct the character source - if it's necessary to
                        // construct a new array, do so.
                        char[] carray = (char[]) pRequest.getPermanentAttribute (mCharArrayKey);
                        if (cookies.length() > carray.length)
                            carray = new char[cookies.length()];
                 
                        cookies.getChars (0,cookies.length(),carray,0);

                        // now, construct the character destination, then parse.
                        CharString cs = pool.getCharString ();
                        cs.setValue( carray , 0 , cookies.length() );
                        parseCookies (cs, ret, pool, string1Pool);
                    }
                }
            }
        }

        // cookie values may carry session ids, so only the count is logged
        if (isLoggingDebug())
            logDebug("AttributeFactory extracted cookies: " + ret.size());

        // return the dictionary, which holds all of the cookie names and values
        return ret;
    }


    /**
     * This method parses an extracted value of the Cookie header.
     *
     * It takes the cookie value, the Dictionary to put this value into,
     * and the pools to allocate from, and parses the cookie into
     * this dictionary, adding entries as necessary to the values for
     * each cookie.
     */

    void parseCookies (CharString pCookies, Dictionary pDictionary, CharStringPool pPool,
                              SingleThreadObjectPool pString1Pool)
    {
        while (pCookies.length() > 0)
        {
            // Parse the cookie.

            // Use a CharStringPool to avoid having to allocate
            // lots of CharStrings for the duration of the loop.
            int ix = pCookies.indexOf(';');
            
            if (ix < 0) 
            {
                // set the index to be equal to everything if we
                // can't find a semicolon.
                ix = pCookies.length();
                
            }

            CharString cs = pPool.getCharString ();
            pCookies.setToSubstring (cs, 0, ix );
            cs.trim ();
            
            // Now cs contains a cookie to look at.
            // We'll parse this then pCookies will be updated to
            // reflect what part of the string we haven't examined yet
            
            int eqix = cs.indexOf('=');
            String key, val;
            if (eqix < 0)
            {
                // If '=' not found, entire value becomes the cookie name
                key = cs.toString ();
                val = "";
            } 
            else
            {
                // otherwise, use "hunk" methods to pull the key and value
                // out of the cookie value

                CharString cs2 = pPool.getCharString ();
                cs.setToSubstring (cs2, 0, eqix);

                key = cs2.toString ();

                cs.setToSubstring (cs2, eqix+1);
                val = cs2.toString ();
            }

            // Now see if we've ever seen this cookie before
            String[] vals = (String[]) pDictionary.get (key);
            if (vals != null)
            {
                // If previously seen, then append our current value
                // onto the value array and update the dictionary
                String[] tmp = new String[vals.length + 1];
                System.arraycopy (vals, 0, tmp, 0, vals.length);
                vals = tmp;
                vals[vals.length - 1] = val;
                pDictionary.put (key, vals);
            } 
            else
            {
                // if we've never seen this before - allocate a new
                // one element array, save the value, and then add
                // this array to the dictionary to hold the cookie's
                // value(s)
                vals = (String[]) pString1Pool.getObject ();
                vals [0] = val;
                pDictionary.put (key, vals);
            }

            // pull out the 'next' cookie - starting one past the
            // current one we just extracted
            int next = ix + 1;
            if (next > pCookies.length())
            {
                next = pCookies.length();
            }

            // update the original CharString
            pCookies.substring (next);
        }
    }

    //-------------------------------------
    /**
     * This is our standard service dispatcher.
     */

    public void service(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse)
        throws IOException, ServletException
    {
        // Extract our permanent factory object.
        // (This is very low overhead if someone else has already called this
        // instance, as it can just return the value of an already called
        // factory.  It's really only when constructing a factory that we get
        // significant overhead)
        CookieAttributeFactory f = (CookieAttributeFactory)
            pRequest.getPermanentAttribute (mFactoryKey);

        // Prepare the factory's internal state for this request
        // This allows a factory to be reused, saving some overhead in creating
        // the inner factory objects by reusing them across requests.
        f.setRequest (pRequest);
        f.setServlet (this);

        // Now, save the factory object.  This is very cheap, and many
        // similar factories will overwrite each other's instances at
        // this point, with the final one being the one that's
        // accessed later.

        pRequest.setAttributeFactory (ATTRIBUTE_NAME, f);

        if (isLoggingDebug())
            logDebug("Received request for " + pRequest.getRequestURL());

        // We just need to pass the request down the pipeline.
        passRequest(pRequest, pResponse);
    }
}
