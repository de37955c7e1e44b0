#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpack the support AARs, make R and the resource
# apk with Debian's aapt, build the native dictionary library, and point Robolectric at the
# resources. Run by exec-maven-plugin from pom.xml; the first argument names the step.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar dir> <classes dir> <list of res dirs> <list of packages>
  local dir=$1 classes=$2
  mkdir -p "$classes" "$target/aar-unpacked"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    local name out; name=$(basename "$aar" .aar); out="$target/aar-unpacked/$name"
    rm -rf "$out"; mkdir -p "$out"; unzip -qo "$aar" -d "$out"
    if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then echo "$out/res" >> "$3"; fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1 >> "$4"
  done
}

case "$1" in
resources)
  : > "$target/aar-res.txt"; : > "$target/aar-packages.txt"
  unpack "$target/aar" "$target/classes" "$target/aar-res.txt" "$target/aar-packages.txt"
  mkdir -p "$target/generated-sources/r" "$target/test-classes"
  # Test-only AARs (Robolectric's androidx.test) go to the test classes, never into the app.
  for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$target/aar/$(basename "$aar")" ] || { mkdir -p "$target/aar-test-only"; cp "$aar" "$target/aar-test-only/"; }
  done
  if [ -d "$target/aar-test-only" ]; then
    unpack "$target/aar-test-only" "$target/test-classes" /dev/null /dev/null
  fi
  res_args=(); while read -r r; do res_args+=(-S "$r"); done < "$target/aar-res.txt"
  packages=$(grep -v '^com.naver.android.globaldict$' "$target/aar-packages.txt" | sort -u | paste -sd: -)
  assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
  aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
  ;;
native)
  mkdir -p "$target/native"
  java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
  gcc -O2 -Wall -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libncikudict.so" "$root"/src/main/jni/*.c
  ;;
testconfig)
  mkdir -p "$target/test-classes/com/android/tools"
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.naver.android.globaldict
PROPS
  ;;
esac
