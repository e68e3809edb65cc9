/*
 * Edits a message type's JMS type and message class through two text fields in an EditDialog form.
 * initializeInputComponents fills the fields from the element. isInputValid accepts only when
 * isTextFieldEmpty finds neither field empty. storeInputs writes both values into the same
 * MessageTypeElem object the caller passed in, so the caller sees the change through its own
 * reference. MessageTypeModel.handleEdit builds this dialog, calls initialize and runDialog, then
 * checks getSuccess.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageTypeElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * <code>MessageTypeDialog</code> is a subclass of
 * <code>EditDialog</code> which edits a <code>MessageTypeElem</code>.
 */
public class
MessageTypeDialog
extends EditDialog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageTypeDialog.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  MessageTypeElem mMessageTypeElem;      // a pointer to the MessageTypeElem we're editing

  JTextField      mJmsTypeTextField;
  JTextField      mMessageClassTextField;

  //-------------------------------------
  // properties
  //-------------------------------------

  public MessageTypeElem
  getMessageTypeElem()
  {
    return mMessageTypeElem;
  }

  public void
  setMessageTypeElem
    (MessageTypeElem  pMessageTypeElem)
  {
    mMessageTypeElem = pMessageTypeElem;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>MessageTypeDialog</code> instance
   * using the supplied MessageTypeElem.
   * 
   * @param pComponent        The titleless internal pane to which this 
   * dialog belongs.
   * @param pMessageTypeElem  A pointer to the MessageTypeElem to edit.
   */
  public
  MessageTypeDialog
    (JComponent      pComponent,
     MessageTypeElem pMessageTypeElem)
  {
    super(pComponent,Constants.EDIT_MESSAGE_TYPE_TITLE);
    mMessageTypeElem = pMessageTypeElem;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  public String
  getInstructions()
  {
    return Constants.EDIT_MESSAGE_TYPE_INSTRUCTIONS;
  }
  
  public void
  initializeInputComponents
    (Container pContainer)
  {
    // Each field opens with the element's current value and is 40 columns wide. Registering this
    // dialog as caret listener means every caret move in either field notifies it.
    mJmsTypeTextField      = new JTextField(mMessageTypeElem.getJmsType(),40); 
    mJmsTypeTextField.addCaretListener(this);
    mMessageClassTextField = new JTextField(mMessageTypeElem.getMessageClass(),40);
    mMessageClassTextField.addCaretListener(this);
   
    // propertyNames and propertyEditors are parallel arrays: entry i of one labels entry i of the
    // other, so both must be changed together.
    String[]    propertyNames   =
    {
      Constants.PROPERTY_NAME_JMS_TYPE,
      Constants.PROPERTY_NAME_MESSAGE_CLASS
    };
    Component[] propertyEditors =
    {
      mJmsTypeTextField,
      mMessageClassTextField
    };
    
    addEditorComponents(propertyNames,propertyEditors,pContainer);
  }

  public boolean
  isInputValid()
  {
    return (!isTextFieldEmpty(mJmsTypeTextField) &&
            !isTextFieldEmpty(mMessageClassTextField));
  }

  public void
  storeInputs()
  {
    // Writes straight into the edited element. MessageTypeModel does not copy it back; after
    // getSuccess is true it only recomputes its displayed values from this same element.
    mMessageTypeElem.setJmsType(getTextFieldValue(mJmsTypeTextField));
    mMessageTypeElem.setMessageClass(getTextFieldValue(mMessageClassTextField));
  }

}
