#!/usr/bin/env bash
# Starts the stand-in server, then MiniTube in MicroEmulator's window (240x320).
# Under a machine without a display: xvfb-run -a ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/classes/unnamed/MiniTube.class ] || mvn -q -B compile
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
HOME_DIR=target/run
mkdir -p "$HOME_DIR/.microemulator/filesystem/c/videos"
cp stubs/data/clip3s.3gp "$HOME_DIR/.microemulator/filesystem/c/videos/holiday.3gp"
rm -f target/MiniTube.jad
java -cp "$CP" stubserver.StubServer stubs/data src/main/jad/MiniTube.jad target/MiniTube.jad &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
while [ ! -s target/MiniTube.jad ]; do sleep 0.2; done
java -Duser.home="$HOME_DIR" -Dfile.encoding=UTF-8 \
  -Djavax.net.ssl.trustStore=stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$CP" org.microemu.app.Main --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
  unnamed.MiniTube --propertiesjad target/MiniTube.jad
