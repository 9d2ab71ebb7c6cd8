package research.ch.cern.unicos.plugins.cpc.comm.wizard;

import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.wizard.WizardException;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.generation.GenerationController;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/**
 * The class extending the GenerationController to suit the Winccoa config application
 *
 */
public class CpcCommWizardController extends GenerationController
{
    /**
     * Gets the Wizard's model.
     * @return model The Wizard's model.
     */
    protected IGenerationModel getModel()
    {
        return wizard.getModel();
    }

    /**
     * Constructor.
     *
     * @throws Exception hasn't been thrown.
     */
    public CpcCommWizardController() throws Exception
    {
        super();
        // The creation message is set after super() so it replaces any value the base constructor
        // assigned.
        this.createApplicationMessage = "Creating a new CPC-COMM application";
        // Called for its side effect: the first call puts the generator action into the map before
        // any panel is shown.
        CpcCommActionMap.getInstance();
    }

    /**
     * {@inheritDoc}
     *
     * Customized nextButtonPressed method: when leaving the application configuration panel with a specs path
     * different from the configured instances file, the data of all the generator panels is reloaded.
     *
     * @throws WizardException if the default next button handling fails.
     */
    @Override
    protected void nextButtonPressed() throws WizardException
    {
        IGenerationModel model = getModel();
        IPanelDescriptor descriptor = model.getCurrentPanelDescriptor();
        // The reload check runs only when leaving the application configuration panel; every other
        // panel goes straight to the default handling.
        if (descriptor.getPanelDescriptorIdentifier().equals("APPLICATION_CONFIG_PANEL"))
            try
            {
                String specsPath = getModel().getSpecsPath();
                // A null specs path, or one equal to the configured instances file name, skips the
                // reload.
                if (specsPath != null && !specsPath.equals(AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName")))
                {
                    // we have got all the information we need from UnicosApplication.xml, so reload the generator panels
                    List<IPanelDescriptor> panelDescriptors = wizard.getModel().getGeneratorPanelDescriptors();
                    for (IPanelDescriptor d : panelDescriptors)
                        d.getPanelComponent().loadData();
                }
            }
            catch (Exception e)
            {
                // A failed reload is logged and swallowed, so navigation still proceeds to the
                // next panel.
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Exception loading the UnicosApplication.xml file: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
                e.printStackTrace();
            }
        // Always runs, whether or not the reload happened or failed.
        super.nextButtonPressed();
    }
}
