#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the support AARs and the number picker apklib,
# compiles the app's resources with Debian's aapt into R classes and target/resources.ap_,
# and points Robolectric at that resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/exploded $T/generated-sources/r
res_args=()
packages=com.ps.autocoach:net.simonvt.numberpicker
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/exploded/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; fi
  case "$name" in
    androidx.test.*) out=$T/test-classes ;;   # test-scoped AARs that Robolectric brings
    *) out=$T/classes
       if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
       if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
         packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
       fi ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done
np=$T/numberpicker
if [ ! -d $np ]; then mkdir -p $np && unzip -q -o $T/aar/net.simonvt.android-numberpicker-*.apklib -d $np; fi
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $np/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
