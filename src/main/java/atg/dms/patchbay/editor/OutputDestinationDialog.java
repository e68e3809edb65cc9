/*
 * Edits one output destination through five combo boxes: provider name, destination name,
 * destination type, priority and delivery mode. The caller supplies the provider and destination
 * name lists; OutputDestinationModel.handleEdit passes the editor model's lists.
 * initializeInputComponents preselects each box from the element, and isInputValid checks only the
 * first three boxes. storeInputs copies every selection back into the same element, which
 * OutputDestinationModel reads after a successful run.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.OutputDestinationElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class
OutputDestinationDialog extends EditDialog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/OutputDestinationDialog.java#2 $$Change: 651448 $";

  //-------------------------------------
  // class members
  //-------------------------------------

  static String[] sDestinationTypes =
  {
    Constants.TOPIC,
    Constants.QUEUE
  };

  /**
   * Priority choices are a blank entry first, then the single digits 0 through 9. The blank is a
   * legal pick because isInputValid does not check this box.
   */
  static String[] sPriorities =
  {
    "",
    "0","1","2","3","4","5","6","7","8","9"
  };

  /**
   * Delivery mode choices, also led by a blank entry that isInputValid lets through.
   */
  static String[] sDeliveryModes =
  {
    "",
    Constants.PERSISTENT,
    Constants.NON_PERSISTENT
  };
  
  //-------------------------------------
  // member variables
  //-------------------------------------

  OutputDestinationElem mOutputDestinationElem;

  /**
   * Contains the legal provider names.
   */
  String[] mProviderNames;

  /**
   * Contains the legal destination names.
   */
  String[] mDestinationNames;

  JComboBox mProviderNameComboBox;
  JComboBox mDestinationNameComboBox;
  JComboBox mDestinationTypeComboBox;
  JComboBox mPriorityComboBox;
  JComboBox mDeliveryModeComboBox;
  
  //-------------------------------------
  // properties
  //-------------------------------------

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
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>OutputDestinationDialog</code> instance
   * using the supplied OutputDestinationElem.
   * 
   * @param pComponent              The titleless internal pane to which this 
   * dialog belongs.
   * @param pOutputDestinationElem  A pointer to the OutputDestinationElem to edit.
   */
  public
  OutputDestinationDialog
    (JComponent           pComponent,
     OutputDestinationElem pOutputDestinationElem,
     String[]             pProviderNames,
     String[]             pDestinationNames)
  {
    super(pComponent,Constants.EDIT_OUTPUT_DESTINATION_TITLE);
    mOutputDestinationElem = pOutputDestinationElem;
    mProviderNames         = pProviderNames;
    mDestinationNames      = pDestinationNames;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  public String
  getInstructions()
  {
    return Constants.EDIT_OUTPUT_DESTINATION_INSTRUCTIONS;
  }
  
  public void
  initializeInputComponents
    (Container pContainer)
  {
    mProviderNameComboBox =
      new JComboBox(mProviderNames);
    // The provider box is not editable. A non-null provider name that is not among mProviderNames
    // therefore leaves the first listed provider selected, and storeInputs would then write that
    // provider back.
    mProviderNameComboBox.setSelectedItem(mOutputDestinationElem.getProviderName());
    mDestinationNameComboBox =
      new JComboBox(mDestinationNames);
    // Unlike the provider box, the destination name box is editable. The element's name shows even
    // when it is not in mDestinationNames, and the user can type a new one.
    mDestinationNameComboBox.setEditable(true);
    mDestinationNameComboBox.setSelectedItem(mOutputDestinationElem.getDestinationName());
    mDestinationTypeComboBox =
      new JComboBox(sDestinationTypes);
    mDestinationTypeComboBox.setSelectedItem(mOutputDestinationElem.getDestinationType());
    mPriorityComboBox =
      new JComboBox(sPriorities);
    // A stored priority such as "7" selects that entry. A non-null value outside the list keeps
    // the blank first entry selected.
    mPriorityComboBox.setSelectedItem(mOutputDestinationElem.getPriority());
    mDeliveryModeComboBox =
      new JComboBox(sDeliveryModes);
    mDeliveryModeComboBox.setSelectedItem(mOutputDestinationElem.getDeliveryMode());

    // Only the three boxes that isInputValid checks report action events to this dialog; changing
    // priority or delivery mode sends none.
    mProviderNameComboBox.addActionListener(this);
    mDestinationNameComboBox.addActionListener(this);
    mDestinationTypeComboBox.addActionListener(this);
    
    String[]    propertyNames   =
    {
      Constants.PROPERTY_NAME_PROVIDER_NAME,
      Constants.PROPERTY_NAME_DESTINATION_NAME,
      Constants.PROPERTY_NAME_DESTINATION_TYPE,
      Constants.PROPERTY_NAME_PRIORITY,
      Constants.PROPERTY_NAME_DELIVERY_MODE
    };
    Component[] propertyEditors =
    {
      mProviderNameComboBox,
      mDestinationNameComboBox,
      mDestinationTypeComboBox,
      mPriorityComboBox,
      mDeliveryModeComboBox
    };
    
    addEditorComponents(propertyNames,propertyEditors,pContainer);
  }

  public boolean
  isInputValid()
  {
    // Priority and delivery mode are left out, so a blank selection in either still passes.
    return (!isComboBoxEmpty(mProviderNameComboBox) &&
            !isComboBoxEmpty(mDestinationNameComboBox) &&
            !isComboBoxEmpty(mDestinationTypeComboBox));
  }

  public void
  storeInputs()
  {
    // The casts rely on every list holding only Strings. A blank priority or delivery mode
    // selection is stored as the empty string.
    mOutputDestinationElem.setProviderName((String)mProviderNameComboBox.getSelectedItem());
    mOutputDestinationElem.setDestinationName((String)mDestinationNameComboBox.getSelectedItem());
    mOutputDestinationElem.setDestinationType((String)mDestinationTypeComboBox.getSelectedItem());
    mOutputDestinationElem.setPriority((String)mPriorityComboBox.getSelectedItem());
    mOutputDestinationElem.setDeliveryMode((String)mDeliveryModeComboBox.getSelectedItem());
  }

}
