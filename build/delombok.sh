#!/bin/sh
# Expands lombok's annotations in the module's sources that use them (lombok's delombok) into
# target/generated-sources/delombok/src, which the build compiles in their place: javac here runs without annotation
# processing, so the originals stay out of the build (buildset leaves them out; the extra src/ level keeps its
# excludes from matching the copies). A copy that does not compile against the rest of the sources is not written.
# Usage: build/delombok.sh MODULE_DIR LOMBOK_JAR CLASSPATH_FILE
set -e
module=$(cd "$1" && pwd)
src=$module/src/main/java
out=$module/target/generated-sources/delombok/src
cp="$2:$(cat "$3")"
rm -rf "$module/target/generated-sources/delombok" "$module/target/delombok-check"
mkdir -p "$out" "$module/target/delombok-check"
for f in $(grep -rlE '^import lombok|@lombok\.' --include=*.java "$src"); do
    rel=${f#$src/}
    mkdir -p "$out/$(dirname "$rel")"
    java -jar "$2" delombok -q -e UTF-8 -f generated:skip -p -c "$cp" -s "$src" "$f" > "$out/$rel" 2>/dev/null
done
for f in $(find "$out" -name '*.java'); do
    if javac -nowarn -proc:none -implicit:none -encoding UTF-8 -d "$module/target/delombok-check" -cp "$cp" \
            -sourcepath "$out:$src:$module/target/generated-sources/r" "$f" 2>&1 | grep -q "^$f:[0-9]*: error"; then
        echo "delombok: $f does not compile, left out"
        rm "$f"
    fi
done
