# Writes a small solid-shape placeholder PNG: png.py OUT WIDTH HEIGHT RRGGBB [circle]
import sys, zlib, struct
out, w, h, col = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
circle = len(sys.argv) > 5
r, g, b = (int(col[i:i + 2], 16) for i in (0, 2, 4))
rows = b""
for y in range(h):
    row = b"\x00"
    for x in range(w):
        inside = not circle or (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (min(w, h) / 2) ** 2
        row += bytes((r, g, b, 255)) if inside else b"\x00\x00\x00\x00"
    rows += row
chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
open(out, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                      + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
