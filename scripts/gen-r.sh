#!/bin/bash
# Makes R with Debian's aapt from src/main/res and the AARs' res, and points Robolectric at the resource apk.
# Run by Maven in generate-sources; $1 is the build directory.
set -e
out=$1
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/classes"
res=(); pk=(com.ixtevel.resources); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for a in "$out"/aars/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" --auto-add-overlay
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$out/test-classes/com/android/tools/test_config.properties"
