#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the classes of
# every AAR that copy-dependencies left in target/aars into target/classes, then runs aapt once over
# src/main/res and the AARs' res/ to make R (target/generated-sources/r) and target/resources.ap_,
# and writes the config Robolectric reads to find the manifest and those resources.
set -eu
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
resources=(-S src/main/res)
packages=com.ralsaren.pdfplugin:com.ralsaren.videoplugin
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id name=".."/> shorthand
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        resources+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralsaren.multiimagepickerplugin
EOF
