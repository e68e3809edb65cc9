/*
 * Renders an object and everything reachable from it as an HTML list of numbered, cross-linked
 * entries. Objects are reached through array elements, collection elements, map keys and values,
 * and readable bean properties from Introspector; simple values are printed inline and never
 * numbered. mObjects maps each object to its number and referrers, mObjectList keeps objects in
 * numbering order, and mCounter hands out numbers. A run registers a root with addObject, then
 * calls printHtmlObjects, which walks the graph with processReferences before printing each entry.
 */
package atg.core.io;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This utility outputs a HTML representation of the introspectable properties of a
 * Java object suitable for viewing in a browser.
 */

public class HtmlBeanPrinter {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/HtmlBeanPrinter.java#2 $$Change: 651448 $";

    /**
     * Per-object record: objNum is the number used in the obj anchor and the &lt;#n&gt; label, and
     * references holds the distinct objects pointing here, in the order first found.
     */
    static class References {
        int objNum;
        ArrayList references = new ArrayList();

        public References (int objNum) {this.objNum = objNum;}
    }

    /**
     * Empty argument array passed to every property read method, since getters take no parameters.
     */
    static Object[] sNoArgs = new Object[0];
    /**
     * Keyed by HashMap, so lookups use equals and hashCode: two distinct but equal objects share
     * one number and one entry.
     */
    HashMap mObjects = new HashMap();
    int mCounter = 0;
    /**
     * Every object in this list also has an entry in mObjects; the print methods look entries up
     * without a null check and rely on that.
     */
    ArrayList mObjectList = new ArrayList();

    HtmlBeanPrinter () {}

    void addObject (Object pObject)
    {
        // The root added first gets number 0 and list position 0, and every later addition keeps
        // position and number in step.
        mObjectList.add (pObject); // order of list matters!
        References ref = new References (mCounter++);
        mObjects.put (pObject, ref);
    }

    void addReference (Object pReferrer, Object pReferenced)
    {
        // Nulls and simple values are shown inline, so they get no number and no referrer list.
        if (pReferenced == null ||
            isSimpleObject (pReferenced.getClass()))
            return;

        References ref = (References) mObjects.get (pReferenced);
        // An object first seen here is numbered and appended, which is how processReferences,
        // looping over the growing list, reaches it later.
        if (ref == null) {
            ref = new References (mCounter++);
            mObjects.put (pReferenced, ref);
            mObjectList.add (pReferenced); // order of list matters!
        }

        // contains uses equals, so a referrer that points here through several properties or
        // elements is listed once.
        if (!ref.references.contains (pReferrer))
            ref.references.add (pReferrer);
    }

    void processReferences ()
        throws IntrospectionException, IllegalAccessException,
               InvocationTargetException
    {
        int i;
        // The size is re-read on each pass because addReference appends while the loop runs. This
        // visits the graph breadth-first from the root and ends once no new objects turn up.
        for (i = 0; i < mObjectList.size(); i++) {
            processReferences (mObjectList.get (i));
        }
    }

    void processReferences (Object pObject)
        throws IntrospectionException, IllegalAccessException,
               InvocationTargetException
    {
        if (pObject == null ||
            isSimpleObject (pObject.getClass()))
            return;

        int i;
        if (pObject.getClass().isArray()) {
            int size = Array.getLength (pObject);
            for (i = 0; i < size; i++) {
                Object val = Array.get (pObject, i);
                addReference (pObject, val);
            }
        }
        else if (pObject instanceof Collection) {
            Collection c = (Collection) pObject;
            i = 0;
            for (Iterator ii = c.iterator(); ii.hasNext(); ) {
                Object val = ii.next();
                addReference (pObject, val);
                i++;
            }
        }
        else if (pObject instanceof Map) {
            Map m = (Map) pObject;
            Set entries = m.entrySet();
            i = 0;
            for (Iterator ii = entries.iterator(); ii.hasNext(); ) {
                Map.Entry entry = (Map.Entry) ii.next();
                addReference (pObject, entry.getKey());
                addReference (pObject, entry.getValue());
                i++;
            }
        }
        else {
            // sortPropertyDescriptors drops class and any property without a getter, so
            // getReadMethod below is never null.
            BeanInfo bi = Introspector.getBeanInfo (pObject.getClass());
            PropertyDescriptor[] pds = bi.getPropertyDescriptors();
            pds = sortPropertyDescriptors (pds);
            for (i = 0; i < pds.length; i++) {
                PropertyDescriptor pd = pds[i];
                // Calling the getter runs the bean's own code; an exception it throws surfaces as
                // InvocationTargetException.
                Object val = pd.getReadMethod().invoke (pObject, sNoArgs);
                addReference (pObject, val);
            }
        }
    }

    void printHtmlObjects (PrintStream pOut)
        throws IntrospectionException, IllegalAccessException,
               InvocationTargetException, IllegalArgumentException
    {
        // References must be collected before printing, or each entry's Referenced by list would
        // be incomplete.
        processReferences();

        int i;
        pOut.println ("<ul>");
        // The size is re-read here too. A getter that returns a new object on each call yields an
        // object not seen during processReferences; printHtmlObjectReference numbers and appends
        // it, and this loop prints it as a further entry.
        for (i = 0; i < mObjectList.size(); i++) {
            pOut.println ("<li>");
            printHtmlObject (mObjectList.get (i), pOut);
            pOut.println ("<hr>");
        }
        pOut.println ("</ul>");
    }

    /**
     * Prints a short form: simple values inline, anything else as a link to its numbered entry,
     * plus a size for arrays, collections and maps. With pPrintCollection true it also prints
     * those contents as a table whose cells use false. Nesting therefore stops after one level: an
     * array holding a list shows the list's link and size but not its elements.
     */
    void printHtmlObjectReference (Object pObject, PrintStream pOut, boolean pPrintCollection)
    {
        int i;
        if (pObject == null)
            pOut.println ("null");
        else if (isSimpleObject (pObject.getClass())) {
            if (pObject instanceof String)
                pOut.println ("\"" + toHtml ("" + pObject) + "\"");
            else if (pObject instanceof File)
                pOut.println ("File \"" + toHtml ("" + pObject) + "\"");
            else
                pOut.println (toHtml ("" + pObject));
        }
        else {
            References ref = (References) mObjects.get (pObject);
            // An object not met by processReferences is registered here so the link has a target
            // that printHtmlObjects will still print.
            if (ref == null) {
                ref = new References (mCounter++);
                mObjects.put (pObject, ref);
                mObjectList.add (pObject); // order of list matters!
            }

            // The link targets the anchor written by printHtmlObject, for example #obj3 for the
            // object numbered 3.
            pOut.println ("<a href=\"#obj" + ref.objNum + "\">" +
                          toHtml (getObjectClass (pObject)) +
                          " &lt;#" + ref.objNum + "&gt;" +
                          "</a>");
            if (pObject.getClass().isArray()) {
                int size = Array.getLength (pObject);
                pOut.println (" (size: " + size + ")");

                if (pPrintCollection) {
                    pOut.println ("<br><table border>");

                    for (i = 0; i < size; i++) {
                        pOut.println ("<tr><td>" + i + "</td><td>");
                        Object val = Array.get (pObject, i);
                        printHtmlObjectReference (val, pOut, false);
                        pOut.println ("</td></tr>");
                    }

                    pOut.println ("</table>");
                }
            }
            else if (pObject instanceof Collection) {
                Collection c = (Collection) pObject;
                pOut.println (" (size: " + c.size() + ")");

                if (pPrintCollection) {
                    pOut.println ("<br><table border>");

                    i = 0;
                    for (Iterator ii = c.iterator(); ii.hasNext(); ) {
                        pOut.println ("<tr><td>" + i + "</td><td>");
                        Object val = ii.next();
                        printHtmlObjectReference (val, pOut, false);
                        pOut.println ("</td></tr>");
                        i++;
                    }

                    pOut.println ("</table>");
                }
            }
            else if (pObject instanceof Map) {
                Map m = (Map) pObject;
                pOut.println (" (size: " + m.size() + ")");

                if (pPrintCollection) {
                    pOut.println ("<br><table border>");

                    Set entries = m.entrySet();
                    i = 0;
                    for (Iterator ii = entries.iterator(); ii.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) ii.next();
                        pOut.println ("<tr><td>");
                        printHtmlObjectReference (entry.getKey(), pOut, false);
                        pOut.println ("</td><td>");
                        printHtmlObjectReference (entry.getValue(), pOut, false);
                        pOut.println ("</td></tr>");
                        i++;
                    }

                    pOut.println ("</table>");
                }
            }
        }
    }

    /**
     * Prints the full entry for one listed object: a named anchor, the Referenced by list, and a
     * table of its elements, entries or sorted properties. Each cell is printed through
     * printHtmlObjectReference with pPrintCollection true. Non-simple objects must already be in
     * mObjects, as everything in mObjectList is.
     */
    void printHtmlObject (Object pObject, PrintStream pOut)
        throws IntrospectionException, IllegalAccessException,
               InvocationTargetException, IllegalArgumentException
    {
        int i;
        if (pObject == null)
            pOut.println ("null");
        else if (isSimpleObject (pObject.getClass())) {
            if (pObject instanceof String)
                pOut.println ("\"" + toHtml ("" + pObject) + "\"");
            else if (pObject instanceof File)
                pOut.println ("File \"" + toHtml ("" + pObject) + "\"");
            else
                pOut.println (toHtml ("" + pObject));
        }
        else if (pObject.getClass().isArray()) {
            int size = Array.getLength (pObject);

            References ref = (References) mObjects.get (pObject);
            pOut.println ("<a name=\"obj" + ref.objNum + "\"><b>bean " +
                          toHtml (getObjectClass (pObject)) +
                          " &lt;#" + ref.objNum + "&gt;" +
                          "</b></a> (size: " + size + ")");

            pOut.println ("<br>Referenced by:");
            pOut.println ("<ul>");
            for (i = 0; i < ref.references.size(); i++) {
                pOut.println ("<li>");
                // Referrers are printed in the short form with false, so each appears as a link
                // without its contents.
                printHtmlObjectReference (ref.references.get (i), pOut, false);
            }
            pOut.println ("</ul>");

            pOut.println ("<br><table border>");

            for (i = 0; i < size; i++) {
                pOut.println ("<tr><td>" + i + "</td><td>");
                Object val = Array.get (pObject, i);
                printHtmlObjectReference (val, pOut, true);
                pOut.println ("</td></tr>");
            }

            pOut.println ("</table>");
        }
        else if (pObject instanceof Collection) {
            Collection c = (Collection) pObject;

            References ref = (References) mObjects.get (pObject);
            pOut.println ("<a name=\"obj" + ref.objNum + "\"><b>bean " +
                          toHtml (getObjectClass (pObject)) +
                          " &lt;#" + ref.objNum + "&gt;" +
                          "</b></a> (size: " + c.size() + ")");

            pOut.println ("<br>Referenced by:");
            pOut.println ("<ul>");
            for (i = 0; i < ref.references.size(); i++) {
                pOut.println ("<li>");
                printHtmlObjectReference (ref.references.get (i), pOut, false);
            }
            pOut.println ("</ul>");

            pOut.println ("<br><table border>");

            i = 0;
            for (Iterator ii = c.iterator(); ii.hasNext(); ) {
                pOut.println ("<tr><td>" + i + "</td><td>");
                Object val = ii.next();
                printHtmlObjectReference (val, pOut, true);
                pOut.println ("</td></tr>");
                i++;
            }

            pOut.println ("</table>");
        }
        else if (pObject instanceof Map) {
            Map m = (Map) pObject;

            References ref = (References) mObjects.get (pObject);
            pOut.println ("<a name=\"obj" + ref.objNum + "\"><b>bean " +
                          toHtml (getObjectClass (pObject)) +
                          " &lt;#" + ref.objNum + "&gt;" +
                          "</b></a> (size: " + m.size() + ")");

            pOut.println ("<br>Referenced by:");
            pOut.println ("<ul>");
            for (i = 0; i < ref.references.size(); i++) {
                pOut.println ("<li>");
                printHtmlObjectReference (ref.references.get (i), pOut, false);
            }
            pOut.println ("</ul>");

            pOut.println ("<br><table border>");

            Set entries = m.entrySet();
            i = 0;
            for (Iterator ii = entries.iterator(); ii.hasNext(); ) {
                Map.Entry entry = (Map.Entry) ii.next();
                pOut.println ("<tr><td>");
                // Keys and values each get their own cell; a non-simple key is shown as a link
                // just like a value.
                printHtmlObjectReference (entry.getKey(), pOut, true);
                pOut.println ("</td><td>");
                printHtmlObjectReference (entry.getValue(), pOut, true);
                pOut.println ("</td></tr>");
                i++;
            }

            pOut.println ("</table>");
        }
        else {
            References ref = (References) mObjects.get (pObject);
            pOut.println ("<a name=\"obj" + ref.objNum + "\"><b>bean " +
                          toHtml (getObjectClass (pObject)) +
                          " &lt;#" + ref.objNum + "&gt;" +
                          "</b></a>");

            pOut.println ("<br>Referenced by:");
            pOut.println ("<ul>");
            for (i = 0; i < ref.references.size(); i++) {
                pOut.println ("<li>");
                printHtmlObjectReference (ref.references.get (i), pOut, false);
            }
            pOut.println ("</ul>");

            pOut.println ("<br><table border>");

            // Same descriptor filter and order as in processReferences, so the rows list
            // properties alphabetically by name.
            BeanInfo bi = Introspector.getBeanInfo (pObject.getClass());
            PropertyDescriptor[] pds = bi.getPropertyDescriptors();
            pds = sortPropertyDescriptors (pds);
            for (i = 0; i < pds.length; i++) {
                PropertyDescriptor pd = pds[i];
                
                pOut.println ("<tr><td>" + toHtml (pd.getName()) + "</td><td>");

                // The getter is called a second time here, separately from the call made in
                // processReferences.
                Object val = pd.getReadMethod().invoke (pObject, sNoArgs);
                printHtmlObjectReference (val, pOut, true);

                pOut.println ("</td></tr>");
            }

            pOut.println ("</table>");
        }
    }

    /**
     * Builds a readable type name. For arrays it walks to the innermost component and appends one
     * [] per dimension, so an int[][] gives int[][] where Class.getName would give [[I.
     */
    String getObjectClass (Object pObject)
      throws IllegalArgumentException
    {
        Class cl = pObject.getClass();
        if (cl.isArray()) {
            Class componentType = cl.getComponentType();
            int dimCount = 1;
            while (componentType.isArray()) {
                dimCount++;
                componentType = componentType.getComponentType();
            }

            StringBuffer buf = new StringBuffer();
            buf.append (componentType.getName());
            for (int i = 0; i < dimCount; i++) {
                buf.append ("[]");
            }
            return buf.toString();
        }
        return cl.getName();
    }

    boolean isSimpleObject (Class pClass)
    {
        // These types are printed through string concatenation and never traversed, so a byte[] is
        // printed as its default array string rather than as a table.
        return (pClass.isPrimitive() ||
                pClass == Boolean.class ||
                pClass == Byte.class ||
                pClass == Character.class ||
                pClass == Short.class ||
                pClass == Integer.class ||
                pClass == Long.class ||
                pClass == Float.class ||
                pClass == Double.class ||
                pClass == String.class ||
                pClass == File.class ||
                pClass == byte[].class ||
                pClass == Class.class ||
                pClass == Thread.class ||
                pClass == ClassLoader.class ||
                pClass == File.class ||
                pClass == URL.class);
    }

    /**
     * Returns a new array without the class property or properties that lack a getter, sorted by
     * String.compareTo on the name. That comparison is case-sensitive, so Zeta sorts before alpha.
     */
    PropertyDescriptor[] sortPropertyDescriptors (PropertyDescriptor[] pDescriptors)
    {
        ArrayList retL = new ArrayList();
        for (int i = 0; i < pDescriptors.length; i++) {
            PropertyDescriptor pd = pDescriptors[i];
            if ("class".equals (pd.getName()))
                continue;
            else if (pd.getReadMethod() == null)
                continue;
            else
                retL.add (pd);
        }

        PropertyDescriptor[] pds = new PropertyDescriptor[retL.size()];
        pds = (PropertyDescriptor[]) retL.toArray (pds);

        Comparator comparator = new Comparator () {
                public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/HtmlBeanPrinter.java#2 $$Change: 651448 $";
                public int compare (Object pObj1, Object pObj2) {
                    PropertyDescriptor pd1 = (PropertyDescriptor) pObj1;
                    PropertyDescriptor pd2 = (PropertyDescriptor) pObj2;
                    return pd1.getName().compareTo (pd2.getName());
                }
                public boolean equals (Object pObj1, Object pObj2) {
                    String n1 = ((PropertyDescriptor)pObj1).getName();
                    String n2 = ((PropertyDescriptor)pObj2).getName();
                    return n1.equals (n2);
                }
            };

        Arrays.sort (pds, comparator);
        return pds;
    }

    /**
     * Replaces only <, > and &, so a<b&c becomes a&lt;b&amp;c; every other character is copied as
     * is.
     */
    String toHtml (String pString)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pString.length(); i++) {
            char ch = pString.charAt (i);
            switch (ch) {
            case '<':
                buf.append ("&lt;");
                break;
            case '>':
                buf.append ("&gt;");
                break;
            case '&':
                buf.append ("&amp;");
                break;
            default:
                buf.append (ch);
            }
        }
        return buf.toString();
    }

    /**
     * Uses a fresh printer per call so numbering starts at 0 with the root. Only the four listed
     * exceptions are caught, and each prints its stack trace to the same stream after whatever
     * HTML was already written; other runtime exceptions propagate to the caller.
     */
    public static void printObject (Object pObject, PrintStream pOut)
    {
        HtmlBeanPrinter bp = new HtmlBeanPrinter();
        try {
            bp.addObject (pObject);
            bp.printHtmlObjects (pOut);
        }
        catch (IntrospectionException exc) {exc.printStackTrace (pOut);}
        catch (IllegalAccessException exc) {exc.printStackTrace (pOut);}
        catch (InvocationTargetException exc) {exc.printStackTrace (pOut);}
        catch (IllegalArgumentException exc) {exc.printStackTrace (pOut);}
    }
}
