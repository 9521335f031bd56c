#!/usr/bin/env bash
# Readies the build: copies src/main/java less the sources listed in build/sources-left-out.txt
# (all of it with -Dleftout.ignore=true), unpacks the classes of the AAR libraries, and links
# the app's resources with theirs (aapt): R classes into target/generated-sources/r, the
# resource apk for Robolectric into target.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; ignore=${1:-false}; build=",${2:-},"
rm -rf $t/built-src; mkdir -p $t/built-src $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
cp -r src/main/java/. $t/built-src/
if [ "$ignore" != true ]; then
  grep -v '^\s*\(#\|$\)' build/sources-left-out.txt | while read -r f tag _; do
    [[ $build == *",${tag%:},"* ]] || rm -rf "$t/built-src/$f"
  done
fi
res=(-S src/main/res); pkgs=(com.torlator.shared)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.abc.abcnews
P
