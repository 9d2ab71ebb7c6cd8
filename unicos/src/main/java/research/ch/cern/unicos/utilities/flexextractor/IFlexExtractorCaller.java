package research.ch.cern.unicos.utilities.flexextractor;

import java.util.EnumMap;

/**
 * The Interface IFlexExtractorCaller is in charge of executing the logic for the Flex Extractor tool.
 * <p>
 * There are two implementations, depending on whether the extractor is being executed from sources or as an executable.
 */
public interface IFlexExtractorCaller
{
    /**
     * Calls flex extractor with the received parameters.
     *
     * @param parameters
     *            the command line ready list of arguments to be used when executing the tool.
     * @throws FlexExtractorProcessException
     *             the flex extractor process exception. In the sources version of the flex extractor, whenever there is an exception, an instance
     *             of this class is thrown.
     */
    void process(EnumMap<CommandLineOptions, String> parameters) throws FlexExtractorProcessException;

    /**
     * Tries to gracefully cause the current execution to abort.
     */
    void kill();
}
