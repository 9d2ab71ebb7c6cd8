#!/bin/sh
# Start file of the bootstrap's distribution, written by its update to <home>/bin/ with the home, the artifactId and
# the version put in. JVM options come from JAVA_OPTS; the arguments are passed on.
exec "$INSTALL_PATH/${project.artifactId}-${project.version}/bin/bootstrap.sh" "$@"
