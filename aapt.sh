#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, makes R and the resources apk with aapt, and
# makes the certificate of the stand-in server (stubs/standin). Called by Maven (initialize phase)
# with the build folder as its argument.
set -e
T=$1; A=$T/aars; gen=$T/generated-sources/r
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$gen"
res=(); pkgs=com.bravimex.webapp.core:com.bravimex.apps.library:com.bravimex.apps.hslib:com.valvozo.android
for f in "$A"/test/*.aar; do
  n=$(basename "$f" .aar); d=$A/x/$n; out=$T/aar-test-classes
  [ -f "$A/main/$n.aar" ] && out=$T/classes
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ "$out" = "$T/classes" ]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -A src/test/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$T/resources.ap_" --extra-packages "$pkgs"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.bravimex.webapp.core\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
hosts=$(awk '{for (i = 2; i <= NF; i++) print $i}' stubs/standin/hosts | paste -sd, | sed 's/,/,dns:/g')
[ -f "$T/stand-in.jks" ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=standin -ext "SAN=dns:$hosts" -keystore "$T/stand-in.jks" -storetype JKS \
  -storepass standin -keypass standin
