#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (Robolectric's
# androidx.test monitor to target/monitor.jar, for the tests only; its espresso AAR is not needed),
# and aapt links their res with the app's into target/resources.ap_, writing R for the app and for
# each library that reads its own R.
set -eu
t=target; mkdir -p $t/classes $t/aar $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in */monitor-*) cp "$d/classes.jar" $t/monitor.jar; continue;; */espresso-*) continue;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
