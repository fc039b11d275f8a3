#!/bin/bash
# Starts the app under Robolectric (its host here) from the launcher activity that the manifest declares, or with the
# obranor:// link given, with the stand-in server of stubs/server running; prints the texts on the screen it reached
# and saves that screen as target/screen.png.   usage: bash start.sh [obranor://...]
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/run.sh start
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dlink="${1:-}" -Dpng="$PWD/target/screen.png"
