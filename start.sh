#!/usr/bin/env bash
# The start command: runs the app under Robolectric (its host here) with the stand-ins of stubs/.
# usage: bash start.sh [ActivityClass] [key=value,...] [-Dstart.mode=N] [-Dstart.scene=FILE]
#   [-Dstart.image=FILE] [-Dstart.consent=exit] [-Dstart.rules=FILE] [-Dstart.touch=STEP,...]
#   (default: the manifest's launcher activity; "" skips an argument). It answers the consent
#   screen, opens mode N, puts the scene before the camera, feeds the image as the gallery's pick,
#   follows the screens the app opens, does the touch steps (tap:VIEW_ID, pinch:FROM:TO,
#   drag:X1:Y1:X2:Y2), prints the screens' visible texts, toasts, dialogs and hand-offs to other
#   apps, and saves a screenshot to target/start/screen.png.
cd "$(dirname "$0")"
exec mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-}" -Dstart.extras="${2:-}" -DtrimStackTrace=false -Dtest.log.toFile=false "${@:3}"
