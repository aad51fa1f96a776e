#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and links the app's resources with Debian's aapt:
# R classes for the app and every AAR package, a resource package and Robolectric's test config.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"
res=(-S "$base/src/main/res") packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  case "$aar" in */test-aars/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$out"
  case "$aar" in */test-aars/*) continue ;; esac
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -z "$pkg" ] || packages+=("$pkg")
done
assets=()
[ ! -d "$base/src/main/assets" ] || assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.vallavan.vallavan
PROPS
