#!/usr/bin/env bash
# Unpacks the aars that maven-dependency-plugin copied into target/aars, puts their classes on the
# main classpath, and runs Debian's aapt over the project's and the libraries' resources to make R
# and the resource table that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
resdirs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  # androidx.test:monitor goes to surefire's classpath only.
  if [ "$name" != monitor ] && [ -f "$dir/classes.jar" ]; then
    (cd "$t/classes" && unzip -qq -o "$dir/classes.jar")
  fi
  case "$name" in
    # Their res hold aapt2-only tags; the ids they declare are in src/main/res/values/ids.xml.
    lifecycle-runtime|lifecycle-viewmodel|savedstate|monitor|play-services-*) ;;
    *) [ -d "$dir/res" ] && resdirs+=(-S "$dir/res") ;;
  esac
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${resdirs[@]}" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.activity:androidx.recyclerview:androidx.cardview:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.bumptech.glide \
  --custom-package app -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=app
PROPS
