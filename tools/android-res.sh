#!/usr/bin/env bash
# Compiles the Android resources with Debian's aapt (apt packages: aapt android-framework-res).
# Run by exec-maven-plugin (execution "aapt", phase generate-sources):
#   android-res.sh <project basedir> <build dir> <app package> [start route]
# Inputs : src/main/AndroidManifest.xml, src/main/res (if present), src/main/assets, and the AARs that
#          dependency:copy@copy-aars put in <build>/aar-files/<group>-<artifact>.aar.
# Outputs: <build>/generated-sources/aapt/**/R.java   R of the app, and of every AAR package
#                                                    whose R.txt lists symbols (same ids)
#          <build>/android/resources.ap_             app + library resources, binary manifest
#          <build>/android/AndroidManifest.xml       app manifest + the AARs' <activity> entries
#          <build>/generated-test-resources/android/com/android/tools/test_config.properties
#                                                    tells Robolectric where the two above are
set -euo pipefail
base=$1 build=$2 pkg=$3 route=${4:-}
aar=$build/aar gen=$build/generated-sources/aapt out=$build/android
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$gen" "$out/compat-res"
mkdir -p "$gen" "$aar" "$out/compat-res/values" "$build/generated-test-resources/android/com/android/tools"

# 1. Unzip what aapt needs from each AAR (res/, manifest, R.txt), once per AAR file.
for f in "$build"/aar-files/*.aar; do
  d=$aar/$(basename "$f" .aar)
  [ -f "$d/.done" ] && [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d" && mkdir -p "$d"
  unzip -q -o "$f" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  # aapt (v1) predates the aapt2 shorthand <id name="x"/> that current AARs use.
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*></id>#<item name="\1" type="id"/>#g' {} +
  fi
  touch "$d/.done"
done

# 2. Framework attributes newer than Debian's framework-res.apk (API 29), e.g. android:lStar
#    (API 31), are unknown to aapt: rename them to app attributes android_<name>. That keeps the
#    R.styleable field names (<Styleable>_android_<name>) the libraries' code refers to.
[ -s "$out/fw-attrs.txt" ] || aapt dump resources "$fw" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$out/fw-attrs.txt"
used=$(grep -rhoE '<(attr|item)[^>]*name="android:[A-Za-z0-9_]+"|\?android:(attr/)?[A-Za-z0-9_]+' "$aar"/*/res 2>/dev/null \
  | sed -E 's/.*android:(attr\/)?//; s/"$//' | sort -u || true)
for x in $(comm -13 "$out/fw-attrs.txt" <(printf '%s\n' $used)); do
  grep -rlE "android:(attr/)?$x\b" "$aar"/*/res | xargs -r sed -i -E \
    -e "s#(<(attr|item)[^>]*name=\")android:$x\"#\\1android_$x\"#g" \
    -e "s#\\?android:(attr/)?$x\b#?attr/android_$x#g"
  echo "$x" >> "$aar/.compat-attrs"
  echo "aapt: android:$x is newer than $fw: renamed to android_$x"
done
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  [ -f "$aar/.compat-attrs" ] && sort -u "$aar/.compat-attrs" | while read -r x; do
    echo "  <attr name=\"android_$x\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
  done
  echo '</resources>'; } > "$out/compat-res/values/compat_attrs.xml"

# 3. Resource directories (the app's first: it wins) and the packages that need an R class.
res=() extra=()
[ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
for d in "$aar"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
  fi
done
res+=(-S "$out/compat-res")
extra_arg=()
[ ${#extra[@]} -gt 0 ] && extra_arg=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")

# 4. The manifest aapt compiles into resources.ap_ (Robolectric reads that binary copy): the
#    app's plus the <activity>, <provider>, <service> and <receiver> entries of the AARs'
#    manifests, as Android's manifest merger does (e.g. ui-test-manifest's ComponentActivity,
#    which createComposeRule() launches; androidx.startup's provider, which initialises
#    WorkManager). Entries of one name are merged: their <meta-data> go into the first one;
#    the app's own entry wins.
for m in "$aar"/*/AndroidManifest.xml; do cat "$m"; echo; done | PKG=$pkg perl -0777 -e '
  my $libs = do { local $/; <STDIN> }; $libs =~ s/\$\{applicationId\}/$ENV{PKG}/g;
  my $app = do { local $/; open my $f, "<", $ARGV[0] or die; <$f> };
  my %have = map { $_ => 1 } $app =~ /<(?:activity|provider|service|receiver)\b[^>]*?android:name="([^"]+)"/g;
  my (@order, %el);
  while ($libs =~ /(<(activity|provider|service|receiver)\b(?:[^>"]|"[^"]*")*?(?:\/>|>.*?<\/\2>))/gs) {
    my ($e, $t) = ($1, $2); my ($n) = $e =~ /android:name="([^"]+)"/; next if !$n || $have{$n};
    if (!exists $el{$n}) { push @order, $n; $el{$n} = $e; next }
    my @md = $e =~ /(<meta-data\b(?:[^>"]|"[^"]*")*?\/>)/gs;
    $el{$n} =~ s#/>$#></$t># unless $el{$n} =~ m#</$t>$#;
    $el{$n} =~ s#(</$t>)$#join("\n", @md) . "\n$1"#e;
  }
  my $add = join "\n", map { $el{$_} } @order;
  $app =~ s#</application>#$add\n    </application>#; print $app;
' "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"

# BuildConfig of the app: a debug build; the start destination is AppNavigation's own unless a
# route is given (Maven property start.route, used by tools/start.sh).
mkdir -p "$gen/${pkg//.//}"
printf 'package %s;\n\npublic final class BuildConfig {\n  public static final boolean DEBUG = true;\n  public static final String DEBUG_START_DISTINATION = %s;\n}\n' \
  "$pkg" "$([ -n "$route" ] && printf '"%s"' "$route" || echo null)" > "$gen/${pkg//.//}/BuildConfig.java"

# 5. Compile.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" -I "$fw" \
  --custom-package "$pkg" "${extra_arg[@]}" \
  -J "$gen" -F "$out/resources.ap_" --output-text-symbols "$out"

cat > "$build/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_custom_package=$pkg
PROPS
echo "aapt: $(find "$gen" -name R.java | wc -l) R classes, $(( ${#res[@]} / 2 )) resource dirs"
