#!/bin/sh
# Expands lombok's annotations in the module's sources that use them, kept in src/main/lombok (lombok's delombok),
# into target/generated-sources/delombok, which the build compiles: javac here runs without annotation processing.
# A copy that does not compile against the rest of the sources is not written.
# Usage: build/delombok.sh MODULE_DIR LOMBOK_JAR CLASSPATH_FILE
set -e
module=$(cd "$1" && pwd)
src=$module/src/main/lombok
out=$module/target/generated-sources/delombok
cp="$2:$(cat "$3")"
rm -rf "$out" "$module/target/delombok-check"
mkdir -p "$out" "$module/target/delombok-check"
for f in $(grep -rlE '^import lombok|@lombok\.' --include=*.java "$src"); do
    rel=${f#$src/}
    mkdir -p "$out/$(dirname "$rel")"
    java -jar "$2" delombok -q -e UTF-8 -f generated:skip -p -c "$cp" -s "$src:$module/src/main/java" "$f" > "$out/$rel" 2>/dev/null
done
for f in $(find "$out" -name '*.java'); do
    if javac -nowarn -proc:none -implicit:none -encoding UTF-8 -d "$module/target/delombok-check" -cp "$cp" \
            -sourcepath "$out:$module/src/main/java:$module/target/generated-sources/r" "$f" 2>&1 | grep -q "^$f:[0-9]*: error"; then
        echo "delombok: $f does not compile, left out"
        rm "$f"
    fi
done
