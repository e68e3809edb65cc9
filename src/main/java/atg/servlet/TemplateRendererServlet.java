package atg.servlet;

import atg.core.io.FileUtils;
import atg.core.io.TeeWriter;
import atg.nucleus.ServiceException;
import atg.nucleus.TimedOperationService;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders a template.
 * 
 */
public class TemplateRendererServlet extends TimedOperationService implements Servlet {

    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/TemplateRendererServlet.java#2 $$Change: 651448 $";

    String mServletInfo;
    ServletConfig mServletConfig;

    /**
     * Parsed template shared by all requests. It stays null until parseTemplate succeeds, and
     * service refuses requests while it is null.
     */
    Template mTemplate;

    /* Default constructor */
    public TemplateRendererServlet() {
        // The default servlet info is the runtime class name, so subclasses report their own name.
        mServletInfo = getClass().getName();
    }

    /* PUBLIC PROPERTIES */

    List<DynamicSubstitutionTextProvider> mSubstitutionTextProviders = new CopyOnWriteArrayList<DynamicSubstitutionTextProvider>();

    /**
     * When true, every rendered response is also copied to standard output.
     */
    private boolean mEchoOutputToStdout;

    /**
     * Turning this on results in a little extra overhead.
     * 
     * @param pEchoOutputToStdout
     */
    public void setEchoOutputToStdout(boolean pEchoOutputToStdout) {
        mEchoOutputToStdout = pEchoOutputToStdout;
    }

    /**
     * Turning this on results in a little extra overhead.
     * 
     * @return
     */
    public boolean isEchoOutputToStdout() {
        return mEchoOutputToStdout;
    }

    /**
     * Sets the dynamic substitution text providers. A null value clears them.
     * 
     * @param pDynamicSubstitutionTextProviders
     */
    public void setDynamicSubstitutionTextProvider(
            DynamicSubstitutionTextProvider[] pDynamicSubstitutionTextProviders) {
        // Replaces the whole list, so providers added earlier through
        // addDynamicSubstitutionTextProvider are dropped. A null argument leaves an empty list
        // rather than a null field.
        if (pDynamicSubstitutionTextProviders == null) {
            mSubstitutionTextProviders = new CopyOnWriteArrayList<DynamicSubstitutionTextProvider>();
        } else {
            // The array is copied into the new list, so later changes to the caller's array do not
            // affect rendering.
            mSubstitutionTextProviders = new CopyOnWriteArrayList<DynamicSubstitutionTextProvider>(
                    pDynamicSubstitutionTextProviders);
        }
    }

    /**
     * @return the dynamic substitution text providers, if any. Not null. Extra safe copy:
     *         note returns a new array each time.
     */
    public DynamicSubstitutionTextProvider[] getDynamicSubstitutionTextProviders() {
        // An empty list yields a zero-length array, never null.
        return mSubstitutionTextProviders.toArray(new DynamicSubstitutionTextProvider[0]);
    }

    public void addDynamicSubstitutionTextProvider(DynamicSubstitutionTextProvider pProvider) {
        // Duplicates are not filtered, so a provider added twice runs twice per request.
        mSubstitutionTextProviders.add(pProvider);
    }

    public boolean removeDynamicSubstitutionTextProvider(DynamicSubstitutionTextProvider pProvider) {
        // Removes only the first occurrence, matched by equals, and returns false when the
        // provider was not registered.
        return mSubstitutionTextProviders.remove(pProvider);
    }

    /**
     * Classpath resource name of the template. It is read only by parseTemplate, so a change takes
     * effect only when parseTemplate runs again.
     */
    private String mTemplateResourcePath;

    public void setTemplateResourcePath(String pTemplateResourcePath) {
        mTemplateResourcePath = pTemplateResourcePath;
    }

    public String getTemplateResourcePath() {
        return mTemplateResourcePath;
    }

    /**
     * Set on every response before the writer is obtained, so its charset applies to that writer.
     */
    private String mTemplateContentType = "text/html; charset=utf-8";

    public void setTemplateContentType(String pTemplateContentType) {
        mTemplateContentType = pTemplateContentType;
    }

    public String getTemplateContentType() {
        return mTemplateContentType;
    }

    /**
     * Copied into a fresh map per request, so rendering never modifies this map. Null means there
     * are no static replacements.
     */
    private Map<String, String> mStaticReplacementStringsMap;

    public void setStaticReplacementStringsMap(Map<String, String> pStaticReplacementStringsMap) {
        mStaticReplacementStringsMap = pStaticReplacementStringsMap;
    }

    public Map<String, String> getStaticReplacementStringsMap() {
        return mStaticReplacementStringsMap;
    }

    /* METHODS */

    /**
     * Called by the server to allow a servlet to handle a request coming from a client.
     * 
     * @param pRequest an object representing the client's request
     * @param pResponse an object to help the servlet reply to the client
     * @exception IOException if an I/O related error has occurred during the processing
     */
    public void service(ServletRequest pRequest, ServletResponse pResponse) throws IOException, ServletException {
        long startTime = getRequestStartTime();
        try {
            if (pRequest instanceof HttpServletRequest && pResponse instanceof HttpServletResponse) {
                service((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
            } else {
                // Non-HTTP requests get a warning and an untouched response.
                vlogWarning("Not handling request because not an http request");
            }
        } finally {
            // Runs in finally so the timing is reported for failed and non-HTTP requests as well.
            notifyHandledRequest(startTime);
        }
    }

    public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException,
            ServletException {
        // mTemplate is null when the service was not started or the template failed to load.
        if (mTemplate == null) {
            throw new ServletException("Template '" + getTemplateResourcePath() + "' not found.");
        }
        ServletUtil.setNoCacheHeaders(pResponse);
        // The content type must be set before getWriter. A charset set afterwards would not change
        // the writer's encoding.
        pResponse.setContentType(getTemplateContentType());
        Writer writer = pResponse.getWriter();
        if (isEchoOutputToStdout()) {
            writer = new TeeWriter(writer, new PrintWriter(System.out));
        }
        mTemplate.render(createTemplateContext(createMapForTemplateContext(pRequest, pResponse)), writer);
        // The flush goes through writer, which is the tee when echoing, before the response's own
        // writer is closed.
        writer.flush();
        // Closes the response's writer directly rather than writer, so the PrintWriter over
        // System.out is never closed here.
        pResponse.getWriter().close();
    }

    public void doStartService() throws ServiceException {
        super.doStartService();
        try {
            parseTemplate();
        } catch (IOException e) {
            // A missing or unreadable template makes the service fail to start instead of failing
            // on the first request.
            throw new ServiceException(e);
        }
    }

    /**
     * Called on service start and from other services that want to reuse this template/servlet but set different property
     * values based on their own properties.
     * @throws IOException 
     */
    public void parseTemplate() throws IOException {
        // The template is read and parsed into a new Template first. mTemplate is swapped only
        // after both steps succeed, so a failed reload leaves the previous template in use.
        String strTemplate = getResourceAsString(getTemplateResourcePath());
        Template tmpl = createTemplate();
        tmpl.loadIntoFragments(new StringReader(strTemplate));
        mTemplate = tmpl;
    }

    /**
     * Factory hook so subclasses can supply their own Template. findCloseBrace and
     * findCloseComment are protected and can be overridden there.
     */
    protected Template createTemplate() {
        return new Template();
    }

    protected Map<String, String> createMapForTemplateContext(HttpServletRequest pRequest, HttpServletResponse pResponse) {
        // A fresh map is built for each request. Static strings go in first and providers run
        // afterwards on the same map, so a provider can override a static value that has the same
        // key.
        Map<String, String> map = new HashMap<String, String>();
        if (getStaticReplacementStringsMap() != null) {
            map.putAll(getStaticReplacementStringsMap());
        }
        addDynamicReplacementStrings(map, pRequest, pResponse);
        return map;
    }

    protected void addDynamicReplacementStrings(Map<String, String> pMap, HttpServletRequest pRequest,
            HttpServletResponse pResponse) {
        // The list is copy-on-write, so the iterator walks a snapshot. Providers added or removed
        // during a request neither throw ConcurrentModificationException nor affect this pass.
        Iterator<DynamicSubstitutionTextProvider> iter = mSubstitutionTextProviders.iterator();
        while (iter.hasNext()) {
            DynamicSubstitutionTextProvider provider = iter.next();
            // Skip this servlet if it was registered as one of its own providers
            if (provider != this) {
                provider.addDynamicReplacementStrings(pMap, pRequest, pResponse);
            }
        }
    }

    protected TemplateContext createTemplateContext(Map<String, String> pMap) {
        return new TemplateContextImpl(pMap);
    }

    protected void executeTemplate(Template pTemplate, Map<String, String> pMap, Writer pWriter)
            throws IOException {
        // Renders any template with a context built from pMap. Unlike service, it sets no headers
        // and neither flushes nor closes pWriter.
        TemplateContext context = createTemplateContext(pMap);
        pTemplate.render(context, pWriter);
    }

    /**
     * Gets the contents of the resource at the specified path and returns it as a String.
     * @param pResourceName
     * @return
     * @throws IOException
     */
    protected String getResourceAsString(String pResourceName) throws IOException {
        // Resolved by this class's class loader from the classpath root, not relative to the
        // package. A missing resource is reported as an IOException.
        InputStream istrm = getClass().getClassLoader().getResourceAsStream(pResourceName);
        if (istrm == null) {
            throw new IOException("Unable to find boilerplate at " + pResourceName + " in classpath");
        }
        try {
            // Always decoded as UTF-8, whatever templateContentType says.
            String strBoilerplate = FileUtils.readInputString(istrm, "utf-8");
            return strBoilerplate;
        } finally {
            // The stream is closed even when reading fails.
            istrm.close();
        }
    }

    /* SERVLET API METHODS */

    /**
     * Called by Dynamo when the servlet is first loaded into memory. This implementation saves the ServletConfig object which is
     * used for retrieving initialization-like information about the servlet's context. Implementations of this class should
     * always specify the ServletConfig to be used here.
     * 
     * @param pConfig the ServletConfig object that specifies the servlet's context information
     * @exception ServletException
     * 
     * @see javax.servlet.Servlet#init
     * @see javax.servlet.ServletConfig
     */
    public void init(ServletConfig pConfig) throws ServletException {
        // Only stores the config. The template is loaded by doStartService, not here.
        mServletConfig = pConfig;
    }

    /**
     * Returns a object that provides the servlet's ServletConfig object and some general information about the servlet.
     * 
     * @return This servlet's ServletConfig object.
     */
    public ServletConfig getServletConfig() {
        return mServletConfig;
    }

    /**
     * Returns information about the servlet, such as the author, version, and copyright of the servlet. The string returned by
     * this method should be plain text and should not use any type of markup language.
     */
    public String getServletInfo() {
        return mServletInfo;
    }

    /**
     * Sets the value of the servletInfo property.
     * 
     * @param pServletInfo Value to assign to the servletInfo property. Do not use any type of markup language.
     */
    public void setServletInfo(String pServletInfo) {
        mServletInfo = pServletInfo;
    }

    /**
     * Called by the servlet runner to indicate that this servlet is going out of service. Does nothing here.
     */
    public void destroy() {
    }

    /**
     * Non-static so that getReplacement can log through the enclosing servlet's vlogDebug.
     */
    public class TemplateContextImpl implements TemplateContext {

        Map<String, String> mTextToSubstitutionMap;

        public TemplateContextImpl(Map<String, String> pTextToSubstitutionMap) {
            mTextToSubstitutionMap = pTextToSubstitutionMap;
        }

        public String getReplacement(String pSubstitutionText) {
            // The lookup key is trimmed, so "${ name }" matches the key "name". The no-match
            // output below keeps the untrimmed text.
            String strSubstitutionText = pSubstitutionText.trim();
            // Escape for a literal "${": template text "${'${'}" renders as "${". This check runs
            // before the map lookup, so a map key "'${'" is never used.
            if (strSubstitutionText.equals("'${'")) {
                return "${";
            }
            if (mTextToSubstitutionMap != null) {
                String strReplacement = mTextToSubstitutionMap.get(strSubstitutionText);
                // Logged even when nothing matched, with a null replacement.
                vlogDebug("Found substitution of \"{0}\" for \"{1}\"", strReplacement, pSubstitutionText);
                if (strReplacement != null) {
                    return strReplacement;
                }
                // Unknown placeholders are written back unchanged, e.g. "${ x }" renders as "${ x
                // }".
                return "${" + pSubstitutionText + "}"; // Rerender for no match
            }
            // A null map behaves like a map with no matches.
            return "${" + pSubstitutionText + "}"; // Rerender for no match
        }

    } // end of class TemplateContextImpl

    public static interface TemplateContext {

        String getReplacement(String pSubstitutionText);
    }

    /**
     * A parsed template.
     */
    public static class Template {
        /**
         * The complete set of fragments of static content and replacements.
         */
        List<TemplateFragment> mFragments = new ArrayList<TemplateFragment>();

        /**
         * Splits the text into static, replacing ("${key}") and comment ("${--note--}") fragments.
         * Clearing first means that a failed read leaves this template empty.
         */
        public void loadIntoFragments(Reader pReader) throws IOException {
            mFragments.clear();
            CharArrayWriter writer = new CharArrayWriter(1024);
            FileUtils.copyReaderToWriter(pReader, writer, true);
            List<TemplateFragment> fragments = new ArrayList<TemplateFragment>();
            char chars[] = writer.toCharArray();
            StringBuilder strbuf = new StringBuilder();
            int len = chars.length;
            for (int idxCur = 0; idxCur < len; ++idxCur) {
                char chCur = chars[idxCur];
                // The last character cannot begin "${", so it is always static text.
                if (len - idxCur < 2) {
                    // Too few characters left to start a replacement
                    strbuf.append(chCur);
                } else {
                    if (chCur != '$') {
                        strbuf.append(chCur);
                    } else {
                        char chNext = chars[idxCur + 1];
                        if (chNext != '{') {
                            strbuf.append(chCur);
                        } else {
                            // Start of replacement detected
                            int idxOpen = idxCur + 1;
                            int idxClose;
                            boolean bComment;
                            // The bounds check guarantees that both characters after the brace
                            // exist before they are tested for "--".
                            if ((len - idxOpen > 2) && ('-' == chars[idxOpen + 1]) && ('-' == chars[idxOpen + 2])) {
                                // Comment found
                                idxClose = findCloseComment(chars, idxOpen); // Comments consume the closing }
                                bComment = true;
                            } else {
                                idxClose = findCloseBrace(chars, idxOpen);
                                bComment = false;
                            }
                            // Only the "$" is kept here. The "{" and everything after it are
                            // scanned again as ordinary text, so "${-- x }" without a closing
                            // "--}" stays entirely static.
                            if (idxClose == -1) {
                                // no closing } - keep the $ as text
                                strbuf.append(chCur);
                            } else {
                                // Save off static content
                                if (strbuf.length() > 0) {
                                    // Pending static text is saved first so that fragments stay in
                                    // document order.
                                    fragments.add(new TemplateRendererServlet.StringTemplateFragment(strbuf
                                            .toString()));
                                    strbuf = new StringBuilder();
                                }
                                // Takes the text strictly between "{" and "}". For "${name}" with
                                // "$" at 0, idxOpen is 1 and idxClose is 6, which gives the 4
                                // characters "name". Comment text keeps its dashes, e.g. "--x--".
                                String strReplacementText = new String(chars, idxOpen + 1, idxClose - idxOpen - 1);
                                if (bComment) {
                                    fragments.add(new TemplateRendererServlet.CommentTemplateFragment(strReplacementText));
                                } else {
                                    fragments
                                            .add(new TemplateRendererServlet.ReplacingTemplateFragment(strReplacementText));
                                }
                                // The loop's ++idxCur then resumes just after the closing "}".
                                idxCur = idxClose;
                            }
                        }
                    }
                }
            } // End character loop
            if (strbuf.length() > 0) {
                // Save off remaining static content
                fragments.add(new TemplateRendererServlet.StringTemplateFragment(strbuf.toString()));
            }
            // Assigned only after the whole text has been scanned.
            mFragments = fragments;
        }

        /**
         * Return the index of the first } encountered in source starting at pStartIndex.
         * @param pSource source to find character
         * @param pStartIndex
         * @return index in pSource of first } encountered at or after pStartIndex or -1 if } not found.
         */
        protected int findCloseBrace(char[] pSource, int pStartIndex) {
            // The first "}" wins and braces do not nest: "${a${b}c}" gives the key "a${b" followed
            // by the static text "c}".
            int len = pSource.length;
            for (int i = pStartIndex; i < len; ++i) {
                if (pSource[i] != '}') {
                    continue;
                }
                return i;
            }
            return -1;
        }

        /**
         * Returns index of closing } if comment found. Comment syntax is ${--A comment --}
         * @param pSource
         * @param pStartIndex
         * @return index in pSource of point of ending } for comment, or -1 if not found
         */
        protected int findCloseComment(char[] pSource, int pStartIndex) {
            // The search starts at the opening brace, and the pStartIndex check lets the closing
            // "--" overlap the opening one, so "${--}" is a complete comment with text "--". A "}"
            // without "--" before it is skipped, so "${-- a } b --}" is one comment.
            int len = pSource.length;
            for (int i = pStartIndex; i < len; ++i) {
                if (pSource[i] != '}') {
                    continue;
                }
                if (!((i >= 2) && (pStartIndex <= i - 2) && (pSource[i - 1] == '-') && (pSource[i -
                        2] == '-'))) {
                    // A } not preceded by -- does not end the comment
                    continue;
                }
                // Ending comment seq detected
                return i;
            }
            return -1;
        }

        public void render(TemplateContext pContext, Writer pWriter) throws IOException {
            // Fragments render in document order. Comment fragments write nothing.
            Iterator<TemplateFragment> iter = mFragments.iterator();
            while (iter.hasNext()) {
                TemplateFragment fragment = iter.next();
                fragment.render(pContext, pWriter);
            }
        }

        public String toString() {
            return "Template(" + mFragments + ")";
        }

    }

    /**
     * A single fragment of a template.
     */
    public static interface TemplateFragment {
        public void render(TemplateContext pContext, Writer pWriter) throws IOException;
    }

    public static class StringTemplateFragment implements TemplateFragment {

        /**
         * The fragment's contents which will be inserted verbatim.
         */
        String mContent;

        StringTemplateFragment(String pContent) {
            mContent = pContent;
        }

        public void render(TemplateContext pContext, Writer pWriter) throws IOException {
            pWriter.write(mContent);
        }

        public String toString() {
            return "StringTemplateFragment(" + mContent + ")";
        }

    }

    /**
     * Produced for "${--...--}" sections, which leave no trace in the output.
     */
    public static class CommentTemplateFragment implements TemplateFragment {

        /**
         * The comment's text. It is never rendered; it only shows up in toString.
         */
        String mComment;

        CommentTemplateFragment(String pComment) {
            mComment = pComment;
        }

        /**
         * Does nothing
         */
        public void render(TemplateContext pContext, Writer pWriter) throws IOException {
        }

        public String toString() {
            return "CommentTemplateFragment(" + mComment + ")";
        }

    }

    public static class ReplacingTemplateFragment implements TemplateFragment {

        /**
         * Replacement text is text between { and }
         */
        String mReplacementText;

        public ReplacingTemplateFragment(String pReplacementText) {
            mReplacementText = pReplacementText;
        }

        public void render(TemplateContext pContext, Writer pWriter) throws IOException {
            // TemplateContextImpl never returns null. For other TemplateContext implementations, a
            // null replacement writes nothing.
            String strReplacement = pContext.getReplacement(mReplacementText);
            if (strReplacement != null) {
                pWriter.write(strReplacement);
            }
        }

        public String toString() {
            return "ReplacingTemplateFragment(" + mReplacementText + ")";
        }

    }

    /**
     * Providers receive the shared per-request map, after the static strings, and run in
     * registration order.
     */
    public static interface DynamicSubstitutionTextProvider {

        void addDynamicReplacementStrings(Map<String, String> pMap, HttpServletRequest pRequest, HttpServletResponse pResponse);
    }

} // end of class TemplateRendererServlet
