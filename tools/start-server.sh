#!/usr/bin/env bash
# Starts the server replacement alone on a port (default 8808) and prints its address.
#   bash tools/start-server.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt < /dev/null >&2
exec java -cp "target/classes:$(cat target/cp.txt)" com.drabedex.babypath.server.BabyServer "${1:-8808}"
