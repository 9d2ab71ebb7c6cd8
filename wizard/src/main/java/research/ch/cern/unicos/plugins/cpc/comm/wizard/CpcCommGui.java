package research.ch.cern.unicos.plugins.cpc.comm.wizard;

import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.IGenerationController;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/**
 * The class representing the Graphical User Interface of the plugin Wizard.
 *
 */
public class CpcCommGui extends GenerationGUI
{
	/** The Winccoa generator button text. */
    public static final String WINCCOA_CONFIG_GENERATOR_TEXT = "WinccoaConfigGenerator";

    /**
     * Constructor
     * @param theModel The plug-in model
     * @param theController The plug-in controller
     * @param width The default Gui width
     * @param height The default Gui height
     */
    public CpcCommGui(final IGenerationModel theModel, final IGenerationController theController, final int width, final int height)
    {
        // The icon is set after the base constructor so the window it decorates already exists.
        super(theModel, theController, width, height);
        setWizardIcon(loadIcon("/research/ch/cern/unicos/gui/icons/uabIcon.jpg"));
    }
}
