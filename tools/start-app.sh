#!/usr/bin/env bash
# Starts the app under Robolectric (the phone) and reads StartApp's commands from standard input.
#   bash tools/start-app.sh [-Dbabypath.server=http://127.0.0.1:8808/] [-Dphotos=DIR] [-Dlocation=LAT,LNG]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test < /dev/null >&2
exec java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.drabedex.babypath.StartApp
