package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;

/**
 * Puts the Controller instances into PID groups, numbered from 0: sorted by their
 * {@code PID Cycle (s)}, a new group starts when the cycle changes or the group would exceed
 * round(n / 10) + 1 members (n Controllers), as the generators' {@code getGroupMaxNb} counts them.
 */
public class GroupAssigner {

  private static final String CYCLE = "FEDeviceParameters:Controller Parameters:PID Cycle (s)";

  private final Map<String, Integer> groups = new HashMap<>();

  private final List<Float> cycles = new ArrayList<>();

  public GroupAssigner(IInstancesFacade spec) {
    IDeviceType controllers = spec.getDeviceType("Controller");
    List<IDeviceInstance> pids = controllers == null ? new ArrayList<>() : new ArrayList<>(controllers.getAllDeviceTypeInstances());
    // The group size is counted over all Controllers, including those dropped on the next line for
    // lacking a cycle. For example, 25 Controllers give floor(2.5 + 0.5) + 1 = 4 members per
    // group.
    int maxNbComp = (int) (Math.floor(pids.size() / 10.0f + 0.5) + 1);
    pids.removeIf(pid -> cycle(pid).isEmpty());
    // Cycles are compared as text, so "10" sorts before "2" and gets the lower group number.
    pids.sort(Comparator.comparing(GroupAssigner::cycle));
    String previous = null;
    int amount = 0;
    for (IDeviceInstance pid : pids) {
      String cycle = cycle(pid);
      // When a group is full, the next Controller starts a new group even if its cycle is
      // unchanged. The group number is the index into cycles.
      if (++amount > maxNbComp || !cycle.equals(previous)) {
        amount = 1;
        // A cycle that is not a number makes the constructor throw NumberFormatException.
        cycles.add(Float.parseFloat(cycle));
      }
      previous = cycle;
      groups.put(pid.getAttributeData("DeviceIdentification:Name"), cycles.size() - 1);
    }
  }

  private static String cycle(IDeviceInstance pid) {
    String cycle = pid.getAttributeData(CYCLE);
    return cycle == null ? "" : cycle.trim();
  }

  /** The group of a Controller; throws when it has no cycle or is no Controller. */
  public int getGroup(String instanceName) throws Exception {
    Integer group = groups.get(instanceName);
    if (group == null) {
      throw new Exception("PID group is not assigned for " + instanceName + ".");
    }
    return group;
  }

  /** The cycle (s) of a group. */
  public float getTsamp(int group) {
    return cycles.get(group);
  }
}
