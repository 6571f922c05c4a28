#!/usr/bin/env python3
"""Build step for the Android parts that Maven does not know (run by exec-maven-plugin).

Maven puts no AAR on a class path: this unpacks each AAR in target/aars (copied there by
maven-dependency-plugin) so that its classes land in target/classes and its res/ in
target/aar-res. npm packages with Android sources (node_modules/*/android) add their res/. Then Debian's aapt links the app's resources with the AARs' against
framework-res.apk: R.java for the app, for io.refiner and for every library package, and the
resource APK that Robolectric loads, named in com/android/tools/test_config.properties.
Where aapt could not link an AAR's res/ and no class of the app reads them, its classes on the
class path would be enough; every AAR here links (play-services-auth's watch-v20 drawables only
draw aapt's "nothing matches overlay file", and --auto-add-overlay adds them).
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

framework = sys.argv[1]
target = "target"
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "aapt")
res_root = os.path.join(target, "aar-res")
for d in (classes, gen, res_root):
    os.makedirs(d, exist_ok=True)

res_dirs, packages = [], ["io.refiner"]
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        jars = [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for jar in jars:
            with zipfile.ZipFile(io.BytesIO(z.read(jar))) as cz:
                for entry in cz.namelist():
                    if entry.endswith(".class") or entry.endswith(".kotlin_module"):
                        cz.extract(entry, classes)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res:
            out = os.path.join(res_root, name)
            for entry in res:
                z.extract(entry, out)
                if entry.startswith("res/values") and entry.endswith(".xml"):
                    # aapt 1 knows <item type="id">, not the newer <id> tag
                    path = os.path.join(out, entry)
                    with open(path, encoding="utf-8") as f:
                        text = f.read()
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(re.sub(r"<id name=", '<item type="id" name=', text))
            res_dirs.append(os.path.join(out, "res"))
            if package not in packages:
                packages.append(package)

# npm packages with Android sources: their res/ and R like an AAR's
for manifest_path in sorted(glob.glob(os.path.join("node_modules", "*", "android", "src", "main", "AndroidManifest.xml"))):
    with open(manifest_path, encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(os.path.dirname(manifest_path), "res")
    if os.path.isdir(res):
        # as Gradle's merger does, a file of the app's res/ replaces the package's <item> alias
        out = os.path.join(res_root, manifest_path.split(os.sep)[1], "res")
        shutil.rmtree(out, ignore_errors=True)
        shutil.copytree(res, out)
        for values in glob.glob(os.path.join(out, "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r'<item type="(\w+)" name="(\w+)">[^<]*</item>',
                          lambda m: "" if glob.glob(os.path.join("src", "main", "res", m.group(1), m.group(2) + ".*")) else m.group(0),
                          text)
            with open(values, "w", encoding="utf-8") as f:
                f.write(text)
        res_dirs.append(out)
        packages.append(package)

apk = os.path.join(classes, "resources.ap_")
command = ["aapt", "package", "-f", "--auto-add-overlay", "-m", "-J", gen,
           "-M", "src/main/AndroidManifest.xml", "-I", framework, "-F", apk,
           "--extra-packages", ":".join(packages), "-S", "src/main/res"]
for d in res_dirs:
    command += ["-S", d]
if os.path.isdir("src/main/assets"):
    command += ["-A", "src/main/assets"]
subprocess.run(command, check=True)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
    f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
    f.write("android_merged_assets=%s\n" % os.path.abspath("src/main/assets"))
    f.write("android_custom_package=com.prirezo.myloft\n")
