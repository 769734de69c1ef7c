#!/bin/sh
# Runs Debian's aapt over a module's resources and those of the AARs: writes R.java for the
# manifest's package and for every other R package that the sources import (a package whose R or
# R$x classes the sources hold themselves is left to them), the resource apk target/resources.ap_, and the
# test_config.properties that points Robolectric's binary resource mode at it.
# Usage: build/aapt.sh MODULE_DIR AARS_UNPACKED_DIR
set -e
module=$(cd "$1" && pwd)
aars=$2
src=$module/src/main
out=$module/target
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res="-S $src/res"
[ -d "$src/res" ] || { mkdir -p "$out/empty-res"; res="-S $out/empty-res"; }
pkgs=""
for d in "$aars"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # Debian's aapt reads <item type="id"> but not the newer <id> tag.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"( */>\|></id>)|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
own=$(grep -rhoE '^package [a-zA-Z0-9_.]+' --include=R.java --include='R$*.java' "$src/java" 2>/dev/null | sed 's/package //')
pkgs="$pkgs $(grep -rhoE '^import [a-zA-Z0-9_.]+\.R(\.[a-z]+)?;' --include=*.java "$src/java" | sed -E 's/^import ([a-zA-Z0-9_.]+)\.R(\.[a-z]+)?;/\1/')"
# ... and for every R package that the sources name in full (a.b.R.string.x).
pkgs="$pkgs $(grep -rhoE '(^|[^a-zA-Z0-9_.])[a-z][a-zA-Z0-9_]*(\.[a-zA-Z0-9_]+)*\.R\.[a-z]+\.' --include=*.java "$src/java" | sed -E 's/^[^a-z]//; s/\.R\.[a-z]+\.$//' | grep -vx -e android -e com.android.internal || true)"
manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$src/AndroidManifest.xml" | head -1)
extra=$(for p in $pkgs; do echo "$p"; done | sort -u | grep -vxF -e "$manifest_pkg" $(for o in $own; do printf -- '-e %s ' "$o"; done) | paste -sd: -)
assets=""
[ -d "$src/assets" ] && assets="-A $src/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$src/AndroidManifest.xml" $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=$manifest_pkg
PROPS
