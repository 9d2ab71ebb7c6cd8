package research.ch.cern.unicos.utilities.flexextractor;

/**
 * The Enum CommandLineOptions is listing all the listed options that a normal flex process is using.
 */
public enum CommandLineOptions
{
    /** The config file. */
    CONFIG_FILE("configfile"),

    /** The input file. */
    INPUT_FILE("inputfile"),

    /** The output file. */
    OUTPUT_FILE("outputfile"),

    /** The head file. */
    HEAD_FILE("headfile"),

    /** The tail file. */
    TAIL_FILE("tailfile"),

    /** The input plugin type. */
    INPUT_PLUGIN("inputtype"),

    /** The output plugin type. */
    OUTPUT_PLUGIN("outputtype");

    /** The command line argument parameter. */
    private final String argumentName;

    /**
     * Instantiates a new command line options with the received parameter argument.
     *
     * @param argumentName
     *            the command line name
     */
    CommandLineOptions(final String argumentName)
    {
        // The stored name is the option's argument text; FlexExtractorProcess writes it as
        // "-name:value", for example "-inputfile:a.txt".
        this.argumentName = argumentName;
    }

    /**
     * Gets the argument name.
     *
     * @return the argument name
     */
    public String getArgumentName()
    {
        // These names are also the keys of the map that FlexExtractorProcess turns into command
        // arguments, so renaming one changes the command line.
        return argumentName;
    }

}
