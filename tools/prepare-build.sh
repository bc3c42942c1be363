#!/usr/bin/env bash
# Build steps that no Maven plugin does here, run by Maven in generate-sources from the project root:
# - unpacks the AARs that copy-dependencies left in target/aars (main/ and test/): their classes go
#   onto the class path (target/classes, target/test-classes), their res/ folders to aapt;
# - Debian's aapt makes R (for the app, vasili.voice.changer and each AAR) and the resource apk;
# - writes com/android/tools/test_config.properties, through which Robolectric finds the app;
# - gcc builds the stand-in native libraries from stubs/native into target/native.
set -euo pipefail
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

res=(-S "$top/src/main/res")
packages=vasili.voice.changer
for scope in main test; do
    classes=$t/classes
    [ "$scope" = main ] || classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$classes"
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        fi
    done
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -A "$top/src/main/assets" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.zendevio.voicechanger
EOF

jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$t/native/libexample.so" "$top/stubs/native/example.c" -lpthread
gcc -shared -fPIC -o "$t/native/libstlport_shared.so" -x c /dev/null
