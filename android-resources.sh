#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs onto the class paths,
# makes R with aapt from the app's and the AARs' resources, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
target=$top/target
res_dirs=()
packages=()

# unpack KIND CLASSES_DIR: explodes target/aar/KIND/*.aar and puts their classes into CLASSES_DIR
unpack() {
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        out=$target/aar/$1/$(basename "$aar" .aar)
        mkdir -p "$out"
        (cd "$out" && jar xf "$aar")
        for classes in "$out/classes.jar" "$out"/libs/*.jar; do
            [ -e "$classes" ] && (cd "$2" && jar xf "$classes")
        done
        if [ "$1" = main ]; then
            [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_dirs+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack main "$target/classes"
unpack test "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.evdalix.android
EOF
