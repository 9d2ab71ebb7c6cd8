#!/bin/sh
# Starts the bootstrap of this distribution (<home>/uab-bootstrap-<version>/) on its home. The jar in lib/ holds the
# bootstrap and names the jars it needs (manifest Class-Path) in the home's repository, where the update put them.
DIST=$(cd "$(dirname "$0")/.." && pwd)
exec java $JAVA_OPTS -cp "$DIST/lib/*" research.ch.cern.unicos.bootstrap.Bootstrap -UABHome="$(dirname "$DIST")" "$@"
