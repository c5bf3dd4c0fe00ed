#!/usr/bin/env python3
"""The Android part of the Maven build, run by exec-maven-plugin in generate-sources.

1. The classes of each AAR that Maven resolved (target/aars.txt, written by dependency:list) go into
   target/classes, or target/test-classes for test-scoped AARs, so that kotlinc, javac and surefire see them.
   An AAR built on the old support library (JETIFIED) is first rewritten to AndroidX by the jetifier,
   which the class path given as the first argument holds.
2. Debian's aapt compiles src/main/res with the AARs' resources into target/resources.ap_ and writes R for
   the app and for every library package; Robolectric finds both through test_config.properties.
3. src/main/java and stubs/, less the files listed in build/excluded.txt, are copied into
   target/filtered-sources, the one source folder of both compilers.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "ru.fenvalin.yoradio"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
JETIFIED = {"recyclerview-multiselect"}
JETIFY = """
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.core.type.JavaType;
import com.android.tools.build.jetifier.core.type.TypesMap;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

public class Jetify {
    public static void main(String[] args) {
        // multiselect's holder overrides package-private members of RecyclerView.ViewHolder: it stays beside it
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        config = config.setNewMap(config.getTypesMap().mergeWith(new TypesMap(java.util.Map.of(
                new JavaType("android/support/v7/widget/RebindReportingHolder"),
                new JavaType("androidx/recyclerview/widget/RebindReportingHolder")))));
        Processor.Companion.createProcessor3(config, false, false, true, false, false, null)
                .transform2(java.util.Set.of(new FileMapping(new java.io.File(args[0]), new java.io.File(args[1]))), true, false);
    }
}
"""


def resolved_aars():
    """(name, scope, path) of each AAR in the dependency list."""
    line = re.compile(r"^\s*([^:\s]+):([^:\s]+):aar:([^:\s]+):([a-z]+):(/\S+\.aar)")
    with open(os.path.join(TARGET, "aars.txt")) as f:
        return [(f"{m[1]}-{m[2]}-{m[3]}", m[4], m[5]) for m in map(line.match, f) if m]


def extract_jar(data, into):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.infolist():
            if not entry.is_dir() and not entry.filename.startswith("META-INF/"):
                jar.extract(entry, into)


def jetify(name, path):
    """A copy of the AAR with the old support library's names rewritten to AndroidX."""
    source = os.path.join(TARGET, "Jetify.java")
    with open(source, "w") as f:
        f.write(JETIFY)
    os.makedirs(os.path.join(TARGET, "aar"), exist_ok=True)
    jetified = os.path.join(TARGET, "aar", name + "-jetified.aar")
    subprocess.run(["java", "-cp", sys.argv[1], source, path, jetified], check=True)
    return jetified


def unpack(name, scope, path):
    """Extracts one AAR's classes and resources once; gives (res folder or None, package)."""
    home = os.path.join(TARGET, "aar", name)
    classes = os.path.join(TARGET, "test-classes" if scope == "test" else "classes")
    stamp = os.path.join(classes, ".aar-" + name)
    if not os.path.exists(stamp) and any(n in name for n in JETIFIED):
        path = jetify(name, path)
    with zipfile.ZipFile(path) as aar:
        if not os.path.exists(stamp):
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with aar.open(entry) as data:
                        extract_jar(data, classes)
            shutil.rmtree(home, ignore_errors=True)
            aar.extractall(home, [e for e in aar.namelist() if e.startswith("res/") or e == "AndroidManifest.xml"])
            open(stamp, "w").close()
    with open(os.path.join(home, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read())[1]
    res = os.path.join(home, "res")
    return (res if os.path.isdir(res) and os.listdir(res) else None), package


def run_aapt(libraries):
    generated = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    packages = sorted({p for res, p in libraries if res and p != PACKAGE})
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", os.path.join(ROOT, "src/main/res")]
    for res, _ in libraries:
        if res:
            command += ["-S", res]
    command += ["-I", FRAMEWORK, "-J", generated, "--extra-packages", ":".join(packages),
                "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n"
                f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n"
                f"android_custom_package={PACKAGE}\n")


def filter_sources():
    with open(os.path.join(ROOT, "build", "excluded.txt"), encoding="utf-8") as f:
        excluded = {l.strip() for l in f if l.strip() and not l.startswith("#")}
    out = os.path.join(TARGET, "filtered-sources")
    wanted = set()
    for top in ("src/main/java", "stubs"):
        for folder, _, files in os.walk(os.path.join(ROOT, top)):
            for name in files:
                path = os.path.relpath(os.path.join(folder, name), ROOT)
                if path not in excluded and name.endswith((".java", ".kt")):
                    wanted.add(os.path.relpath(path, top))
                    copy = os.path.join(out, os.path.relpath(path, top))
                    source = os.path.join(ROOT, path)
                    if not os.path.exists(copy) or os.path.getmtime(copy) != os.path.getmtime(source):
                        os.makedirs(os.path.dirname(copy), exist_ok=True)
                        shutil.copy2(source, copy)
    for folder, _, files in os.walk(out):
        for name in files:
            if os.path.relpath(os.path.join(folder, name), out) not in wanted:
                os.remove(os.path.join(folder, name))


def main():
    libraries = [unpack(*aar) for aar in resolved_aars()]
    run_aapt([lib for (name, scope, _), lib in zip(resolved_aars(), libraries) if scope != "test"])
    filter_sources()


if __name__ == "__main__":
    sys.exit(main())
