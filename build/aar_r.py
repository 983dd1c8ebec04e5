#!/usr/bin/env python3
"""Writes the R classes of the AAR libraries (their classes.jar holds none) from each AAR's R.txt.

A library's R fields are 0 in its R.txt, so every (type, name) gets one id of its own, shared by all
libraries as in a linked app; attributes of the platform ("android_" in a styleable entry) use
android.R.attr. Usage: aar_r.py <dir of .aar files> <output source dir>
"""
import os, re, sys, zipfile

aar_dir, out_dir = sys.argv[1], sys.argv[2]
libs = []
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith('.aar'):
        continue
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
        names = z.namelist()
        if 'R.txt' not in names:
            continue
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        lines = z.read('R.txt').decode().splitlines()
    if lines:
        libs.append((package, lines))

ids = {}
def id_of(rtype, rname):
    key = (rtype, rname)
    if key not in ids:
        types = ['anim', 'animator', 'attr', 'bool', 'color', 'dimen', 'drawable', 'font', 'id', 'integer',
                 'interpolator', 'layout', 'menu', 'plurals', 'raw', 'string', 'style', 'xml']
        t = types.index(rtype) + 1 if rtype in types else len(types) + 1
        ids[key] = 0x7e000000 | (t << 16) | sum(1 for k in ids if k[0] == rtype)
    return ids[key]

for package, lines in libs:
    classes = {}
    styleables = {}
    for line in lines:
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, rname, value = parts
        if rtype == 'styleable':
            if kind == 'int[]':
                styleables.setdefault(rname, [])
            else:
                base, idx = rname, int(value)
                classes.setdefault('styleable', []).append(f'public static final int {rname} = {idx};')
        else:
            classes.setdefault(rtype, []).append(f'public static final int {rname} = 0x{id_of(rtype, rname):08x};')
    # the entries of each styleable, in index order
    for line in lines:
        parts = line.split(None, 3)
        if len(parts) == 4 and parts[1] == 'styleable' and parts[0] == 'int':
            for sname in styleables:
                if parts[2].startswith(sname + '_'):
                    attr = parts[2][len(sname) + 1:]
                    styleables[sname].append((int(parts[3]), attr))
    for sname, entries in styleables.items():
        longest = {}
        for idx, attr in entries:  # several styleables may share a prefix: keep the longest match
            longest[idx] = attr
        values = []
        for idx in sorted(longest):
            attr = longest[idx]
            values.append('android.R.attr.' + attr[len('android_'):] if attr.startswith('android_')
                          else f'0x{id_of("attr", attr):08x}')
        classes.setdefault('styleable', []).append(
            f'public static final int[] {sname} = {{ {", ".join(values)} }};')
    path = os.path.join(out_dir, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for rtype in sorted(classes):
            f.write(f'    public static final class {rtype} {{\n')
            for field in classes[rtype]:
                f.write(f'        {field}\n')
            f.write('    }\n')
        f.write('}\n')
