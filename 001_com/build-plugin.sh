#!/bin/sh
# Builds the media plug-in with Debian's aapt2 and aapt and with dx (from dex2jar's d2j-external).
#   build-plugin.sh resources
#       target/resources.ap_: the resources with exactly the ids of the hand-written R.java (which
#       PluginResourceIds repeats), and the test_config.properties that points Robolectric at it.
#   build-plugin.sh apk DX_JAR ANDROID_JAR GSON_JAR
#       target/plugin/qqmusic_plugin.apk: those resources and a classes.dex of the plug-in's classes,
#       the music app's client API (from stubs/) and gson; copied into 002_com's assets, where the
#       host's R.array.plugin_apk_path names it.
set -e
cd "$(dirname "$0")"
pkg=com.huawei.draleria.qqmusic.plugin
out=target/plugin
case "$1" in
resources)
    rm -rf "$out/r"
    mkdir -p "$out" target/test-classes/com/android/tools
    awk -v pkg="$pkg" '/static final class/ {type = $5} /static final int/ {sub(/;/, "", $7); print pkg ":" type "/" $5 " = " $7}' \
        src/main/java/com/huawei/draleria/qqmusic/plugin/R.java | sort > "$out/ids.txt"
    aapt2 compile --dir src/main/res -o "$out/res.zip"
    aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
        --manifest src/main/AndroidManifest.xml --stable-ids "$out/ids.txt" --java "$out/r" "$out/res.zip"
    # Every resource must have the id that R.java gives it, and no resource may be missing or extra.
    awk -v pkg="$pkg" '/static final class/ {type = $5} /static final int/ {split($5, a, "="); print pkg ":" type "/" a[1] " = " a[2]}' \
        "$out/r/com/huawei/draleria/qqmusic/plugin/R.java" | sed 's/;$//' | sort > "$out/ids-made.txt"
    diff "$out/ids.txt" "$out/ids-made.txt"
    cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
    ;;
apk)
    rm -rf "$out/lib" "$out/dex"
    mkdir -p "$out/lib" "$out/dex"
    javac -nowarn --release 8 -d "$out/lib" -cp "$3" ../stubs/src/main/java/com/tencent/qqmusic/third/api/contract/*.java
    (cd "$out/lib" && unzip -q -o "$4" 'com/*')
    java -cp "$2" com.android.dx.command.Main --dex --min-sdk-version=26 --output="$out/dex/classes.dex" \
        target/classes "$out/lib"
    cp target/resources.ap_ "$out/qqmusic_plugin.apk"
    touch -d '1980-01-02 00:00:00' "$out/dex/classes.dex"
    (cd "$out/dex" && aapt add ../qqmusic_plugin.apk classes.dex > /dev/null)
    mkdir -p ../002_com/src/main/assets
    cmp -s "$out/qqmusic_plugin.apk" ../002_com/src/main/assets/qqmusic_plugin.apk \
        || cp "$out/qqmusic_plugin.apk" ../002_com/src/main/assets/qqmusic_plugin.apk
    ;;
esac
