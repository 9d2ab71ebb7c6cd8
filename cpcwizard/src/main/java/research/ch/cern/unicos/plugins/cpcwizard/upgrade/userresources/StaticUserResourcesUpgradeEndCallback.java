/*
 * Callback for the end of a user resources upgrade: if built with isHideDialog true, it hides the
 * upgrade dialog on the given generation model, and otherwise accepting it does nothing.
 */
package research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources;

import java.util.function.Consumer;

import research.ch.cern.unicos.wizard.generation.IGenerationModel;

public class StaticUserResourcesUpgradeEndCallback implements Consumer<Void> {
   
   private final boolean isHideDialog;
   private final IGenerationModel model;
   
   public StaticUserResourcesUpgradeEndCallback(boolean isHideDialog,  IGenerationModel model) {
      this.isHideDialog = isHideDialog;
      this.model = model;
   }

   @Override
   public void accept(Void value){      
      if (isHideDialog) {
         model.setUpgradeDialogVisible(false);
      }
   }
   
}
