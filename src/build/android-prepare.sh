#!/bin/bash
# Called by maven-antrun-plugin at 'initialize'. Needs: unzip, aapt, /usr/share/android-framework-res/framework-res.apk
#   (apt-get install -y aapt android-framework-res)
# 1. extracts every AAR that maven-dependency-plugin copied into $AAR_FILES/{main,test}/ to $AAR_DIR/<name>/
# 2. puts each AAR's classes.jar (and libs/*.jar) contents into target/classes (main) or target/test-classes (test)
# 3. links the app's res/ + every main AAR's res/ with aapt: R.java for the app package and every AAR's package,
#    and the binary resource package that Robolectric loads.
# 4. the backend stand-in's hosts file and, once per target/, its certificate and the trust store that holds it.
set -euo pipefail
: "${APP_PACKAGE:?}" "${MANIFEST:?}" "${APP_RES:?}" "${AAR_FILES:?}" "${AAR_DIR:?}" "${CLASSES:?}" "${TEST_CLASSES:?}" "${R_DIR:?}" "${RES_APK:?}"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES"
resargs=(-S "$APP_RES")
extra=()
for scope in main test; do
  [ -d "$AAR_FILES/$scope" ] || continue
  [ $scope = main ] && out=$CLASSES || out=$TEST_CLASSES
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$AAR_DIR/$(basename "$aar" .aar)"
    unzip -qq -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit code 11: the jar holds nothing but META-INF (support-v4 is an empty umbrella)
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -x 'META-INF/*' -d "$out" >/dev/null 2>&1 || [ $? = 11 ]
    done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && resargs+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && extra+=("$p")
    fi
  done
done

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$RES_APK")"
extras=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${resargs[@]}" -I "$FW" \
  -J "$R_DIR" --extra-packages "$extras" \
  -F "$RES_APK"

if [ -n "${STUB_DIR:-}" ]; then
  mkdir -p "$STUB_DIR"
  { cat /etc/hosts; sed "s/^127\.0\.0\.1\b/${STUB_IP:-127.0.0.1}/" "$STUB_HOSTS"; } > "$STUB_DIR/hosts"
  if [ ! -f "$STUB_DIR/trust.p12" ]; then
    san=$(awk '$1=="127.0.0.1"{print "dns:"$2}' "$STUB_HOSTS" | sort -u | paste -sd, -)
    "$KEYTOOL" -genkeypair -keystore "$STUB_DIR/server.p12" -storetype PKCS12 -storepass changeit -alias stub \
      -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san,dns:localhost,ip:127.0.0.1" 2>/dev/null
    "$KEYTOOL" -exportcert -keystore "$STUB_DIR/server.p12" -storepass changeit -alias stub -file "$STUB_DIR/stub.cer" 2>/dev/null
    "$KEYTOOL" -importcert -noprompt -keystore "$STUB_DIR/trust.p12" -storetype PKCS12 -storepass changeit -alias stub \
      -file "$STUB_DIR/stub.cer" 2>/dev/null
  fi
fi
