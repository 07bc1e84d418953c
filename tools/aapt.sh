#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, their classes into target/aar-classes (for kotlinc)
# and target/classes (for javac and the tests), and
# compiles the app's res with the AARs' res through Debian's aapt:
# R.java for the app and each library package, the resource apk, and Robolectric's test_config.
set -eu
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
args=() pkgs=""
for a in "$t"/aars/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for c in aar-classes classes; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/$c" -x 'META-INF/*'
  done
done
for d in "$t"/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
assets=src/main/assets; mkdir -p "$assets"
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A "$assets" --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/$assets
android_custom_package=obvelor.com.mangaauto
EOT
