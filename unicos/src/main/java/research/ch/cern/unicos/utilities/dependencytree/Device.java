package research.ch.cern.unicos.utilities.dependencytree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.IDeviceInstance;

/**
 * The Class Device.
 * <p>
 * It represents the entity of a device definition. Each instance of this class is the representation of the device
 * described in the device file.
 * <p>
 * The instance (parent) devices, contain the device sections created by the parents. Additionally, it has a list of
 * dependent sections (the sections of the first level which have dependencies).<br>
 * The dependent devices points to the children devices, the ones containing dependency lines.
 */
public class Device
{
    /** The instance name. */
    protected String instanceName;

    /** The device type. */
    protected String deviceType;

    /** The device id. */
    protected int deviceId;

    /** The spec instance this device was created from. */
    protected IDeviceInstance deviceInstance;

    /** The master device of the current device. The master device has to be the one that first created this device. */
    protected Device masterDevice = null;

    /** The sections. */
    protected List<Section> sections = new ArrayList<>();

    /** The dependent sections. */
    protected List<Section> dependentSections = new ArrayList<>();

    /** The parameters information. */
    protected Map<String, String> parameters = new LinkedHashMap<>();

    /** The dependent devices. */
    protected List<Device> dependentDevices = new ArrayList<>();

    /**
     * Gets the dependent sections.
     *
     * @return the dependent sections
     */
    public List<Section> getDependentSections()
    {
        // The list is returned as is, not copied, so callers that add to it change this device's
        // dependent sections.
        return dependentSections;
    }

    /**
     * Sets the dependent sections.
     *
     * @param dependentSections
     *            the new dependent sections
     */
    public void setDependentSections(final List<Section> dependentSections)
    {
        // Null is accepted, and unlike sections and parameters this getter does not rebuild a list
        // on null.
        this.dependentSections = dependentSections;
    }

    /**
     * Gets the instance name.
     *
     * @return the instance name
     */
    public String getInstanceName()
    {
        return instanceName;
    }

    /**
     * Gets the device name is set the same name as the instance name.
     *
     * @return the device name
     */
    public String getDeviceName()
    {
        // The device name and the instance name are one field, so renaming either renames both.
        return getInstanceName();
    }

    /**
     * Sets the instance name.
     *
     * @param value
     *            the new instance name
     */
    public void setInstanceName(final String value)
    {
        instanceName = value;
    }

    /**
     * Sets the device name is set the same name as the instance name.
     *
     * @param value
     *            the new device name
     */
    public void setDeviceName(final String value)
    {
        // Goes through setInstanceName so the device name and instance name cannot drift apart.
        setInstanceName(value);
    }

    /**
     * Gets the device type.
     *
     * @return the device type
     */
    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * Sets the device type.
     *
     * @param value
     *            the new device type
     */
    public void setDeviceType(final String value)
    {
        deviceType = value;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId()
    {
        return deviceId;
    }

    /**
     * Sets the id.
     *
     * @param id
     *            the new id
     */
    public void setId(final int id)
    {
        deviceId = id;
    }

    /**
     * Gets the sections.
     *
     * @return the sections
     */
    public List<Section> getSections()
    {
        // Rebuilds the list when a caller has set it to null, so this getter never returns null.
        if (sections == null)
        {
            sections = new ArrayList<>();
        }
        return sections;
    }

    /**
     * Sets the sections.
     *
     * @param value
     *            the new sections
     */
    public void setSections(final List<Section> value)
    {
        // Stores the caller's list itself, so later changes to that list show up here.
        sections = value;
    }

    /**
     * Gets the dependent devices.
     *
     * @return the dependent devices
     */
    public List<Device> getDependentDevices()
    {
        // Returns the live list, and it stays null if setDependentDevices was given null.
        return dependentDevices;
    }

    /**
     * Sets the dependent devices.
     *
     * @param value
     *            the new dependent devices
     */
    public void setDependentDevices(final List<Device> value)
    {
        dependentDevices = value;
    }

    /**
     * Gets the master device.
     *
     * @return the master device
     */
    public Device getMasterDevice()
    {
        return masterDevice;
    }

    /**
     * Sets the master device.
     *
     * @param masterDevice
     *            the new master device
     */
    public void setMasterDevice(final Device masterDevice)
    {
        this.masterDevice = masterDevice;
    }

    /**
     * Sets the device instance.
     *
     * @param deviceInstance
     *            the new device instance
     */
    public void setDeviceInstance(final IDeviceInstance deviceInstance)
    {
        this.deviceInstance = deviceInstance;
    }

    /**
     * Gets the parameters.
     *
     * @return the parameters
     */
    public Map<String, String> getParameters()
    {
        // Rebuilds an insertion-ordered map when a caller has set it to null, so this getter never
        // returns null.
        if (parameters == null)
        {
            parameters = new LinkedHashMap<>();
        }
        return parameters;
    }

    /**
     * Sets the parameters.
     *
     * @param parameters
     *            the parameters
     */
    public void setParameters(final Map<String, String> parameters)
    {
        this.parameters = parameters;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Returns null for a device whose instance name has not been set.
        return instanceName;
    }

}
