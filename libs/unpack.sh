#!/usr/bin/env bash
# Unpacks target/deps: each AAR into aars/<name>/ (res/ and manifest kept for aapt); every jar
# (an AAR's classes.jar and libs/*.jar, and the plain jars) into classes/, androidx.* into
# androidx-classes/, which only the tests see.
set -e
rm -rf aars androidx-classes && mkdir -p aars androidx-classes classes
for f in deps/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aars/$n"
  case "$n" in androidx.*) dest=androidx-classes ;; *) dest=classes ;; esac
  for j in "aars/$n/classes.jar" aars/"$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
  done
done
for j in deps/*.jar; do
  case "$(basename "$j")" in androidx.*) dest=androidx-classes ;; *) dest=classes ;; esac
  unzip -qo "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
done
