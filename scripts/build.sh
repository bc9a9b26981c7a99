#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run by maven-antrun-plugin (pom.xml):
#   main: unpack the AARs, aapt (R classes + resource apk), then kotlinc (with the synthetic-views plugin) and javac
#   test: compile src/test/java and write Robolectric's test_config.properties
# Maven hands in CP (its class path), KOTLINC_CP (the antrun plugin's class path, with the Kotlin compiler) and M2.
# Sources named in sources-left-out.txt stay out of the build.
set -euo pipefail
mode=$1
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

sources() { # the .kt and .java files under the given folders, less those left out
  { find "$@" \( -name '*.kt' -o -name '*.java' \) 2>/dev/null || true; } | sort |
    { grep -vxFf <(grep -v '^\s*\(#\|$\)' sources-left-out.txt 2>/dev/null || true; echo '///none') || true; }
}

kotlin_and_java() { # out-dir class-path source-folders...
  local out=$1 cp=$2; shift 2
  mkdir -p "$out"
  local list; list=$(sources "$@")
  local kt java
  kt=$(grep '\.kt$' <<<"$list" || true)
  java=$(grep '\.java$' <<<"$list" || true)
  local kotlinc_cp ext
  kotlinc_cp=$(tr ':' '\n' <<<"$KOTLINC_CP" | grep -v 'kotlin-android-extensions-' | paste -sd:)
  ext=$(tr ':' '\n' <<<"$KOTLINC_CP" | grep 'kotlin-android-extensions-[0-9.]*\.jar$' | head -1)
  if [ -n "$kt" ]; then
    printf '%s\n' $list > "$T/kotlin-sources.txt"
    java -Xmx2g -cp "$kotlinc_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
      -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore -cp "$cp" \
      -Xplugin="$ext" \
      -P plugin:org.jetbrains.kotlin.android:package=com.bradaria.hjcuser \
      -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
      -d "$out" @"$T/kotlin-sources.txt"
  fi
  if [ -n "$java" ]; then
    printf '%s\n' $java > "$T/java-sources.txt"
    javac -nowarn -encoding UTF-8 --release 8 -Xlint:none -Xmaxerrs 1000 -proc:none \
      -cp "$out:$cp" -d "$out" @"$T/java-sources.txt"
  fi
}

if [ "$mode" = main ]; then
  # 1. every AAR unpacked; their classes (and the jars they carry) merged into one folder for the class paths
  if [ ! -d "$T/aar-classes" ] || [ "$T/aar-files" -nt "$T/aar-classes" ]; then
    rm -rf "$T/aar" "$T/aar-classes"; mkdir -p "$T/aar" "$T/aar-classes"
    for f in "$T"/aar-files/*.aar; do
      d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$T/aar-classes"; fi
      done
    done
    rm -rf "$T/aar-classes/META-INF"
  fi
  # 2. aapt: R for the app, for com.ralrarel and for every library package with resources, all with the same ids
  gen="$T/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
  res=(-S src/main/res); pkgs=com.ralrarel
  for d in "$T"/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$FRAMEWORK" -J "$gen" --extra-packages "$pkgs" -F "$T/resources.ap_"
  rm -f "$gen"/com/*/*/Manifest.java "$gen"/com/*/Manifest.java   # the project keeps its own Manifest class
  # 3. Kotlin and Java together: the app, the stand-ins and the generated R classes
  rm -rf "$T/classes"
  kotlin_and_java "$T/classes" "$T/aar-classes:$CP" src/main/java stubs/src/main/java stubs/server/src/main/java "$gen"
else
  rm -rf "$T/test-classes"
  kotlin_and_java "$T/test-classes" "$T/aar-classes:$CP" src/test/java
  mkdir -p "$T/test-classes/com/android/tools"
  [ -d src/test/resources ] && cp -r src/test/resources/. "$T/test-classes/"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bradaria.hjcuser
EOF
fi
