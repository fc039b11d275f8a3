#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources). Arg 1: project basedir; arg 2: build folder.
# 0) copies src/main/java less the files listed in src/build/excluded.txt into <build>/src-main
# 1) extracts classes.jar + libs/*.jar of unpacked AARs into <build>/classes (main) / test-classes (test)
# 2) runs Debian's aapt2 over app res + every AAR's res -> R.java for app + all AAR packages, and resources apk
# 3) writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=${2:-$BASE/target}
PKG=com.DalvaDex.Obranor
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

rm -rf "$T/src-main"; cp -rL "$BASE/src/main/java" "$T/src-main"
# a build folder of one's own may add its own list (excluded-extra.txt, not in git) for work in progress
# (and included-extra.txt: listed files that it tries in the build)
{ cat "$BASE/src/build/excluded.txt"; cat "$T/excluded-extra.txt" 2>/dev/null || true; } | sed -e 's/#.*//' -e 's/[[:space:]]*$//' \
  | { if [ -f "$T/included-extra.txt" ]; then grep -vxF -f "$T/included-extra.txt" || true; else cat; fi; } | while read -r f; do
  if [ -n "$f" ]; then rm -f "$T/src-main/$f"; fi
done

unpack() {  # $1 = dir of .aar files, $2 = dir to unpack into (one subdir per AAR)
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    d="$2/$(basename "$a" .aar)"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a"); rm -f "$T/aar/.sanitized" "$T/.extracted"; fi
  done
}
unpack "$T/aar-files" "$T/aar"
unpack "$T/aar-files-test" "$T/aar-test"

extract() {  # $1 = dir of unpacked AARs, $2 = dest classes dir
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
  done
  rm -rf "$2/META-INF/"*.SF "$2/META-INF/"*.RSA "$2/META-INF/"*.DSA 2>/dev/null || true
}
[ -f "$T/.extracted" ] || { extract "$T/aar" "$T/classes"; extract "$T/aar-test" "$T/test-classes"; touch "$T/.extracted"; }

PKGS=()
for d in "$T"/aar/*/; do
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
LIBRES=(); for d in "$T"/aar/*/res; do [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && LIBRES+=("$d"); done
FLAT=$T/flat; mkdir -p "$FLAT"
[ -f "$T/aar/.sanitized" ] || { aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([^:]*\):.*/\1/p' | sort -u > "$T/framework-attrs.txt"
  python3 "$BASE/src/build/sanitize_res.py" "${FRAMEWORK_API:-29}" "$T/framework-attrs.txt" "${LIBRES[@]}"
  rm -f "$FLAT/.done"; touch "$T/aar/.sanitized"; }
[ -f "$FLAT/.done" ] || { rm -f "$FLAT"/*.zip
  for d in "${LIBRES[@]}"; do aapt2 compile --dir "$d" -o "$FLAT/lib-$(basename "$(dirname "$d")").zip"; done; touch "$FLAT/.done"; }
# aapt2: the code uses attr as type 0x04 and anim as 0x01 (pinned in res/values/public.xml), which aapt v1 refuses
aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
OVERLAYS=(); for z in "$FLAT"/lib-*.zip; do OVERLAYS+=(-R "$z"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt2 link -o "$T/resources.apk" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  -A "$BASE/src/main/assets" --java "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} --auto-add-overlay \
  "${OVERLAYS[@]}" -R "$FLAT/app.zip" 2> >(grep -v "warn: generated id" >&2)

# android:lStar (API 31) is not in the API 29 framework-res that aapt2 links against, so the sanitizer drops it;
# androidx.core still reads R.styleable.ColorStateListItem_android_lStar: append it (0x0101063b) to that styleable.
find "$GEN" -name R.java -exec grep -l "int\[\] ColorStateListItem=" {} + | while read -r r; do
  python3 - "$r" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
if 'ColorStateListItem_android_lStar' not in s:
    m = re.search(r'int\[\] ColorStateListItem=\{([^}]*)\}', s)
    n = len([x for x in m.group(1).split(',') if x.strip()])
    s = s[:m.end(1)] + ', 0x0101063b' + s[m.end(1):]
    s = s.replace('int[] ColorStateListItem={', 'int ColorStateListItem_android_lStar=%d;\n    public static final int[] ColorStateListItem={' % n, 1)
    open(p, 'w').write(s)
PY
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.apk
android_custom_package=$PKG
PROPS
