#!/bin/bash
# Build step run by pom.xml (generate-sources): unpacks the served AARs' classes into target/classes,
# compiles their resources and src/main/res (data-binding layouts stripped first) with the served
# aapt2, links them against android-all, and writes R.java (the app's packages) plus each library's
# own R, and the resource APK that Robolectric loads (src/test/resources/com/android/tools/
# test_config.properties points at it).
# Off x86_64 the aapt2 binary runs under qemu-user with Debian's amd64 cross libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
ANDROID_ALL=$1
T=target
mkdir -p "$T/aapt2" "$T/aar" "$T/flat" "$T/classes" "$T/generated-sources/r"

if [ ! -x "$T/aapt2/aapt2" ]; then
  unzip -oq "$T/tools/aapt2-linux.jar" aapt2 -d "$T/aapt2"
  chmod +x "$T/aapt2/aapt2"
fi
AAPT2=("$T/aapt2/aapt2")
if [ "$(uname -m)" != x86_64 ]; then
  AAPT2=(qemu-x86_64 -L /usr/x86_64-linux-gnu -E LD_LIBRARY_PATH=/usr/x86_64-linux-gnu/lib "$T/aapt2/aapt2")
fi

libs=()
rtxts=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -oq "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -oq "$jar" -d "$T/classes"; done
    # ActionBarSherlock's styleable names a private framework attribute that aapt2 refuses.
    [ -f "$dir/res/values/values.xml" ] && sed -i '/<attr name="android:popupPromptView"/d' "$dir/res/values/values.xml"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      "${AAPT2[@]}" compile --dir "$dir/res" -o "$T/flat/$name.zip"
    fi
    touch "$dir/.done"
  fi
  [ -f "$T/flat/$name.zip" ] && libs+=(-R "$T/flat/$name.zip")
  if [ -s "$dir/R.txt" ]; then rtxts+=("$dir/R.txt"); fi
done

# The app's resources go to aapt2 as an app build hands them on: data-binding layouts stripped to
# plain, tagged layouts (scripts/strip-binding-layouts.py).
rm -rf "$T/res-app"; cp -r src/main/res "$T/res-app"
python3 scripts/strip-binding-layouts.py "$T/res-app"
rm -f "$T/flat/app.zip"
"${AAPT2[@]}" compile --dir "$T/res-app" -o "$T/flat/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"${AAPT2[@]}" link -I "$ANDROID_ALL" --manifest src/main/AndroidManifest.xml \
  "${libs[@]}" -R "$T/flat/app.zip" --auto-add-overlay -A src/main/assets \
  --min-sdk-version 24 --target-sdk-version 34 \
  --java "$T/generated-sources/r" --extra-packages com.altero.pugpig.products.lib:com.elrora.mobile \
  --output-text-symbols "$T/R.txt" -o "$T/resources.ap_"

# Each library reads its own R: give it the symbols of its R.txt, with the values the link gave them.
python3 - "$T/R.txt" "$T/generated-sources/r" "${rtxts[@]}" <<'EOF'
import os, re, sys
final, out, rtxts = sys.argv[1], sys.argv[2], sys.argv[3:]
values = {}
for line in open(final):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)
done = set()
for rtxt in rtxts:
    manifest = open(os.path.join(os.path.dirname(rtxt), "AndroidManifest.xml")).read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    if pkg in done or pkg == "com.altero.pugpigbolt":
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) < 3:
            continue
        typ, name = parts[1], parts[2].strip()
        if (typ, name) in values:
            types.setdefault(typ, []).append(name)
    path = os.path.join(out, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {pkg};\n\npublic final class R {{\n")
        for typ, names in types.items():
            f.write(f"  public static final class {typ} {{\n")
            for name in names:
                kind, value = values[(typ, name)]
                java = "int[]" if kind == "int[]" else "int"
                value = value.replace("{", "new int[] {") if kind == "int[]" else value
                f.write(f"    public static {java} {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")
EOF
