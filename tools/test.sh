#!/usr/bin/env bash
# Builds the app and runs every test from a clean checkout: Debian's aapt and framework
# resources (installed when missing), the AAR class jars (tools/android-prep.sh), the stand-in
# server (stubs/start-server.sh), then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q aapt android-framework-res
fi
bash tools/android-prep.sh
# The stand-in server and its trust store, there before the test JVM first reads the store
# (the tests' StubServer finds it running and stops it when they end)
bash stubs/start-server.sh
mvn -B test "$@"
