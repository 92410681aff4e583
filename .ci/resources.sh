#!/usr/bin/env bash
# Links the app's and the AndroidX AARs' resources with aapt2 into R classes and target/resources.apk,
# and puts the AARs' classes on the class paths (run by Maven in generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r
mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-classes
res=() pkgs=()
unpack() { # aar, classes dir, link its resources (yes/no)
  local aar=$1 out=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$out" && unzip -qo "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ "$3" = yes ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    aapt2 compile --dir "$out/res" -o $T/flat/$(basename "$out").zip
    res+=(-R $T/flat/$(basename "$out").zip)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/classes yes; done
for aar in $T/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes no; done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --warn-manifest-validation -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${res[@]}" -R $T/flat/app.zip --java $T/generated-sources/r ${extra:+--extra-packages $extra} \
  -o $T/resources.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.aw.mandalaapp
PROPS
