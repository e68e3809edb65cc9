/*
 * Builds the edit dialog for one input destination. initializeInputComponents fills six editors
 * from the element's current values. isInputValid requires the three fields that locate the
 * destination. storeInputs writes every editor back into the same element the dialog was given.
 * InputDestinationModel.handleEdit builds the dialog with the editor model's provider and
 * destination names, runs it, and reads the element back through getInputDestinationElem.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.InputDestinationElem;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits an InputDestinationElem: the provider, destination and its type,
 * and the durable subscriber name, message selector and no-local flag.
 */
public class InputDestinationDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/InputDestinationDialog.java#1 $";

    /**
     * Fixed choices for the type box; the element's current type is selected against these when
     * the editors are built.
     */
    static String[] sDestinationTypes = { Constants.TOPIC, Constants.QUEUE };
    /**
     * Choices for the no-local box; the blank first entry lets the flag stay unset, since
     * storeInputs writes null when isComboBoxEmpty reports the box empty.
     */
    static String[] sNoLocalValues = { "", Constants.TRUE, Constants.FALSE };

    InputDestinationElem mInputDestinationElem;
    /**
     * Choice lists supplied by the caller; the provider list is the full set offered, while the
     * destination list only suggests names.
     */
    String[] mProviderNames;
    String[] mDestinationNames;
    JComboBox mProviderNameComboBox;
    JComboBox mDestinationNameComboBox;
    JComboBox mDestinationTypeComboBox;
    JTextField mDurableSubscriberNameTextField;
    JTextField mMessageSelectorTextField;
    JComboBox mNoLocalComboBox;

    public InputDestinationElem getInputDestinationElem() { return mInputDestinationElem; }

    public InputDestinationDialog(JComponent pComponent, InputDestinationElem pInputDestinationElem,
                                  String[] pProviderNames, String[] pDestinationNames) {
        super(pComponent, Constants.EDIT_INPUT_DESTINATION_TITLE);
        mInputDestinationElem = pInputDestinationElem;
        mProviderNames = pProviderNames;
        mDestinationNames = pDestinationNames;
    }

    public String getInstructions() { return Constants.EDIT_INPUT_DESTINATION_INSTRUCTIONS; }

    public void initializeInputComponents(Container pContainer) {
        InputDestinationElem d = mInputDestinationElem;
        mProviderNameComboBox = new JComboBox(mProviderNames);
        mProviderNameComboBox.setSelectedItem(d.getProviderName());
        mDestinationNameComboBox = new JComboBox(mDestinationNames);
        // Editable, unlike the provider and type boxes, so a destination name missing from the
        // list can still be typed in; for the non-editable boxes Swing leaves the selection
        // unchanged when a non-null value is not in the list.
        mDestinationNameComboBox.setEditable(true);
        mDestinationNameComboBox.setSelectedItem(d.getDestinationName());
        mDestinationTypeComboBox = new JComboBox(sDestinationTypes);
        mDestinationTypeComboBox.setSelectedItem(d.getDestinationType());
        mDurableSubscriberNameTextField = new JTextField(d.getDurableSubscriberName(), 40);
        mMessageSelectorTextField = new JTextField(d.getMessageSelector(), 40);
        mNoLocalComboBox = new JComboBox(sNoLocalValues);
        mNoLocalComboBox.setSelectedItem(d.getNoLocal());
        // Listeners are attached only after the initial selections, since setSelectedItem fires
        // action events and would otherwise notify the dialog while it is still being filled.
        mProviderNameComboBox.addActionListener(this);
        mDestinationNameComboBox.addActionListener(this);
        mDestinationTypeComboBox.addActionListener(this);
        String[] propertyNames = {
            Constants.PROPERTY_NAME_PROVIDER_NAME,
            Constants.PROPERTY_NAME_DESTINATION_NAME,
            Constants.PROPERTY_NAME_DESTINATION_TYPE,
            Constants.PROPERTY_NAME_DURABLE_SUBSCRIBER_NAME,
            Constants.PROPERTY_NAME_MESSAGE_SELECTOR,
            Constants.PROPERTY_NAME_NO_LOCAL
        };
        // Must stay in the same order as propertyNames, because addEditorComponents pairs each
        // label with the editor at the same index.
        Component[] editors = {
            mProviderNameComboBox, mDestinationNameComboBox, mDestinationTypeComboBox,
            mDurableSubscriberNameTextField, mMessageSelectorTextField, mNoLocalComboBox
        };
        addEditorComponents(propertyNames, editors, pContainer);
    }

    /**
     * Provider, destination name and type are required; the durable subscriber name, selector and
     * no-local flag may be left empty.
     */
    public boolean isInputValid() {
        return !isComboBoxEmpty(mProviderNameComboBox) &&
            !isComboBoxEmpty(mDestinationNameComboBox) &&
            !isComboBoxEmpty(mDestinationTypeComboBox);
    }

    public void storeInputs() {
        InputDestinationElem d = mInputDestinationElem;
        // The String casts hold because every list holds strings, and the editable destination box
        // returns typed text as a String.
        d.setProviderName((String) mProviderNameComboBox.getSelectedItem());
        d.setDestinationName((String) mDestinationNameComboBox.getSelectedItem());
        d.setDestinationType((String) mDestinationTypeComboBox.getSelectedItem());
        // Empty optional fields are stored as null rather than as blank text, so an empty field
        // leaves the element with no value for it.
        d.setDurableSubscriberName(isTextFieldEmpty(mDurableSubscriberNameTextField) ?
                                   null : getTextFieldValue(mDurableSubscriberNameTextField));
        d.setMessageSelector(isTextFieldEmpty(mMessageSelectorTextField) ?
                             null : getTextFieldValue(mMessageSelectorTextField));
        d.setNoLocal(isComboBoxEmpty(mNoLocalComboBox) ? null : (String) mNoLocalComboBox.getSelectedItem());
    }
}
