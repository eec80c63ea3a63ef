#!/usr/bin/env bash
# Starts the app on this machine: the stand-in server, then MainActivity under Robolectric (its
# host here), which prints the texts on screen and writes target/screen.png.
#   bash tools/start.sh [route]     a route of AppNavigation, e.g. j (TV channels); default: Home
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test.sh -q -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.route="${1:-}"
