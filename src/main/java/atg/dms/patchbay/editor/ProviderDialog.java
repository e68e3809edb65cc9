/*
 * Edits one ProviderElem in a dialog. initializeInputComponents fills nine text fields and two
 * true/false combo boxes from the element, isInputValid checks the text fields, and storeInputs
 * writes every field back into the same element. The text fields are reached by position, so four
 * things must stay in step: the order of the values array, the first nine property names, and the
 * indices used by isInputValid and storeInputs.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.ProviderElem;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits a ProviderElem: the provider's name, the JNDI names of its
 * connection factories, its transaction support and its credentials.
 */
public class ProviderDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ProviderDialog.java#1 $";

    /**
     * The element being edited; storeInputs changes it in place.
     */
    ProviderElem mProviderElem;
    JTextField[] mTextFields;
    JComboBox mSupportsTransactionsComboBox;
    JComboBox mSupportsXATransactionsComboBox;

    public ProviderElem getProviderElem() { return mProviderElem; }

    public ProviderDialog(JComponent pComponent, ProviderElem pProviderElem) {
        super(pComponent, Constants.EDIT_PROVIDER_TITLE);
        mProviderElem = pProviderElem;
    }

    public String getInstructions() { return Constants.EDIT_PROVIDER_INSTRUCTIONS; }

    public void initializeInputComponents(Container pContainer) {
        ProviderElem p = mProviderElem;
        // Index order: 0 name, 1 topic factory, 2 queue factory, 3 XA topic factory, 4 XA queue
        // factory, 5 username, 6 password, 7 client id, 8 initial context factory.
        String[] values = {
            p.getProviderName(), p.getTopicConnectionFactoryName(), p.getQueueConnectionFactoryName(),
            p.getXaTopicConnectionFactoryName(), p.getXaQueueConnectionFactoryName(),
            p.getUsername(), p.getPassword(), p.getClientId(), p.getInitialContextFactory()
        };
        mTextFields = new JTextField[values.length];
        for (int i = 0; i < values.length; i++) {
            mTextFields[i] = new JTextField(values[i], 40);
            // The dialog itself listens to caret moves in each field.
            mTextFields[i].addCaretListener(this);
        }
        mSupportsTransactionsComboBox = createTrueFalseComboBox(p.getSupportsTransactions());
        mSupportsXATransactionsComboBox = createTrueFalseComboBox(p.getSupportsXATransactions());
        String[] propertyNames = {
            Constants.PROPERTY_NAME_PROVIDER_NAME,
            Constants.PROPERTY_NAME_TOPIC_CONNECTION_FACTORY_NAME,
            Constants.PROPERTY_NAME_QUEUE_CONNECTION_FACTORY_NAME,
            Constants.PROPERTY_NAME_XA_TOPIC_CONNECTION_FACTORY_NAME,
            Constants.PROPERTY_NAME_XA_QUEUE_CONNECTION_FACTORY_NAME,
            Constants.PROPERTY_NAME_USERNAME,
            Constants.PROPERTY_NAME_PASSWORD,
            Constants.PROPERTY_NAME_CLIENT_ID,
            Constants.PROPERTY_NAME_INITIAL_CONTEXT_FACTORY,
            Constants.PROPERTY_NAME_SUPPORTS_TRANSACTIONS,
            Constants.PROPERTY_NAME_SUPPORTS_XA_TRANSACTIONS
        };
        // Eleven editors for eleven names: the nine text fields in order, then the transactions
        // combo at index 9 and the XA transactions combo at index 10, matching the last two
        // property names.
        Component[] editors = new Component[propertyNames.length];
        System.arraycopy(mTextFields, 0, editors, 0, mTextFields.length);
        editors[mTextFields.length] = mSupportsTransactionsComboBox;
        editors[mTextFields.length + 1] = mSupportsXATransactionsComboBox;
        addEditorComponents(propertyNames, editors, pContainer);
    }

    /** A provider needs a name and a topic or queue connection factory */
    public boolean isInputValid() {
        // The input is valid when the name is filled in and at least one of the four factory
        // fields is too. A name with only the XA queue factory passes; a name with all four
        // factory fields empty fails.
        return !isTextFieldEmpty(mTextFields[0]) &&
            !(isTextFieldEmpty(mTextFields[1]) && isTextFieldEmpty(mTextFields[2]) &&
              isTextFieldEmpty(mTextFields[3]) && isTextFieldEmpty(mTextFields[4]));
    }

    public void storeInputs() {
        ProviderElem p = mProviderElem;
        // A cleared text field is stored as null through value, while the combo boxes store their
        // selected string.
        p.setProviderName(value(0));
        p.setTopicConnectionFactoryName(value(1));
        p.setQueueConnectionFactoryName(value(2));
        p.setXaTopicConnectionFactoryName(value(3));
        p.setXaQueueConnectionFactoryName(value(4));
        p.setUsername(value(5));
        p.setPassword(value(6));
        p.setClientId(value(7));
        p.setInitialContextFactory(value(8));
        p.setSupportsTransactions((String) mSupportsTransactionsComboBox.getSelectedItem());
        p.setSupportsXATransactions((String) mSupportsXATransactionsComboBox.getSelectedItem());
    }

    /** The value of a text field; an empty field leaves the property out */
    String value(int pIndex) {
        return isTextFieldEmpty(mTextFields[pIndex]) ? null : getTextFieldValue(mTextFields[pIndex]);
    }
}
