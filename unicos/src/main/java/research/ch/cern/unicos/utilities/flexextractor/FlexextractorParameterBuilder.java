package research.ch.cern.unicos.utilities.flexextractor;

import java.util.EnumMap;

/**
 * The Class FlexextractorParameterBuilder.
 */
public class FlexextractorParameterBuilder
{

    /** The parameters list. */
    private final EnumMap<CommandLineOptions, String> parameters = new EnumMap<>(CommandLineOptions.class);

    /**
     * With config file.
     *
     * @param value
     *            the value of the config file
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withConfigFile(final String value)
    {
        return with(CommandLineOptions.CONFIG_FILE, value);
    }

    /**
     * With input file.
     *
     * @param value
     *            the value of the input file
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withInputFile(final String value)
    {
        return with(CommandLineOptions.INPUT_FILE, value);
    }

    /**
     * With output file.
     *
     * @param value
     *            the value of the output file
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withOutputFile(final String value)
    {
        return with(CommandLineOptions.OUTPUT_FILE, value);
    }

    /**
     * With tail file.
     *
     * @param value
     *            the value of the tail file
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withTailFile(final String value)
    {
        return with(CommandLineOptions.TAIL_FILE, value);
    }

    /**
     * With head file.
     *
     * @param value
     *            the value of the head file
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withHeadFile(final String value)
    {
        return with(CommandLineOptions.HEAD_FILE, value);
    }

    /**
     * With input plugin.
     *
     * @param value
     *            the value of the input plugin
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withInputPlugin(final String value)
    {
        return with(CommandLineOptions.INPUT_PLUGIN, value);
    }

    /**
     * With output plugin.
     *
     * @param value
     *            the value of the output plugin
     * @return the flexextractor parameter builder
     */
    public FlexextractorParameterBuilder withOutputPlugin(final String value)
    {
        return with(CommandLineOptions.OUTPUT_PLUGIN, value);
    }

    /**
     * With a command line argument.
     * <p>
     * If the argument is already stored, then this method will override the previous value with the given single value.
     *
     * @param argument
     *            the option to be configured
     * @param value
     *            the value for the configured option
     * @return this object
     */
    public FlexextractorParameterBuilder with(final CommandLineOptions argument, final String value)
    {
        // Storing null removes nothing; the key stays, and FlexExtractorProcess skips it as blank.
        parameters.put(argument, value);
        return this;
    }

    /**
     * Create the flex command line.
     *
     * @return the prepared map object
     */
    public EnumMap<CommandLineOptions, String> build()
    {
        // Returns the builder's own map, so calling a with method after build changes maps already
        // handed out.
        return parameters;
    }

}
