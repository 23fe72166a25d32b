#!/bin/bash
# Run by the build: puts the AARs' classes, R classes and stubs/ on the class path, and links all
# resources into the APK that Robolectric loads.
set -e
cd target
res="-S ../src/main/res" packages=veldatro.restarter
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res="$res -S $dir/res" &&
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p r classes/com/android/tools
aapt package -f --auto-add-overlay -m -J r -M ../src/main/AndroidManifest.xml $res \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk -F app.apk
javac -d classes $(find r ../stubs -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=veldatro.restarter\n' \
    "$(cd .. && pwd)/src/main/AndroidManifest.xml" "$PWD/app.apk" > classes/com/android/tools/test_config.properties
