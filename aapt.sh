#!/usr/bin/env bash
# Unpacks the support AARs (classes into the build's classes, res for aapt) and makes R and the resource APK.
# Usage: bash aapt.sh <build dir>
set -e
out=$1; gen=$out/generated-sources/aapt
mkdir -p "$out/classes" "$out/test-classes" "$gen" "$out/aar"
res=()
for a in "$out"/aars/*.*.aar "$out"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=$out/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $a in */test-aars/*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --custom-package com.netease.ttsbk.activity \
  --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.fragment \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$out/app.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.netease.ttsbk.activity
PROPS
