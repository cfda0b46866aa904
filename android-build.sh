#!/usr/bin/env bash
# Called by Maven in generate-sources (pom.xml): unpacks the Android libraries that Maven copied
# (AARs and the viewpagerindicator apklib), puts their classes on the class paths, copies the apklib
# sources the app uses, and runs Debian's aapt over the app's res and the libraries' res. aapt writes
# R.java for the app and for every library package, and the resource package Robolectric loads.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")"
res=() packages=()
for lib in "$target"/libs/*.aar "$target"/libs/*.apklib "$target"/testlibs/*.aar; do
  dir=${lib%.*}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
  case $lib in
    */testlibs/*) unzip -qo "$dir/classes.jar" -d "$target/test-classes"; continue ;;
    *.aar) unzip -qo "$dir/classes.jar" -d "$target/classes" ;;
    *.apklib) mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
      cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
        "$target/generated-sources/apklib/com/viewpagerindicator/" ;;
  esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$target/resources.ap_"
