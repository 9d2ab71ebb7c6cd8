package research.ch.cern.unicos.utilities.flexextractor;

/**
 * The Class FlexExtractorProcessException.
 */
public class FlexExtractorProcessException extends Exception
{

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 6038720869636347954L;

    /**
     * Instantiates a new Flex Extractor process exception.
     *
     * @param message
     *            the message
     */
    FlexExtractorProcessException(final String message)
    {
        // Package-private constructor, so only classes in this package can create this exception.
        super(message);
    }

}
