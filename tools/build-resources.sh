#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the androidx AARs on the class
# paths, links the app's resources with theirs into target/resources.apk with Debian's aapt, checks
# the ids aapt gives against the committed R.java and writes Robolectric's test_config.properties.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
base=$(pwd)
T=target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
rm -rf "$T/aar" "$GEN" "$T/aapt-r" "$T/lstar"
mkdir -p "$T/aar" "$GEN" "$T/aapt-r" "$T/classes" "$T/test-classes/com/android/tools" "$T/lstar/res/values"

unpack_classes() { # aar-dir dest
  [ -f "$1/classes.jar" ] && unzip -qqo "$1/classes.jar" -d "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2"; done
  return 0
}

res_args=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    # aapt1 reads no <id name="x"/>, only <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for a in "$T"/test-aars/*.aar; do
  d=$T/aar/test-$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unpack_classes "$d" "$T/test-classes"
done

# androidx.core names android:lStar (API 31), unknown to the API 29 framework-res.apk: a stub
# "android" package pins it to its real id.
cat > "$T/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FW" -F "$T/lstar/lstar.apk"

aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FW" -I "$T/lstar/lstar.apk" -J "$T/aapt-r" -F "$T/resources.apk"

# The app's own R.java is the committed one: every id it holds that aapt made must agree.
ids() { awk '/static final class/ {t=$5} /static (final )?int [A-Za-z_0-9]+ *= *0x/ {gsub(/[=;]/," "); print t"."$4, $5}' "$1" | sort; }
ids src/main/java/hk/torsario/level/R.java > "$T/aapt-r/committed.txt"
ids "$T/aapt-r/hk/torsario/level/R.java" > "$T/aapt-r/linked.txt"
diff_ids=$(join "$T/aapt-r/committed.txt" "$T/aapt-r/linked.txt" | awk '$2 != $3')
if [ -n "$diff_ids" ]; then
  echo "R.java and aapt's resource table differ (name committed linked):"; echo "$diff_ids"; exit 1
fi
rm "$T/aapt-r/hk/torsario/level/R.java"
cp -r "$T/aapt-r/." "$GEN/"
rm -f "$GEN/committed.txt" "$GEN/linked.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.apk
android_custom_package=hk.torsario.level
PROPS
