/*
 * Controls the final Winccoa config generator step, reached from generator selection. When shown,
 * it saves the configuration XML, ensures the CpcCommActionMap singleton exists, hides all four
 * navigation buttons and ties the Next/Finish button to the panel's dataValid property. Its next
 * identifier is GENERATE rather than another panel.
 */
package research.ch.cern.unicos.plugins.cpc.comm.wizard.descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import research.ch.cern.unicos.plugins.cpc.comm.WinccoaConfigGenerator;
import research.ch.cern.unicos.plugins.cpc.comm.wizard.CpcCommActionMap;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/**
 * The class managing actions coming when selecting the Winccoa Config Generator.
 *
 */
public class WinccoaConfigGeneratorDescriptor extends GenerationPanelDescriptor implements PropertyChangeListener
{
    /** The panel identifier. */
    public static final String IDENTIFIER = "WINCCOA_CONFIG_GENERATOR_PANEL";

    /**
     * The constructor which receives the panel of the Winccoa Config Generator task.
     *
     * @param panel The Winccoa Config Generator panel
     */
    public WinccoaConfigGeneratorDescriptor(final WizardPanel panel)
    {
        super(IDENTIFIER, panel);
        // Only dataValid changes are delivered to propertyChange.
        panel.addPropertyChangeListener("dataValid", this);
    }

    public Object getNextPanelIdentifier()
    {
        return GENERATE;
    }

    public Object getBackPanelIdentifier()
    {
        return GeneratorSelectionDescriptor.IDENTIFIER;
    }

    /**
     * No navigation button leads to a panel from this step; aboutToDisplayPanel also hides all
     * four.
     */
    public Object getNavigationButton1PanelIdentifier()
    {
        return null;
    }

    public Object getNavigationButton2PanelIdentifier()
    {
        return null;
    }

    public Object getNavigationButton3PanelIdentifier()
    {
        return null;
    }

    public Object getNavigationButton4PanelIdentifier()
    {
        return null;
    }

    /**
     * Gets the identifier of the Winccoa Config Generator plug-in.
     *
     * @return The plug-in identifier
     */
    public String getPluginId()
    {
        // A new WinccoaConfigGenerator is built on every call just to read its identifier.
        return new WinccoaConfigGenerator().getId();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Ignored unless this step is current, so validity changes from the panel while it is not
        // shown leave the button alone.
        if (!getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier().equals(IDENTIFIER)) return;

        String propertyName  = evt.getPropertyName();
        Object propertyValue = evt.getNewValue();

        if ((propertyName != null) && (propertyName.equals("dataValid")))
        {
            boolean value = ((Boolean) propertyValue).booleanValue();
            getWizard().setNextFinishButtonEnabled(value);
        }
    }

    public void aboutToDisplayPanel()
    {
        boolean value = getPanelComponent().isDataValid();
        getWizard().setNextFinishButtonEnabled(value);
        Component.getConfigMapper().saveXML();

        // Creating the singleton puts the WinccoaConfigGenerator keyboard action, bound to Alt-W,
        // into the action map if it is not there yet.
        CpcCommActionMap.getInstance();
        this.getModel().setNavigationButton1Visible(false);
        this.getModel().setNavigationButton2Visible(false);
        this.getModel().setNavigationButton3Visible(false);
        this.getModel().setNavigationButton4Visible(false);
        // The buttons stay enabled while hidden, unlike the Next/Finish button, whose state
        // follows dataValid.
        this.getModel().setNavigationButton1Enabled(true);
        this.getModel().setNavigationButton2Enabled(true);
        this.getModel().setNavigationButton3Enabled(true);
        this.getModel().setNavigationButton4Enabled(true);
    }

    public void aboutToHidePanel()
    {
    }
}
