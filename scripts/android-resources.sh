#!/usr/bin/env bash
# Does the Android Gradle plugin's part for this Maven build: unpacks the AARs that Maven resolved
# (their classes into target/classes, test-only ones into target/test-classes), links the app's
# and the AARs' resources with Debian's aapt into target/resources.ap_ and one R.java per library
# package, and tells Robolectric where manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # $1: aar, $2: folder for its classes
    local d=$t/aar/$(basename "$1" .aar) j
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
}

res=() packages=()
for aar in $(tr ':' ' ' < "$t/aars-runtime.txt"); do
    unpack "$aar" "$t/classes"
    d=$t/aar/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then
        # aapt (API 29) reads neither aapt2's <id name=".."/> nor attributes newer than its framework.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
for aar in $(tr ':' ' ' < "$t/aars-test.txt"); do
    grep -q "$aar" "$t/aars-runtime.txt" || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The app's own R.java is the project's, in src/main/java.
rm "$t/generated-sources/r/de/gardemex/widget/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=de.gardemex.widget
PROPS
