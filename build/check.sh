#!/usr/bin/env bash
# Quick compile check for developers (not used by the build): links res/ with aapt and compiles
# src/main/java, stubs/java and stubs/server/java into a private temporary folder, printing javac's
# errors. Run `mvn -q generate-sources` once first (it unpacks the AARs into target/classes).
# Usage: bash build/check.sh [grep pattern to keep only some files' errors]
set -uo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
[ -f target/cp.txt ] || mvn -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
cp=$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:):target/classes
res=(-S src/main/res); [ -d stubs/res ] && res+=(-S stubs/res)
pkgs=(); for d in target/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$tmp/r" "$tmp/out"
if ! aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$tmp/r" > "$tmp/aapt.log" 2>&1; then
  echo "== aapt failed:"; cat "$tmp/aapt.log"; exit 1
fi
find src/main/java stubs/java stubs/server/java "$tmp/r" -name '*.java' 2>/dev/null > "$tmp/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -cp "$cp" -d "$tmp/out" -s "$tmp/out" @"$tmp/files" > "$tmp/javac.log" 2>&1
rc=$?
if [ $# -gt 0 ]; then grep -A3 -E "$1" "$tmp/javac.log"; else cat "$tmp/javac.log"; fi
echo "== javac exit $rc; $(grep -c ': error:' "$tmp/javac.log") errors in all"
