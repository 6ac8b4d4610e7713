#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) after Debian's aapt has run.

aapt (aapt1) always gives attr the type id 0x01, while the committed R classes pin anim there
(0x7f01....). So public.xml gives anim a free type id, and this swaps the two ids back in the
compiled resources (resources.arsc and every compiled XML in the .ap_) and in the generated R
sources, so that the ids written in the code keep their values.

usage: swap_type_ids.py RESOURCES_AP_ R_SOURCE_DIR TYPE_ID TYPE_ID
"""
import os
import re
import struct
import sys
import zipfile

ap_path, r_dir = sys.argv[1], sys.argv[2]
A, B = int(sys.argv[3], 16), int(sys.argv[4], 16)
REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference/attribute


def u16(buf, off):
    return struct.unpack_from("<H", buf, off)[0]


def u32(buf, off):
    return struct.unpack_from("<I", buf, off)[0]


def swap_id(value):
    if value >> 24 == 0x7f:
        t = (value >> 16) & 0xff
        if t in (A, B):
            return (value & 0xff00ffff) | ((B if t == A else A) << 16)
    return value


def fix_id(buf, off):
    struct.pack_into("<I", buf, off, swap_id(u32(buf, off)))


def fix_value(buf, off):
    """A Res_value: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in REFERENCE_TYPES:
        fix_id(buf, off + 4)


def fix_package(buf, p):
    header_size, size = u16(buf, p + 2), u32(buf, p + 4)
    pool = p + u32(buf, p + 268)  # the type string pool: its string offsets name type id - 1
    offsets = pool + u16(buf, pool + 2)
    a, b = offsets + 4 * (A - 1), offsets + 4 * (B - 1)
    va, vb = u32(buf, a), u32(buf, b)
    struct.pack_into("<I", buf, a, vb)
    struct.pack_into("<I", buf, b, va)
    pos = p + header_size
    while pos < p + size:
        kind, chunk_header, chunk_size = u16(buf, pos), u16(buf, pos + 2), u32(buf, pos + 4)
        if kind in (0x0201, 0x0202) and buf[pos + 8] in (A, B):  # type, type spec
            buf[pos + 8] = B if buf[pos + 8] == A else A
        if kind == 0x0201:
            count, entries = u32(buf, pos + 12), pos + u32(buf, pos + 16)
            for i in range(count):
                off = u32(buf, pos + chunk_header + 4 * i)
                if off == 0xffffffff:
                    continue
                e = entries + off
                entry_size, flags = u16(buf, e), u16(buf, e + 2)
                if flags & 1:  # a bag: parent, count, then (name, value) maps
                    fix_id(buf, e + 8)
                    m = e + entry_size
                    for _ in range(u32(buf, e + 12)):
                        fix_id(buf, m)
                        fix_value(buf, m + 4)
                        m += 12
                else:
                    fix_value(buf, e + entry_size)
        pos += chunk_size


def fix_table(buf):
    pos = u16(buf, 2)
    while pos < len(buf):
        if u16(buf, pos) == 0x0200:
            fix_package(buf, pos)
        pos += u32(buf, pos + 4)


def fix_xml(buf):
    pos = u16(buf, 2)
    while pos < len(buf):
        kind, chunk_header, chunk_size = u16(buf, pos), u16(buf, pos + 2), u32(buf, pos + 4)
        if kind == 0x0180:  # resource map: the attribute ids
            for off in range(pos + chunk_header, pos + chunk_size, 4):
                fix_id(buf, off)
        elif kind == 0x0102:  # start element: attributes carry typed values
            ext = pos + chunk_header
            start, step, count = u16(buf, ext + 8), u16(buf, ext + 10), u16(buf, ext + 12)
            for i in range(count):
                fix_value(buf, ext + start + i * step + 12)
        elif kind == 0x0104:  # CDATA
            fix_value(buf, pos + chunk_header + 4)
        pos += chunk_size


entries = []
with zipfile.ZipFile(ap_path) as zin:
    for info in zin.infolist():
        data = bytearray(zin.read(info))
        if info.filename == "resources.arsc":
            fix_table(data)
        elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
            fix_xml(data)
        entries.append((info, bytes(data)))
with zipfile.ZipFile(ap_path, "w") as zout:
    for info, data in entries:
        zout.writestr(info, data)

pattern = re.compile(r"0x7f(%02x|%02x)([0-9a-f]{4})" % (A, B))
for folder, _, names in os.walk(r_dir):
    for name in names:
        if name == "R.java":
            path = os.path.join(folder, name)
            with open(path) as f:
                text = f.read()
            text = pattern.sub(lambda m: "0x7f%02x%s" % (B if int(m.group(1), 16) == A else A, m.group(2)), text)
            with open(path, "w") as f:
                f.write(text)
