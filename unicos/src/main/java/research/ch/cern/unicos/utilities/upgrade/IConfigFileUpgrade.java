package research.ch.cern.unicos.utilities.upgrade;

import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;

/** Upgrades an application's UnicosApplication.xml against a newer model config. */
public interface IConfigFileUpgrade {

  /** Merges the application's config with the model the supplier gives (asked for now); no model, no change. */
  void upgrade(Supplier<Optional<Resource>> configTemplate, String applicationPath) throws ConfigFileUpgradeException;
}
