#!/usr/bin/env python3
"""Build step of the libs module: unpacks the Android libraries, generates R with Debian's aapt and
writes Robolectric's test_config.properties.

Usage: prepare.py <libs target dir> <app src/main dir>
"""
import io, os, re, shutil, subprocess, sys, zipfile

target, main = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
deps, classes = os.path.join(target, "deps"), os.path.join(target, "classes")
res_root, gen = os.path.join(target, "aar-res"), os.path.join(target, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "asmr.videos.slicing.cutting.relaxing"
for d in (res_root, gen):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
os.makedirs(classes, exist_ok=True)


def unpack_jar(data_or_path):
    with zipfile.ZipFile(data_or_path) as z:
        for n in z.namelist():
            if n.endswith("/") or n.endswith("module-info.class") or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", n):
                continue
            out = os.path.join(classes, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(n))


def fix_values(text):
    """Rewrites the library resource forms that aapt v1 rejects."""
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return re.sub(r"\s+format=\"[^\"]*\"", "", a.group(0)) if a.group(1).startswith("android:") else a.group(0)
        return re.sub(r"<attr\b[^>]*?\bname=\"([^\"]+)\"[^>]*/>", attr, m.group(0))
    return re.sub(r"<declare-styleable[\s\S]*?</declare-styleable>", styleable, text)


packages, res_dirs = [], []
for name in sorted(os.listdir(deps)):
    path = os.path.join(deps, name)
    if name.endswith(".jar"):
        unpack_jar(path)
        continue
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(path) as z:
        names = z.namelist()
        for n in names:
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                unpack_jar(io.BytesIO(z.read(n)))
        manifest = z.read("AndroidManifest.xml").decode()
        pkg = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res_files:
            continue
        base = os.path.join(res_root, name[:-4])
        for n in res_files:
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if n.startswith("res/values"):
                    text = fix_values(text)
                elif n.startswith("res/layout"):
                    text = re.sub(r"\"@id/", "\"@+id/", text)
                data = text.encode("utf-8")
            out = os.path.join(base, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
        res_dirs.append(os.path.join(base, "res"))
        if pkg not in packages:
            packages.append(pkg)

apk = os.path.join(target, "app.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(main, "AndroidManifest.xml"),
       "-I", FRAMEWORK, "-S", os.path.join(main, "res")]
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

props = os.path.join(classes, "com", "android", "tools")
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
            % (os.path.join(main, "AndroidManifest.xml"), apk, APP_PACKAGE))
