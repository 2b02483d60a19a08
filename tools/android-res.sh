#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-files: their classes go into target/classes, their res
# through Debian's aapt (app res first) into R.java and target/aapt/resources.ap_, which Robolectric loads;
# aidl files are compiled by Debian's aidl. Usage: android-res.sh <target dir> <project dir>
set -e
T="$1"; B="$2"; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res aidl unzip" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/aapt"
S=""; P=""; A=""; [ -d "$B/src/main/assets" ] && A="$B/src/main/assets"
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue; d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; fi; done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
# a class in src/main/java or stubs/java replaces the unpacked library class of the same name
for src in "$B/src/main/java" "$B/stubs/java"; do
  [ -d "$src" ] || continue
  ( cd "$src" && find . -name '*.java' ) | while read -r s; do c="$T/classes/${s%.java}"; rm -f "$c.class" "$c"\$*.class; done
done
for a in $(find "$B/src/main/aidl" "$B/stubs/aidl" -name '*.aidl' 2>/dev/null | xargs -r grep -lE '^ *(oneway +)?interface '); do
  inc="${a%%/aidl/*}/aidl"; aidl --lang=java -I"$inc" -o"$T/generated-sources/r" "$a"; done
aapt package -f -m --auto-add-overlay ${P:+--extra-packages ${P#:}} -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" $S ${A:+-A "$A"} -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
cp "$B/src/main/AndroidManifest.xml" "$T/aapt/AndroidManifest.xml"
