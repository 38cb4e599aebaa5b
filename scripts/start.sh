#!/usr/bin/env bash
# Builds the app, starts the backend stand-in and launches the app in Robolectric
# (src/host/java/com/x/dauglas/host/AppLauncher.java); prints the screen's texts and saves
# target/screen.png.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
