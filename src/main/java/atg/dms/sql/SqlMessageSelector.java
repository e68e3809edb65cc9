/*
 * Compiles a JMS selector string once, at construction, into an Expression, and eval() tests each
 * message against it. A parse error becomes InvalidSelectorException. A null selector is never
 * parsed and matches every message.
 */
package atg.dms.sql;

import atg.dms.mselector.EvaluationWarningException;
import atg.dms.mselector.Expression;
import atg.dms.mselector.MessageSelectorParser;
import atg.dms.mselector.ParseException;

import java.io.StringReader;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

class 
SqlMessageSelector 
{ 
  // class attributes

    public static String CLASS_VERSION =  "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessageSelector.java#2 $$Change: 651448 $";

  // class relations

    SqlSession mSession;
    String mMessageSelectorString;
    MessageSelectorParser mParser;
    Expression mExpresion;

  // constructors

    SqlMessageSelector(SqlSession pSession, String pMessageSelector) throws 
    InvalidSelectorException, JMSException
    {
		mSession = pSession;
		mMessageSelectorString = pMessageSelector;
		if (pMessageSelector != null) {
			try {
				MessageSelectorParser parser = new MessageSelectorParser(new StringReader(pMessageSelector));
				mExpresion = parser.MessageSelector();
				// Called with the same text that was parsed.
				mExpresion.prepare(pMessageSelector);
			} catch (ParseException pe) {
				throw new InvalidSelectorException(pe.toString());
			}
		}
    }

  // operations

	/**
	 * Returns whether the message matches the selector; a null selector matches every message.
	 */
    boolean
    eval(SqlMessage pMsg) throws JMSException
    {  
		if (mMessageSelectorString != null) {
			try {
				return mExpresion.evaluateToBoolean(pMsg, mMessageSelectorString);
			} catch (EvaluationWarningException ewe) {
				// An evaluation warning is rethrown as a JMSException, so the caller gets an error
				// rather than a match or no-match result.
				throw new JMSException(ewe.toString());
			}
		} else {
		    return true;
		} 
    }
    
    public String
    toString()
    {
		// The consumer's getMessageSelector() returns this raw text, or null.
		return mMessageSelectorString;
    }
}
