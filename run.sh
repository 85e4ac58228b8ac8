#!/usr/bin/env bash
# Starts the applet as its users run it: site/ served on 127.0.0.1:8000, the applet in javaws.
set -eu
cd "$(dirname "$0")"
[ -f target/search.jar ] || mvn -B -q package -DskipTests
cp target/search.jar site/
python3 -m http.server 8000 --bind 127.0.0.1 --directory site &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws http://localhost:8000/search.jnlp
