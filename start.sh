#!/usr/bin/env bash
# The start command: runs the app under Robolectric (its host here) with the stand-ins of stubs/.
# usage: bash start.sh [ActivityClass] [key=value,...]   (default: the manifest's launcher activity)
# It prints the screen's visible texts and saves a screenshot to target/start/screen.png.
cd "$(dirname "$0")"
exec mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-}" -Dstart.extras="${2:-}" -DtrimStackTrace=false
