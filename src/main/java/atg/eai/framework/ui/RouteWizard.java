package atg.eai.framework.ui;

import atg.eai.framework.EAIFilter;
import atg.eai.framework.EAIMap;
import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationRefArray;
import atg.nucleus.ConfigurationState;
import atg.ui.common.DevLabel;
import atg.ui.common.wizard.DefaultWizardPage;
import atg.ui.component.ComponentSelectorPanel;
import atg.ui.component.model.ComponentFilter;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.component.model.ComponentTypeFilter;
import atg.ui.component.wizard.ComponentWizard;
import atg.ui.document.DefaultDocumentConstraints;
import atg.ui.document.DocumentConstraints;
import atg.ui.document.DocumentLayout;

import javax.swing.JTextField;

/**
 * The base of the Component Builder wizards that create EAI routes: the
 * pages both kinds of route share, for the route's name and JMS type, its
 * map and its filter. Subclasses add their pages in the order of the
 * route's path.
 */
public abstract class RouteWizard extends ComponentWizard {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/ui/RouteWizard.java#1 $";

  /** Adds the wizard's pages */
  public abstract void addPages();

  //-------------------------------------
  /** Starts a page: a title label and a new row under it */
  DefaultDocumentConstraints startPage(ComponentWizard.DefaultComponentWizardPage pPage, String pLabel) {
    DefaultDocumentConstraints defcon =
      ((DocumentLayout)pPage.getLayout()).getDefaultDocumentConstraints();
    defcon.getConstraintsForVerticalSpace(
      DefaultWizardPage.DEFAULT_WIZARD_SPACER_SIZE.height * 2);
    DevLabel label = new DevLabel(pLabel);
    label.setFont("defaultFont",18);
    pPage.add(label, defcon.getConstraintsForOnRight(
      DocumentConstraints.size(14, 0, 14, 0)));
    defcon.nextRow();
    return defcon;
  }

  //-------------------------------------
  /**
   * The route's name, which routes are found by, and the JMS type of the
   * messages it carries.
   */
  class NamePage extends ComponentWizard.DefaultComponentWizardPage {
    JTextField mName = new JTextField(30);
    JTextField mJmsType = new JTextField(30);
    public NamePage(String pTitle) {
      super(RouteWizard.this,"EAI",pTitle,1,true);
      DefaultDocumentConstraints defcon = startPage(this, "Route Name");
      add(mName, defcon.getConstraintsForOnRight(DocumentConstraints.size(16, 0, 16, 0)));
      defcon.nextRow();
      add(new DevLabel("JMS Type"), defcon.getConstraintsForOnRight(DocumentConstraints.size(14, 0, 14, 0)));
      defcon.nextRow();
      add(mJmsType, defcon.getConstraintsForOnRight(DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mName);
    }

    /** A route needs a name; the JMS type may stay empty */
    public boolean validatePage(boolean pFinish) {
      String name = mName.getText().trim();
      if (name.length() == 0)
        return false;
      ConfigurationState cs = RouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
      cs.setProperty("name", new ConfigurationConstant(name));
      String type = mJmsType.getText().trim();
      if (type.length() > 0)
        cs.setProperty("jmsType", new ConfigurationConstant(type));
      return true;
    }
  }

  //-------------------------------------
  /** Selects one component of a type and stores it as a one-element array property */
  class SelectorPage extends ComponentWizard.DefaultComponentWizardPage {
    ComponentSelectorPanel mSelector;
    Class mType;
    String mProperty;
    SelectorPage(String pTitle, String pLabel, Class pType, String pProperty) {
      super(RouteWizard.this,"EAI",pTitle,1,true);
      mType = pType;
      mProperty = pProperty;
      DefaultDocumentConstraints defcon = startPage(this, pLabel);
      ComponentFilter filter = new ComponentTypeFilter(pType);
      mSelector = new ComponentSelectorPanel(RouteWizard.this.getProjectModel(),filter,"byTree");
      add(mSelector, defcon.getConstraintsForOnRight(DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mSelector);
    }

    /** Nothing selected leaves the property unchanged, and the page passes */
    public boolean validatePage(boolean pFinish) {
      ConfigurationState cs = RouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
      ComponentTreeObject selected = mSelector.getSelectedComponentTreeObject();
      if ((selected != null) && (selected.getPathname() != null))
        cs.setProperty(mProperty, new ConfigurationRefArray(mType, new String[] { selected.getPathname() }));
      return true;
    }
  }

  /** The route's map */
  class MapPage extends SelectorPage {
    public MapPage(String pTitle) {
      super(pTitle, "Route Map", EAIMap.class, "maps");
    }
  }

  /** The route's filter */
  class FilterPage extends SelectorPage {
    public FilterPage(String pTitle) {
      super(pTitle, "Route Filter", EAIFilter.class, "filters");
    }
  }
}
