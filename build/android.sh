#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied, merges their classes (androidx first, so
# its copies of shared classes win), and links the app's and libraries' resources with aapt.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=""
PKGS=""
for aar in $(ls $T/aar/*/androidx.*.aar) $(ls $T/aar/*/*.aar | grep -v /androidx\\.); do
  name=$(basename $aar .aar)
  dir=$T/aar-x/$name
  unzip -qo $aar -d $dir
  out=$T/classes
  case $aar in */test/*) out=$T/test-classes ;; esac
  [ -f $dir/classes.jar ] && unzip -qn $dir/classes.jar -d $out
  case $aar in *support-compat*|*/test/*) continue ;; esac
  if [ -d $dir/res ]; then
    find $dir/res -name 'values*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    RES="$RES -S $dir/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -A src/main/assets \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages ${PKGS#:} -S src/main/res $RES
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
