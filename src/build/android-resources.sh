#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars (their classes onto the class path, their res for
# aapt), runs aapt, which writes the resource apk and the R classes, and tells Robolectric where
# the manifest and the resource apk are. $2 is the JDK (for keytool).
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=()
pkgs=com.talnefen.popuprate:io.appstat.sdk
for scope in compile runtime provided test; do
  [ -d "$out/aars/$scope" ] || continue
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for aar in "$out/aars/$scope"/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
# the stand-in server's key pair for the RTB and analytics hosts (stubs/server), also the tests' trust store
[ -f "$out/stub-server.p12" ] || "$2/bin/keytool" -genkeypair -keystore "$out/stub-server.p12" -storepass stand-in \
  -alias rtb -keyalg RSA -validity 3650 -dname CN=gateway.rtb-host.example \
  -ext SAN=dns:gateway.rtb-host.example,dns:gateway.analytics.example
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.velveria.geography_test\n' \
  "$root/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
