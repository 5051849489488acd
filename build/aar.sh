#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes on the
# class path, and runs aapt over the app's and the AARs' resources to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
res_args=()
packages=()
for dir in aar aar-test; do
  [ -d $T/$dir ] || continue
  out=$T/classes; [ $dir = aar-test ] && out=$T/test-classes
  for aar in $T/$dir/*.aar; do
    name=$(basename "$aar" .aar)
    [ $dir = aar-test ] && [ -f $T/aar/$name.aar ] && continue
    x=$T/aar-res/$name
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # aapt is older than these AARs: three rewrites make their resources compile
      find "$x/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$x/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$x/res" -path '*/values*/*.xml' -exec perl -0pi -e 's#(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g; s#(<attr)\s+format="[^"]*"([^>]*name="android:)#$1$2#g' {} +
      res_args+=(-S "$x/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=gov.fsm.cpsp
PROPS
