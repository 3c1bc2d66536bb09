#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that Maven copied
# to target/aar and target/aar-test, puts their classes on the class path (target/classes and
# target/test-classes), and makes R and the resource apk with Debian's aapt for the app and every
# library whose classes read their R. Robolectric finds the apk through test_config.properties.
# Usage: bash aapt.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes/com/android/tools" "$t/test-classes"

res=(-S src/main/res)
packages=()
unpack() { # <aar> <classes dir>
    local d="$t/aar-x/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    [ -d "$d/res" ] || return 0
    # aapt (API 29) knows neither android:lStar (API 31) nor the <id> tag in values files.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e '/<attr name="android:lStar"/d' \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    local package
    package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is the app's own source (src/main/java/androidx/cardview/R.java).
    if [ -s "$d/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
}
for aar in "$t"/aar/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do unpack "$aar" "$t/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I "$framework" -A src/main/assets \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

# androidx.core's classes read ColorStateListItem_android_lStar, which aapt could not declare.
core_r="$t/generated-sources/r/androidx/core/R.java"
sed -i -E 's#^([[:space:]]*)public static( final)? int ColorStateListItem_lStar *= *([0-9]+);#&\n\1public static\2 int ColorStateListItem_android_lStar = \3;#' "$core_r"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garsano.khchess
EOF
