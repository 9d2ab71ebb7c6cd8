package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in this package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI matches the unqualified root elements the search responses use, so
     * unmarshalling only recognises "searchNGResponse" with no namespace.
     */
    private final static QName _SearchNGResponse_QNAME = new QName("", "searchNGResponse");

    /**
     * The element name is hyphenated and differs from the SearchResponse class name, so the
     * mapping rests on this QName rather than on the class.
     */
    private final static QName _SearchResults_QNAME = new QName("", "search-results");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     */
    public ObjectFactory() {
        // No constructor required
    }

    /**
     * Create an instance of {@link SearchResponse }
     */
    public SearchResponse createSearchResponse() {
        // The no-argument factories let JAXB build each bound type, nested Data and hit-list
        // classes included, while it unmarshals the search responses.
        return new SearchResponse();
    }

    /**
     * Create an instance of {@link SearchNGResponse.Data }
     */
    public SearchNGResponse.Data createSearchNGResponseData() {
        return new SearchNGResponse.Data();
    }

    /**
     * Create an instance of {@link RepositoryDetail }
     */
    public RepositoryDetail createRepositoryDetail() {
        return new RepositoryDetail();
    }

    /**
     * Create an instance of {@link NexusNGArtifact.ArtifactHits }
     */
    public NexusNGArtifact.ArtifactHits createNexusNGArtifactArtifactHits() {
        return new NexusNGArtifact.ArtifactHits();
    }

    /**
     * Create an instance of {@link SearchNGResponse.RepoDetails }
     */
    public SearchNGResponse.RepoDetails createSearchNGResponseRepoDetails() {
        return new SearchNGResponse.RepoDetails();
    }

    /**
     * Create an instance of {@link NexusNGArtifact }
     */
    public NexusNGArtifact createNexusNGArtifact() {
        return new NexusNGArtifact();
    }

    /**
     * Create an instance of {@link ArtifactHit }
     */
    public ArtifactHit createArtifactHit() {
        return new ArtifactHit();
    }

    /**
     * Create an instance of {@link ArtifactLink }
     */
    public ArtifactLink createArtifactLink() {
        return new ArtifactLink();
    }

    /**
     * Create an instance of {@link ArtifactHit.ArtifactLinks }
     */
    public ArtifactHit.ArtifactLinks createArtifactHitArtifactLinks() {
        return new ArtifactHit.ArtifactLinks();
    }

    /**
     * Create an instance of {@link SearchResponse.Data }
     */
    public SearchResponse.Data createSearchResponseData() {
        return new SearchResponse.Data();
    }

    /**
     * Create an instance of {@link NexusArtifact }
     */
    public NexusArtifact createNexusArtifact() {
        return new NexusArtifact();
    }

    /**
     * Create an instance of {@link SearchNGResponse }
     */
    public SearchNGResponse createSearchNGResponse() {
        return new SearchNGResponse();
    }

    /**
     * Create an instance of {@link NexusIndexerResponse }
     */
    public NexusIndexerResponse createNexusIndexerResponse() {
        return new NexusIndexerResponse();
    }

    /**
     * Create an instance of {@link NexusResponse }
     */
    public NexusResponse createNexusResponse() {
        return new NexusResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SearchNGResponse }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "searchNGResponse")
    public JAXBElement<SearchNGResponse> createSearchNGResponse(SearchNGResponse value) {
        // The null scope makes this a global element declaration, which lets a "searchNGResponse"
        // document root unmarshal into a SearchNGResponse.
        return new JAXBElement<SearchNGResponse>(_SearchNGResponse_QNAME, SearchNGResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SearchResponse }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "search-results")
    public JAXBElement<SearchResponse> createSearchResults(SearchResponse value) {
        // A "search-results" root element binds to SearchResponse here; renaming either side
        // breaks unmarshalling of that document.
        return new JAXBElement<SearchResponse>(_SearchResults_QNAME, SearchResponse.class, null, value);
    }

}
