#!/usr/bin/env bash
# Generates R.java (app package + every AAR's package) and target/resources.ap_ with Debian's aapt.
# usage: aapt-r.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
base=$1; build=$2; fw=$3
res_root=$build/aar-res
rm -rf "$res_root"; mkdir -p "$res_root" "$build/generated-sources/r"
args=(-S "$base/src/main/res")
pkgs=()
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$res_root/$name" 2>/dev/null || true
  [ -d "$res_root/$name/res" ] || continue
  [ -n "$(find "$res_root/$name/res" -type f -print -quit)" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$res_root/$name/AndroidManifest.xml" | head -1)
  args+=(-S "$res_root/$name/res")
  pkgs+=("$pkg")
done
python3 "$(dirname "$0")/fix-aar-res.py" "$res_root"/*/res
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "${args[@]}" \
  -I "$fw" -J "$build/generated-sources/r" -F "$build/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
