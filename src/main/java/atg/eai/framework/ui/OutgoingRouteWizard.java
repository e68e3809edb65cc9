/*
 * Builds a wizard for an outbound route, with its pages in the order name, map, renderer, filter,
 * channel. The renderer page and the channel page each show components in a tree selector. When a
 * page is validated, it writes the chosen component's path as a ConfigurationRef into the
 * configuration state held by the enclosing wizard's saver, under "renderer" or "channel". The
 * renderer page filters on one type, while the channel page uses its own filter that accepts any
 * of four sending-channel interfaces. Because every page writes to that one shared state, the
 * choices together form one route configuration.
 */
package atg.eai.framework.ui;

import atg.eai.framework.EAIRenderer;
import atg.eai.framework.EAISendObjectChannel;
import atg.eai.framework.EAISendReceiveObjectChannel;
import atg.eai.framework.EAISendReceiveStreamChannel;
import atg.eai.framework.EAISendStreamChannel;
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
 * This class is the primary user interface for creating outbound routes
 * in the Component Builder.
 *
 * <br>
 */
public class OutgoingRouteWizard extends RouteWizard {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/ui/OutgoingRouteWizard.java#2 $$Change: 651448 $";

  public final static String TITLE = "New Outbound Route";

  public OutgoingRouteWizard() {
    setTitle(TITLE);		
  }

  /**
   * The order of these calls is the order of the pages: map comes before renderer, and channel is
   * last, unlike the inbound wizard where channel comes second.
   */
  public void addPages() {
    addPage(new NamePage("NamePage"));
    addPage(new MapPage("MapPage"));
    addPage(new RendererPage("RendererPage"));
    addPage(new FilterPage("FilterPage"));
    addPage(new ChannelPage("ChannelPage"));
  }

  class RendererPage extends ComponentWizard.DefaultComponentWizardPage {
    ComponentSelectorPanel mRendererSelector = null;
    public RendererPage(String pTitle) {
      super(OutgoingRouteWizard.this,"EAI",pTitle,1,true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();
      defcon.getConstraintsForVerticalSpace(
        DefaultWizardPage.DEFAULT_WIZARD_SPACER_SIZE.height * 2);
      
      DevLabel label = new DevLabel("Route Renderer");
      label.setFont("defaultFont",18);
      add(label, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(14, 0, 14, 0)));
      
      defcon.nextRow();      
      // The selector lists only components that pass a filter built from EAIRenderer.
      ComponentFilter filter = new ComponentTypeFilter(EAIRenderer.class);
      String view = "byTree";            

      mRendererSelector = new ComponentSelectorPanel(OutgoingRouteWizard.this.getProjectModel(),filter,view);
      add(mRendererSelector, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mRendererSelector);
    }  
    
    /**
     * The scope is set to "global" on every validation. The "renderer" reference is written only
     * when a selection with a non-null pathname exists, and the method returns true either way, so
     * a missing choice does not stop the wizard.
     */
    public boolean validatePage(boolean pFinish) {
      ConfigurationState cs = OutgoingRouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
       
      ComponentTreeObject selected = 
        mRendererSelector.getSelectedComponentTreeObject();
      if (   (selected != null)
          && (selected.getPathname() != null) )
      {
        String rendererPath = selected.getPathname();
        cs.setProperty(
          "renderer",new ConfigurationRef(rendererPath));
      }
      return true;
    }
  }

  class ChannelPage extends ComponentWizard.DefaultComponentWizardPage {
    ComponentSelectorPanel mChannelSelector = null;
    public ChannelPage(String pTitle) {
      super(OutgoingRouteWizard.this,"EAI",pTitle,1,true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();
      defcon.getConstraintsForVerticalSpace(
        DefaultWizardPage.DEFAULT_WIZARD_SPACER_SIZE.height * 2);
      
      DevLabel label = new DevLabel("Route Channel");
      label.setFont("defaultFont",18);
      add(label, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(14, 0, 14, 0)));
      
      defcon.nextRow();
      
      // Offers the channels a message can be sent out through: the four kinds the adapter sends to.
      ComponentFilter filter = new ComponentFilter() {
        // A name context is accepted whatever its class, so name contexts stay in the tree. Any
        // other component needs a non-null class that is assignable to at least one of the four
        // interfaces. For example, a component whose class implements only
        // EAISendReceiveObjectChannel passes, while a component with a null class that is not a
        // name context is rejected.
        public boolean accept(ComponentTreeObject pComponent) {
          Class type = pComponent.getComponentClass();
          return pComponent.isNameContext() || (type != null &&
            (EAISendStreamChannel.class.isAssignableFrom(type) || EAISendObjectChannel.class.isAssignableFrom(type) ||
             EAISendReceiveStreamChannel.class.isAssignableFrom(type) || EAISendReceiveObjectChannel.class.isAssignableFrom(type)));
        }
      };
      String view = "byTree";      

      mChannelSelector = new ComponentSelectorPanel(OutgoingRouteWizard.this.getProjectModel(),filter,view);
      add(mChannelSelector, defcon.getConstraintsForOnRight(
        DocumentConstraints.size(16, 0, 16, 0)));
      setFirstField(mChannelSelector);
    }  
    
    public boolean validatePage(boolean pFinish) {
      ConfigurationState cs = OutgoingRouteWizard.this.mConfigStateSaver.getConfigurationState();
      cs.setScope("global");
       
      ComponentTreeObject selected = 
        mChannelSelector.getSelectedComponentTreeObject();
      // With no selection, or a selection without a pathname, the state keeps any earlier
      // "channel" value and the page still validates.
      if (   (selected != null)
          && (selected.getPathname() != null) )
      {
        String channelPath = selected.getPathname();
        // The path is stored as a ConfigurationRef under "channel", the same property name the
        // inbound wizard's channel page writes.
        cs.setProperty(
          "channel",new ConfigurationRef(channelPath));
      }
      return true;
    }
  }
  
}
