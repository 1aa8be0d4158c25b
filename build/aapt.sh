#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, the test AARs' into
# target/test-classes) and runs Debian's aapt over the app's and the AARs' resources:
# R.java for com.app.applocker and each AAR package, and the resource apk Robolectric reads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
unpack() {  # unpack <aar> <classes dir>
  d=$t/aar/x/$(basename "$1" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
# Dependents before their dependencies, so that their resources take precedence.
for a in design appcompat-v7 recyclerview-v7; do
  unpack $t/aar/main/com.android.support.$a-*.aar $t/classes
done
for a in $t/aar/main/*.aar; do
  case $a in *support.design-*|*appcompat-v7-*|*recyclerview-v7-*) ;; *) unpack "$a" $t/classes ;; esac
done
res0=("${res[@]}") pkgs0=("${pkgs[@]}")
for a in $t/aar/test/*.aar; do unpack "$a" $t/test-classes; done
res=("${res0[@]}") pkgs=("${pkgs0[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
