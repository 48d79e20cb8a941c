#!/bin/bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aars: their classes go to target/classes,
# their resources are linked with the app's by aapt, which writes one R class per package and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES=() PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip says 11 when a jar has no META-INF to leave out
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # AndroidX (brought by firebase) repeats the support library's attributes: its R is written from those
    case $name in androidx.*) ;; *) RES+=(-S "$dir/res") ;; esac
  fi
done
MODULES="com.privelor.sign com.bravolin.base com.bravolin.base.library com.bravolin.callrecord com.bravolin.contacts
 com.bravolin.internalcall com.bravolin.photopicker com.bravolin.sdk com.bravolin.utils net.renvovan.rainbowav.demo"
EXTRA=$(echo ${PKGS[@]} $MODULES | tr ' ' '\n' | sort -u | paste -sd:)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ "${ASSETS[@]}"
