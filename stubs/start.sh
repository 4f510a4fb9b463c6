#!/usr/bin/env bash
# Builds the plugin jar and starts the stand-in proxy (stubs/StandInProxy.java) in run/, with the
# jar in run/plugins/. The arguments name the backend servers, e.g. lobby fallback.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p run/plugins
cp target/BungeeKickStop-1.0.jar run/plugins/
cd run
exec java -cp "../target/test-classes:$(cat ../target/classpath.txt)" StandInProxy "$@"
