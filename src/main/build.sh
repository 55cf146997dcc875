#!/usr/bin/env bash
# The Android steps of the Maven build, run in generate-sources with the compile classpath as $1:
# generates greenDAO's Entity package from the schema, puts each AAR's classes on the classpath and
# compiles src/main/res with the AARs' resources into the R classes and the resource apk that
# Robolectric loads.
set -eu
out=target
rm -rf $out/aar
mkdir -p $out/aar $out/generated-sources/greendao $out/generated-sources/r $out/classes $out/test-classes/com/android/tools
java -cp "$1" src/main/greendao/DatabaseSchema.java $out/generated-sources/greendao

res=(-S src/main/res)
packages=()
for aar in $out/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -F $out/resources.apk --extra-packages "$(IFS=:; echo "${packages[*]}")"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$out/resources.apk" \
  "$PWD/src/main/AndroidManifest.xml" > $out/test-classes/com/android/tools/test_config.properties
