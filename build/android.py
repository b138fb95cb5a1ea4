"""Android build steps Maven has no plugin for: unpacks the AARs that dependency:build-classpath
listed, puts their classes on the class paths, and compiles the app's and the libraries' resources
with Debian's aapt into target/app.ap_ (what Robolectric loads) and the libraries' R classes.

Usage: python3 build/android.py <basedir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = sys.argv[1]
target = os.path.join(base, "target")
unpacked = os.path.join(target, "aar")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
gen = os.path.join(target, "generated-sources/aapt")


def listed(name):
    with open(os.path.join(target, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry != "META-INF/MANIFEST.MF":
                z.extract(entry, dest)


def fix_res(res):
    """Rewrites what aapt1 cannot read, in the unpacked copy only."""
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, folder))
    macros = {}
    files = []
    for root, _, names in os.walk(res):
        files += [os.path.join(root, n) for n in names if n.endswith(".xml")]
    for path in files:
        with open(path, encoding="utf-8") as f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[name] = value
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        for name, value in macros.items():
            new = new.replace("@macro/" + name, value)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr format="[^"]+" (name="android:)', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r"\1", new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        new = re.sub(r'<dimen name="([^"]+)">(\d+%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
        if os.path.basename(os.path.dirname(path)).split("-")[0] in ("layout", "drawable", "color"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def unpack(aar):
    dest = os.path.join(unpacked, os.path.basename(aar)[:-4])
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        if os.path.isdir(os.path.join(dest, "res")):
            fix_res(os.path.join(dest, "res"))
    return dest


main_aars = listed("aars-main.txt")
test_aars = [a for a in listed("aars-test.txt") if a not in main_aars]
libraries = []
for aar, classes in [(a, "classes") for a in main_aars] + [(a, "test-classes") for a in test_aars]:
    dest = unpack(aar)
    jars = [os.path.join(dest, "classes.jar")]
    if os.path.isdir(os.path.join(dest, "libs")):
        jars += [os.path.join(dest, "libs", j) for j in os.listdir(os.path.join(dest, "libs"))]
    for jar in jars:
        if os.path.isfile(jar):
            extract_jar(jar, os.path.join(target, classes))
    res = os.path.join(dest, "res")
    if classes == "classes" and os.path.isdir(res) and os.listdir(res):
        with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        libraries.append((package, res))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", framework, "-S", os.path.join(base, "src/main/res")]
for _, res in libraries:
    command += ["-S", res]
command += ["--extra-packages", ":".join(sorted({p for p, _ in libraries})), "-m", "-J", gen,
            "-F", os.path.join(target, "app.ap_")]
subprocess.run(command, check=True)
# The committed R.java is the app's R; only the libraries' R classes are kept.
os.remove(os.path.join(gen, "com/calranor/scanner/R.java"))
for root, _, names in os.walk(gen):
    for name in names:
        path = os.path.join(root, name)
        with open(path, encoding="utf-8") as f:
            text = f.read()
        # android:lStar was dropped from the libraries' styleables; it takes lStar's index.
        new = re.sub(r"(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)",
                     r"\1 public static int ColorStateListItem_android_lStar=\2;", text)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
