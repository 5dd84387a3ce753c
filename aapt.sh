#!/bin/bash
# Makes R for the app and every library package with Debian's aapt, unpacks the AARs' classes,
# and tells Robolectric where the manifest and resources are.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PK="com.giljulio.imagepicker"
for a in $T/aars/*.aar; do n=$(basename $a .aar); d=$T/aar/$n; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && RES="$RES -S $d/res"
  PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $RES \
  -A src/main/assets --auto-add-overlay --extra-packages $PK \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zalranor.inspectionreporttool
P
