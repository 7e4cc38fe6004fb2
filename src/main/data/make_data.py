#!/usr/bin/env python3
"""Writes the launcher's data files into src/main/resources: the packed files /d1 to /d4 that
MainCanvas reads, and the blank placeholders for the art and music (carrier logo, the SOFD
picture, the BLB2 track).

Packed file: a 2-byte little-endian count, then that many 4-byte little-endian offsets, the last
one marking the end, then the resources. Sprite sheets use the layout SpriteSheet.loadData parses,
with ARGB8888 palettes and run-length pixels; every picture is a flat placeholder.

Run from the project's root: python3 src/main/data/make_data.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources")


def pack(resources):
    offsets, pos = [], 0
    for r in resources:
        offsets.append(pos)
        pos += len(r)
    offsets.append(pos)
    head = struct.pack("<H", len(offsets)) + b"".join(struct.pack("<I", o) for o in offsets)
    return head + b"".join(resources)


def rle(indices):
    """Pixel format 0x27F1: runs of up to 127 pixels, each a byte 128 + length and a palette index."""
    out, i = bytearray(), 0
    while i < len(indices):
        n = 1
        while i + n < len(indices) and indices[i + n] == indices[i] and n < 127:
            n += 1
        out += bytes((128 + n, indices[i]))
        i += n
    return bytes(out)


def sheet(frames, parts, sprites, palettes):
    """frames: (width, height, palette indices row by row); parts: (frame, dx, dy, flags);
    sprites: (first part, part count); palettes: lists of ARGB colours, all of one length."""
    d = bytearray(b"\x00\x00") + struct.pack("<I", 0) + struct.pack("<H", len(frames))
    for w, h, _ in frames:
        d += bytes((w, h))
    d += struct.pack("<H", len(parts))
    for f, dx, dy, fl in parts:
        d += struct.pack("<Bbbb", f, dx, dy, fl)
    d += struct.pack("<H", len(sprites))
    for first, count in sprites:
        d += struct.pack("<BBH", count, 0, first)
    d += bytes(4 * len(sprites))
    d += struct.pack("<HH", 0, 0)  # no part entries, no glyph table
    d += struct.pack("<HBB", 0x8888, len(palettes), len(palettes[0]) % 256)
    for pal in palettes:
        d += b"".join(struct.pack("<I", c) for c in pal)
    d += struct.pack("<H", 0x27F1)
    for _, _, px in frames:
        data = rle(px)
        d += struct.pack("<H", len(data)) + data
    return bytes(d)


def box(w, h, index=1):
    return (w, h, [index] * (w * h))


def picture(w, h, colour):
    """One centred sprite of one flat box."""
    return sheet([box(w, h)], [(0, -(w // 2), -(h // 2), 0)], [(0, 1)], [[0, colour]])


def arrow(w, h):
    """A left-pointing triangle."""
    px = [1 if abs(y - h // 2) * w <= x * (h // 2) else 0 for y in range(h) for x in range(w)]
    return (w, h, px)


TRANSPARENT, WHITE = 0x00000000, 0xFFFFFFFF

# The font: frame 0 is the space and the line height, frame 1 the box every letter is drawn as.
# Glyph 0 (part 0) carries the letter spacing in its x offset; glyph 1 is the box.
font = sheet([box(4, 10, 0), box(6, 10)], [(0, 1, 0, 0), (1, 0, 0, 0)], [(0, 2)],
             [[TRANSPARENT, WHITE], [TRANSPARENT, 0xFFFFD040]])
char_map = bytes(1 if c > 32 else 0 for c in range(256))

d1 = [picture(120, 36, 0xFFE08020), sheet([box(160, 100)], [(0, -80, 0, 0)], [(0, 1)], [[0, 0xFF208040]]),
      char_map, font]
d2 = [sheet([arrow(12, 18)], [(0, 0, 0, 0), (0, 0, 0, 1)], [(0, 1), (1, 1)], [[TRANSPARENT, 0xFFFF2020]]),
      sheet([box(14, 14, i) for i in range(1, 5)], [], [],
            [[TRANSPARENT, 0xFFE04040, 0xFF40E040, 0xFF4040E0, 0xFFE0E040]])]
d3 = [picture(128, 100, c) for c in (0xFF803030, 0xFF308030, 0xFF303080)]

TEXTS = {
    "SP": ["BIENVENIDO", "FÁCIL", "NORMAL", "ATRÁS", "ELEGIR", "COMPRAR", "SALIR",
           "CARGANDO", "ESPERE", "MÁS JUEGOS", "JUGAR", "VERSIÓN COMPLETA", "ELIGE\nUN JUEGO",
           "MÁS JUEGOS", "MÁS JUEGOS DE\nTU OPERADOR", "SEGUIR", "MENÚ", "ACERCA DE", "SALIR",
           "IDIOMA", "SÍ", "NO", "¿SALIR?", "\nVERSIÓN ", "\nGRACIAS", "# NIVELES", "JUGAR",
           "VERSIÓN COMPLETA", "GRACIAS POR JUGAR #", "MÁS NIVELES EN LA\nVERSIÓN COMPLETA",
           "EMPEZANDO", "", "EL PRIMER JUEGO", "EL SEGUNDO JUEGO", "EL TERCER JUEGO", ""],
    "BR": ["BEM-VINDO", "FÁCIL", "NORMAL", "VOLTAR", "SELECIONE", "COMPRAR", "SAIR",
           "CARREGANDO", "AGUARDE", "MAIS JOGOS", "JOGAR", "VERSÃO COMPLETA", "ESCOLHA\nUM JOGO",
           "MAIS JOGOS", "MAIS JOGOS DA\nSUA OPERADORA", "CONTINUAR", "MENU", "SOBRE", "SAIR",
           "IDIOMA", "SIM", "NÃO", "SAIR?", "\nVERSÃO ", "\nOBRIGADO", "# NÍVEIS", "JOGAR",
           "VERSÃO COMPLETA", "OBRIGADO POR JOGAR #", "MAIS NÍVEIS NA\nVERSÃO COMPLETA",
           "INICIANDO", "", "O PRIMEIRO JOGO", "O SEGUNDO JOGO", "O TERCEIRO JOGO", ""],
    "EN": ["WELCOME", "EASY", "NORMAL", "BACK", "SELECT", "BUY", "EXIT",
           "LOADING", "PLEASE WAIT", "MORE GAMES", "PLAY", "FULL VERSION", "CHOOSE\nA GAME",
           "MORE GAMES", "MORE GAMES FROM\nYOUR OPERATOR", "RESUME", "MAIN MENU", "ABOUT", "EXIT",
           "LANGUAGE", "YES", "NO", "EXIT?", "\nVERSION ", "\nTHANK YOU", "# LEVELS", "PLAY",
           "FULL VERSION", "THANKS FOR PLAYING #", "MORE LEVELS IN THE\nFULL VERSION",
           "STARTING", "", "THE FIRST GAME", "THE SECOND GAME", "THE THIRD GAME", ""],
}
GAME_NAMES = ["BLB2", "SOFD", "ASP4"]

d4 = []
for code in ("SP", "BR", "EN"):
    strings = [s.encode("iso-8859-1") + b"\x00" for s in TEXTS[code] + GAME_NAMES]
    ends, pos = [], 0
    for s in strings:
        pos += len(s)
        ends.append(pos)
    d4 += [b"".join(strings), struct.pack("<H", len(ends)) + b"".join(struct.pack("<H", e) for e in ends)]


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


# A MIDI file of one empty track: header, then a track holding only its end.
midi = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
        + b"MTrk" + struct.pack(">I", 4) + b"\x00\xff\x2f\x00")

files = {"d1": pack(d1), "d2": pack(d2), "d3": pack(d3), "d4": pack(d4),
         "carrier_logo_LOCAL.png": png(120, 60, (255, 255, 255)),
         "SOFD/screen.png": png(96, 96, (64, 64, 160)),
         "BLB2/track.mid": midi}
for name, data in files.items():
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
