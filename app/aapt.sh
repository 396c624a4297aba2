#!/usr/bin/env bash
# Makes R (com.evrarel.tinyhabit, com.evrarel.support.appstore and each library's package) and the
# resources apk that Robolectric loads, with Debian's aapt; writes Robolectric's test_config.
set -e
main=$1; aars=$2; out=$(pwd)
res=(); pkgs=com.evrarel.support.appstore
for d in "$aars"/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  case "$(basename "$d")" in androidx.*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p generated-sources/r generated-test-resources/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r --custom-package com.evrarel.tinyhabit --extra-packages "$pkgs" -F resources.ap_
cat > generated-test-resources/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.evrarel.tinyhabit
CFG
