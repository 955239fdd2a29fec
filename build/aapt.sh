#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and makes every R with aapt.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aar=$target/aar
rm -rf "$aar/x"
mkdir -p "$aar/x" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"
packages=com.jalnenor.statement
resdirs=()
for f in "$aar"/main/*.aar "$aar"/test/*.aar; do
  name=$(basename "$f" .aar)
  case "$f" in "$aar"/main/*) out=classes ;; *) [ -e "$aar/main/$name.aar" ] && continue; out=test-classes ;; esac
  d=$aar/x/$name
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -d "$target/$out"
  done
  [ "$out" = classes ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    resdirs+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_" --extra-packages "$packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalnenor.weather
PROPS
