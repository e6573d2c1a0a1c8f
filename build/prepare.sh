#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, merges their manifests into the app's, and
# runs Debian's aapt to make R and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes dir
    local d="$X/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    return 0
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
find "$T/classes" "$T/test-classes" -name module-info.class -delete

# Debian's aapt rejects a few forms used by these libraries: rewrite them as text.
find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -pi -e '
    s/<id name=/<item type="id" name=/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*" name="android:/<attr name="android:/g;
    s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};'

python3 build/merge_manifest.py src/main/AndroidManifest.xml "$T/AndroidManifest.xml" "$X"/*/AndroidManifest.xml

res_args=()
pkgs=()
for d in "$X"/*/; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$T/AndroidManifest.xml" -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_custom_package=com.dradara.televizyonrehberi
PROPS
