#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each copied AAR, put its classes under target/classes
# (the test AARs' under target/test-aar-classes), and make R for the app and each library with aapt.
# Run by the build from target/: aapt.sh <project dir> <framework-res.apk>
set -e
base=$1
mkdir -p classes test-aar-classes generated-sources/r
res=''
pkgs=''
for aar in aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
for aar in test-aar/*/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d test-aar-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" $res -A "$base/src/main/assets" --extra-packages "$pkgs" \
  -J generated-sources/r -F resources.ap_
