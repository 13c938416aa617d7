#!/usr/bin/env bash
# Build step for the Android parts that Maven lacks: puts each AAR's classes on the class path
# (target/classes, test AARs into target/test-classes), links src/main/res with the AARs' res by aapt
# into R classes and target/resources.ap_, and writes BuildConfig.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r
res_args=(); pkgs=()
for scope in compile runtime test; do
  [ -d $T/aar/$scope ] || continue
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar); x=$T/aar-x/$name
    if [ ! -d "$x" ]; then mkdir -p "$x" && unzip -qo "$aar" -d "$x"; fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d $dest || [ $? -eq 11 ]   # 11: support-v4's empty umbrella jar
    done
    [ $scope = test ] && continue
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res_args+=(-S "$x/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-sources/r/com/valnotra/android/reader/BuildConfig.java <<JAVA
package com.valnotra.android.reader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnotra.android.reader";
}
JAVA
