#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): unzips the AAR dependencies, makes R
# and target/resources.ap_ with aapt, the stand-in server's keys, and a kotlin-android-extensions
# jar that the unshaded compiler loads. Usage: prepare.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar-classes" "$target/aar-test-classes" "$target/aar-res" "$target/generated-sources/r"

compile_aars=$(tr ':' '\n' < "$target/aars-compile.txt")
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars.txt"); do
  name=$(basename "$aar" .aar)
  work="$target/aar-res/$name"
  rm -rf "$work" && mkdir -p "$work"
  unzip -q -o "$aar" -d "$work"
  if grep -qxF "$aar" <<< "$compile_aars"; then
    dest="$target/aar-classes"
    [ -d "$work/res" ] && res_args+=(-S "$work/res")
    if [ -s "$work/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
    fi
  else
    dest="$target/aar-test-classes"
  fi
  for jar in "$work/classes.jar" "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

bash "$base/stubs/server/make-keys.sh" "$target/standin"

kae="$target/kae"
if [ ! -f "$kae/kotlin-android-extensions-unshaded.jar" ]; then
  java "$base/build/UnshadeJar.java" "$kae/kotlin-android-extensions.jar" "$kae/kotlin-android-extensions-unshaded.jar"
fi
