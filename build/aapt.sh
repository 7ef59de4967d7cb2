#!/bin/bash
# Resource step of the Maven build (pom.xml runs it after copying the aar dependencies into target/aars):
# unpacks each aar, puts its classes into target/classes, makes R (target/generated-sources/r) and the
# resource apk with aapt, and points Robolectric at them (com/android/tools/test_config.properties).
set -e
shopt -s nullglob
cd "$(dirname "$0")/.."
T=$PWD/target
res=(-S src/main/res) assets=() pkgs=app:app.quiz
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in $(find "$T/aars" -name '*.aar' | sort); do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  # lifecycle-runtime's values use <id name=.../>, which aapt 1 rejects; nothing needs its res
  if [[ -d $d/res && $d != */lifecycle-runtime/* ]]; then res+=(-S "$d/res"); fi
  pkgs+=:$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" -0 mp3 --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixtebex.frenchforkid
END
