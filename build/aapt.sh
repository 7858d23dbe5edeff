#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes go to target/classes, the
# test ones' to target/test-classes), then links src/main/res with the res/ of every AAR through
# Debian's aapt, against the framework-res.apk that Debian ships: writes R.java for the app and for
# each library package, the resources APK, and the test_config.properties through which
# Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
gen=$target/generated-sources/aapt
rm -rf "$gen" "$target/aars"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
unpack() {  # unpack AAR CLASSES-DIR
    local dir=$target/aars/$(basename "$1" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in "$target"/aar-files/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aar-files/*.aar; do unpack "$aar" "$target/test-classes"; done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

# The app keeps its own Manifest.java.
rm -f "$gen/com/callevex/replaymstrot/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.callevex.replaymstrot
PROPS
