#!/bin/sh
# Android build steps Maven cannot do itself. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied all (transitive) AAR dependencies to target/aar/.
# Usage: sh .ci/android-gen.sh [pkg1:pkg2...]   packages of this project that need an aapt R class
# Needs the Debian packages aapt, android-framework-res, aidl, unzip.
set -eu
OUT=target/generated-sources/android
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT" target/classes
S=""; P="${1:-}"
for aar in target/aar/*.aar; do
  [ -f "$aar" ] || continue
  a=${aar%.aar}; rm -rf "$a"
  unzip -qo "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$a" 2>/dev/null || [ $? -eq 11 ]
  # AAR code -> target/classes, which is on every compile and test classpath
  unzip -qo "$a/classes.jar" -d target/classes
  # AAR res are aapt overlays (src/main/res wins); aapt v1 lacks the short <id> tag
  if [ -d "$a/res" ]; then
    S="$S -S $a/res"
    find "$a/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' {} +
  fi
  # an AAR whose code uses its R class (non-empty R.txt) gets one generated for its package
  [ ! -s "$a/R.txt" ] || P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml")"
done
P=${P#:}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res $S ${P:+--extra-packages $P} -J "$OUT" -F target/resources.ap_
# checked-in R classes win (their ids are pinned by res/values/public.xml): drop aapt's copy
for r in $(cd "$OUT" && find . -name R.java); do
  [ ! -f "src/main/java/$r" ] || rm "$OUT/$r"
done
# AIDL -> Java
[ ! -d src/main/aidl ] || find src/main/aidl -name '*.aidl' -exec aidl --lang=java -Isrc/main/aidl -o"$OUT" {} +
