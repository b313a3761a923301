#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources). Puts the classes of the AARs that
# maven-dependency-plugin copied to target/aar/{main,test} into target/{classes,test-classes}, and runs
# Debian's aapt to make R.java (app + every library package) and the resource APK Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar/x $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$d"; unzip -qo "$aar" classes.jar "libs/*.jar" "res/*" AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done
    # aapt (v1) does not know the <id name=".."/> shorthand of newer AARs; Debian's framework-res.apk
    # (API 29) lacks android:lStar, which androidx.core's ColorStateListItem names
    [ ! -d "$d/res" ] || { find "$d/res" -path "*/values*" -name "*.xml" -exec sed -i \
      -e 's#<id name=#<item type="id" name=#' -e 's#<attr name="android:lStar"/>##' {} +; res+=(-S "$d/res"); }
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.normevo.halloweenpumpkinlx666
PROPS
