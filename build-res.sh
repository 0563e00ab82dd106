#!/usr/bin/env bash
# Unpacks the support libraries' AARs (Maven puts no AAR on a class path) and makes R with aapt.
# $1 = target folder, $2 = the framework-res.apk that aapt links against.
set -euo pipefail
target=$1
framework=$2
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  classes="$target/classes"
  case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  [ "$classes" = "$target/test-classes" ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
# The project's own Manifest.java is committed; aapt's copy would clash with it.
rm -f "$target/generated-sources/r/app/cre/ru/cre/Manifest.java"
