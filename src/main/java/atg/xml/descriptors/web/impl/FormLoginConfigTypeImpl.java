/*
 * Holds a form-login configuration made of a login page, an error page and an optional ID, and
 * converts it to and from XML. Serialization writes the ID as an attribute, then the login page
 * followed by the error page, wrapping each page in its own element unless the value is itself an
 * Element. Unmarshalling runs through the inner Unmarshaller, a state machine driven by SAX-style
 * events that fills the three fields in that same order and hands each page's content to a spawned
 * child handler. Validation builds a regular-expression verifier over a schema fragment loaded
 * once when the class initializes.
 */
package atg.xml.descriptors.web.impl;

import atg.xml.descriptors.web.FormErrorPageType;
import atg.xml.descriptors.web.FormLoginConfigType;
import atg.xml.descriptors.web.FormLoginPageType;

import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.marshaller.Util;
import com.sun.xml.bind.serializer.XMLSerializable;
import com.sun.xml.bind.serializer.XMLSerializer;
import com.sun.xml.bind.unmarshaller.ContentHandlerEx;
import com.sun.xml.bind.unmarshaller.UnmarshallableObject;
import com.sun.xml.bind.unmarshaller.UnmarshallingContext;
import com.sun.xml.bind.unmarshaller.UnreportedException;
import com.sun.xml.bind.validator.ValidatableObject;

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FormLoginConfigTypeImpl
    implements FormLoginConfigType, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * ID value; the unmarshaller sets it after collapsing whitespace and registering it in the
     * context's ID table, and serializeAttributes writes it only when non-null.
     */
    protected String _Id;
    protected FormErrorPageType _FormErrorPage;
    protected FormLoginPageType _FormLoginPage;
    /**
     * Shared by every instance; loaded in the static initializer and read by createRawValidator.
     */
    private final static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return FormLoginConfigType.class;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public FormErrorPageType getFormErrorPage() {
        return _FormErrorPage;
    }

    public void setFormErrorPage(FormErrorPageType value) {
        _FormErrorPage = value;
    }

    public FormLoginPageType getFormLoginPage() {
        return _FormLoginPage;
    }

    public void setFormLoginPage(FormLoginPageType value) {
        _FormLoginPage = value;
    }

    public ContentHandlerEx getUnmarshaller(UnmarshallingContext context) {
        return new FormLoginConfigTypeImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterfaceClass() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * Emits the login page before the error page, the same order the Unmarshaller expects. A page
     * that is an Element writes its own wrapper, so only its content is delegated. Otherwise this
     * method opens the named element, lets the child add attributes, closes the attribute list and
     * then lets the child add content.
     */
    public void serializeElements(XMLSerializer context)
        throws SAXException
    {
        if (_FormLoginPage instanceof Element) {
            context.childAsElements(((XMLSerializable) _FormLoginPage));
        } else {
            context.startElement("", "form-login-page");
            context.childAsAttributes(((XMLSerializable) _FormLoginPage));
            context.endAttributes();
            context.childAsElements(((XMLSerializable) _FormLoginPage));
            context.endElement();
        }
        if (_FormErrorPage instanceof Element) {
            context.childAsElements(((XMLSerializable) _FormErrorPage));
        } else {
            context.startElement("", "form-error-page");
            context.childAsAttributes(((XMLSerializable) _FormErrorPage));
            context.endAttributes();
            context.childAsElements(((XMLSerializable) _FormErrorPage));
            context.endElement();
        }
    }

    /**
     * The ID goes through the serializer's onID hook before being written, and a conversion
     * failure is passed to Util's handler rather than thrown from here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(_Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBodies(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same field as getId, for the IdentifiableObject interface.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return FormLoginConfigType.class;
    }

    /**
     * Builds a new verifier declaration on each call, always from the same shared schema fragment.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    static {
        schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
    }

    /**
     * Reader whose int state tracks progress: 0 before the login page (passing through 1 and 2
     * while reading the ID attribute), 3 to 4 inside form-login-page, 5 between the pages, 6 to 7
     * inside form-error-page, and 8 once both are read, where every event is handed back to the
     * parent handler.
     */
    public class Unmarshaller
        extends ContentHandlerEx
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------");
        }

        protected UnmarshallableObject owner() {
            // Gives the base handler the enclosing instance, which is the object whose fields
            // these events fill.
            return FormLoginConfigTypeImpl.this;
        }

        /**
         * Names are compared with ==, by identity, so a match needs the context to pass the same
         * String instances as the literals. Events no state accepts fall through to the base
         * class.
         */
        public void enterElement(String ___uri, String ___local, Attributes __atts)
            throws UnreportedException
        {
            int ___state = state;
            switch (___state) {
                case  0 :
                    // Opening form-login-page pushes its attributes so the lookup below and the
                    // popAttributes in leaveElement act on this element's set. If the looked-up
                    // attribute is present it is consumed; either way parsing of the page
                    // continues from state 3.
                    if (("" == ___uri)&&("form-login-page" == ___local)) {
                        context.pushAttributes(__atts);
                        state = 3;
                        int idx = context.getAttribute("", "");
                        if (idx>= 0) {
                            context.consumeAttribute(idx);
                            return ;
                        }
                        return ;
                    }
                    break;
                case  8 :
                    // Both pages are done, so this element belongs to the parent and control
                    // returns to it.
                    revertToParentFromEnterElement(___uri, ___local, __atts);
                    return ;
                case  5 :
                    if (("" == ___uri)&&("form-error-page" == ___local)) {
                        context.pushAttributes(__atts);
                        state = 6;
                        int idx = context.getAttribute("", "");
                        if (idx>= 0) {
                            context.consumeAttribute(idx);
                            return ;
                        }
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, __atts);
        }

        public void leaveElement(String ___uri, String ___local)
            throws UnreportedException
        {
            int ___state = state;
            switch (___state) {
                case  8 :
                    revertToParentFromLeaveElement(___uri, ___local);
                    return ;
                case  4 :
                    // Closing form-login-page is accepted only after the child handler has
                    // reported back and set state 4; the pop balances the push made on entry, and
                    // state 5 then waits for form-error-page.
                    if (("" == ___uri)&&("form-login-page" == ___local)) {
                        context.popAttributes();
                        state = 5;
                        return ;
                    }
                    break;
                case  7 :
                    // Same as for the login page: the pop balances the push from entry, and state
                    // 8 marks the whole configuration as read.
                    if (("" == ___uri)&&("form-error-page" == ___local)) {
                        context.popAttributes();
                        state = 8;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local);
        }

        public void enterAttribute(String ___uri, String ___local)
            throws UnreportedException
        {
            int ___state = state;
            switch (___state) {
                case  8 :
                    revertToParentFromEnterAttribute(___uri, ___local);
                    return ;
                case  3 :
                    if (("" == ___uri)&&("" == ___local)) {
                        // This attribute starts a child FormLoginPageTypeImpl handler; 4 is the
                        // state leaveChild restores when that child finishes.
                        _FormLoginPage = ((FormLoginPageTypeImpl) spawnChildFromEnterAttribute((FormLoginPageTypeImpl.class), 4, ___uri, ___local));
                        return ;
                    }
                    break;
                case  0 :
                    // Start of the ID attribute; its value arrives as text in state 1.
                    if (("" == ___uri)&&("" == ___local)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  6 :
                    if (("" == ___uri)&&("" == ___local)) {
                        _FormErrorPage = ((FormErrorPageTypeImpl) spawnChildFromEnterAttribute((FormErrorPageTypeImpl.class), 7, ___uri, ___local));
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local);
        }

        public void leaveAttribute(String ___uri, String ___local)
            throws UnreportedException
        {
            int ___state = state;
            switch (___state) {
                case  8 :
                    revertToParentFromLeaveAttribute(___uri, ___local);
                    return ;
                case  2 :
                    // End of the ID attribute returns to state 0, then a further matching
                    // attribute on the current element, if any, is consumed.
                    if (("" == ___uri)&&("" == ___local)) {
                        state = 0;
                        int idx = context.getAttribute("", "");
                        if (idx>= 0) {
                            context.consumeAttribute(idx);
                            return ;
                        }
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local);
        }

        public void text(String value)
            throws UnreportedException
        {
            // Runtime failures anywhere in text handling go to handleUnexpectedTextException; text
            // arriving in any state not listed below is ignored.
            try {
                int ___state = state;
                switch (___state) {
                    case  8 :
                        revertToParentFromText(value);
                        return ;
                    case  3 :
                        // Text directly inside form-login-page also spawns the child, which
                        // resumes this handler at state 4.
                        _FormLoginPage = ((FormLoginPageTypeImpl) spawnChildFromText((FormLoginPageTypeImpl.class), 4, value));
                        return ;
                    case  1 :
                        try {
                            // Whitespace is collapsed before registration, so text such as "  a1 "
                            // is registered as "a1". A conversion failure is reported, yet state
                            // still advances to 2 so the attribute can close.
                            _Id = context.addToIdTable(WhiteSpaceProcessor.collapse(value));
                        } catch (Exception e) {
                            handleParseConversionException(e);
                        }
                        state = 2;
                        return ;
                    case  6 :
                        // Mirrors the login-page case: the child FormErrorPageTypeImpl resumes
                        // this handler at state 7.
                        _FormErrorPage = ((FormErrorPageTypeImpl) spawnChildFromText((FormErrorPageTypeImpl.class), 7, value));
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Called when a spawned child finishes; only the two return states given at spawn time, 4
         * and 7, are taken here, and any other value goes to the base class.
         */
        public void leaveChild(int nextState)
            throws UnreportedException
        {
            switch (nextState) {
                case  4 :
                    state = 4;
                    return ;
                case  7 :
                    state = 7;
                    return ;
            }
            super.leaveChild(nextState);
        }

    }

}
