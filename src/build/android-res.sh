#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path, and runs Debian's aapt over the app's
# and the libraries' resources: R (final ids) for every package, and the resource package that
# Robolectric loads (named in test_config.properties).
set -e
T=target
rm -rf $T/aar $T/assets
mkdir -p $T/aar $T/assets $T/gen-r $T/classes $T/test-classes/com/android/tools
S=; P=
for a in $T/aars/*.aar $T/test-aars/*.aar; do
  d=$T/aar/$(basename $a .aar)
  mkdir -p $d
  unzip -qo $a -d $d
  case $a in $T/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $out -x 'META-INF/*'; fi
  done
  case $a in $T/test-aars/*) continue ;; esac
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
  if [ -d $d/assets ]; then cp -r $d/assets/. $T/assets/; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
aapt package -f -m --auto-add-overlay -J $T/gen-r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelleria.share\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
