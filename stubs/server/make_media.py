# Stand-in for the app's story server: writes the few media files of its data folder
# (covers and avatars as tiny PNGs, one short WAV), for tests and the start command.
# Run from the repository root: python3 stubs/server/make_media.py
import math, os, struct, wave, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "files")


def png(name, size, bg, fg):
    """A square of colour bg with one filled circle of colour fg."""
    rows = b""
    r = size * 0.35
    for y in range(size):
        rows += b"\0"
        for x in range(size):
            inside = (x - size / 2 + 0.5) ** 2 + (y - size / 2 + 0.5) ** 2 <= r * r
            rows += bytes(fg if inside else bg)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def wav(name, seconds=1.5, rate=8000):
    """Two soft notes, 16-bit PCM mono."""
    frames = bytearray()
    n = int(seconds * rate)
    for i in range(n):
        t = i / rate
        freq = 440.0 if t < seconds / 2 else 660.0
        fade = min(1.0, i / 400, (n - i) / 400)
        frames += struct.pack("<h", int(9000 * fade * math.sin(2 * math.pi * freq * t)))
    with wave.open(os.path.join(OUT, name), "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(bytes(frames))


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    png("cover.png", 96, (38, 50, 56), (255, 193, 7))
    png("avatar1.png", 48, (233, 30, 99), (255, 255, 255))
    png("avatar2.png", 48, (33, 150, 243), (255, 255, 255))
    png("avatar3.png", 48, (76, 175, 80), (255, 255, 255))
    wav("audio.wav")
