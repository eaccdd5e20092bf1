# Explodes each AAR's classes.jar (and libs/*.jar) into a class directory: Maven has no 'aar' unarchiver.
set -euo pipefail
src=$1 dest=$2; mkdir -p "$dest"; tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT; shopt -s nullglob
for aar in "$src"/*.aar; do
  rm -rf "$tmp"/*
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" || [ $? -eq 11 ]   # 11 = no libs/ in this AAR
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'; fi
  done
done
