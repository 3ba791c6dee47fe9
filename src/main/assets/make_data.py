#!/usr/bin/env python3
"""Writes the game data under src/main/assets/n97/ (run: python3 src/main/assets/make_data.py).

Every file is in the format its reader reads: big-endian DataInputStream, UTF = 2-byte length +
modified UTF-8. Readers: sprite sheets app.sprite.SoundPlayer (layout at its top), maps
GameMap.loadMap, scripts ScriptRunner.loadScript with the tables of app.script.ScriptCommands,
defs GameState (initData, loadStageInfo, loadRecordDefs, loadStageDefs, loadSound), Enemymaplv
EnemyMapLoader, music MidiPlayer. Art is placeholder: solid shapes from one palette image, words
in a 3x5 block font. Standard library only.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "n97")


class Writer:
    def __init__(self):
        self.data = bytearray()

    def byte(self, v):
        self.data += struct.pack(">b", v)

    def bool(self, v):
        self.data += b"\1" if v else b"\0"

    def short(self, v):
        self.data += struct.pack(">h", v)

    def int(self, v):
        self.data += struct.pack(">i", v)

    def utf(self, s):
        raw = s.encode("utf-8")
        self.data += struct.pack(">H", len(raw)) + raw

    def save(self, *path):
        write_file(bytes(self.data), *path)


def write_file(data, *path):
    name = os.path.join(OUT, *path)
    os.makedirs(os.path.dirname(name), exist_ok=True)
    with open(name, "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- images (RGBA PNG)

def png(width, height, pixel, *path):
    rows = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    write_file(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
               + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""), *path)


def solid(width, height, rgba, *path):
    png(width, height, lambda x, y: rgba, *path)


def block_text(text, scale, ink, paper, margin=16):
    """Width, height and pixels of a word in the block font below, on a plain card."""
    def pixel(x, y):
        gx, gy = (x - margin) // scale, (y - margin) // scale
        if x >= margin and y >= margin and gy < 5 and gx < 4 * len(text) and gx % 4 < 3:
            if FONT[text[gx // 4]][gy * 3 + gx % 4] == "1":
                return ink
        return paper
    return 2 * margin + (4 * len(text) - 1) * scale, 2 * margin + 5 * scale, pixel


# Palette of the sprite sheets: one 64x32 swatch per colour, then the glyphs of the block font.
COLOURS = {
    "panel": (30, 34, 52), "hero": (40, 90, 230), "enemy": (220, 40, 40), "npc": (40, 170, 70),
    "blade": (255, 220, 0), "wall": (110, 110, 120), "item": (250, 150, 30), "yellow": (250, 230, 120),
    "cyan": (150, 225, 245), "pink": (250, 175, 200), "green": (175, 240, 150), "pressed": (255, 255, 255),
    "off": (160, 160, 160), "hp": (200, 40, 40), "mp": (40, 90, 210), "black": (0, 0, 0),
    "sky": (90, 140, 200), "effect": (190, 120, 240), "gold": (255, 200, 40), "box": (110, 140, 180),
    "textbox": (15, 15, 25), "boss": (150, 60, 200), "lilac": (210, 190, 250), "ground": (130, 90, 50),
    "earth": (90, 60, 35),
}
SWATCH = list(COLOURS)
FONT = {
    "A": "010101111101101", "B": "110101110101110", "C": "011100100100011", "D": "110101101101110",
    "E": "111100110100111", "F": "111100110100100", "G": "011100101101011", "H": "101101111101101",
    "I": "111010010010111", "J": "001001001101010", "K": "101101110101101", "L": "100100100100111",
    "M": "101111111101101", "N": "110101101101101", "O": "010101101101010", "P": "110101110100100",
    "Q": "010101101110011", "R": "110101110101101", "S": "011100010001110", "T": "111010010010010",
    "U": "101101101101111", "V": "101101101101010", "W": "101101111111101", "X": "101101010101101",
    "Y": "101101010010010", "Z": "111001010100111", "0": "111101101101111", "1": "010110010010111",
    "2": "110001010100111", "3": "110001010001110", "4": "101101111001001", "5": "111100110001110",
    "6": "011100111101111", "7": "111001010010010", "8": "111101111101111", "9": "111101111001110",
    "<": "001010100010001", ">": "100010001010100", "?": "110001010000010", "!": "010010010000010",
    "+": "000010111010000", "-": "000000111000000",
}
GLYPHS = list(FONT)
GLYPH_TOP = 32 * len(SWATCH)


def palette_pixel(x, y):
    if y < GLYPH_TOP:
        return COLOURS[SWATCH[y // 32]] + (255,)
    cell = (y - GLYPH_TOP) // 12 * 8 + x // 8
    gx, gy = (x % 8 - 1) // 2, (y - GLYPH_TOP) % 12 - 1
    if cell < len(GLYPHS) and 0 <= gx < 3 and 0 <= gy < 10 and x % 8 >= 1:
        if FONT[GLYPHS[cell]][gy // 2 * 3 + gx] == "1":
            return (0, 0, 0, 255)
    return (0, 0, 0, 0)


# ---------------------------------------------------------------- sprite sheets (SoundPlayer)

def rect(colour, x, y, w, h):
    """Pieces filling a rectangle from its colour's 64x32 swatch (image 0, no transform)."""
    top = 32 * SWATCH.index(colour)
    return [(0, 0, top, min(64, x + w - px), min(32, y + h - py), px, py, 0)
            for py in range(y, y + h, 32) for px in range(x, x + w, 64)]


def word(text, x, y, w, h):
    """Black block letters (6x10 each) centred in a rectangle."""
    left, top = x + (w - 8 * len(text) + 2) // 2, y + (h - 10) // 2
    pieces = []
    for i, ch in enumerate(text):
        if ch in FONT:
            g = GLYPHS.index(ch)
            pieces.append((0, g % 8 * 8 + 1, GLYPH_TOP + g // 8 * 12 + 1, 6, 10, left + 8 * i, top, 0))
    return pieces


def button(colour, box, label=""):
    return rect(colour, *box) + word(label, *box)


class Sheet:
    def __init__(self, part_count=1):
        self.parts = [([], []) for _ in range(part_count)]
        self.anims = []

    def set(self, index, pieces=(), boxes=()):
        """boxes: (type, x, y, w, h), relative to the origin the part is drawn at."""
        self.parts[index] = (list(pieces), list(boxes))

    def add(self, pieces=(), boxes=()):
        self.parts.append((list(pieces), list(boxes)))
        return len(self.parts) - 1

    def anim(self, frames, duration=50):
        """duration in ms; 50 = Config.frameTime, one game tick per frame as the per-frame code expects."""
        self.anims.append([(p, duration) for p in frames])

    def markers(self, count, colour_of=lambda a: SWATCH[7 + a % 13]):
        """count one-frame animations, each a 16x16 square of its own part after the others."""
        for a in range(count):
            self.anim([self.add(rect(colour_of(a), -8, -8, 16, 16))])

    def save(self, name):
        w = Writer()
        w.short(1)
        w.utf("pal.png")
        w.short(len(self.parts))
        for pieces, boxes in self.parts:
            w.short(len(pieces))
            for image, sx, sy, pw, ph, dx, dy, transform in pieces:
                w.byte(image)
                for v in (sx, sy, pw, ph, dx, dy):
                    w.short(v)
                w.byte(transform)
            w.short(len(boxes))
            for box_type, x, y, bw, bh in boxes:
                w.byte(box_type)
                for v in (x, y, bw, bh):
                    w.short(v)
        w.short(len(self.anims))
        for frames in self.anims:
            w.short(len(frames))
            for part, duration in frames:
                w.short(part)
                w.short(duration)
        w.save("rpg", "sprite", name + ".bin")


def grid(count, area=(-300, -130, 600, 290), columns=6):
    """count boxes in rows of columns cells inside area (x, y, w, h)."""
    x, y, w, h = area
    cw, ch = w // columns, min(48, h // max(1, (count + columns - 1) // columns))
    return [(x + i % columns * cw + 3, y + i // columns * ch + 3, cw - 6, ch - 6) for i in range(count)]


def panel(sheet, index, count, labels=None, special=None, backdrop=True, areas=()):
    """A screen part: a dark backdrop, white areas (rectangles, or box indexes) under the text that the
    code draws, and count boxes on a grid. Only the labelled boxes are drawn, as light buttons; a label
    (word, pad) stands pad px right of the box's left edge, beside an icon that the code draws there."""
    labels, special = labels or {}, special or {}
    boxes = grid(count)
    for i, box in special.items():
        boxes[i] = box
    pieces = rect("panel", -310, -172, 620, 344) if backdrop else []
    for area in areas:
        pieces += rect("pressed", *(boxes[area] if isinstance(area, int) else area))
    for i, label in labels.items():
        text, pad = label if isinstance(label, tuple) else (label, 0)
        x, y, w, h = boxes[i]
        pieces += rect("yellow", x, y, w, h) + word(text, x + pad, y, w - pad, h)
    sheet.set(index, pieces, [(0,) + b for b in boxes])
    return boxes


# Actor frames: the origin is at the feet; the art faces left, boxes have x <= 0 (mirrored by code).
BODY = (0, -12, -48, 24, 48)
STRIKE = (1, -44, -40, 32, 24)


def actor_parts(sheet, colour, size=(24, 48)):
    """Two parts: standing (body box) and striking (body box, attack box and a blade in front)."""
    w, h = size
    body = rect(colour, -w // 2, -h, w, h)
    stand = sheet.add(body, [BODY])
    strike = sheet.add(body + rect("blade", -44, -34, 32, 8), [BODY, STRIKE])
    return stand, strike


def actor_sheet(name, colour, frame_counts, attack_anims, size=(24, 48), min_parts=2):
    """One animation per entry of frame_counts; attack animations strike on every odd frame."""
    sheet = Sheet(0)
    stand, strike = actor_parts(sheet, colour, size)
    while len(sheet.parts) < min_parts:
        sheet.add(*sheet.parts[stand])
    for a, count in enumerate(frame_counts):
        sheet.anim([strike if a in attack_anims and f % 2 == 1 else stand for f in range(count)])
    sheet.save(name)


# Frame counts = row lengths of app.battle.ByteTables (groupTables[0..2], sectionTables[4], [8]).
HERO_BLADE = [12, 6, 4, 3, 5, 1, 12, 10, 8, 4, 5, 17, 6, 4, 7, 1, 8, 19, 7, 1, 1, 1, 7, 5, 8, 13, 13, 1, 13, 1,
              11, 30, 11, 7, 2, 1, 2, 2, 4, 1, 1, 1, 1, 1, 1, 1, 1, 7, 1, 3, 1, 29, 1, 12, 6, 4, 15, 2, 16, 3,
              1, 8, 6, 4, 1, 1, 9, 2, 4, 1, 10, 1, 3, 1, 1, 1, 2, 5, 8, 1, 6]
HERO_SWORD = [12, 6, 4, 3, 5, 2, 6, 10, 8, 4, 5, 8, 6, 4, 7, 1, 8, 8, 7, 1, 1, 1, 11, 5, 13, 8, 6, 32, 1, 15,
              18, 6, 1, 2, 1, 1, 1, 3, 1, 1, 1, 4, 8, 3, 1, 1, 1, 6]
HERO_GREAT = [6, 12, 4, 1, 4, 2, 12, 10, 8, 4, 5, 8, 6, 1, 7, 1, 9, 10, 10, 1, 1, 1, 9, 6, 7, 12, 30, 11, 1, 25,
              6, 1, 2, 1, 1, 1, 1, 1, 1, 4, 1, 1, 1, 11, 6, 8, 1, 3, 1, 1, 1, 1, 1]
BOSS_FORM = [4, 6, 6, 27, 6, 6, 6, 11, 12, 3, 5, 1, 2, 4, 6, 6, 2, 9, 6, 12, 1, 2]
ENEMY_TYPE8 = [4, 6, 5, 5, 9, 5, 1, 11, 9, 9, 2]
# Animations of the combo rows of battle.Weapon (weaponTables[0..2] frame ids).
HERO_STRIKES = [{7, 8, 16, 17, 18, 19, 20, 22, 23, 24, 25, 26, 28, 30, 51},
                {7, 8, 16, 17, 18, 19, 22, 23, 24, 25, 26, 27, 29},
                {7, 8, 16, 17, 18, 19, 22, 23, 24, 25, 26, 27}]


def hero_sheets():
    for names, counts, strikes in ((("HERO_DAO", "HERO_DAO1", "HERO_DAO2"), HERO_BLADE, HERO_STRIKES[0]),
                                   (("HERO_JIAN", "HERO_JIAN1", "HERO_JIAN2"), HERO_SWORD, HERO_STRIKES[1]),
                                   (("HERO_DJ", "HERO_DJ1"), HERO_GREAT, HERO_STRIKES[2])):
        for name in names:
            actor_sheet(name, "hero", counts, strikes, min_parts=26)
    actor_sheet("BOSS5", "boss", BOSS_FORM, {3, 7, 8}, size=(32, 60))
    actor_sheet("HERO_N", "hero", [1] * 14, set(), min_parts=27)
    # Enemy type 8 attacks with action 5 (BattleTables.frameLayouts), drawn as animation 3 (computeAnimCode).
    actor_sheet("enemy", "enemy", ENEMY_TYPE8, {3}, size=(28, 44))
    actor_sheet("npc", "npc", [1] * 10, set())


def effect_sheet(name, colour, anims=1, label="", size=(40, 40), boxes=()):
    sheet = Sheet(0)
    w, h = size
    part = sheet.add(rect(colour, -w // 2, -h // 2, w, h) + word(label, -w // 2, -h // 2, w, h), boxes)
    for _ in range(anims):
        sheet.anim([part])
    return sheet


def effect_sheets():
    effect_sheet("JNTX", "effect", 1, "SKILL", (640, 40)).save("JNTX")
    effect_sheet("BF", "effect", 2, "SKILL", (640, 40)).save("BF")
    effect_sheet("PX", "pressed", 1, "", (16, 16)).save("PX")
    effect_sheet("dajitexiao", "gold", 1, "", (24, 24)).save("dajitexiao")
    # The grenade's blast: EnemySprite tests the type-1 boxes of the explosion.
    effect_sheet("BZ", "item", 1, "", (48, 48), [(1, -24, -48, 48, 48)]).save("BZ")
    effect_sheet("QTE", "pink", 1, "HIT", (48, 24)).save("QTE")
    effect_sheet("suduxian", "pressed", 1, "", (640, 2)).save("suduxian")
    effect_sheet("xuetiao", "hp", 3, "", (40, 4)).save("xuetiao")
    effect_sheet("NLQ", "gold", 2, "", (16, 16), [(0, -8, -16, 16, 16)]).save("NLQ")
    pickup = Sheet(0)  # the weapon pickup (SpawnPoint), standing on the floor
    pickup.anim([pickup.add(button("gold", (-16, -16, 32, 16), "GUN"), [(0, -16, -16, 32, 16)])])
    pickup.save("DJ")
    crit = Sheet(0)
    for label in ("HIT", "CRIT", "CRIT", "COMBO"):
        crit.anim([crit.add(button("gold", (-24, -60, 48, 16), label))])
    crit.save("BJ")
    items = Sheet(0)
    for i in range(7):
        items.add(button("item", (-10, -20, 20, 20), str(i)), [(0, -10, -20, 20, 20)])
    items.anim([0])
    items.save("wuping")
    revive = Sheet(16)  # part 15: the title of the revive screen
    revive.set(15, button("hp", (-120, -150, 240, 30), "REVIVE?"))
    revive.markers(20)
    revive.save("texiao")


def background_sheets():
    intro = Sheet(0)
    intro.add(rect("sky", -320, -180, 640, 360))
    intro.add(rect("ground", -320, -180, 640, 360))
    intro.anim([0])
    intro.save("xialuoguochang")
    subway = Sheet(10)
    subway.set(9, rect("sky", -320, -180, 640, 40))
    subway.anim([9])
    subway.save("DT_beijing")
    # beijing part 0 is drawn over the tile layers, so it is only a band along the top edge.
    band = Sheet(0)
    band.anim([band.add(rect("wall", -320, -180, 640, 8))])
    band.save("beijing")
    # Dialog portraits: part 0 is the box and face; box 0 = text origin and wrap width, box 1 = name box.
    for name, colour in (("head", "npc"), ("hero_head", "hero")):
        head = Sheet(0)
        head.add(rect("panel", -310, 70, 620, 104) + rect(colour, -300, 80, 60, 84) + rect("textbox", -310, 44, 150, 24),
                 [(0, -230, 84, 520, 80), (0, -310, 46, 150, 22)])
        for _ in range(35):
            head.anim([0])
        head.save(name)


def worldmap_sheet():
    """Part 9: the map with six places; boxes 0-11 are points (width 0), 16-21 select places."""
    places = [(-230, -90), (-110, -120), (10, -60), (130, -120), (200, -20), (60, 30)]
    sheet = Sheet(10)
    pieces = rect("panel", -320, -180, 640, 360)
    boxes = [(0, x, y, 0, 0) for x, y in places] * 2
    boxes += [(0, -300, 100, 600, 20), (0, -300, 124, 500, 50),
              (0, 228, -172, 84, 32), (0, 228, 132, 84, 40)]
    for i, (x, y) in enumerate(places):
        pieces += button("off", (x, y, 60, 40), str(i + 1))
        sheet.set(i, button("green", (x, y, 60, 40), str(i + 1)))
    pieces += button("yellow", boxes[14][1:], "BACK") + button("yellow", boxes[15][1:], "GO")
    for place in (0, 1, 4, 5, 2, 3):
        boxes.append((0,) + places[place] + (60, 40))
    sheet.set(9, pieces, boxes)
    sheet.markers(7)
    sheet.anim([sheet.add(rect("hero", 4, 4, 12, 12))])
    sheet.anim([sheet.add(rect("blade", 34, 4, 12, 12))])
    sheet.save("worldmap")


def main_menu_sheet():
    sheet = Sheet(35)
    music = (228, -172, 84, 32)
    menu = [(-100, -70, 200, 44), (-100, -10, 200, 44), (-100, 50, 200, 44)]
    sheet.set(31, rect("sky", -320, -180, 640, 360))
    sheet.set(30, rect("panel", -220, -120, 440, 240))
    sheet.set(14, sum((button("yellow", b, t) for b, t in zip(menu, ("NEW", "LOAD", "MORE"))), [])
              + button("off", music, "MUSIC"), [(0,) + b for b in menu + [music]])
    sheet.set(11, sum((button("yellow", b, t) for b, t in zip(menu, ("NEW", "LOAD", "BACK"))), []),
              [(0,) + b for b in menu])
    more = [(-100, -110 + 50 * i, 200, 40) for i in range(4)]
    sheet.set(32, sum((button("cyan", b, t) for b, t in zip(more, ("CONTINUE", "HELP", "ABOUT", "BACK"))), [])
              + button("off", music, "MUSIC"), [(0,) + b for b in more + [music]])
    sheet.set(33, button("green", music, "MUSIC ON"))
    sheet.set(34, button("off", music, "MUSIC OFF"))
    sheet.markers(13)
    sheet.anim([sheet.add(button("gold", (-150, -150, 300, 50), "ACTION RPG"))], 500)
    sheet.save("zhucaidan")


# HUD zones of UI_XNJP part 0 (MapManager.onPress / drawHud), relative to the screen centre.
HUD = {
    0: ((-316, -176, 64, 28), "SHOP"), 1: ((252, -176, 64, 28), "MENU"), 2: ((170, 110, 68, 66), "SKILL"),
    3: ((244, 96, 72, 80), "ATK"), 4: ((-316, 52, 60, 50), "<JUMP"), 5: ((-104, -176, 20, 20), ""),
    6: ((-80, -172, 60, 16), ""), 7: ((-252, 52, 60, 50), "JUMP"), 8: ((-188, 52, 60, 50), "JUMP>"),
    9: ((-316, 106, 60, 70), "<"), 10: ((-188, 106, 60, 70), ">"), 11: ((-252, 106, 60, 70), "DOWN"),
    12: ((170, 44, 68, 60), "MUTATE"), 13: ((244, 30, 72, 60), "WEAPON"), 14: ((96, 120, 68, 56), "BOMB"),
    15: ((96, 100, 68, 16), ""), 16: ((-240, -176, 120, 10), ""), 17: ((-240, -144, 120, 10), ""),
    18: ((150, -176, 44, 40), ""), 19: ((198, -176, 44, 40), ""),
}
HUD_FRAME = (0, 1, 3, 4, 7, 8, 9, 10, 11)
QTE_BUTTON = (-50, 50, 100, 60)
# MapManager.buttonFrames: the pressed look of zones 7, 11, 9, 10, 4, 8, 2, 12, 13, 14, 3.
HUD_PRESSED = {2: 7, 4: 11, 8: 9, 6: 10, 10: 4, 12: 8, 16: 2, 18: 2, 20: 2, 14: 12, 29: 14, 27: 3}


def hud_parts(sheet):
    zone = lambda z: HUD[z][0]
    pieces = []
    for z in HUD_FRAME:
        pieces += button("pink" if z == 3 else "yellow" if z < 2 else "cyan", *HUD[z])
    for z in (16, 17, 18, 19):
        pieces += rect("textbox", *zone(z))
    sheet.set(0, pieces, [(0,) + zone(z) for z in range(20)])
    for part, z in HUD_PRESSED.items():
        sheet.set(part, button("pressed", *HUD[z]))
    for w in range(3):  # by weapon: the skill button, and the weapon button (also its pressed look)
        sheet.set(15 + 2 * w, button("green", *HUD[2]), [(0,) + zone(2)])
        sheet.set(21 + w, button("item", *HUD[13]))
    sheet.set(13, button("lilac", *HUD[12]), [(0,) + zone(12)])
    sheet.set(28, button("item", *HUD[14]))
    sheet.set(74, button("hp", (0, 0, 30, 26), "+"))
    sheet.set(75, button("mp", (0, 0, 30, 26), "+"))


def game_menu_parts(sheet):
    def tabs(*names, more=()):
        """Labels: the page tabs at boxes 0-3, then the other named boxes."""
        return dict(list(enumerate(names)) + list(dict(more).items()))

    def corner(box):
        """A level digit's box: the top-left corner of the button whose level it counts."""
        return box[0] + 3, box[1] + 3, 12, 12
    # Every page's energy on a white strip: the coin is drawn centred on the top-left corner of one box,
    # the score from 12 px above the top of the next.
    energy, coin, score = (196, -164, 110, 28), (210, -150, 16, 16), (224, -148, 80, 16)
    # Hero page: boxes 10 and 11 hold the HP and MP bars and numbers; the three stats stand below box 5.
    panel(sheet, 77, 14, {2: "UPGRADE", 3: "GENES", 4: "ITEMS", 5: "SETUP", 8: "BACK", 12: ("< HERO", 20),
                          13: "HERO >"},
          {6: coin, 7: score, 10: (66, -79, 108, 46), 11: (192, -79, 108, 46)},
          areas=[energy, 10, 11] + [(164, 70 + 40 * k, 100, 25) for k in range(3)])
    # Upgrade page: buttons 18-25, each with its level digit (boxes 6, 7, 26-31) in its corner.
    up = grid(32)
    levels = {6: 18, 7: 19, 26: 20, 27: 21, 28: 22, 29: 23, 30: 24, 31: 25}
    panel(sheet, 78, 32, tabs("HERO", "GENES", "ITEMS", "SETUP", more={
        10: "BACK", 18: "MAX HP", 19: "MAX MP", 20: "BLADE ATK", 21: "BLADE CRIT", 22: "SWORD ATK",
        23: "SWORD CRIT", 24: "SAW ATK", 25: "SAW CRIT"}),
          {8: coin, 9: score, **{d: corner(up[b]) for d, b in levels.items()}}, areas=[energy])
    # Genes page: the weapon's name in box 4, the stat lines from 80 px below box 11, a slot's gene icon
    # at its centre and its level digit (boxes 16-18) in its corner.
    genes = grid(19)
    panel(sheet, 83, 19, tabs("HERO", "UPGRADE", "ITEMS", "SETUP", more={
        5: "< HERO", 6: ("SLOT1", 50), 7: ("SLOT2", 50), 8: ("SLOT3", 50), 12: "BACK", 15: "HERO >"}),
          {9: coin, 10: score, 11: (104, -79, 94, 42), 16: corner(genes[6]), 17: corner(genes[7]),
           18: corner(genes[8])}, areas=[energy, 4, (100, -3, 210, 147)])
    # Items page: slots 6-20 (an item's icon and count drawn on them), its name and text below box 21.
    panel(sheet, 84, 23, tabs("HERO", "UPGRADE", "GENES", "SETUP", more={
        **{slot: "SELECT" for slot in range(6, 21)}, 22: "BACK"}), {4: coin, 5: score},
          areas=[energy, (-1, 114, 180, 56)])
    panel(sheet, 85, 15, tabs("HERO", "UPGRADE", "GENES", "ITEMS",
                              more={6: "SAVE", 7: "LOAD", 8: "SHOP", 9: "HELP", 10: "MUSIC", 11: "MENU",
                                    12: "EXIT", 13: "BACK"}), {14: (0, 0, 0, 0)})
    # Energy shop: items 0-6 on boxes 2-8, the chosen one's name and text below box 17.
    panel(sheet, 86, 19, {**dict(zip(range(2, 9), ("HP 300", "HP 500", "HP 1000", "MP 100", "MP 150", "MP 300",
                                                    "BOMBS"))), 18: "BACK"},
          {0: coin, 1: score, 17: (-170, -31, 94, 42)}, areas=[energy, (-174, 46, 200, 56)])
    panel(sheet, 87, 9, {3: "BACK", 4: "ENERGY", 5: "MUTATE", 6: "BOMBS", 7: "POWER", 8: "WEAPON"},
          {2: (-300, -130, 600, 0)})
    panel(sheet, 112, 2, {0: "USE", 1: "SELL"}, backdrop=False)
    confirm = [(-150, -70, 300, 60), (-140, 10, 120, 40), (20, 10, 120, 40), (-150, -110, 300, 30)]
    # Gene type picker: the types' icons and the cursor at the left of boxes 0, 3 and 4, the chosen
    # type's text in box 5; yes and no are the confirm dialog's boxes 1 and 2.
    panel(sheet, 132, 6, {0: ("ATTACK", 26), 3: ("ENERGY", 26), 4: ("SKILL", 26)}, {5: (-160, -44, 320, 27)},
          areas=[5])
    sheet.parts[132][0].extend(button("yellow", confirm[1], "YES") + button("yellow", confirm[2], "NO"))
    # Amount picker: the amount is drawn 5 px above the bottom of box 0.
    panel(sheet, 139, 7, {1: "OK", 2: "BACK", 5: "+1", 6: "-1"}, {0: (-297, -150, 94, 42)},
          areas=[(-297, -150, 94, 60)])
    panel(sheet, 32, 8)
    sheet.set(37, button("box", grid(1)[0], "0"), [(0,) + grid(1)[0]])
    # Part 76: the frame around the selected slot, item or gene slot (a grid box).
    sheet.set(76, rect("enemy", -4, -4, 102, 4) + rect("enemy", -4, 42, 102, 4) + rect("enemy", -4, 0, 4, 42)
              + rect("enemy", 94, 0, 4, 42))
    # Part 131: the confirm dialog; its questions are drawn in black or red on box 0, so the box is white
    # (the swatch of a pressed button).
    sheet.set(131, rect("panel", -170, -120, 340, 190) + rect("pressed", *confirm[0])
              + button("yellow", confirm[1], "YES") + button("yellow", confirm[2], "NO"),
              [(0,) + b for b in confirm])
    back = (228, -172, 84, 32)
    sheet.set(143, rect("panel", -320, -180, 640, 360) + button("yellow", back, "BACK"), [(0,) + back])
    # Part 144: the about page (its text scrolls in UI part 139's box 1) and the quit screen; EXIT sits below that box.
    leave = (-60, 144, 120, 32)
    sheet.set(144, rect("panel", -320, -180, 640, 360) + button("yellow", leave, "EXIT")
              + button("yellow", back, "BACK"), [(0,) + leave, (0,) + back])
    sheet.set(142, rect("panel", -320, -180, 640, 360))
    # Parts 140 and 141: the slot dialog's two choices, drawn 15 px left of and 11 px above the centres
    # of its boxes 0 and 3, below the cursor.
    sheet.set(140, button("green", (-45, 4, 120, 22), "LEVEL UP"))
    sheet.set(141, button("green", (-45, 4, 120, 22), "CHOOSE GENE"))
    sheet.set(151, [], [(0,) + QTE_BUTTON])  # touch zone of the intro's mash button
    for k in range(15):
        sheet.set(44 + k, rect("hp", 0, 0, 88 * (15 - k) // 15, 8))
    for k in range(15):
        sheet.set(59 + k, rect("mp", 0, 0, 88 * (15 - k) // 15, 8))
    for digit in range(5):
        sheet.set(107 + digit, rect("pressed", 0, 0, 12, 12) + word(str(digit), 0, 0, 12, 12))


def ui_sheets():
    xnjp = Sheet(152)
    hud_parts(xnjp)
    game_menu_parts(xnjp)
    xnjp.markers(81)
    xnjp.save("UI_XNJP")
    ui = Sheet(178)
    ui.set(139, [], [(0, -250, -140, 500, 20), (0, -250, -120, 500, 260)])
    for part in (118, 119, 120, 121, 122, 123, 176, 177):
        ui.set(part, button("green", (0, 0, 40, 30), "S"))
    ui.markers(81)
    ui.save("UI")
    aj = Sheet(33)
    # Part 32: the prompt of MapManager uiState 2/3; boxes 0-1 the cursor spots, 2-3 text lines, 4 the text box.
    prompt = [(-120, 24, 0, 0), (40, 24, 0, 0), (-140, -50, 280, 20), (-140, -25, 280, 20), (-140, -50, 280, 50)]
    aj.set(32, rect("panel", -160, -60, 320, 120) + word("YES", -100, 20, 40, 20) + word("NO", 60, 20, 40, 20),
           [(0,) + b for b in prompt])
    aj.markers(81, lambda a: "gold" if a == 5 else SWATCH[7 + a % 13])
    aj.set(aj.anims[12][0][0], button("pink", QTE_BUTTON, "HIT"))  # the intro's mash button (dropState)
    aj.save("AJ")
    fee = Sheet(8)
    # Part 0: the purchase page; box 0 holds the product text (up to 6 lines), 2 = buy, 3 = back.
    frame = [(-280, -112, 560, 176), (-280, -160, 560, 36), (-230, 88, 180, 50), (50, 88, 180, 50)]
    fee.set(0, rect("panel", -300, -172, 600, 344) + rect("textbox", *frame[0])
            + button("green", frame[2], "BUY") + button("yellow", frame[3], "BACK"), [(0,) + b for b in frame])
    for product, name in enumerate(("ACTIVATE", "ENERGY", "MUTATE", "BOMBS", "POWER", "REVIVE", "WEAPON")):
        fee.set(product + 1, button("gold", frame[1], name))
    fee.anim([0])
    fee.save("fee")


# ---------------------------------------------------------------- maps (GameMap.loadMap)

GROUND, WALL, EARTH = 0, 1, 2           # tiles of rpg/img/t.png
AIR, FLOOR, BLOCK = 0, 1, 7              # tile types


def write_map(name, width, floors, title="", enemies=(), heroes=(), events=(), exits=()):
    """floors: (row, first column, last column); the outer columns are walls down to the lowest floor,
    and 12 rows of earth under it let the camera keep the hero at mid-screen, above the touch pads.
    enemies: (enemy record, tile x, tile y); heroes: (x, feet y, role id, type, facing 2 left / 3 right);
    events: (x, y, w, h, trigger type, one shot, script, actor id, run many lines a tick);
    exits: (target map, left, top, width, height, target tile x, target tile y); index 0 fires
    walking left, index 1 walking right."""
    lowest = max(row for row, _, _ in floors)
    height = lowest + 12
    frames = [[-1] * width for _ in range(height)]
    types = [[AIR] * width for _ in range(height)]
    for row, first, last in floors:
        for col in range(first, last + 1):
            frames[row][col], types[row][col] = GROUND, FLOOR
            frames[row + 1][col] = EARTH
    for row in range(lowest + 2, height):
        frames[row] = [EARTH] * width
    for col in (0, width - 1):
        for row in range(lowest + 1):
            frames[row][col], types[row][col] = WALL, BLOCK
    w = Writer()
    w.byte(1)
    w.utf("t")
    w.utf(title)
    w.int(16)
    w.int(16)
    w.int(width)
    w.int(height)
    w.byte(1)
    for col in range(width):
        for row in range(height):
            w.int(frames[row][col])
    w.data += bytes(width * height)
    for col in range(width):
        for row in range(height):
            w.byte(types[row][col])
    w.bool(True)
    w.int(len(enemies))
    for enemy in enemies:
        for v in enemy:
            w.int(v)
    for _ in range(3):
        w.int(0)
    w.int(len(heroes))
    for x, y, role, kind, facing in heroes:
        w.int(x)
        w.int(y)
        w.int(role)
        w.byte(kind)
        w.byte(facing)
    w.int(len(events))
    for x, y, ew, eh, trigger, once, script, actor, many in events:
        for v in (x, y, ew, eh):
            w.short(v)
        w.byte(trigger)
        w.bool(once)
        w.utf(script)
        w.short(actor)
        w.bool(many)
    w.byte(len(exits))
    for target, left, top, ew, eh, tx, ty in exits:
        w.utf(target)
        w.short(ew)
        w.short(left)
        w.short(eh)
        w.short(top)
        w.int(tx)
        w.int(ty)
    w.byte(0)
    w.int(0)
    w.save("rpg", "map", name + ".map")


NOWHERE = ("shinei2", -200, -200, 16, 16, 3, 24)  # fills exit index 0 where a map has no left exit
# Enemies stand one tile row above the ground row: the enemy AI attacks only when the hero's tileY is its tileY + 1.
SOLDIER, SOLDIER_LAST = 8, 22                     # enemy records: type 8, and type 8 that clears the stage
STAGES = {"shineijifei": 22, "ditiezhan4": 17, "pingmingqu1": 19, "feixu1": 28, "jidi1": 24}  # WorldMap start rows


def maps():
    write_map("xialuojifeidian", 60, [(19, 1, 58)], "序章", enemies=[(SOLDIER, 30, 18)],
              heroes=[(48, 304, 0, 0, 3), (160, 304, 3, 0, 2)],
              events=[(128, 256, 64, 64, 2, False, "talk", 3, True),
                      (560, 240, 48, 80, 4, True, "ambush", 0, True)],
              exits=[NOWHERE, ("shinei2", 912, 240, 16, 80, 3, 24)])
    write_map("shinei2", 40, [(24, 1, 20), (34, 1, 38)], enemies=[(SOLDIER_LAST, 30, 33)],
              exits=[("xialuojifeidian", 0, 320, 16, 80, 3, 19)])
    write_map("shinei7", 50, [(38, 1, 48)], "武器库",
              exits=[NOWHERE, ("shinei2", 736, 544, 16, 80, 3, 24)])
    for name, row in STAGES.items():
        write_map(name, 40, [(row, 1, 38)], enemies=[(SOLDIER, 25, row - 1)],
                  exits=[NOWHERE, ("shinei2", 576, row * 16 - 64, 16, 80, 3, 24)])


# ---------------------------------------------------------------- scripts (ScriptRunner.loadScript)

# (string count, int count) per command used, as in app.script.ScriptCommands; None = stored in the file.
ARGS = {9: (1, 2), 13: (0, 1), 14: (0, 1), 15: (None, 0), 23: (0, 3), 27: (1, 2), 35: (1, 1), 63: (0, 0),
        71: (1, 2), 73: (1, 2)}
END = (63, [], [])


def write_script(name, lines):
    """lines: (command, strings, ints); the last line never runs, so one more END is added."""
    w = Writer()
    w.short(len(lines) + 1)
    for cmd, strings, ints in lines + [END]:
        strings_n, ints_n = ARGS[cmd]
        assert strings_n in (None, len(strings)) and ints_n in (None, len(ints)), (name, cmd)
        w.short(cmd)
        if strings_n is None:
            w.int(len(strings))
        if ints_n is None:
            w.int(len(ints))
        for s in strings:
            w.utf(s)
        for v in ints:
            w.int(v)
    w.short(0)  # labels
    w.short(0)  # globals
    w.short(0)  # script variables
    w.save("rpg", "script", name + ".sc")


SCRIPTS = {
    # New game (and the world map's place 0): open the intro (special 6) at once, as the screen
    # that ran it is already left. Where a map load follows (the intro's end, places 1-5), that
    # load replaces the intro in the same tick, so the intro opens once.
    "start": [(71, [""], [6, 1]), END],
    # The old soldier (role 3): talk, a choice ("select" = option), then a message or a map change.
    "talk": [(9, ["你好，我是老兵。前面有敌人，小心。"], [3, 0]),
             (15, ["要去武器库吗？", "去", "不去"], []),
             (73, ["select"], [0, 5]),
             (35, ["那就小心敌人。"], [0]),
             (14, [], [7]),
             (35, ["跟我来！"], [0]),
             (27, ["shinei7"], [3, 38]),
             END],
    # An enemy appears; then the tutorial steps (specials 21, 23, 24, 25) open the weapon, skill,
    # grenade and transform buttons, one after the other as the player uses each.
    "ambush": [(35, ["有敌人埋伏！"], [0]), (23, [], [SOLDIER, 40, 18]),
               (71, [""], [21, 1]), (71, ["按技能键"], [23, 1]), (71, [""], [24, 1]), (71, [""], [25, 1]), END],
    # Death script of enemy record 22: stage clear (special 8: level 1 unlocked, save, world map).
    "win": [(13, [], [500]), (71, [""], [8, 1]), END],
    "jifeidian": [END],
}


# ---------------------------------------------------------------- defs (GameState, EnemyMapLoader)

def defs():
    roles = [("英雄", "HERO_DAO", "hero_head"), ("英雄", "HERO_JIAN", "hero_head"), ("英雄", "HERO_DJ", "hero_head"),
             ("老兵", "npc", "head")]
    w = Writer()
    w.utf("")
    w.int(len(roles))
    for role in roles:
        for s in role:
            w.utf(s)
    w.save("rpg", "def", "role.bin")
    for name in ("item", "task"):
        w = Writer()
        w.utf("")
        w.int(0)
        w.save("rpg", "def", name + ".bin")
    # Enemy records: index = behaviour type (index - 14 from 14 on); category = death script or "0".
    w = Writer()
    w.utf("")
    w.int(SOLDIER_LAST + 1)
    for index in range(SOLDIER_LAST + 1):
        w.utf("士兵")
        w.utf("")
        w.int(0)
        w.int(0)
        w.int(0)
        w.utf("win" if index == SOLDIER_LAST else "0")
        w.utf("enemy")
    w.save("rpg", "def", "enemy.bin")
    w = Writer()
    w.int(0)
    w.int(3 + len(STAGES))
    for name in ["xialuojifeidian", "shinei2", "shinei7"] + list(STAGES):
        w.utf(name)
        for _ in range(14):
            w.int(1)
    w.save("rpg", "def", "Enemymaplv.bin")
    w = Writer()
    w.int(0)
    w.int(3 + len(STAGES))
    for name in ["xialuojifeidian", "shinei2", "shinei7"] + list(STAGES):
        w.utf(name + ".map")
        w.utf("0")
    w.save("rpg", "def", "PlaySound.bin")


# ---------------------------------------------------------------- music (MidiPlayer)

def midi(name, notes, program):
    """Format 0, one track, quarter notes at 480 ticks."""
    events = bytes([0x00, 0xC0, program])
    for note in notes:
        events += bytes([0x00, 0x90, note, 96, 0x83, 0x60, 0x80, note, 0])
    events += b"\x00\xff\x2f\x00"
    write_file(b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480) + b"MTrk" + struct.pack(">I", len(events)) + events,
               "rpg", "sound", name + ".mid")


def main():
    png(64, GLYPH_TOP + 12 * ((len(GLYPHS) + 7) // 8), palette_pixel, "rpg", "sprite", "pal.png")
    png(48, 16, lambda x, y: COLOURS[("ground", "wall", "earth")[x // 16]] + (255,), "rpg", "img", "t.png")
    png(*block_text("GAME", 8, (0, 0, 0, 255), (255, 200, 40, 255)), "logo_0.png")
    solid(24, 6, (0, 0, 0, 110), "rpg", "sprite", "tt.png")
    solid(8, 8, (60, 90, 40, 255), "rpg", "sprite", "SL.png")
    solid(74, 24, (110, 110, 120, 255), "rpg", "sprite", "SN_shengjiangti.png")
    solid(64, 16, (70, 80, 90, 255), "rpg", "sprite", "DT_jinjing1.png")
    solid(64, 32, (60, 70, 110, 255), "rpg", "sprite", "DT_yuanjing1.png")
    solid(64, 64, (220, 220, 220, 60), "rpg", "add", "fog.png")
    solid(32, 32, (120, 120, 120, 120), "rpg", "add", "fog01.png")
    solid(32, 32, (235, 235, 235, 90), "rpg", "add", "fog02.png")
    hero_sheets()
    effect_sheets()
    background_sheets()
    worldmap_sheet()
    main_menu_sheet()
    ui_sheets()
    maps()
    for name, lines in SCRIPTS.items():
        write_script(name, lines)
    defs()
    midi("0", [60, 64, 67, 72, 67, 64], 0)
    midi("boss", [45, 48, 44, 47], 48)
    midi("zhandou", [57, 60, 64, 60, 57, 55], 29)


if __name__ == "__main__":
    main()
