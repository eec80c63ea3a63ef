#!/usr/bin/env bash
# Builds the app and runs every test from a clean checkout: Debian's aapt and framework
# resources (installed when missing), the AAR class jars (tools/android-prep.sh), then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q aapt android-framework-res
fi
bash tools/android-prep.sh
mvn -B test "$@"
