/*
 * Adds CPC rules to the generic application upgrade task: it rejects CODESYS applications during
 * the input check and wraps the base upgrader in a CpcApplicationUpgrader. The wrapper gets a
 * callback that updates the dialog text and a static user resources callback. It also reports one
 * extra upgrade step for Siemens and TIA Portal applications.
 */
package research.ch.cern.unicos.plugins.cpcwizard.upgrade;

import java.util.function.Supplier;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.ICpcModel;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.StaticUserResourcesUpgradeEndCallback;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.wizard.generation.upgrade.UpgradeApplicationException;
import research.ch.cern.unicos.wizard.generation.upgrade.UpgradeTask;

public class CpcUpgradeTask extends UpgradeTask {

	@Override
	protected void checkInputParameters() throws UpgradeApplicationException {
		super.checkInputParameters();
		final CpcApplicationType applicationType = ((ICpcModel) this.model).getApplicationType();
		// Runs after the base checks, so their failures are reported first.
		if (applicationType.equals(CpcApplicationType.CODESYS)) {
			throw new UpgradeApplicationException(
					"Current version of CPC Wizard does not support Codesys applications.");
		}
	}

	protected int getUpgradeSteps() {
		// Reports 4 steps for SIEMENS or TIA_PORTAL applications and 3 for any other type.
		return isAdditionalUpgradeNecessary().get() ? 4 : 3;
	}

	@Override
	protected IApplicationUpgrader prepareUpgrader() {
		final IApplicationUpgrader genericApplicationUpgrader = super.prepareUpgrader();
		final StaticUserResourcesUpgradeEndCallback staticResourcesCallback = new StaticUserResourcesUpgradeEndCallback(
				false, this.model);
		return new CpcApplicationUpgrader(genericApplicationUpgrader,
				 aVoid -> model.setUpgradeDialogDescText("Upgrading user resources"),
				staticResourcesCallback);
	}

	protected Supplier<Boolean> isAdditionalUpgradeNecessary() {
		final CpcApplicationType applicationType = ((ICpcModel) this.model).getApplicationType();
		// The application type is read once when the supplier is created, so a later change to the
		// model is not seen by it.
		return () -> applicationType.equals(CpcApplicationType.SIEMENS)
				|| applicationType.equals(CpcApplicationType.TIA_PORTAL);

	}

}
