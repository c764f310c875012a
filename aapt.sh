#!/bin/sh
# Called by Maven (antrun) with every AAR dependency: puts their classes into target/classes, then makes
# the resource apk that Robolectric reads and the libraries' R classes with Debian's aapt.
set -e
work=target/aar
rm -rf "$work" && mkdir -p "$work/gen" target/classes
res= packages=
for aar in "$@"; do
    dir="$work/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no <id name="…"/> tag: write it in its older form.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res="$res -S $dir/res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    # androidx.fragment's R is committed; androidx.appcompat's is the custom package below.
    case "$package" in androidx.fragment|androidx.appcompat) ;; *) [ ! -s "$dir/R.txt" ] || packages="$packages:$package" ;; esac
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J "$work/gen" \
    --custom-package androidx.appcompat --extra-packages "${packages#:}"
javac -encoding UTF-8 -nowarn -d target/classes $(find "$work/gen" -name '*.java')
