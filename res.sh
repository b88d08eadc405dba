#!/bin/sh
# Unpacks the AARs into target/classes; aapt links all resources into target/app.ap_ and R.
set -e
cd target/dependency
mkdir -p ../classes gen
pkgs=""; res=""
for aar in *.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d ../classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d ../classes; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
  [ -d "$d/res" ] && res="$res -S $d/res"
done
sed -i 's/<id /<item type="id" /' */res/values*/*.xml 2>/dev/null || true
aapt p -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $res \
  -A ../../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen \
  --extra-packages "$pkgs" -F ../app.ap_
javac -d ../classes $(find gen -name R.java)
