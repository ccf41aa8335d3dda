#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and runs Debian's aapt: R for the app and the
# AARs, and the resource package that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
build_dir=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build_dir/classes" "$build_dir/test-classes/com/android/tools" "$build_dir/generated-sources/r"
res=() packages=()
for file in $(find "$build_dir/aars" -name '*.aar' | sort); do
  aar=${file%.aar}
  [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  out="$build_dir/classes"
  case "$aar" in */androidx/test/*) out="$build_dir/test-classes";; esac
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$build_dir/generated-sources/r" -F "$build_dir/app.ap_" --extra-packages "$extra"
cat > "$build_dir/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$build_dir/app.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.belnetia.dseelabsuperapp
PROPS
