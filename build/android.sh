#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/NAME, puts their classes on the class path
# (target/classes; androidx.test:monitor into target/test-classes), makes their resources
# readable by Debian's aapt, and links the app's and the libraries' resources into R classes
# and target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
top=$(pwd)
target=${BUILD_DIR:-$top/target}
aars="$target/aar"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_dirs=()
packages=()
for dir in "$aars"/*/; do
  dir=${dir%/}
  name=$(basename "$dir")
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$dir"/*.aar -d "$dir/x"
    dest="$target/classes"
    [ "$name" = test-monitor ] && dest="$target/test-classes"
    for jar in "$dir/x/classes.jar" "$dir"/x/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/x/res" ]; then
      # Debian's aapt links against API 29: drop newer qualifiers and syntax it can't read.
      find "$dir/x/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
      find "$dir/x/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*")[ ]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
        -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g'
      find "$dir/x/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's/"@id\//"@+id\//g'
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/x/res" ] && [ -n "$(ls -A "$dir/x/res")" ]; then
    res_dirs+=(-S "$dir/x/res")
  fi
  if [ "$name" != test-monitor ] && [ -f "$dir/x/R.txt" ] && [ -s "$dir/x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# Arguments, for a check build beside Maven's: the R folder and the resource file to write.
rdir=${1:-$target/generated-sources/r}
apk=${2:-$target/resources.ap_}
rm -rf "$rdir"
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$top/src/main/res" "${res_dirs[@]}" \
  ${extra:+--extra-packages "$extra"} \
  $([ -d "$top/src/main/assets" ] && echo -A "$top/src/main/assets") \
  -J "$rdir" -F "$apk"
[ $# -gt 0 ] && exit 0
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=quadedex.apps.movieshareplus
PROPS
