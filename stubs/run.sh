#!/usr/bin/env bash
# Starts the stubs/ server replacement and the IDE stand-in runner with the plug-in, all on 127.0.0.1.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT="${STUBS_PORT:-8901}"
URL="http://127.0.0.1:$PORT"
java -cp "$CP" -Dstubs.port="$PORT" -Dstubs.data="${STUBS_DATA:-stubs/data}" stubs.server.StubServer &
SERVER=$!
trap 'kill "$SERVER"' EXIT
until curl -s -o /dev/null "$URL/market/search?keyword=0"; do sleep 0.3; done
java -cp "$CP" -Dastock.market.url="$URL/market/" -Dastock.flagsmith.url="$URL/api/v1/" \
    -Didea.config.path=run/config -Didea.plugins.path=run/plugins stubs.host.IdeRunner
