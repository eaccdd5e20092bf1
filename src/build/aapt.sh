# Makes the R classes and the resource apk (for Robolectric) with Debian's aapt, from the app's and the AARs' res.
# androidx.fragment is left out: its R$id is kept in src/main/java with pinned ids.
set -euo pipefail
base=$1 build=$2 extra=$3; resroot=$build/aar/res
rm -rf "$resroot" "$build/generated-sources/r"; mkdir -p "$resroot" "$build/generated-sources/r"
sargs=() pkgs=$extra; shopt -s nullglob
for aar in "$build"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "$resroot/$name"
    find "$resroot/$name/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +   # aapt2-only syntax
    find "$resroot/$name/res" -path '*/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +  # API 31 attr
    sargs+=(-S "$resroot/$name/res")
  fi
  if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
    pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
    [ "$pkg" = androidx.fragment ] || pkgs=$pkgs:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${sargs[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -F "$build/app-resources.ap_"
