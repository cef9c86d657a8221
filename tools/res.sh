#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar: their classes go to
# target/classes, their res folders are made readable for Debian's aapt (v1), then aapt
# compiles the app's and the libraries' resources into target/resources.ap_ and writes an
# R.java for the app and for every library package (same ids), for Robolectric to load.
# Needs: apt-get install aapt android-framework-res unzip python3
set -e
T=${1:-target}; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
S=""; P=""
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/MANIFEST.MF" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
python3 "$(dirname "$0")/fixres.py" $A
# Debian's framework-res is API 29; AndroidX core declares android:lStar (API 31, id 0x0101063b).
rm -rf $T/generated-sources/r
mkdir -p $T/lstar/res/values $T/generated-sources/r
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
printf '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101063b"/></resources>' > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I $FW -I $T/lstar/lstar.apk -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_ 2>&1 | grep -v 'ResourceType W' || true
test -f $T/resources.ap_
python3 "$(dirname "$0")/bindings.py" src/main/res $T/generated-sources/r
# Robolectric reads this file from the test class path (binary resources mode, the default).
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$(cd $T && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.example.alletec \
  > $T/test-classes/com/android/tools/test_config.properties
