#!/usr/bin/env bash
# Starts the stand-ins under stubs/ and then the program (jtoc.v2.Main) with the config file given
# (default jtoc.properties). Everything started here stops when the program's window closes.
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" tocws.ServidorWS > target/servidorws.log 2>&1 &
sleep 3
java -Dfingerprint.dir=stubs/reader -cp "$CP" jtoc.v2.Main "${1:-jtoc.properties}"
