/*
 * Holds a web descriptor's session configuration (an optional id string and an optional session
 * timeout object) and converts it to and from XML through JAXB runtime callbacks. During
 * unmarshalling, the inner Unmarshaller is a state machine driven by SAX-style events. It stores
 * the id attribute through the context's ID table. On a session-timeout element it spawns a
 * SessionTimeoutTypeImpl child for the content, then returns to its start state. Serialization
 * runs the other way: serializeAttributes writes the id and serializeElements writes the timeout,
 * while createRawValidator builds a validator from the static schema fragment.
 */
package atg.xml.descriptors.web.impl;

import atg.xml.descriptors.web.SessionConfigType;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.marshaller.Util;
import com.sun.xml.bind.serializer.XMLSerializable;
import com.sun.xml.bind.serializer.XMLSerializer;
import com.sun.xml.bind.unmarshaller.ContentHandlerEx;
import com.sun.xml.bind.unmarshaller.UnmarshallableObject;
import com.sun.xml.bind.unmarshaller.UnmarshallingContext;
import com.sun.xml.bind.unmarshaller.UnreportedException;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.sun.xml.bind.validator.ValidatableObject;

import org.xml.sax.SAXException;

/**
 * Java content class for the sessionConfigType complex type.
 */
public class SessionConfigTypeImpl implements SessionConfigType, UnmarshallableObject, XMLSerializable,
		IdentifiableObject, ValidatableObject {

	/**
	 * Null until set or unmarshalled; serializeAttributes writes the id only when it is non-null.
	 */
	protected String _Id;
	/**
	 * Null when no session-timeout element was read or set, in which case serializeElements writes
	 * nothing.
	 */
	protected atg.xml.descriptors.web.SessionTimeoutType _SessionTimeout;
	private final static Class PRIMARY_INTERFACE_CLASS() {
		return atg.xml.descriptors.web.SessionConfigType.class;
	}

	/**
	 * Gets the value of the <code>id</code> property.
	 * 
	 */
	public String getId() {
		return _Id;
	}

	/**
	 * Sets the value of the <code>id</code> property.
	 * 
	 */
	public void setId(String value) {
		_Id = value;
	}

	public atg.xml.descriptors.web.SessionTimeoutType getSessionTimeout() {
		return _SessionTimeout;
	}

	public void setSessionTimeout(atg.xml.descriptors.web.SessionTimeoutType value) {
		_SessionTimeout = value;
	}

	/**
	 * Returns a Unmarshaller object that is used to unmarshal this class. This method implements the
	 * UnmarshallableObject interface.
	 */
	public ContentHandlerEx getUnmarshaller(UnmarshallingContext parent) {
		// Each call builds a new state machine bound to this instance, so the unmarshalled values
		// land in this object's fields.
		return new atg.xml.descriptors.web.impl.SessionConfigTypeImpl.Unmarshaller(parent);
	}

	public Class getPrimaryInterfaceClass() {
		return PRIMARY_INTERFACE_CLASS();
	}

	// State-machine unmarshaller for this type
	public class Unmarshaller extends ContentHandlerEx {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-----");
		}

		protected UnmarshallableObject owner() {
			return SessionConfigTypeImpl.this;
		}

		public void enterElement(String ___uri, String ___local, org.xml.sax.Attributes __atts)
				throws UnreportedException {
			// State 0 is the start. States 1 and 2 are inside the id attribute, before and after
			// its text. State 3 is inside session-timeout before its child is spawned, and state 4
			// is after that child has finished.
			switch (state) {
				case 0:
					if ("" == ___uri && "session-timeout" == ___local) {
						// The attributes are pushed so the session-timeout child can read them;
						// leaveElement pops them again from state 4.
						context.pushAttributes(__atts);
						goto3();
						return;
					} else {
						// Any other element in the start state goes back to the parent handler,
						// which ends this object's content.
						revertToParentFromEnterElement(___uri, ___local, __atts);
						return;
					}
				default:
					super.enterElement(___uri, ___local, __atts);
					return;
			}
		}

		public void leaveElement(String ___uri, String ___local) throws UnreportedException {
			switch (state) {
				case 0:
					revertToParentFromLeaveElement(___uri, ___local);
					return;
				case 4:
					// An end tag that does not match here falls through to the default handling.
					if ("" == ___uri && "session-timeout" == ___local) {
						context.popAttributes();
						goto0();
						return;
					}
				default:
					super.leaveElement(___uri, ___local);
					return;
			}
		}

		public void enterAttribute(String ___uri, String ___local) throws UnreportedException {
			switch (state) {
				case 0:
					if ("" == ___uri && "" == ___local) {
						state = 1;
						return;
					} else {
						revertToParentFromEnterAttribute(___uri, ___local);
						return;
					}
				case 3:
					if ("" == ___uri && "" == ___local) {
						// The child is spawned with return state 4, which leaveChild later
						// applies; the spawned object becomes the timeout field.
						_SessionTimeout = ((atg.xml.descriptors.web.impl.SessionTimeoutTypeImpl)spawnChildFromEnterAttribute(
								atg.xml.descriptors.web.impl.SessionTimeoutTypeImpl.class, 4, ___uri, ___local));
						return;
					}
				default:
					super.enterAttribute(___uri, ___local);
					return;
			}
		}

		public void leaveAttribute(String ___uri, String ___local) throws UnreportedException {
			switch (state) {
				case 0:
					revertToParentFromLeaveAttribute(___uri, ___local);
					return;
				case 2:
					if ("" == ___uri && "" == ___local) {
						goto0();
						return;
					}
				default:
					super.leaveAttribute(___uri, ___local);
					return;
			}
		}

		public void text(String value) throws UnreportedException {
			try {
				switch (state) {
					case 0:
						revertToParentFromText(value);
						return;
					case 1:
						try {
							// Whitespace is collapsed before the value is registered as an ID, so
							// "  a1 " is stored as "a1". A conversion failure is reported, and the
							// state still moves to 2.
							_Id = context.addToIdTable(WhiteSpaceProcessor.collapse(value));
						}
						catch (Exception e) {
							handleParseConversionException(e);
						}
						state = 2;
						return;
					case 3:
						// Text that arrives while in state 3 also spawns the timeout child, with
						// the same return state 4.
						_SessionTimeout = ((atg.xml.descriptors.web.impl.SessionTimeoutTypeImpl)spawnChildFromText(
								atg.xml.descriptors.web.impl.SessionTimeoutTypeImpl.class, 4, value));
						return;
					default:
						return;
				}
			}
			catch (RuntimeException e) {
				// A runtime failure in any state is reported as unexpected text rather than thrown
				// on.
				handleUnexpectedTextException(value, e);
			}
		}

		/**
		 * Only the return state 4, given when the timeout child was spawned, is handled here; any
		 * other value goes to the base class.
		 */
		public void leaveChild(int nextState) throws UnreportedException {
			switch (nextState) {
				case 4:
					state = 4;
					break;
				default:
					super.leaveChild(nextState);
					break;
			}
		}

		private void goto3() throws UnreportedException {
			state = 3;
			// After the state change, a pending attribute with the checked name is handed to the
			// context to consume while this handler is already in the new state.
			int idx = context.getAttribute("", "");
			if (idx >= 0) {
				context.consumeAttribute(idx);
				return;
			}
		}

		private void goto0() throws UnreportedException {
			state = 0;
			int idx = context.getAttribute("", "");
			if (idx >= 0) {
				context.consumeAttribute(idx);
				return;
			}
		}
	}

	/**
	 * Serializes child elements. This method implements the XMLSerializable interface.
	 */
	public void serializeElements(XMLSerializer context) throws SAXException {
		if (_SessionTimeout != null) {
			// A timeout object that is itself an element writes its own tag. Otherwise the wrapper
			// tag is written here, and its attributes are closed by endAttributes before any child
			// content.
			if (_SessionTimeout instanceof javax.xml.bind.Element) {
				context.childAsElements(((XMLSerializable)_SessionTimeout));
			}
			else {
				context.startElement("", "session-timeout");
				context.childAsAttributes(((XMLSerializable)_SessionTimeout));
				context.endAttributes();
				context.childAsElements(((XMLSerializable)_SessionTimeout));
				context.endElement();
			}
		}
	}

	/**
	 * Serializes attributes that are not associated with any elements. This method implements the XMLSerializable
	 * interface.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
		if (_Id != null) {
			context.startAttribute("", "");
			try {
				// The id passes through the serializer's onID hook before being written, and
				// conversion failures go to Util instead of stopping the output.
				context.text(context.onID(_Id));
			}
			catch (Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
	}

	/**
	 * Serializes attribute bodies; this type has none. This method implements the XMLSerializable interface.
	 */
	public void serializeAttributeBodies(XMLSerializer context) throws SAXException {
	}

	public String ____jaxb____getId() {
		return _Id;
	}

	public Class getPrimaryInterface() {
		return atg.xml.descriptors.web.SessionConfigType.class;
	}

	public DocumentDeclaration createRawValidator() {
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(
				schemaFragment);
	}

	/**
	 * Built once at class initialisation and shared by every validator that createRawValidator
	 * returns.
	 */
	private final static Grammar schemaFragment = SchemaDeserializer.deserialize("");
}
