package research.ch.cern.unicos.bootstrap.repository;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.RepositoryPolicy;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.repositories.Repositories;
import research.ch.cern.unicos.bootstrap.repositories.Repository;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;

/**
 * Class to manage the repositories information.
 *
 */
@Service
public class RepositoryLoader {

    /* The name of the repositories file in case of error exceptions */
    private String repositoriesFileName;

    @Inject
    private BootstrapWizardModel model;

    /**
     * The classpath repository file, just in case it is not possible to download it
     */
    private static final String REPOSITORIES_CLASSPATH_FILE = "repositories.xml";

    /* Property name of the file with the repositories to use */
    private static final String REPOSITORIES_PROPERTY_NAME = "repositoriesFile";

    /* Context path of the JAXB classes generated from the repositories xsd file */
    private static final String REPOSITORIES_CONTEXT_PATH = "research.ch.cern.unicos.bootstrap.repositories";

    /* Information message when the repositories file is missing */
    private static final String REPOSITORY_FILE_MISSING = "The required repositories file was not found: ";

    /* Remote URL where to get the repositories information */
    private static final String REPOSITORIES_URL = "https://bootstrap-repositories.example/repositories.xml";

    /* The logger */
    private static final Logger LOGGER = Logger.getLogger(RepositoryLoader.class.getName());

    /**
     * Method to load the repositories information.<br>
     * It first tries to get the system property related to the user defined repositories file. If this is not possible,
     * it tries to download it from {@link RepositoryLoader#REPOSITORIES_URL} and return it if possible. If this is not
     * successful, then it gets the repositories file from the class path ({@link RepositoryLoader#REPOSITORIES_CLASSPATH_FILE})
     *
     * @throws RepositoryLoaderException <ul>
     *                  <li><br>   - if it is not possible to load a pre existing internal XML definition of the repositories
     *                  <li><br>   - if it is not possible to process the loaded XML.
     *                  </ul>
     */
    public void load() throws RepositoryLoaderException {
        /* Get the repositories file */
        InputStream repositoriesResource = getRepositoriesInputStream();

        /* Load the list of repositories contained in the loaded repositories.xml file */
        List<RemoteRepository> remoteRepositories = getRemoteRepositories(repositoriesResource);

        /* Set the loaded remote repositories as remote repositories for the application */
        this.model.setRemoteRepositories(remoteRepositories);

        /* Check whether there is a property for the repository manager */
        String repositoryManager = System.getProperty("repositoryManagerLocation");
        // The system property is applied after the file is parsed, so it overrides the manager
        // location taken from the repositories file.
        if (repositoryManager != null) {
            this.model.setRepositoryManagerLocation(repositoryManager);
        }
    }

    /**
     * Gets the repositories file InputStream. First tries to obtain the file specified as a property (user defined file).
     * If it was not possible to get it, loads the repositories file from {@link RepositoryLoader#REPOSITORIES_URL}. If
     * not possible, loads the repositories file embedded within the application.
     *
     * @return the repositories file InputStream
     * @throws RepositoryLoaderException is thrown if it was not possible to load the file
     */
    private InputStream getRepositoriesInputStream() throws RepositoryLoaderException {
        // The stream stays null until one source succeeds; each later fallback runs only while it
        // is still null.
        InputStream is = null;

        /* Try to obtain the user defined repositories file */
        String userDefinedRepositories = System.getProperty(REPOSITORIES_PROPERTY_NAME);

        // A property that is unset or empty skips the user file entirely; a property naming a
        // missing file is logged as a warning and falls through to the URL.
        if (!StringUtils.isEmpty(userDefinedRepositories)) {
            try {
                is = getRepositoriesStreamFromResource(new FileSystemResource(userDefinedRepositories));

            } catch (RepositoryLoaderException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }

        // A failed download is only logged, so an offline run still reaches the bundled classpath
        // copy.
        if (is == null) {
            try {
                is = getRepositoriesStreamFromUrl();
            } catch (RepositoryLoaderException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }

        // This last fallback is not wrapped, so its RepositoryLoaderException reaches the caller
        // of load(); that is the only failure here that aborts loading.
        if (is == null) {
            is = getRepositoriesStreamFromResource(new ClassPathResource(REPOSITORIES_CLASSPATH_FILE));
        }

        return is;
    }

    /**
     * Gets the InputStream of the repositories file resource.
     *
     * @param resource The repositories file resource
     * @return the repositories file InputStream
     * @throws RepositoryLoaderException is thrown if it was not possible to get the InputStream
     */
    private InputStream getRepositoriesStreamFromResource(Resource resource) throws RepositoryLoaderException {
        // Recorded before the checks so the error messages built later in this class name the
        // source that was actually used.
        this.repositoriesFileName = resource.getFilename();

        // A FileSystemResource is rejected when the path is a directory or does not exist, and the
        // message carries the absolute path so relative paths can be traced.
        if (resource instanceof FileSystemResource && !((FileSystemResource) resource).getFile().isFile()) {
            throw new RepositoryLoaderException(
                    REPOSITORY_FILE_MISSING + ((FileSystemResource) resource).getFile().getAbsolutePath());
        }

        if (!resource.exists()) {
            throw new RepositoryLoaderException(REPOSITORY_FILE_MISSING + this.repositoriesFileName);
        }

        try {
            return resource.getInputStream();
        } catch (IOException e) {
            String msg = REPOSITORY_FILE_MISSING + this.repositoriesFileName;
            LOGGER.log(Level.SEVERE, msg, e);
            throw new RepositoryLoaderException(msg);
        }
    }

    /**
     * Gets the repositories file InputStream from the URL {@link RepositoryLoader#REPOSITORIES_URL}
     *
     * @return the repositories file InputStream
     * @throws RepositoryLoaderException is thrown if it was not possible to get the InputStream
     */
    private InputStream getRepositoriesStreamFromUrl() throws RepositoryLoaderException {
        try {
            return new URL(REPOSITORIES_URL).openStream();
        } catch (IOException e) {
            String msg =
                    "Error getting the remote repositories from the URL '" + REPOSITORIES_URL + "' : " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw new RepositoryLoaderException(msg);
        }
    }

    /**
     * Reads the repositories file stream.
     *
     * @param is The input stream
     * @return The list of remote repositories found
     * @throws RepositoryLoaderException is thrown if it was not possible to read the repositories file
     */
    private List<RemoteRepository> getRemoteRepositories(InputStream is) throws RepositoryLoaderException {
        List<RemoteRepository> repositoryList = new ArrayList<>();
        // Exactly one entry is expected to be flagged as the UAB repository manager; it goes to
        // the model instead of the remote repository list.
        boolean uabRepositoryFound = false;

        try (is) {
            /* Create the JAXB context for the repositories management */
            JAXBContext jc = JAXBContext.newInstance(REPOSITORIES_CONTEXT_PATH);

            /* Create the unmarshaller */
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            /* Deserialize the XML from the loaded file */
            Repositories repositories = (Repositories) unmarshaller.unmarshal(is);

            /* Iteratr over all the repositories and stores them in the model repositories list */
            for (Repository repository : repositories.getRepository()) {
                // If several entries carry the flag, each one overwrites the location and the last
                // in the file wins.
                if (repository.getUabRepositoryManager()) {
                    this.model.setRepositoryManagerLocation(repository.getUrl());
                    uabRepositoryFound = true;
                } else {
                    repositoryList.add(buildRemoteRepository(repository));
                }
            }

            // The flag is checked only after the whole list is read, so where the manager entry
            // sits in the file makes no difference.
            if (!uabRepositoryFound) {
                throw new RepositoryLoaderException(
                        "There is no UAB repository manager in the repositories file: " + this.repositoriesFileName);
            }
        } catch (JAXBException | IOException e) {
            String msg = "Exception loading the remote repositories: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw new RepositoryLoaderException(msg);
        }

        return repositoryList;
    }

    /**
     * Creates a new remote repository instance based on the input repository.
     *
     * @param repository The input repository
     * @return The created remote repository
     */
    private RemoteRepository buildRemoteRepository(Repository repository) {
        /* Create the builder of the remote repository */
        RemoteRepository.Builder builder = new RemoteRepository.Builder(repository.getId(),
                                                                        repository.getType(),
                                                                        repository.getUrl());
        /* Set it as a repository manager */
        builder.setRepositoryManager(repository.isRepositoryManager());

        /* Create the supported release types policies */
        RepositoryPolicy snapshotsPolicy = new RepositoryPolicy(repository.isSnapshotsRepository(),
                                                                RepositoryPolicy.UPDATE_POLICY_ALWAYS,
                                                                RepositoryPolicy.CHECKSUM_POLICY_WARN);
        // Snapshots are always checked for updates, while releases are never re-fetched once they
        // are in the local cache; both only warn on a checksum mismatch.
        RepositoryPolicy releasesPolicy = new RepositoryPolicy(repository.isReleasesRepository(),
                                                               RepositoryPolicy.UPDATE_POLICY_NEVER,
                                                               RepositoryPolicy.CHECKSUM_POLICY_WARN);

        builder.setSnapshotPolicy(snapshotsPolicy);
        builder.setReleasePolicy(releasesPolicy);

        return builder.build();
    }
}
