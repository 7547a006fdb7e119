#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res and manifest
# kept beside), then has Debian's aapt make R for the app and for every AAR's package, plus the
# resource apk and the config through which Robolectric finds them.
set -euo pipefail
t=target
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
aars=$(find $t/aars -name '*.aar' | sort)
if [ "$aars" != "$(cat $t/aar/.done 2>/dev/null)" ]; then
  for f in $aars; do
    d=$t/aar/$(echo "${f#$t/aars/}" | tr / _)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  done
  echo "$aars" > $t/aar/.done
fi
res=() pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalmerex.cloudtrans
PROPS
