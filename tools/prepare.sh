#!/usr/bin/env bash
# Run by Maven (generate-sources) before kapt, kotlinc and javac. Does what the Android Gradle plugin
# would: puts the AARs' classes on the classpath, makes R and the resource apk with Debian's aapt, and
# writes the config Robolectric reads. It also lays out the sources the build compiles: src/main/java
# less the files in tools/left-out.txt (not compiling yet) and the README's outside-the-build list.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.pelbetia.callassistant

# Sources.
rm -rf $T/app-src && mkdir -p $T && cp -r src/main/java $T/app-src
{ grep -v '^\s*#' tools/left-out.txt || true
  sed -n '/<!-- outside-build -->/,/<!-- \/outside-build -->/p' README.md | grep '^- `' | cut -d'`' -f2 ; } |
  while read -r f; do [ -n "$f" ] && rm -f "$T/app-src/$f"; done

# AAR classes: main ones into target/classes (recreated each build, so kapt never sees stale classes),
# test-only ones into target/test-classes.
rm -rf $T/classes $T/aar-x && mkdir -p $T/classes $T/test-classes $T/aar-x
for aar in $T/aar/test/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -qo "$aar" -d "$d"
  out=$T/test-classes; [ -f "$T/aar/main/$n.aar" ] && out=$T/classes && touch "$d/.main"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done

# Resources: aapt v1 wants <item type="id"> and knows only API 29's framework attributes.
[ -f $T/fw-attrs.txt ] || aapt dump resources $FW | sed -n 's/.* android:attr\/\([A-Za-z_]*\):.*/\1/p' | sort -u > $T/fw-attrs.txt
resdirs=() extra=()
for d in $T/aar-x/*/; do
  [ -f "$d/.main" ] && [ -d "$d/res" ] || continue
  python3 - "$d/res" $T/fw-attrs.txt <<'PY'
import os, re, sys
res, known = sys.argv[1], set(open(sys.argv[2]).read().split())
for root, _, files in os.walk(res):
    for f in files:
        if not f.endswith('.xml'): continue
        p = os.path.join(root, f); s = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
        t = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', t)
        t = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in known else '', t)
        t = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in known else '', t)
        if t != s: open(p, 'w', encoding='utf-8').write(t)
PY
  resdirs+=(-S "$d/res")
  [ -s "$d/R.txt" ] && extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I $FW -J $T/generated-sources/r --custom-package $PKG \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F $T/resources.ap_

# What the Android Gradle plugin hands Robolectric.
mkdir -p $T/test-classes/com/android/tools
A=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$A/src/main/AndroidManifest.xml
android_merged_assets=$A/src/main/assets
android_resource_apk=$A/target/resources.ap_
android_custom_package=$PKG
P
