#!/bin/sh
# Builds the stand-in of the maker's framework resource package (package id 0x02), which the maker's phones hold
# beside Android's own framework resources and which this host lacks. It holds just the three interpolators that
# the app loads by number (0x020800ac, 0x020800ad, 0x02080004); the code shows nothing of their curves, so these
# are plain standard curves. Writes target/classes/maker-framework-res.apk (on the class path), which the tests'
# host hook (002_com's MakerFrameworkResources) adds to the system's resources, as the maker's phone has them.
set -e
cd "$(dirname "$0")"
mkdir -p target/framework-res target/classes
aapt2 compile --dir framework-res/res -o target/framework-res/res.zip
aapt2 link -o target/classes/maker-framework-res.apk -I /usr/share/android-framework-res/framework-res.apk \
    --manifest framework-res/AndroidManifest.xml --package-id 0x02 --allow-reserved-package-id \
    --stable-ids framework-res/ids.txt --min-sdk-version 26 target/framework-res/res.zip
