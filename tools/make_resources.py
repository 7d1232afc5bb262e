#!/usr/bin/env python3
# Writes the game's resource files into src/main/resources: run it from anywhere with Python 3.
#
# The images are blank placeholders, each fully transparent or one plain colour, of a size that
# covers what the code draws from it. The sprite tables (.pdat/.fdat/.mdat), packages (.pkg),
# MIDI and WAV files and the stage data take their plainest working form. The output is the same
# on every run.
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

CLEAR = None
DARK = (16, 20, 36)
TILE = (40, 48, 56)
RED = (200, 32, 32)
BLUE = (32, 64, 200)
GOLD = (255, 170, 0)
# What the player must see to play: the player, enemies, bosses, objects, the lock and the level
# select's marks, each in a plain colour set off from DARK and TILE, and from what it lies on.
GREEN = (40, 200, 80)
ORANGE = (230, 110, 30)
PURPLE = (160, 60, 200)
CYAN = (30, 170, 190)
PINK = (220, 90, 160)
GREY = (150, 150, 160)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(w, h, colour=CLEAR, lower=CLEAR):
    """A w x h RGBA PNG, fully transparent or all one opaque colour; lower, if given, colours
    its lower half."""
    def row(c):
        return b'\0' + (b'\0\0\0\0' if c is None else bytes(c) + b'\xff') * w
    rows = row(colour) * (h // 2) + row(lower or colour) * (h - h // 2)

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def pkg(name, entries):
    """GameUtil.readPackedResource: UTF "PKG0", int N, N x (UTF name, int length), the bodies."""
    head = utf('PKG0') + struct.pack('>i', len(entries))
    for entry, data in entries:
        head += utf(entry) + struct.pack('>i', len(data))
    write(name, head + b''.join(data for entry, data in entries))


def rows(count, length, longer=None):
    """Row lengths for an .mdat: count rows of length, except those given in longer."""
    lengths = [length] * count
    for row, n in (longer or {}).items():
        lengths[row] = n
    return lengths


def table(name, w, h, lengths, colour):
    """/name.pdat, .fdat and .mdat in the plain (short) form: one part, the whole w x h sheet; one
    frame drawing it with its bottom centre on the anchor; and one row per entry of lengths, each
    showing frame 0. Returns the sheet, a w x h PNG all of colour."""
    write(name + '.pdat', struct.pack('>h?h4h', 100, True, 1, 0, 0, w, h))
    write(name + '.fdat', struct.pack('>h?hB4h', 100, True, 1, 1, 0, 0, -(w // 2), -h))
    mdat = struct.pack('>h?h', 100, True, len(lengths))
    for n in lengths:
        mdat += struct.pack('>B', n) + b'\0\0' * n
    write(name + '.mdat', mdat)
    return png(w, h, colour)


def images():
    """The loose PNGs, the packages and, beside each sprite sheet, its tables."""
    for name in ('mainlogo', 'splashImage0', 'exit1', 'exit2'):
        write(name + '.png', png(240, 320, DARK))
    for i in range(1, 5):
        write('splashImage%d.png' % i, png(120, 120))

    # Player2 and Arena: rows 0-50; jumps (7, 43) land on frame 9, the climb up from a ledge (8)
    # rises 8 px a frame to frame 10, the combo ends on row 40's frame 15, the grab moves on
    # frames 17 (44), 16 (46) and 9 (48).
    pkg('a.pkg', [
        ('person.png', table('person', 64, 64, rows(51, 4, {7: 10, 8: 11, 43: 10, 40: 16, 44: 18, 46: 17, 48: 10}), GREEN)),
        ('yingzi.png', png(32, 8)),
        ('rg.png', png(10, 5)), ('lg.png', png(10, 5)),
        ('bloodpanels.png', png(240, 36)),
        ('hp.png', png(108, 4, RED)), ('mp.png', png(108, 4, BLUE)),
        ('skillsball.png', png(16, 17, GOLD)),
        ('skillsnum.png', png(110, 11)),
        ('mapDflight.png', png(14, 11)), ('flightNum.png', png(110, 11))])

    # GameCanvas: loading screen, level-up, soft keys, title animation, dialog corners, stage intro.
    pkg('mc.pkg', [
        ('loadback.png', png(120, 160, DARK)),
        ('loadback2.png', png(98, 20)),
        ('loading.png', png(180, 6, GOLD)),
        ('alter.png', table('alter', 32, 32, rows(16, 1), PINK)),
        ('levelup_1.png', png(16, 16)), ('levelup_2.png', png(48, 48)), ('levelup_3.png', png(16, 16)),
        ('tb.png', png(16, 16)),
        ('keyImg.png', png(63, 17)),
        ('keyJumpOverImg.png', png(62, 14)),
        # mb_c's frame lies on the title menu's entry: clear, so that the entry's text shows.
        ('mb_c.png', table('mb_c', 64, 32, rows(2, 8), CLEAR)),
        ('uparrow.png', png(22, 9, GOLD)),
        ('dialogkok.png', png(12, 12)), ('dialogfive.png', png(14, 8))]
        + [('secion_%d.png' % i, png(160, 40)) for i in range(1, 11)]
        + [('screenboard.png', png(240, 40))])

    # Title cover: two copies 348 px apart of each 174 px wide cloud band always cover the screen.
    pkg('cover.pkg', [('cloud_%s.png' % c, png(174, 80, DARK)) for c in 'ABCD'] + [
        ('person_A.png', png(120, 190)), ('person_B.png', png(240, 60)),
        ('eye_A.png', png(43, 10)), ('eye_B.png', png(43, 10))])

    # Monster rows run to each kind's highest state; attack windows fall inside their rows.
    pkg('eb.pkg', [
        ('button.png', table('button', 32, 32, rows(11, 4), ORANGE)),
        ('sn.png', table('sn', 64, 64, rows(13, 8, {3: 11}), ORANGE)),
        ('BOSS.png', table('BOSS', 96, 96, rows(12, 8, dict.fromkeys(range(5), 16)), PURPLE)),
        ('insect.png', table('insect', 64, 64, rows(11, 8, {2: 11}), ORANGE)),
        ('enemyd.png', table('enemyd', 64, 64, rows(26, 8), ORANGE)),
        ('fly.png', table('fly', 48, 48, rows(7, 8), ORANGE))])
    pkg('e.pkg', [('hp.png', png(45, 3, RED)), ('bb.png', table('bb', 140, 12, rows(1, 3), GREY))])

    # Object sheets: their rows are picked by the stage data (jgbase*.dat).
    pkg('mb.pkg', [('jg%d.png' % i, table('jg%d' % i, 64, 64, rows(64, 32), CYAN)) for i in (1, 2, 3)])
    # Tile sheets: 16 x 16 tiles of 16 px cover every tile index 0-254. The stage maps draw the
    # ground with tiles from the upper half and the air with tile 128, from the lower.
    pkg('lm.pkg', [('layer%d.png' % i, png(256, 256, TILE, DARK)) for i in (1, 2, 3, 4)])

    pkg('sl.pkg', [('banner%d.png' % i, png(42, 11, CYAN)) for i in range(1, 11)] + [
        ('sl.png', table('sl', 32, 32, rows(13, 4), GOLD)),
        ('slbackground.png', png(240, 320, DARK)),
        ('slnum.png', png(50, 7, PINK))])
    pkg('p.pkg', [('puzzleBackGround.png', png(120, 320, DARK)), ('puzzleBlock.png', png(320, 40))])
    pkg('gn.pkg', [
        ('GNumButton.png', png(77, 25, GOLD)), ('GNumButtonLight.png', png(77, 25, BLUE)),
        ('GNumBack.png', png(120, 320, DARK)),
        ('GNumChoice.png', png(48, 31, GREEN)),
        ('GNumHighLight.png', png(44, 68, PINK)),
        ('GNumLight.png', table('GNumLight', 44, 68, rows(4, 4), CYAN))])


def midi(notes):
    """Format 0, one track: each note a quarter note at the default tempo."""
    track = b''
    for note in notes:
        track += bytes([0, 0x90, note, 80, 96, 0x80, note, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def wav(period):
    """0.2 s of a quiet square wave, PCM 8 kHz 8-bit mono."""
    data = bytes(112 if i // period % 2 else 144 for i in range(1600))
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


def sounds():
    for i in (0, 1, 2, 4):
        write('%d.mid' % i, midi([60 + i, 64 + i, 67 + i]))
    write('GSound.mid', midi([60, 64, 67, 72]))
    for i in (3, 5, 6, 7, 8):
        write('%d.wav' % i, wav(4 + i))


# Stage floors, one list per stage 1-12: waypoints (column, floor row) joined by straight runs of
# one-row steps; the last waypoint is the map's last column. The player climbs them by jumps (a
# jump rises two rows) and walks down them; a fall, also after a jump forward, stays short of
# 114 px or ends in the exit (stage 4). Start and exit are where GameCanvas.updateStage and the
# exit tests in paint() put them; where the player passes a respawn point (GameCanvas.spawnData)
# the floor is on its row. The areas of LevelController.checkTriggers, where scenes start, lie on
# the way of stages 3-6, 8, 11 and 12, and up ropes or down a shaft (SHELVES, CAVES) on stages 1, 2
# and 9. Ropes (ROPES) hang to the floor: a walk or jump into one
# catches the player, UP climbs it, DOWN slides, 1 and 3 jump off to the left and right.
# Stage 2's floor runs flat at row 50 to the exit (columns 59-64); its waves (LevelController modes
# 1, 2 and 4) lie on shelves over it, each reached by a rope climbed with UP and left by a jump (1
# or 3): mode 1's at row 37 over columns 24-46 from the rope in column 23, mode 2's at row 7 over
# columns 31-46 from the rope in column 47, mode 4's at row 16 over columns 57-69 from the rope in
# column 56. Mode 4 fences the camera up to x 1120, so the map has 70 columns.
# Stage 3 starts on an upper floor at row 11 that goes on as a shelf (SHELVES) over a lower floor
# at row 20, from which a rope in column 46 leads down. Stage 4's upper floor at row 11 goes on as
# a shelf ended by a wall, over a lower floor at row 17 that a hatch in the shelf drops to. Stage
# 5's floor past the puzzle door steps down two rows a column into the pit of columns 39-48 on row
# 23, the area of its ambush (mode 5) where the fight's enemy stands, and climbs from there to the
# exit. Stage 6 climbs from the start to its boss's floor, row 18, entering the fight's column 18
# on row 20, and drops past the fight to its respawn point's row 25. Stage 7 is the flight: open
# air over a floor at row 19. Stage 8's rope in column 37, past the wave of mode 1 on the floor 41
# (columns 38-52), climbs to the ledge at row 15 (columns 23-36: the wave of mode 4), from which a
# slope leads down to the exit. Stage 9 has two walls taller than a jump, each with a marker (MARKS,
# in the tile flags only) in the air above its first column: at column 26 a ledge 4 rows up
# (LevelMap flag 46), grabbed with UP from 80 px below and climbed with UP, at column 33 a door
# step 3 rows up (flag 48, 64 px over the feet) that a walk right takes. Stage 10 climbs by jumps
# to a ledge at row 62 and a plateau at row 58 (its levers, MECHANISMS) and walks down to the
# boss's place (columns 47-62, where LevelController's mode 5 fences the camera) and the exit at
# row 76. Stage 11 reaches row 20 at column 53 and keeps it through its boss's area (columns
# 72-86) to the exit; its door of spawn row 29 (MECHANISMS) stands at the foot of a step 3 rows
# down in column 20, its top level with the floor before it, so that a walk passes over it shut.
# Stage 12 drops 11 rows from the start to the exit: its rope in column 50 catches a walk or a
# jump off the start; steps left of the start lead down into a pit (columns 37-40, row 23:
# LevelController's mode 2 wave), whose rope in column 37 climbs to the upper floor (columns 27-36,
# row 12: mode 1).
FLOORS = [
    [(0, 52), (3, 52), (82, 24), (90, 24)],
    [(0, 50), (69, 50)],
    [(0, 11), (35, 11), (36, 20), (53, 20), (65, 36), (68, 36)],
    [(0, 11), (17, 11), (18, 17), (43, 17), (46, 29), (51, 29), (57, 41), (76, 41)],
    [(0, 37), (3, 37), (28, 13), (34, 13), (39, 23), (48, 23), (57, 14), (58, 14)],
    [(0, 37), (1, 37), (20, 18), (33, 18), (37, 25), (47, 25), (58, 14), (76, 14)],
    [(0, 19), (230, 19)],
    [(0, 41), (8, 41), (23, 15), (36, 15), (37, 41), (88, 41)],
    [(0, 50), (21, 50), (25, 50), (26, 46), (32, 46), (33, 43), (79, 35), (103, 17), (109, 17)],
    [(0, 76), (2, 76), (16, 62), (24, 62), (28, 58), (41, 58), (47, 76), (65, 76)],
    [(0, 50), (4, 50), (19, 38), (20, 41), (22, 41), (29, 34), (32, 34), (39, 27), (46, 27), (53, 20), (98, 20)],
    [(0, 12), (36, 12), (37, 23), (41, 23), (47, 12), (49, 12), (50, 23), (54, 23)]]
# Ropes (LevelMap flag 47), per stage: (column, top row), each hanging down to the floor. Stage 1's
# rope in column 36, caught by a jump up from the floor before it, climbs to the end of its shelf;
# its rope in column 63, from 4 rows over the slope, leads down its shaft into its cave (CAVES).
# Stage 11's rope in column 90, from 3 rows over the path, leads down into its cave and back up.
# Stage 2's ropes lead up to its shelves at rows 37, 7 and 16, stage 9's to its shelves at rows 39 (from
# the left) and 13 (from the right).
ROPES = {1: [(36, 10), (63, 26)], 2: [(23, 33), (47, 3), (56, 12)], 3: [(46, 4)], 8: [(37, 4)],
         9: [(12, 35), (84, 9)], 11: [(90, 17)], 12: [(37, 4), (50, 4)]}
# Solid cells above the floor, per stage: (top row, bottom row, first column, last column). Stage 1:
# the shelf at row 14 over columns 22-35, the arena of LevelController stage 1 mode 2, reached by a
# jump left off the top of its rope. Stage 3: the shelf at row 11 over columns 36-45, the arena of
# LevelController stage 3 mode 3, under which lies the arena of mode 1. Stage 4: the shelf at row 11
# over columns 18-34 and, on its end, a wall up to the top of the map. Stage 2: the arenas of modes
# 1 (row 37, columns 24-46) and 2 (row 7, columns 31-46, a wall at its left end) and of mode 4 (row
# 16, columns 57-69). Stage 9: the shelf at row 39 over columns 13-24, eleven rows over the floor, the
# arena of LevelController stage 9 mode 1 (its boss stands on it at column 18), and the shelf at row 13
# over columns 68-83, high over the slope, the arena of mode 5.
SHELVES = {1: [(14, 14, 22, 35)], 2: [(37, 39, 24, 46), (7, 9, 31, 46), (0, 9, 30, 30), (16, 18, 57, 69)],
           3: [(11, 11, 36, 45)], 4: [(11, 11, 18, 34), (0, 10, 34, 34)], 9: [(39, 39, 13, 24), (13, 13, 68, 83)]}
# Air cut out of the solid ground, per stage: (top row, bottom row, first column, last column); the
# row under a cave is its floor, and a map grows rows down to it. Stage 1: the hall of LevelController
# stage 1 mode 1 (its arena, columns 55-69, its enemies on the floor at row 44, and the column before
# it, where its pipe stops) and the shaft of its rope (ROPES) from the slope down into it. Stage 11:
# the hall of its mode 1 under the path at row 20 (columns 70-94: its enemies, on the floor at row
# 51, and the fence of its player) and the shaft of its rope, past the boss's area, down into it.
CAVES = {1: [(38, 43, 54, 69), (30, 37, 63, 63)], 11: [(45, 50, 70, 94), (20, 44, 90, 90)]}
# Per stage: (row, column): tile flag (flag + 1 in the high byte), 46 a ledge facing right, 48 a door step.
MARKS = {9: {(45, 26): 0x2F00, (42, 33): 0x3100}}
# Two plain enemies (type 9) a stage, standing on the floor at these columns (stage 2's second under
# the shelves, stage 12's first on the start's floor, so that it comes to the player).
ENEMIES = [(30, 60), (20, 50), (12, 24), (10, 28), (12, 45), (30, 42), (), (70, 56), (40, 90),
           (58, 61), (21, 90), (47, 53)]
# Other enemy types (EnemyLoader), per stage: (column, type), on flat floor a walk passes; stage 6's
# fly (type 6) past the lock's door.
OTHER_ENEMIES = {3: [(18, 4)], 4: [(50, 5)], 6: [(72, 6)], 10: [(63, 2)]}
# The puzzle and lock scenes (LevelController: stage 5 mode 4, 6 mode 2, 8 modes 2 and 3) and the
# camera pans (stage 3 mode 2, 4 mode 2, 6 mode 1), per stage: (lever's spawn row, its column, mode,
# door's spawn row, its column). A scene starts when the player stands on its lever and ends when
# the door it polls has opened. The lever's column towards the exit lies under the door, three rows
# high over a flat floor: a jump stops on it. Stage 3's door (row 3 of the pan, which also starts
# rows 5 and 10, both empty) closes the lower floor 2 columns past the end of the arena of mode 1.
# Stage 4's lever on the lower floor stands before the drop to the door on row 29 (row 89), that the
# pan down shows.
# Stage 9's levers on the flat runs of the slope: mode 2 pans left and opens the door of row 56 (rows
# 57-62, which it also starts, are empty), mode 4 pans down and opens the door of row 130 (mode 3's
# switch is in MECHANISMS).
# Stage 6's mode 1 is a pan to its door (row 21), which shuts the way eight columns on.
SCENES = {3: [(100, 52, 2, 3, 53)], 4: [(102, 41, 2, 89, 48)], 5: [(100, 32, 4, 76, 33)],
          6: [(100, 64, 2, 31, 65), (101, 38, 1, 21, 46)],
          8: [(100, 78, 2, 2, 78), (101, 64, 3, 84, 64)],
          9: [(104, 43, 2, 56, 44), (106, 55, 4, 130, 56)]}
# Map fragments and skill runes (DebrisMap, jgbase1 rows 21 and 22), per stage: (spawn row, column,
# object row), each on the floor a walk passes: stage 1's three fragments, then six runes, the
# sixth of which raises the skill.
PICKUPS = {1: [(120 + i, col, 21 if i < 3 else 22) for i, col in enumerate((38, 41, 44, 47, 50, 53, 66, 69, 72))]}
# Mechanisms, per stage: (spawn row, column, object row, rows above the floor (below it, in a cave,
# where negative), and the spawn row's columns 3-8 where not 0).
MECHANISMS = {
    # Stage 1's BreakWall (row 6) stands on the floor before the exit, one column of three rows: two
    # strikes from up to three columns away break it. Its TurnFloorKnife (row 8) on a flat run of the
    # slope kills a player on its column or beside it during frames 10-20 of its 32-frame turn. Its
    # Case (row 5), a chest on the floor, opens when struck and gives health (event 7) and energy (8).
    # Its Guillotine (row 12) hangs three rows above the floor: at frame 10 its blade drops and kills
    # on its column, till frame 20 it stays down and holds back a player walking into it, then it
    # rises 3 px a frame. Its UpOut (row 9), spikes on two columns of the floor, kills during frames
    # 16-24. Its StaticLine (row 18) hangs a rope of six rows (LevelMap flag -47) down to the floor,
    # caught by a jump into it and climbed with UP. Its Push (row 7), a pipe one tile square on the
    # floor of its cave (row 43, 10 rows under the slope's floor at row 33), is pushed two columns
    # left, out of the arena, by a walk into it from the right with LEFT held (state 1, direction 1)
    # and at its end starts the wave of LevelController mode 1 there.
    1: [(129, 82, 6, 3), (130, 27, 8, 1), (131, 14, 5, 1, (0, 0, 0, 7, 8)),
        (133, 24, 12, 3), (134, 16, 9, 1), (135, 10, 18, 6), (136, 56, 7, -10, (0, 1, 1))],
    # Stage 9's InOut (row 6), thorns on the floor, kills a player on its column while its 32-frame
    # count is in 16-31. Its SlideLine (row 3) catches a player whose body is in the four rows over its
    # column's floor and slides him from 3 rows up 16 px right and 8 down a frame for 5 frames
    # (s6 = 9 + 8 x 5) to the floor. Its SwayLine (row 20), a rope of 12 segments of 7 px from 8 rows
    # up, is grabbed by a player in its column whose head is within it and swings him 45 degrees each
    # way until LEFT or RIGHT in the way he faces lets go in a jump. A jump up from the floor before
    # each rope catches it.
    # Stage 4's hatch (jgbase2 row 16, Controlled: solid while shut, 3 x 1 tiles) lies in the shelf at
    # row 11 over columns 20-22, 6 rows above the lower floor; the lever of mode 1 (row 12), on the
    # shelf against its wall, starts the pan left that opens it (spawn row 36).
    4: [(36, 21, 16, 6), (101, 32, 12, 7, (0, 0, 1))],
    # Stage 2's Push (jgbase1 row 7) stands on the first shelf (row 37) past the fence of its wave:
    # pushed two columns left from its right, it starts the pan of mode 3 down to six gates (row 11,
    # Controlled, never solid) on the floor under the shelf, spawn rows 84-89, which it opens.
    2: [(140, 44, 7, 14, (0, 1, 3))] + [(84 + i, 30 + i, 11, 3) for i in range(6)],
    # Stage 5's slope: an OutWall (row 6), a floor tile that is solid for frames 0-19 of its 32 and
    # open the rest; a FireTurn (row 15) four rows up, its arm of 8 points turning one step a tick and
    # taking 50 hp from the player it touches; a FallStone (row 2) six rows up, dropping a stone that
    # kills the player it hits; a FallWall (row 3), a floor tile that falls away 10 ticks after the
    # player stands on it. Its strike levers (jgbase3 row 13, column 5 the LevelController mode) each
    # start a camera pan to a gate (row 23) on the spawn row that pan opens: at the start (141) mode 3
    # pans right to the gate in the pit (22); on the top before the puzzle lever (142) mode 6 pans up
    # and right to the gate at the exit (17); below the exit (143) mode 1 pans down and left to the
    # gate at the pit's left end (54); on the way down into the pit (144) mode 2 pans left over the
    # start, where its gate (0) stands below the view.
    5: [(120, 5, 6, 0), (121, 16, 15, 4, (0, 0, 8)), (122, 21, 2, 6), (123, 24, 3, 0),
        (141, 3, 13, 1, (0, 0, 3)), (22, 46, 23, 3), (142, 30, 13, 1, (0, 0, 6)), (17, 57, 23, 3),
        (143, 56, 13, 1, (0, 0, 1)), (54, 42, 23, 3), (144, 36, 13, 1, (0, 0, 2)), (0, 1, 23, 3)],
    # Stage 8: the levers (jgbase3 row 12, spawn rows 102-105) of LevelController modes 5-8, each with
    # the door its camera pan waits on (spawn rows 90, 86, 74, 30): mode 5's door (row 11, solid) shuts
    # the way at column 54 until its lever by the start is stood on, modes 6 and 7 open gates behind
    # the player (row 23, not solid), mode 8's door shuts the exit.
    8: [(102, 85, 12, 1, (0, 0, 5)), (90, 55, 11, 3), (103, 58, 12, 1, (0, 0, 6)), (86, 82, 23, 3),
        (104, 71, 12, 1, (0, 0, 7)), (74, 83, 23, 3), (105, 7, 12, 1, (0, 0, 8)), (30, 4, 11, 3)],
    # Its switch (row 105: jgbase2 row 13, mode 3 in column 5), stood on with '*' pressed, starts the
    # pan of mode 3, which opens the door before it (row 103) and shuts the open one behind it (109,
    # state 1); the next press plays the pan back and turns both doors again.
    9: [(100, 59, 6, 1), (101, 62, 3, 4, (0, 0, 0, 49)), (102, 70, 20, 8, (12,)),
        (105, 47, 13, 1, (0, 0, 3)), (103, 50, 11, 3), (109, 47, 11, 3, (0, 1))],
    # Stage 10's scenes (LevelController modes 1-5) start from levers (jgbase4 row 13) on the floor,
    # spawn row 120 + mode, each where its camera pan fits the map: modes 1-4 pan to and open doors
    # (row 17) in the spawn rows they name, mode 1's (85) and mode 2's (97) in the air over the climb
    # behind, mode 3's three (63-65) high over the boss's place, mode 4's (153) across the path three
    # columns ahead; mode 5, in the boss's place, starts the fight. Its Push (row 7), a pipe one tile
    # square at the plateau's end, is pushed two columns left by a walk into it from the right with
    # LEFT held (state 1, direction 1), and at its end starts mode 2's pan again.
    10: [(121, 20, 13, 1, (0, 0, 1)), (85, 13, 17, 8),
         (122, 36, 13, 1, (0, 0, 2)), (97, 10, 17, 13),
         (123, 17, 13, 1, (0, 0, 3)), (63, 55, 17, 39), (64, 56, 17, 39), (65, 57, 17, 39),
         (124, 28, 13, 1, (0, 0, 4)), (153, 32, 17, 3),
         (125, 52, 13, 1, (0, 0, 5)), (126, 40, 7, 1, (0, 1, 2))],
    # Stage 11's levers (jgbase4 row 12, mode in column 5) start the pans of modes 3 and 2, which open
    # the doors (row 16) of spawn rows 18 and 29; a door's spawn column is one right of the column it
    # fills. The door of row 18 shuts the way before the boss's area. The lever of row 102, on the
    # floor of its cave (30 rows under the path) two columns past the foot of its rope, starts the
    # wave of mode 1 there.
    11: [(100, 30, 12, 1, (0, 0, 3)), (18, 67, 16, 3), (101, 44, 12, 1, (0, 0, 2)), (29, 21, 16, 3),
         (102, 92, 12, -30, (0, 0, 1))]}
# The object tables jgbase1-4, each as long as LevelMap's list of types for its group: the rows
# (o0-o7) that are not all 0.
BASES = {
    # jgbase1: Case (row 5), BreakWall (6), Push (7: 16 px wide, 1 tile high, moved 2 tiles),
    # TurnFloorKnife (8), UpOut (9: 2 tiles wide, hits on frames 16-24), gate (11, Controlled: drawn
    # only, 1 x 3), Guillotine (12: box from 16 px past the column before it, 16 px wide, blade 3
    # tiles, drops at frame 10, rises after 20), StaticLine (18: 6 tiles), fragment (21, all 0) and
    # rune (22).
    1: (23, {5: (0, 0, 0, 0, 0, 1, 0, 0), 6: (0, 0, 0, 0, 1, 3, 1, 2), 7: (0, 0, 0, 0, 16, 1, 2, 0),
             8: (0, 0, 0, 0, 0, 0, 10, 20), 9: (0, 0, 0, 0, 2, 1, 16, 24), 11: (0, 0, 1, 0, 1, 3, 2, 3),
             12: (16, 0, 0, 0, 16, 3, 10, 20), 18: (0, 0, 0, 0, 0, 6, 0, 0), 22: (0, 0, 0, 0, 0, 0, 1, 0)}),
    # jgbase2: SlideLine (row 3: o1 starts the slide 48 px over the floor under its catch), InOut (6:
    # thorns, o6-o7 the frames they are out) and SwayLine (20, all 0: its segments drawn from frame
    # row 0), and the door (11), lever (12) and hatch (16, Controlled: solid while shut, 3 x 1 tiles)
    # of jgbase3's rows 11 and 12, and a switch (13, Controll: stood on with '*' pressed, each press
    # switching again).
    2: (28, {3: (0, -48, 0, 0, 0, 0, 0, 0), 6: (0, 0, 0, 0, 0, 0, 16, 31), 11: (0, 0, 1, 2, 1, 3, 2, 3),
             12: (0, 0, 4, 0, 2, 0, 0, 5), 13: (0, 0, 4, 2, 2, 0, 0, 5), 16: (0, 0, 1, 2, 3, 1, 2, 3)}),
    # jgbase3: FallStone (row 2: a drop every 30 ticks, 8 px a tick, impact on sheet row 7), FallWall
    # (3: 1 tile, shaking and falling on sheet rows 9 and 10), OutWall (6: 1 tile, solid on frames
    # 0-19), door (11, Controlled: solid while shut, 1 x 3 tiles), lever (12, Controll: stood on, 2
    # tiles wide), strike lever (13, Controll: struck from its floor row, one tile high), FireTurn
    # (15: arm points 2, 4, 6... px further apart, flames on sheet row 13) and gate (23, Controlled:
    # drawn only, neither solid nor harmful, 1 x 3).
    3: (24, {2: (0, 0, 6, 0, 30, 8, 7, 0), 3: (0, 0, 8, 0, 1, 0, 9, 10), 6: (0, 0, 11, 0, 1, 0, 0, 19),
             11: (0, 0, 1, 2, 1, 3, 2, 3), 12: (0, 0, 4, 0, 2, 0, 0, 5), 13: (0, 0, 4, 1, 1, 1, 0, 5),
             15: (0, 0, 12, 0, 0, 0, 1, 13), 23: (0, 0, 1, 0, 1, 3, 2, 3)}),
    # jgbase4: Push (row 7: 16 px wide, 1 tile high, moved 2 tiles), and the levers (12, 13) and the
    # doors (16, 17) of jgbase3's rows 12 and 11.
    4: (26, {7: (0, 0, 0, 0, 16, 1, 2, 0), 12: (0, 0, 4, 0, 2, 0, 0, 5), 13: (0, 0, 4, 0, 2, 0, 0, 5),
             16: (0, 0, 1, 2, 1, 3, 2, 3), 17: (0, 0, 1, 2, 1, 3, 2, 3)})}

def stages():
    """Per stage, as LevelMap, MapView and EnemyLoader name them: the tile map (one layer) and
    the tile flags (0x0100 solid from the floor down but for CAVES and in SHELVES, 0x3000 rope,
    MARKS, air 0 or, in the map, tile 128, so that every cell is drawn); a spawn table of 194 rows,
    enough for every row the code indexes, of type 0 (no object) but for the levers and doors of
    SCENES, the PICKUPS and the MECHANISMS; the object tables (BASES); the enemies."""
    def cells(blocks):
        return set((r, c) for r0, r1, c0, c1 in blocks for r in range(r0, r1 + 1) for c in range(c0, c1 + 1))

    for base, (count, objects) in BASES.items():
        write('jgbase%d.dat' % base, struct.pack('>2i', count, 8)
              + b''.join(struct.pack('>8i', *objects.get(row, (0,) * 8)) for row in range(count)))
    names = '1 2 3-1 3-2 4-1 4-2 5 6 7 8 9 10'.split()
    for stage, (name, way, enemies) in enumerate(zip(names, FLOORS, ENEMIES), 1):
        floor = [f0 + (f1 - f0) * (c - c0) // (c1 - c0) for (c0, f0), (c1, f1) in zip(way, way[1:])
                 for c in range(c0, c1)] + [way[-1][1]]
        caves = CAVES.get(stage, ())
        rows, cols = max(floor + [r1 + 1 for r0, r1, c0, c1 in caves]) + 1, len(floor)
        cave, shelf = cells(caves), cells(SHELVES.get(stage, ()))
        rope = set((r, c) for c, top in ROPES.get(stage, ()) for r in range(top, rows))
        for kind, air, marks in (('map', 0x8100, {}), ('jg', 0, MARKS.get(stage, {}))):
            write('%s%s.dat' % (kind, name), struct.pack('>3i', rows, cols, 1) + b''.join(
                struct.pack('>H', 0x100 if (r >= f or (r, c) in shelf) and (r, c) not in cave
                            else 0x3000 if (r, c) in rope else marks.get((r, c), air))
                for r in range(rows) for c, f in enumerate(floor)))
        spawns = [[0] * 9 for row in range(194)]
        for lever, col, mode, door, at in SCENES.get(stage, ()):
            spawns[lever] = [floor[col] - 1, col, 12, 0, 0, mode, 0, 0, 0]
            spawns[door] = [floor[at] - 3, at + 1, 11, 0, 0, 0, 0, 0, 0]
        for row, col, kind in PICKUPS.get(stage, ()):
            spawns[row] = [floor[col] - 1, col, kind, 0, 0, 0, 0, 0, 0]
        for mechanism in MECHANISMS.get(stage, ()):
            row, col, kind, high = mechanism[:4]
            rest = list(mechanism[4] if len(mechanism) > 4 else ())
            spawns[row] = [floor[col] - high, col, kind] + rest + [0] * (6 - len(rest))
        write('js%s.dat' % name, struct.pack('>2i%di' % (194 * 9), 194, 9, *sum(spawns, [])))
        if enemies:
            enemies = [(c, 9) for c in enemies] + OTHER_ENEMIES.get(stage, [])
            write('enemys%d.dat' % stage, struct.pack('>2i', len(enemies), 0) + b''.join(
                struct.pack('>4i', c, floor[c] - 1, t, 64) for c, t in enemies))


def main():
    os.makedirs(OUT, exist_ok=True)
    images()
    sounds()
    stages()


if __name__ == '__main__':
    main()
