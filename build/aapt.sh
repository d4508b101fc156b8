#!/bin/bash
# Unpacks the AARs that Maven copied into target/, puts their classes on the class path and runs
# Debian's aapt once over the app's and the libraries' resources, making the resource apk and the
# R classes. Run by Maven in generate-sources; $1 is the JDK's jar tool.
set -e
JAR="$1"
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r && mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/android $T/generated-sources/r
RES_ARGS=()
PACKAGES=()
unpack() { # $1 aar, $2 classes folder
    local dir=$T/aar-unpacked/$(basename "$1" .aar)
    mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$OLDPWD/$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && "$JAR" xf "$OLDPWD/$j")
    done
    rm -rf "$2/META-INF"
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
    fi
    return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
cp src/main/AndroidManifest.xml $T/android/AndroidManifest.xml
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $T/android/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/android/app-resources.apk -J $T/generated-sources/r --extra-packages "$EXTRA"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/android/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/app-resources.apk
android_custom_package=com.telreza.econnect
PROPS
