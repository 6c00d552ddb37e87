#!/usr/bin/env bash
# Turns the AARs that Maven copied to target/aars into what javac, aapt and Robolectric read:
# each AAR's classes go to target/classes, its res/ and manifest to a folder of its own; then aapt
# makes every R class and the resource apk, and test_config.properties tells Robolectric where.
# Usage: android-resources.sh <target dir> <capacitor src/main dir>
set -euo pipefail
target=$1
capacitor=$2
main=$(cd "$(dirname "$0")" && pwd)/src/main

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_dirs=(-S "$main/res" -S "$capacitor/res")
packages=com.getcapacitor.android
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qqo "$aar" 'res/*' AndroidManifest.xml classes.jar -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        unzip -qqo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # Debian's aapt does not read <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dir/res")
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$main/AndroidManifest.xml" -A "$main/assets" -A "$capacitor/assets" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=rbi.android.app
EOF
