/*
 * After a component is installed, extracts its JAR into the UAB home, renders the platform start
 * script from the extracted template, makes the bootstrap script executable on Linux and removes
 * the extracted META-INF folder. componentInstalled runs these steps in that order: writeStartFile
 * and setPermissions read from the versioned folder that getArtifactHome names, so they come after
 * extraction. Any failure in a step stops the later ones and is logged and rethrown as an
 * InstallationException carrying the original message.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.eclipse.aether.artifact.Artifact;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.IInstallationListener;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;
import research.ch.cern.unicos.utilities.JarFileExtractor;

@Service
public class BootstrapPostInstaller implements IInstallationListener {
    private static final Logger LOGGER = Logger.getLogger(BootstrapPostInstaller.class.getName());

    /**
     * Reads the start script template from the artifact's bin folder, fills in its placeholders
     * and writes the result to the bin folder directly under the UAB home.
     */
    private void writeStartFile(Artifact artifact) throws Exception {
        String fileName;
        if (OSUtils.isWindows()) {
            fileName = "start.bat";
        } else if (OSUtils.isLinux()) {
            fileName = "start.sh";
        } else {
            // On a system that is neither Windows nor Linux nothing is written, and
            // componentInstalled turns this exception into an InstallationException.
            throw new UnsupportedOperationException("Operating system '" + OSUtils.getOSName()
                    + "' is not supported. Application might not work correctly.");
        }

        LOGGER.info("Writing start file '" + fileName + "'. . .");
        File sourceFile = new File(getArtifactHome(artifact) + "bin" + File.separator + fileName);
        LOGGER.info("Start file source = '" + sourceFile.getAbsolutePath() + "'");
        String data = FileUtils.readFileToString(sourceFile, Charset.forName(StandardCharsets.UTF_8.name()));

        // quoteReplacement keeps backslashes and dollar signs in the home path literal, since
        // replaceAll would otherwise read them as escapes or group references; the artifact id and
        // version are passed unquoted.
        data = data.replaceAll("\\$INSTALL_PATH", Matcher.quoteReplacement(Bootstrap.getUabHome()));
        data = data.replaceAll("\\$\\{project.artifactId\\}", artifact.getArtifactId());
        data = data.replaceAll("\\$\\{project.version\\}", artifact.getVersion());

        // The target lies outside the versioned folder, e.g. home /opt/uab gives
        // /opt/uab/bin/start.sh.
        File targetFile = new File(Bootstrap.getUabHome() + File.separator + "bin" + File.separator + fileName);
        LOGGER.info("Target start file destination = '" + targetFile.getAbsolutePath() + "'");
        // Creates the bin folder if it is missing; the boolean result is not checked.
        targetFile.getParentFile().mkdirs();

        try (FileWriterWithEncoding writer =
                     new FileWriterWithEncoding(targetFile, Charset.forName(StandardCharsets.UTF_8.name()))) {
            writer.write(data);

        } finally {
            LOGGER.info("Start file writing finished.");
        }
    }

    private void setPermissions(Artifact artifact) throws IOException {
        if (OSUtils.isLinux()) {
            Path bootstrapScript =
                    Paths.get(getArtifactHome(artifact) + "bin" + File.separator + "bootstrap.sh");
            // The set below amounts to rwxr-xr-x (755) and replaces all existing permissions of
            // bootstrap.sh.
            Set<PosixFilePermission> perms =
                    new LinkedHashSet<>();

            perms.add(PosixFilePermission.OWNER_WRITE);
            perms.add(PosixFilePermission.OWNER_READ);
            perms.add(PosixFilePermission.OWNER_EXECUTE);
            perms.add(PosixFilePermission.GROUP_READ);
            perms.add(PosixFilePermission.GROUP_EXECUTE);
            perms.add(PosixFilePermission.OTHERS_READ);
            perms.add(PosixFilePermission.OTHERS_EXECUTE);
            Files.setPosixFilePermissions(bootstrapScript, perms);
        }
    }

    /**
     * The trailing separator lets callers append "bin" directly, e.g. /opt/uab, id bootstrap and
     * version 1.2 give /opt/uab/bootstrap-1.2/.
     */
    private String getArtifactHome(Artifact artifact) {
        return
                Bootstrap.getUabHome() + File.separator + artifact.getArtifactId() + "-" + artifact.getVersion() + File.separator;
    }

    @Override
    public void installationCompleted() {
    }

    private void unzipBootstrap(Artifact artifact) throws IOException {
        // extract the JAR file to the install folder
        File file = artifact.getFile();
        LOGGER.info("Extracting JAR = '" + file.getAbsolutePath() + "'");
        try (JarFile jar = new JarFile(file)) {
            JarFileExtractor.extract(jar, Bootstrap.getUabHome());
        }
    }

    @Override
    public void componentInstalled(final IComponentInstalledEvent event) throws InstallationException {
        try {
            unzipBootstrap(event.getArtifact());
            writeStartFile(event.getArtifact());
            setPermissions(event.getArtifact());
            // Runs last, removing the META-INF folder from the UAB home root.
            FileUtils.deleteDirectory(new File(Bootstrap.getUabHome() + File.separator + "META-INF"));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new InstallationException(e.getMessage());
        }
    }

}
