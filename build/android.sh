#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project root. Unpacks each AAR that Maven copied to
# target/aar: its classes.jar and libs/*.jar go to target/aar-jars for the class path. Then links all
# Android resources, the libraries' and the app's, with aapt2 against the framework: R.java for the
# app and every library package in target/generated-sources/r, and the resource apk that Robolectric
# reads, target/resources.ap_.
set -euo pipefail
out=target
rm -rf "$out/aar-jars" "$out/aapt" "$out/generated-sources/r"
mkdir -p "$out/aar-jars" "$out/aapt" "$out/generated-sources/r"
links=()
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$out/aar-jars/$name.jar"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && cp "$jar" "$out/aar-jars/$name-$(basename "$jar")"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/aapt/$name.zip"
    links+=(-R "$out/aapt/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$out/aapt/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml "${links[@]}" -R "$out/aapt/app.zip" --auto-add-overlay \
  --java "$out/generated-sources/r" --custom-package com.altarix.viberatorapp \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$out/resources.ap_"
