#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AARs, runs aapt to make R and the resource
# table, and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # $1: folder of .aar files, $2: where their classes go
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -qo "$a" -d "$d"
      if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" || [ $? -eq 11 ]; fi
    fi
  done
  rm -rf "$2/META-INF"
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
res=(); pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorvavio
PROPS
