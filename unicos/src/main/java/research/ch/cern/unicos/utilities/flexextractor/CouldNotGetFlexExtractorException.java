package research.ch.cern.unicos.utilities.flexextractor;

/**
 * The Class CouldNotGetFlexExtractorException.
 */
class CouldNotGetFlexExtractorException extends Exception
{

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 8913270950169392882L;

    /**
     * Instantiates a new could not get flex extractor exception.
     *
     * @param message
     *            the message
     */
    CouldNotGetFlexExtractorException(final String message)
    {
        // Only the message is kept; the cause of an IOException is not chained into it.
        super(message);

    }

}
