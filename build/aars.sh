#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aars: their classes (classes.jar and
# libs/*.jar) go onto the class path (TARGET/classes, or TARGET/test-classes for test AARs); their res/
# folders and packages go to Debian's aapt, which makes R for the app and every R package the code uses
# and the resource table that Robolectric reads (TARGET/resources.ap_ through test_config.properties).
# Usage: aars.sh TARGET APP_PACKAGE R_PACKAGES(colon separated)
set -euo pipefail
target=$1 app=$2 rpackages=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      rc=0; unzip -qqo "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1 || rc=$?
      [ $rc -eq 0 ] || [ $rc -eq 11 ]  # 11: the jar had no META-INF to leave out
      # Kotlin finds a library's top-level functions (e.g. viewModelScope) through its META-INF/*.kotlin_module
      rc=0; unzip -qqo "$jar" 'META-INF/*.kotlin_module' -d "$out" >/dev/null 2>&1 || rc=$?
      [ $rc -eq 0 ] || [ $rc -eq 11 ]  # 11: none in this jar
    done
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}:$rpackages")
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# and.ixriza.adaptiveicon.R is the project's own, with fixed ids: no R is generated for it
rm -rf "$gen/and/ixriza/adaptiveicon"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
