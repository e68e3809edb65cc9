/*
 * Builds a wizard for an inbound route, with its pages in the order name, channel, filter, parser,
 * map. The channel page and the parser page each show a tree selector of components narrowed by a
 * type filter. When a page is validated, it writes the chosen component's path into the
 * configuration state held by the enclosing wizard's saver, under "channel" or "parser". Every
 * page reads that one state from the enclosing wizard, so the choices made on separate pages build
 * up a single route configuration.
 */
package atg.eai.framework.ui;

import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.EAIParser;
import atg.nucleus.ConfigurationRef;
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

/**
 * This class is the primary user interface for creating inbound routes
 * in the Component Builder.
 *
 * <br>
 */
public class IncomingRouteWizard extends RouteWizard {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/ui/IncomingRouteWizard.java#2 $$Change: 651448 $";

  public final static String TITLE = "New Inbound Route";

  /**
   * The title is set from TITLE when the wizard is constructed, before any page is added.
   */
  public IncomingRouteWizard() {
    setTitle(TITLE);		
  }

  /**
   * The order of these addPage calls is the order of the wizard's steps, so moving a call moves
   * that page.
   */
  public void addPages() {
    addPage(new NamePage("NamePage"));
    addPage(new ChannelPage("ChannelPage"));
    addPage(new FilterPage("FilterPage"));
    addPage(new ParserPage("ParserPage"));
    addPage(new MapPage("MapPage"));
  }
  
  class ChannelPage extends ComponentWizard.DefaultComponentWizardPage {
    ComponentSelectorPanel mChannelSelector = null;
    public ChannelPage(String pTitle) {
      super(IncomingRouteWizard.this,"EAI",pTitle,1,true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();
      defcon.getConstraintsForVerticalSpace(
        DefaultWizardPage.DEFAULT_WIZARD_SPACER_SIZE.height * 2);
      
      DevLabel label = new DevLabel("Route Channel");
      label.setFont("defaultFont",18);
      add(label, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(14, 0, 14, 0)));
      
      defcon.nextRow();
      
      // The selector lists only components that pass a filter built from EAIInputChannel, shown in
      // the tree view.
      ComponentFilter filter = new ComponentTypeFilter(EAIInputChannel.class);
      String view = "byTree";      

      mChannelSelector = new ComponentSelectorPanel(IncomingRouteWizard.this.getProjectModel(),filter,view);
      add(mChannelSelector, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mChannelSelector);
    }  
    
    public boolean validatePage(boolean pFinish) {
      // The scope is set to "global" every time this page is validated, whether or not a component
      // is selected.
      ConfigurationState cs = IncomingRouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
       
      ComponentTreeObject selected = 
        mChannelSelector.getSelectedComponentTreeObject();
      // A property is written only when a component with a non-null pathname is selected.
      // Otherwise the state keeps whatever "channel" value it already held.
      if (   (selected != null)
          && (selected.getPathname() != null) )
      {
        String channelPath = selected.getPathname();
        // The path is stored wrapped in a ConfigurationRef rather than as a plain string.
        cs.setProperty(
          "channel",new ConfigurationRef(channelPath));
      }
      // The page always returns true, so an empty selection never stops the wizard from moving on.
      return true;
    }
  }


  class ParserPage extends ComponentWizard.DefaultComponentWizardPage {
    ComponentSelectorPanel mParserSelector = null;
    public ParserPage(String pTitle) {
      super(IncomingRouteWizard.this,"EAI",pTitle,1,true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();
      defcon.getConstraintsForVerticalSpace(
        DefaultWizardPage.DEFAULT_WIZARD_SPACER_SIZE.height * 2);
      
      DevLabel label = new DevLabel("Route Parser");
      label.setFont("defaultFont",18);
      add(label, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(14, 0, 14, 0)));
      
      defcon.nextRow();
      
      ComponentFilter filter = new ComponentTypeFilter(EAIParser.class);
      String view = "byTree";      

      mParserSelector = new ComponentSelectorPanel(IncomingRouteWizard.this.getProjectModel(),filter,view);
      add(mParserSelector, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mParserSelector);
    }  
    
    /**
     * This works like the channel page's validation but stores the selection under "parser". It
     * also returns true even when nothing is chosen.
     */
    public boolean validatePage(boolean pFinish) {
      ConfigurationState cs = IncomingRouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
       
      ComponentTreeObject selected = 
        mParserSelector.getSelectedComponentTreeObject();
      if (   (selected != null)
          && (selected.getPathname() != null) )
      {
        String parserPath = selected.getPathname();
        cs.setProperty(
          "parser",new ConfigurationRef(parserPath));
      }
      return true;
    }
  }

  
}
