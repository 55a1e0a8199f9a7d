#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by exec-maven-plugin).
#   android-build.sh classes <aar-files-dir> <aars-dir> <dest-classes-dir>
#       unpacks every *.aar (copied there by maven-dependency-plugin) into <aars-dir>/<name>/,
#       then puts its classes (classes.jar and libs/*.jar) into dest
#   android-build.sh resources <aars-dir> <manifest> <res-dir> <assets-dir> <gen-dir> <out-ap_>
#       runs aapt: R.java for the app package and for every AAR's package (same ids),
#       and a binary resource apk (resources.arsc + compiled xml + assets) for Robolectric
set -euo pipefail
mode=$1; shift
JAR=${JAR:-jar}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

case "$mode" in
classes)
  files=$1; aars=$2; dest=$3
  mkdir -p "$dest" "$aars"
  dest=$(cd "$dest" && pwd)
  shopt -s nullglob
  for f in "$files"/*.aar; do
    f=$(cd "$(dirname "$f")" && pwd)/$(basename "$f")
    d="$aars/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
  done
  for d in "$aars"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      j=$(cd "$(dirname "$j")" && pwd)/$(basename "$j")
      (cd "$dest" && "$JAR" xf "$j")
    done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
  ;;
resources)
  aars=$1; manifest=$2; res=$3; assets=$4; gen=$5; out=$6
  command -v "$AAPT" >/dev/null || { echo "aapt not found: run tools/install-debian-deps.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
  [ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
  args=(package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$FRAMEWORK_RES" -J "$gen" -F "$out")
  [ -d "$res" ] && args+=(-S "$res")
  [ -d "$assets" ] && args+=(-A "$assets")
  pkgs=()
  shopt -s nullglob
  for d in "$aars"/*/; do
    if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then args+=(-S "${d}res"); fi
    if [ -d "${d}assets" ] && [ -n "$(ls -A "${d}assets")" ]; then args+=(-A "${d}assets"); fi
    if [ -f "${d}AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  if [ ${#pkgs[@]} -gt 0 ]; then
    args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
  fi
  mkdir -p "$gen" "$(dirname "$out")"
  "$AAPT" "${args[@]}"
  # the app's own Manifest.java (first commit) is the one compiled
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
  rm -f "$gen/${pkg//.//}/Manifest.java"
  ;;
*) echo "unknown mode $mode" >&2; exit 2;;
esac
