package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.OutputDestinationElem;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * <code>OutputDestinationModel</code> is an implementation of 
 * <code>ModelElement</code> which corresponds to the
 * <it>OutputDestination</it> element of a patch bay
 * definition file.  A <code>OutputDestinationModel</code> instance
 * has no child nodes.
 */
public class
OutputDestinationModel
extends TreeNodeImpl
implements ModelElement
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/OutputDestinationModel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  EditorModel            mEditorModel;
  OutputDestinationElem  mOutputDestinationElem;
  OutputPortModel        mOutputPortModel;

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Returns a pointer to this object's associate <code>EditorModel</code>.
   * 
   * @return A pointer to this object's associate <code>EditorModel</code>.
   */
  public EditorModel
  getEditorModel()
  {
    return mEditorModel;
  }

  /**
   * Sets this object's associate <code>EditorModel</code>.
   * 
   * @param pEditorModel  A pointer to this object's associate <code>EditorModel</code>.
   */
  public void
  setEditorModel
    (EditorModel  pEditorModel)
  {
    mEditorModel = pEditorModel;
  }

  public OutputDestinationElem
  getOutputDestinationElem()
  {
    return mOutputDestinationElem;
  }

  public void
  setOutputDestinationElem
    (OutputDestinationElem  pOutputDestinationElem)
  {
    mOutputDestinationElem = pOutputDestinationElem;
  }

  //-------------------------------------
  // class members
  //-------------------------------------

  String[] mPropertyNames =
  {
    Constants.PROPERTY_NAME_PROVIDER_NAME,
    Constants.PROPERTY_NAME_DESTINATION_NAME,
    Constants.PROPERTY_NAME_DESTINATION_TYPE,
    Constants.PROPERTY_NAME_PRIORITY,
    Constants.PROPERTY_NAME_DELIVERY_MODE
  };

  /**
   * Parallel to mPropertyNames, with the same five entries in the same order. Filled by
   * calculatePropertyValues.
   */
  String[] mPropertyValues;

  /**
   * The names of the buttons shown for this element.
   */
  String[] mButtonNames =
  {
    Constants.REMOVE,
    Constants.EDIT
  };
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>OutputDestinationModel</code> instance.
   */
  public
  OutputDestinationModel
    ()
  {
  }
  
  /**
   * Creates a <code>OutputDestinationModel</code> object which represents the
   * supplied OutputDestinationElem.
   * 
   * @param pOutputPortModel  The OutputPortModel containing this
   * <code>OutputDestinationModel</code>.
   * @param pEditorModel      A pointer to this object's associate <code>EditorModel</code>.  
   * @param pOutputDestinationElem  A pointer to the OutputDestinationElem this object represents.
   */
  public
  OutputDestinationModel
    (OutputPortModel       pOutputPortModel,
     EditorModel           pEditorModel,
     OutputDestinationElem pOutputDestinationElem)
  {
    // The port model is the parent node, and the false marks this destination as a leaf.
    super(pOutputPortModel,false);
    mOutputPortModel       = pOutputPortModel;
    mEditorModel           = pEditorModel;
    mOutputDestinationElem = pOutputDestinationElem;
    // Must come last, because it reads mOutputDestinationElem.
    calculatePropertyValues();
  }
  
  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Called by the constructor and <code>handleEdit()</code>.  Calculates
   * the property values for this object.
   */
  void
  calculatePropertyValues
    ()
  {
    // Builds a new array on each call, so an array already returned by getPropertyValues keeps its
    // old values.
    mPropertyValues = new String[]
    {
      mOutputDestinationElem.getProviderName(),
      mOutputDestinationElem.getDestinationName(),
      mOutputDestinationElem.getDestinationType(),
      mOutputDestinationElem.getPriority(),
      mOutputDestinationElem.getDeliveryMode()
    };
  }
  
  /**
   * Returns the children of this node.  <code>OutputDestinationModel</code> 
   * objects have no children, so always returns <code>null</code>.
   */
  protected TreeNode[]
  getChildNodes()
  {
    return null;
  }
  
  //-------------------------------------
  // interface ModelElement methods
  //-------------------------------------
  
  public String
  getDisplayTitle()
  {
    return Constants.OUTPUT_DESTINATION_TITLE;
  }

  public String
  getDisplayExplanation()
  {
    return Constants.OUTPUT_DESTINATION_EXPLANATION;
  }

  public String[]
  getPropertyNames()
  {
    return mPropertyNames;
  }

  public String[]
  getPropertyValues()
  {
    return mPropertyValues;
  }

  public String[]
  getButtonNames()
  {
    return mButtonNames;
  }
  
  /**
   * Shows a confirm message dialog when the remove button is clicked.
   * Shows an <code>OutputDestinationDialog</code> when the edit button
   * is clicked.
   */
  public void
  executeButtonAction
    (Component pComponent,
     String    pButtonName)
  {
    if (Constants.REMOVE.equals(pButtonName))
      handleRemove(pComponent);
    else if (Constants.EDIT.equals(pButtonName))
      handleEdit(pComponent);
  }

  /*
   * Shows a confirm message dialog and removes this
   * object from the tree model if the user says to.
   */
  public void
  handleRemove
    (Component pComponent)
  {
    // The destination name is the only argument formatted into the confirmation text.
    JOptionPane optionPane =
      new JOptionPane
      (MessageFormat.format(Constants.CONFIRM_REMOVE_OUTPUT_DESTINATION,
                            new Object[]
                            {
                              mOutputDestinationElem.getDestinationName()
                            }),
       JOptionPane.QUESTION_MESSAGE,
       JOptionPane.YES_NO_OPTION);
    JDialog dialog =
      optionPane.createDialog(pComponent,
                              Constants.CONFIRM_REMOVE_OUTPUT_DESTINATION_TITLE);
    // The dialog from createDialog is modal, so getValue below is read only after the user
    // answers.
    dialog.show();
    Object optionValue = optionPane.getValue();
    // Closing the dialog without choosing gives a non-Integer value, which counts as no. Only YES
    // removes the node, and the port model performs the removal.
    if ((optionValue instanceof Integer) &&
        (((Integer)optionValue).intValue() == JOptionPane.YES_OPTION))
      mOutputPortModel.removeOutputDestination(this);
  }

  /*
   * Brings up a OutputDestinationDialog.
   */
  public void
  handleEdit
    (Component pComponent)
  {
    // The provider and destination choices are fetched from the editor model each time the dialog
    // opens. pComponent must be a JComponent for the cast.
    OutputDestinationDialog dialog =
      new OutputDestinationDialog((JComponent)pComponent,
                                mOutputDestinationElem,
                                mEditorModel.getProviderNames(),
                                mEditorModel.getDestinationNames());
    dialog.initialize();
    dialog.runDialog(pComponent);
    if (dialog.getSuccess()) {
      // Takes the element back from the dialog before recomputing, because calculatePropertyValues
      // and toString both read this field.
      mOutputDestinationElem = dialog.getOutputDestinationElem();
      calculatePropertyValues();
      // nodeChanged is enough here because a destination has no children; only its label and
      // values change.
      mEditorModel.getTreeModel().nodeChanged(this);
      mEditorModel.notifyModelChanged();
    }
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  
  public String
  toString()
  {
    // The destination name serves as the node's text, so it changes after an edit.
    return mOutputDestinationElem.getDestinationName();
  }
  
}
