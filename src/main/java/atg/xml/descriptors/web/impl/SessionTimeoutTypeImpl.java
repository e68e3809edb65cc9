package atg.xml.descriptors.web.impl;

import atg.xml.descriptors.web.SessionTimeoutType;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.grammar.SimpleNameClass;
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
import com.sun.xml.bind.validator.ValidatableObject;

import org.xml.sax.SAXException;

/**
 * Java content class for the session-timeout element: the default session timeout in whole minutes, with an optional
 * <code>id</code> attribute. The attribute name is the one the enclosing
 * content classes look up and write.
 */
public class SessionTimeoutTypeImpl implements SessionTimeoutType, UnmarshallableObject, XMLSerializable,
		IdentifiableObject, ValidatableObject {

	protected String _Id;
	protected java.math.BigInteger _Value;

	private final static Class PRIMARY_INTERFACE_CLASS() {
		return SessionTimeoutType.class;
	}

	/**
	 * Gets the value of the <code>id</code> property.
	 */
	public String getId() {
		return _Id;
	}

	/**
	 * Sets the value of the <code>id</code> property.
	 */
	public void setId(String value) {
		_Id = value;
	}

	/**
	 * Gets the value of the <code>value</code> property.
	 */
	public java.math.BigInteger getValue() {
		return _Value;
	}

	/**
	 * Sets the value of the <code>value</code> property.
	 */
	public void setValue(java.math.BigInteger value) {
		_Value = value;
	}

	/**
	 * Returns a Unmarshaller object that is used to unmarshal this class. This method implements the
	 * UnmarshallableObject interface.
	 */
	public ContentHandlerEx getUnmarshaller(UnmarshallingContext parent) {
		return new atg.xml.descriptors.web.impl.SessionTimeoutTypeImpl.Unmarshaller(parent);
	}

	public Class getPrimaryInterfaceClass() {
		return PRIMARY_INTERFACE_CLASS();
	}

	/**
	 * Serializes the text content. This method implements the XMLSerializable interface.
	 */
	public void serializeElements(XMLSerializer context) throws SAXException {
		try {
			context.text(javax.xml.bind.DatatypeConverter.printInteger(_Value));
		}
		catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
	}

	/**
	 * Serializes the <code>id</code> attribute. This method implements the XMLSerializable interface.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
		if (_Id != null) {
			context.startAttribute("", "");
			try {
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
		return SessionTimeoutType.class;
	}

	public DocumentDeclaration createRawValidator() {
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}

	/** the content model: an optional id attribute, then the IntegerType text */
	private final static Grammar schemaFragment;

	static {
		final ExpressionPool pool = new ExpressionPool();
		final Expression top = pool.createSequence(
				pool.createOptional(pool.createAttribute(new SimpleNameClass("", ""))),
				pool.createData(com.sun.msv.datatype.xsd.IntegerType.theInstance));
		schemaFragment = new Grammar() {
			public Expression getTopLevel() {
				return top;
			}

			public ExpressionPool getPool() {
				return pool;
			}
		};
	}

	// State-machine unmarshaller for this type: 0 start, 1 in the id attribute, 2 id read,
	// 3 after the attribute, 4 text read (done: every further event goes back to the parent)
	public class Unmarshaller extends ContentHandlerEx {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-----");
		}

		protected UnmarshallableObject owner() {
			return SessionTimeoutTypeImpl.this;
		}

		public void enterElement(String ___uri, String ___local, org.xml.sax.Attributes __atts)
				throws UnreportedException {
			switch (state) {
				case 4:
					revertToParentFromEnterElement(___uri, ___local, __atts);
					return;
				default:
					super.enterElement(___uri, ___local, __atts);
					return;
			}
		}

		public void leaveElement(String ___uri, String ___local) throws UnreportedException {
			switch (state) {
				case 4:
					revertToParentFromLeaveElement(___uri, ___local);
					return;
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
					}
					super.enterAttribute(___uri, ___local);
					return;
				case 4:
					revertToParentFromEnterAttribute(___uri, ___local);
					return;
				default:
					super.enterAttribute(___uri, ___local);
					return;
			}
		}

		public void leaveAttribute(String ___uri, String ___local) throws UnreportedException {
			switch (state) {
				case 2:
					if ("" == ___uri && "" == ___local) {
						state = 3;
						return;
					}
					super.leaveAttribute(___uri, ___local);
					return;
				case 4:
					revertToParentFromLeaveAttribute(___uri, ___local);
					return;
				default:
					super.leaveAttribute(___uri, ___local);
					return;
			}
		}

		public void text(String value) throws UnreportedException {
			try {
				switch (state) {
					case 0:
					case 3:
						try {
							_Value = javax.xml.bind.DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
						}
						catch (Exception e) {
							handleParseConversionException(e);
						}
						state = 4;
						return;
					case 1:
						try {
							_Id = context.addToIdTable(WhiteSpaceProcessor.collapse(value));
						}
						catch (Exception e) {
							handleParseConversionException(e);
						}
						state = 2;
						return;
					case 4:
						revertToParentFromText(value);
						return;
					default:
						return;
				}
			}
			catch (RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}
	}
}
