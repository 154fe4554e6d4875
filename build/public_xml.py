#!/usr/bin/env python3
"""Writes the public.xml that keeps the first commit's resource ids.

usage: public_xml.py R_DIR PINS OUT_XML RES_DIR [RES_DIR ...]
R_DIR holds the first commit's R.java, R$id.java, R$string.java and R$drawable.java (out of javac);
PINS lists "type name number" for resources that the code names only by number (layouts: the R files
have none). Every resource that one of the RES_DIRs defines and those list is pinned at that value.
Ids that the layouts declare with @+id also get an <item type="id">, which aapt needs for a public id.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FIELD = re.compile(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;")
FILE_TYPES = {"anim", "animator", "drawable", "mipmap", "layout", "menu", "raw", "xml", "color", "interpolator"}
ARRAYS = {"array", "string-array", "integer-array"}


def recorded(r_dir):
    ids = {}
    for name in os.listdir(r_dir):
        m = re.fullmatch(r"R(?:\$(\w+))?\.java", name)
        if not m:
            continue
        kind = m.group(1)
        with open(os.path.join(r_dir, name), encoding="utf-8") as f:
            for line in f:
                section = re.search(r"static final class (\w+)", line)
                if section and not kind:
                    current = section.group(1)
                    continue
                field = FIELD.search(line)
                if field:
                    rtype = kind or current
                    if rtype != "styleable":
                        ids.setdefault((rtype, field.group(1)), int(field.group(2), 0))
    return ids


def defined(res_dirs):
    found, layout_ids = set(), set()
    for res in res_dirs:
        for folder in os.listdir(res):
            base = folder.split("-")[0]
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                if base in FILE_TYPES:
                    found.add((base, name.split(".")[0]))
                if not name.endswith(".xml"):
                    continue
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                layout_ids.update(re.findall(r"@\+id/(\w+)", text))
                if base == "values":
                    for el in ET.fromstring(text).iter():
                        if "name" not in el.attrib or el.tag in ("resources", "public"):
                            continue
                        tag = "array" if el.tag in ARRAYS else el.attrib.get("type", el.tag) if el.tag == "item" else el.tag
                        found.add((tag, el.attrib["name"]))
    return found, layout_ids


def main():
    r_dir, pins, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
    ids = recorded(r_dir)
    with open(pins, encoding="utf-8") as f:
        for line in f:
            if line.strip() and not line.startswith("#"):
                rtype, name, value = line.split()
                ids[(rtype, name)] = int(value)
    found, layout_ids = defined(res_dirs)
    found.update(("id", name) for name in layout_ids)
    lines = ["<resources>"]
    lines += ['  <item type="id" name="%s"/>' % n for n in sorted(layout_ids)]
    lines += ['  <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[(t, n)])
              for t, n in sorted(found) if (t, n) in ids]
    lines.append("</resources>")
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main()
