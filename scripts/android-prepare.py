#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (there is no Android SDK or Gradle here).

Unpacks every AAR that Maven resolved (target/aars.txt): its classes.jar and libs/*.jar go into
target/classes, its res/ into target/aar/<name>/res. Rewrites the three aapt2-only forms that
Debian's aapt (v1) rejects, then runs aapt over the app's resources and the AARs' resources to
make the R classes (target/generated-sources/r) and the resource APK Robolectric reads
(target/resources.ap_, named by target/test-classes/com/android/tools/test_config.properties).
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
APP_PACKAGE = "com.zenmelin"
OTHER_R_PACKAGES = ["com.zoho.livechat.android"]
CLASSES_ONLY = ("react-android",)  # only the Java bridge classes are used

aars = [p for p in open(os.path.join(target, "aars.txt")).read().strip().split(os.pathsep) if p]
aar_dir, classes = os.path.join(target, "aar"), os.path.join(target, "classes")
stamp_file = os.path.join(aar_dir, ".stamp")
# the unpack rule is part of the stamp, so a changed rule unpacks again
stamp = hashlib.sha1(("\n".join(sorted(aars)) + "\n.class .kotlin_module").encode()).hexdigest()
if not os.path.exists(stamp_file) or open(stamp_file).read() != stamp:
    # the AAR set changed: stale classes of older versions would shadow the new ones
    shutil.rmtree(aar_dir, ignore_errors=True)
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(aar_dir, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        # Kotlin finds top-level functions (e.g. viewModelScope) through .kotlin_module
                        if entry.endswith((".class", ".kotlin_module")):
                            z.extract(entry, classes)
        if name.startswith(CLASSES_ONLY):
            shutil.rmtree(os.path.join(out, "res"), ignore_errors=True)
        res = os.path.join(out, "res")
        if os.path.isdir(res):
            for root, _, files in os.walk(res):
                for f in files:
                    if not f.endswith(".xml"):
                        continue
                    path = os.path.join(root, f)
                    text = open(path, encoding="utf-8").read()
                    fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                    fixed = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', fixed)
                    fixed = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", fixed)
                    if fixed != text:
                        open(path, "w", encoding="utf-8").write(fixed)
    open(stamp_file, "w").write(stamp)

res_dirs, packages = [], []
for aar in aars:
    out = os.path.join(aar_dir, os.path.basename(aar)[:-4])
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

# an @id/x used before its @+id/x is an error for aapt v1: declare every id up front
ids = set()
app_res = os.path.join(base, "src", "main", "res")
for d in res_dirs + [app_res]:
    for root, _, files in os.walk(d):
        for f in files:
            if f.endswith(".xml"):
                ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', open(os.path.join(root, f), encoding="utf-8").read()))
ids_res = os.path.join(target, "aar-ids", "res")
os.makedirs(os.path.join(ids_res, "values"), exist_ok=True)
with open(os.path.join(ids_res, "values", "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", framework, "-S", app_res]
for d in res_dirs + [ids_res]:
    cmd += ["-S", d]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
extra = sorted(set(packages + OTHER_R_PACKAGES) - {APP_PACKAGE})
cmd += ["--extra-packages", ":".join(extra), "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

# the generated comments make R.java several times larger and slow the compile
for root, _, files in os.walk(gen):
    for f in files:
        path = os.path.join(root, f)
        text = open(path, encoding="utf-8").read()
        text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
        open(path, "w", encoding="utf-8").write("\n".join(l for l in text.splitlines() if l.strip()) + "\n")

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n" % (
        os.path.join(target, "resources.ap_"), os.path.join(base, "src", "main", "AndroidManifest.xml"), APP_PACKAGE))
