#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) right after maven-dependency-plugin:build-classpath
# wrote target/aars.txt (the ~/.m2 paths of every AAR dependency). Unpacks each AAR, puts its
# classes.jar (+ libs/*.jar) into target/classes, compiles app + library resources with Debian's
# aapt into target/app.ap_ (+ R.java for the app and each library package), and writes
# Robolectric's com/android/tools/test_config.properties.
# usage: android-prepare.sh <target-dir>
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "missing aapt: run 'apt-get install -y aapt android-framework-res'" >&2; exit 1
fi
X=$T/aar-unpacked; GEN=$T/generated-sources/r
# target/classes is rebuilt from scratch so no classes of a dropped AAR linger (javac recompiles the app)
rm -rf "$X" "$GEN" "$T/classes"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=(); manifests=(); i=0
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  i=$((i+1)); d=$X/$i-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt (v1) does not know the <id name=".."/> shorthand used by newer AARs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  manifests+=("$d/AndroidManifest.xml")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -s "$d/R.txt" ] || continue            # library has no resources: no R class needed
  if [ -f "$B/src/main/java/${pkg//.//}/R.java" ]; then
    echo "android-prepare: $pkg.R is hand-written in src/main/java, not generated"; continue
  fi
  pkgs+=("$pkg")
done
# merge library manifests (Firebase component registrars, providers, services...) into the app's
java "$B/build/MergeManifests.java" "$T/AndroidManifest.xml" "$B/src/main/AndroidManifest.xml" "${manifests[@]}"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" -J "$GEN" -F "$T/app.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.belmerel
PROPS
