#!/usr/bin/env bash
# Android part of the build: puts the classes of the unpacked AARs on the class path (target/classes,
# and androidx.test:monitor into target/test-libs), then lets Debian's aapt make R and the resource APK
# that Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
base=$1 target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() pkgs=()
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar) d=$aar/$name/
  [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f"); }
  dest=$target/classes
  [ "$name" = monitor ] && dest=$target/test-libs && mkdir -p "$dest"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && unzip -qo "$j" -x 'META-INF/*')
  done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  p=$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}:com.imagezoom")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# TLS certificate of the stand-in server (stubs/server), trusted by the app's JVM in the tests and the run
[ -f "$target/standin.p12" ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=standin -storetype PKCS12 -storepass standin -keystore "$target/standin.p12" \
  -ext "SAN=$(grep -v '^#' "$base/stubs/hosts" | tr -s ' \n' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd,)" 2>/dev/null
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.gallanor.teachingsofswamidayananda
PROPS
