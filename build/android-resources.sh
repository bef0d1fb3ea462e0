#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unzips each AAR's classes onto the class path and
# makes R for the app and the AARs with Debian's aapt (v1), which needs a few rewrites of its inputs.
set -euo pipefail
shopt -s nullglob
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt-work
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work/assets" "$gen" "$target/classes" "$target/test-classes"

# Classes: compile-scope AARs into target/classes, test-only AARs into target/test-classes.
unpack() { # aar, classes dir
  local dir=${1%.aar}
  [ -d "$dir" ] || unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || [ $? -eq 11 ]
  done
  return 0
}
for aar in "$target"/aars-test/*/*.aar; do
  name=$(basename "$aar")
  if compgen -G "$target/aars/*/$name" > /dev/null; then continue; fi
  unpack "$aar" "$target/test-classes"
done

resources=()
packages=()
for aar in "$target"/aars/*/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$work/assets/"
  [ -d "$dir/res" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  res=$work/res/$(basename "$dir")
  mkdir -p "$res"
  for folder in "$dir"/res/*; do
    case $(basename "$folder") in *-v3[0-9]*) continue ;; esac
    cp -r "$folder" "$res/"
  done
  find "$res" -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
    -e '/android:lStar/d' {} +
  resources+=(-S "$res")
  case $package in androidx.cardview|androidx.lifecycle.runtime) ;; *) [ -s "$dir/R.txt" ] && packages+=("$package") ;; esac
done

# The app's own resources: aapt v1 has no navigation type, so graphs are compiled as xml.
app=$work/app-res
cp -r "$base/src/main/res" "$app"
mkdir -p "$app/xml"
graphs=()
for graph in "$app"/navigation/*.xml; do
  graphs+=("$(basename "$graph" .xml)")
  mv "$graph" "$app/xml/"
done
rmdir "$app/navigation"
find "$app" -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' -e 's#"@id/#"@+id/#g' {} +

# API 30+ service types are unknown to aapt v1's framework; the manifest Robolectric reads keeps them.
sed -e 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$work/AndroidManifest.xml" -I "$framework" \
  -S "$app" "${resources[@]}" -A "$work/assets" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# R.navigation for the graphs, and core's android:lStar index, which aapt v1 cannot compile.
rjava=$gen/com/melmeza/nectar/R.java
navigation="    public static final class navigation {"
for graph in "${graphs[@]}"; do
  value=$(sed -n "/public static final class xml {/,/}/s/.*int $graph=\(0x[0-9a-f]*\);.*/\1/p" "$rjava")
  navigation="$navigation public static final int $graph=$value;"
done
sed -i "0,/public static final class xml {/s//$navigation }\n    public static final class xml {/" "$rjava"
find "$gen" -name R.java -exec sed -i -E \
  's/(public static final int ColorStateListItem_lStar = ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/' {} +
