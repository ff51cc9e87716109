#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, builds R and the resource APK with
# aapt, gathers the sources (src/main/java and stubs/java) and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
cd "$base"

# 1. AARs: classes of compile/runtime ones into target/classes, of test-only ones into test-classes.
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
packages=""
resdirs=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt rejects <id name="x"/> in values: rewrite as <item type="id" name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  if [ -f "$target/aars/main/$name.aar" ]; then out=$target/classes; else out=$target/test-classes; fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    touch "$dir/.unpacked"
  fi
  if [ -f "$target/aars/main/$name.aar" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  fi
done

# 2. R for the app's packages and each AAR's, and the resource APK, from one table.
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  "${assets[@]}" --auto-add-overlay -I "$framework" -F "$target/resources.ap_" \
  --extra-packages "com.welrovan.smart.android.news:com.welrovan.smart.android.theme:com.welrovan.smart.android.weather$packages" \
  2>&1 | { grep -v "libpng warning" || true; }

# 3. The sources.
src=$target/src-included
rm -rf "$src"; mkdir -p "$src"
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | while read -r f; do
    mkdir -p "$src/$(dirname "$f")"
    cp "$root/$f" "$src/$f"
  done
done

# 4. Robolectric reads the resources through this file.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welrovan.smart.android
EOF
