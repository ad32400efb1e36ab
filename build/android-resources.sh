#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class paths, res for aapt), runs aapt once to make the R classes and the
# resource apk, and points Robolectric at them. Called by the pom in generate-sources: $1 target dir, $2 framework apk.
set -euo pipefail
target=$1 framework=$2
base=$(pwd)
unpack() { # $1 aar folder, $2 classes folder
    for aar in "$target/aar-files/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$1/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
            done
        fi
    done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=() packages=tv.zenvotor.smartclientandroid.lib
for dir in "$target"/aar/main/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    fi
done
if [ -d stubs/res ]; then res_args+=(-S stubs/res); packages+=:com.google.android.exoplayer2.ui; fi

apk="$target/android/resources.ap_"
newest=$(find src/main/res src/main/assets src/main/AndroidManifest.xml stubs/res -newer "$apk" 2>/dev/null | head -n1 || true)
if [ ! -e "$apk" ] || [ -n "$newest" ]; then
    mkdir -p "$target/android" "$target/generated-sources/r"
    assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
        -S src/main/res "${res_args[@]}" "${assets[@]}" \
        -J "$target/generated-sources/r" -F "$apk" --extra-packages "$packages"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=tv.zenvotor.smartclientandroid.app.demo
PROPS
