#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs that the dependency plugin
# copied (their classes onto the class path), run aapt to make R and the resource package, and
# write the test config through which Robolectric finds resources, manifest and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml

# inputs unchanged since the last run: nothing to do (rerunning aapt forces a full recompile)
stamp=$T/android-resources.stamp
if [ -f "$stamp" ] && [ -f $T/app.ap_ ] && [ -d $T/classes/androidx ] \
   && [ -z "$(find src/main/res src/main/assets $MANIFEST pom.xml "$0" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
packages=com.draletix.android
unpack() { # aar, class output dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; }
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects what newer tools write: <id name=".."/> items, format= on android: attrs,
    # forward @id/ references in layouts, and the -v30+ folders
    rm -rf "$dir"/res/*-v3[0-9]*
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  return 0
}
for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M $MANIFEST -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -A src/main/assets -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$packages"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=com.gamebud.talkingtom
PROPS
touch "$stamp"
