#!/usr/bin/env python3
"""Paso de build llamado por Maven (generate-sources), desde la raíz del proyecto.

1. Desempaqueta las clases de cada AAR de target/aar en target/classes.
2. Adapta los recursos de cada biblioteca a aapt v1 (API 29) y compila con aapt los de la app y los de
   las bibliotecas en target/recursos.ap_. Los ids de la app quedan fijados por res/values/public.xml.
3. Escribe las clases R de las bibliotecas (target/generated-sources/r) con los valores finales de aapt.
   La R de la app es src/main/java/.../R.java; la que genera aapt no se compila.
4. Escribe la configuración que Robolectric lee (com/android/tools/test_config.properties).
"""
import os, re, shutil, subprocess, zipfile

T = os.path.abspath("target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.abspath("src/main/AndroidManifest.xml")
APP_RES = os.path.abspath("src/main/res")
APP_PACKAGE = "com.example.version_administrador"


def desempaquetar(aar, destino):
    shutil.rmtree(destino, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(destino)
    jars = [os.path.join(destino, "classes.jar")]
    libs = os.path.join(destino, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class"):
                        z.extract(n, os.path.join(T, "classes"))


def adaptar_recursos(origen, destino):
    """Reescrituras que aapt v1 necesita en los recursos de una biblioteca (nunca en los de la app)."""
    shutil.rmtree(destino, ignore_errors=True)
    declarados, usados = set(), set()
    for carpeta in sorted(os.listdir(origen)):
        m = re.search(r"-v(\d+)(?:-|$)", carpeta)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(destino, carpeta))
        for nombre in os.listdir(os.path.join(origen, carpeta)):
            ruta = os.path.join(origen, carpeta, nombre)
            if not nombre.endswith(".xml"):
                shutil.copy(ruta, os.path.join(destino, carpeta, nombre))
                continue
            texto = open(ruta, encoding="utf-8").read()
            if carpeta.startswith("values"):
                texto = re.sub(r"<id\s+name=", '<item type="id" name=', texto)
                texto = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", texto)
                texto = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", texto)
                texto = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                               r'<item type="dimen" format="fraction" name="\1">\2</item>', texto)
                declarados |= set(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', texto))
                declarados |= set(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', texto))
            usados |= set(re.findall(r"@\+id/([A-Za-z0-9_]+)", texto))
            with open(os.path.join(destino, carpeta, nombre), "w", encoding="utf-8") as f:
                f.write(texto)
    faltan = sorted(usados - declarados)
    if faltan:
        os.makedirs(os.path.join(destino, "values"), exist_ok=True)
        with open(os.path.join(destino, "values", "ids_declarados.xml"), "w") as f:
            f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in faltan)
                    + "</resources>\n")


def leer_simbolos(ruta):
    simbolos = {}
    for linea in open(ruta, encoding="utf-8"):
        partes = linea.strip().split(" ", 3)
        if len(partes) == 4:
            simbolos[(partes[1], partes[2])] = (partes[0], partes[3])
    return simbolos


def escribir_r(paquete, r_txt, finales):
    tipos = {}
    for (tipo, nombre), (java, valor) in leer_simbolos(r_txt).items():
        java, valor = finales.get((tipo, nombre), (java, valor))
        if java == "int[]":
            valor = "{" + valor.strip("{} ") + "}"
        tipos.setdefault(tipo, []).append("        public static %s %s = %s;\n" % (java, nombre, valor))
    carpeta = os.path.join(T, "generated-sources", "r", *paquete.split("."))
    os.makedirs(carpeta, exist_ok=True)
    with open(os.path.join(carpeta, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % paquete)
        for tipo in sorted(tipos):
            f.write("    public static final class %s {\n%s    }\n" % (tipo, "".join(sorted(tipos[tipo]))))
        f.write("}\n")


def main():
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    bibliotecas = []
    for aar in sorted(os.listdir(os.path.join(T, "aar"))):
        x = os.path.join(T, "aar-x", aar[:-4])
        desempaquetar(os.path.join(T, "aar", aar), x)
        paquete = re.search(r'package="([^"]+)"', open(os.path.join(x, "AndroidManifest.xml")).read()).group(1)
        res = os.path.join(x, "res")
        if os.path.isdir(res) and os.listdir(res):
            adaptar_recursos(res, os.path.join(T, "aar-res", aar[:-4]))
            res = os.path.join(T, "aar-res", aar[:-4])
        else:
            res = None
        r_txt = os.path.join(x, "R.txt")
        bibliotecas.append((paquete, res, r_txt if os.path.exists(r_txt) and os.path.getsize(r_txt) else None))

    simbolos = os.path.join(T, "simbolos")
    apk = os.path.join(T, "recursos.ap_")
    for d in (simbolos, os.path.join(T, "aapt-r")):
        os.makedirs(d, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", MANIFEST, "-S", APP_RES]
    for _, res, _ in bibliotecas:
        if res:
            cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-F", apk, "-J", os.path.join(T, "aapt-r"), "--output-text-symbols", simbolos]
    subprocess.run(cmd, check=True)

    finales = leer_simbolos(os.path.join(simbolos, "R.txt"))
    shutil.rmtree(os.path.join(T, "generated-sources", "r"), ignore_errors=True)
    for paquete, _, r_txt in bibliotecas:
        if r_txt and paquete != APP_PACKAGE:
            escribir_r(paquete, r_txt, finales)

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (apk, MANIFEST, os.path.join(T, "assets"), APP_PACKAGE))


if __name__ == "__main__":
    main()
