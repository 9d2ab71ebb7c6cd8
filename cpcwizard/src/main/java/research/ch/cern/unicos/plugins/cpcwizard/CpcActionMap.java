/*
 * Fills the shared generation action map with the keyboard actions of the eight CPC generator
 * buttons, each stored under its action name with a label, a description, a shortcut text and its
 * key code.
 */
package research.ch.cern.unicos.plugins.cpcwizard;

import java.awt.event.KeyEvent;

import research.ch.cern.unicos.wizard.actions.GenerationActionMap;
import research.ch.cern.unicos.wizard.actions.KeyboardAction;

/** The navigation button actions of the CPC wizard's generator screens. */
public class CpcActionMap extends GenerationActionMap {

  private static final long serialVersionUID = 1L;

  /**
   * Private, so the only instance is the one getInstance builds.
   */
  private CpcActionMap() {
    put("instanceGeneratorAction", new KeyboardAction("Instances", "Instance (code) generator", "Alt-I", KeyEvent.VK_I));
    put("logicGeneratorAction", new KeyboardAction("Logic", "Logic generator", "Alt-L", KeyEvent.VK_L));
    put("winccoaGeneratorAction", new KeyboardAction("WinCC OA", "WinCC OA instance generator", "Alt-W", KeyEvent.VK_W));
    put("touchPanelGeneratorAction", new KeyboardAction("Touch Panel", "Touch panel generator", "Alt-T", KeyEvent.VK_T));
    put("expertGeneratorAction", new KeyboardAction("Expert", "Expert user generator", "Alt-E", KeyEvent.VK_E));
    put("unityProjectGeneratorAction", new KeyboardAction("Unity Project", "Unity project generator", "Alt-U", KeyEvent.VK_U));
    // The shortcut letters I, L, W, T, E, U, S and P are all distinct, which is why the TIA action
    // uses P.
    put("step7ProjectGeneratorAction", new KeyboardAction("Step 7 Project", "Step 7 project generator", "Alt-S", KeyEvent.VK_S));
    put("tiaProjectGeneratorAction", new KeyboardAction("TIA Project", "TIA Portal project generator", "Alt-P", KeyEvent.VK_P));
  }

  /** The shared action map, filled on the first call. */
  public static CpcActionMap getInstance() {
    // The first call builds the map and keeps it in the inherited static field myself; every later
    // call returns that same map.
    if (myself == null) {
      myself = new CpcActionMap();
    }
    return (CpcActionMap) myself;
  }
}
