/*
 * Edits a single output port's name in an EditDialog form with one text field.
 * initializeInputComponents fills the field from the element. isInputValid accepts only when
 * isTextFieldEmpty finds text in the field. storeInputs writes that text into the same
 * OutputPortElem passed to the constructor, so the caller reads the change from its own reference.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.OutputPortElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class
OutputPortDialog extends EditDialog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/OutputPortDialog.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  OutputPortElem mOutputPortElem;       // a pointer to the OutputPortElem we're editing

  JTextField     mPortNameTextField;
  
  //-------------------------------------
  // properties
  //-------------------------------------

  public OutputPortElem
  getOutputPortElem()
  {
    return mOutputPortElem;
  }

  public void
  setOutputPortElem
    (OutputPortElem  pOutputPortElem)
  {
    mOutputPortElem = pOutputPortElem;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>OutputPortDialog</code> instance
   * using the supplied OutputPortElem.
   * 
   * @param pComponent        The titleless internal pane to which this 
   * dialog belongs.
   * @param pOutputPortElem  A pointer to the OutputPortElem to edit.
   */
  public
  OutputPortDialog
    (JComponent     pComponent,
     OutputPortElem pOutputPortElem)
  {
    super(pComponent,Constants.EDIT_OUTPUT_PORT_TITLE);
    mOutputPortElem = pOutputPortElem;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  public String
  getInstructions()
  {
    return Constants.EDIT_OUTPUT_PORT_INSTRUCTIONS;
  }

  public void
  initializeInputComponents
    (Container pContainer)
  {
    // The field opens with the port's current name and is 40 columns wide. The caret listener
    // notifies this dialog of each caret move, which typing causes.
    mPortNameTextField = new JTextField(mOutputPortElem.getPortName(),40); 
    mPortNameTextField.addCaretListener(this);
    
    String[]    propertyNames   =
    {
      Constants.PROPERTY_NAME_PORT_NAME
    };
    Component[] propertyEditors =
    {
      mPortNameTextField
    };
    
    // The single-entry arrays keep the label-to-editor pairing that addEditorComponents takes:
    // index 0 labels index 0.
    addEditorComponents(propertyNames,propertyEditors,pContainer);
  }

  public boolean
  isInputValid()
  {
    return (!isTextFieldEmpty(mPortNameTextField));
  }

  public void
  storeInputs()
  {
    // Overwrites the element's port name in place. Until this runs, typing in the field leaves the
    // element unchanged.
    mOutputPortElem.setPortName(getTextFieldValue(mPortNameTextField));
  }
  
}
