/*
 * Turns static integer tables into arrays of Weapon records. The static initializer fills two
 * three-level tables once when the class loads. loadWeapons then uses its id argument to pick one
 * table from either set. It decodes every row of that table, eleven integers at a time, into
 * Weapon objects, and returns one inner array per row. Those objects copy their values from the
 * tables, so changes to their public fields never reach the tables.
 */
package battle;

/**
 * The constructor is private, so loadWeapons is the only way to get instances. Their fields stay
 * public and writable after that, so callers can change a decoded record.
 */
public final class Weapon {

    /**
     * The parameters follow the order of the eleven table slots in an entry, so loadWeapons can
     * pass them straight through by offset. Only the two flag slots change form: each becomes a
     * boolean that is true for any nonzero value.
     */
    private Weapon(int frameId, int sound, int turnValue, int moveDistance, int stopFlag,
            int cameraOffset, int aimFlag, int scriptIndex, int viewportMode, int sceneState,
            int flags) {
        this.frameId = frameId;
        this.sound = sound;
        this.turnValue = turnValue;
        this.moveDistance = moveDistance;
        // Any nonzero value turns on the flag, so a slot holding 2 or -1 reads as true just like
        // 1.
        this.stopFlag = stopFlag != 0;
        this.cameraOffset = cameraOffset;
        canAim = aimFlag != 0;
        this.scriptIndex = scriptIndex;
        this.viewportMode = viewportMode;
        this.sceneState = sceneState;
        this.flags = flags;
    }

    /*
     * Each table row holds its entry count at index 1, followed by 11 values
     * per entry starting at index 2.
     */
    public static Weapon[][] loadWeapons(int id, int variantId, int weaponId) {
        // This line writes id and weaponId to standard output on every call, before either branch
        // runs. variantId is not printed.
        System.out.println("  id ===== " + id + "  weaponid ========= " + weaponId);
        Weapon weapons[][];
        // Only an id of exactly 0 reads weaponTables, and then variantId is ignored. Any other id,
        // negative ones included, reads variantTables and ignores weaponId.
        if (id == 0) {
            // The outer result has one slot per row of the chosen table. For weaponId 0 that is 14
            // rows, and for weaponId 1 or 2 it is 12.
            weapons = new Weapon[weaponTables[weaponId].length][];
            for (int row = 0; row < weapons.length; row++) {
                int count;
                // Index 1 of the row gives the entry count, and this loop never reads index 0. A
                // count of 0 gives an empty inner array. A row must hold at least count * 11 + 2
                // values, or the entry reads throw ArrayIndexOutOfBoundsException.
                int limit = count = weaponTables[weaponId][row][1];
                weapons[row] = new Weapon[count];
                for (int entry = 0; entry < limit; entry++) {
                    // Entry e starts at index e * 11 + 2 and fills the constructor in order. In
                    // the weaponTables row {1, 1, 18, 0, 16, 0, 1, 1, 0, 1, 2, 0, 0}, entry 0
                    // reads indices 2 to 12: frameId 18, sound 0, turnValue 16, moveDistance 0,
                    // stop flag 1, cameraOffset 1, aim flag 0, scriptIndex 1, viewportMode 2,
                    // sceneState 0, flags 0.
                    weapons[row][entry] = new Weapon(weaponTables[weaponId][row][(entry * 11 + 1) + 1],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 2],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 3],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 4],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 5],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 6],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 7],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 8],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 9],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 10],
                            weaponTables[weaponId][row][(entry * 11 + 1) + 11]);
                }

            }

            // Each call builds new arrays and new Weapon objects, so two calls with the same
            // arguments return separate objects.
            return weapons;
        } else {
            // The row layout and decoding are the same as in the weaponTables branch. Only the
            // source differs: variantTables indexed by variantId, which must be between 0 and 16
            // for the tables built below.
            weapons = new Weapon[variantTables[variantId].length][];
            for (int row = 0; row < weapons.length; row++) {
                int count;
                // As above, index 1 gives the number of eleven-value entries in the row, and the
                // loop skips index 0.
                int limit = count = variantTables[variantId][row][1];
                weapons[row] = new Weapon[count];
                for (int entry = 0; entry < limit; entry++) {
                    // Here is a trace for variantTables[0], row 1 {6, 2, 9, 3, 1, 1, 0, 0, 0, 80,
                    // 10, 0, 20, 10, 1, 1, 1, 0, 0, 1, 100, 10, 0, 20}. The count is 2. Entry 1
                    // starts at index 13 and gives frameId 10, sound 1, turnValue 1, moveDistance
                    // 1 and stopFlag false from 0. It then gives cameraOffset 0, canAim true from
                    // 1, scriptIndex 100, viewportMode 10, sceneState 0 and flags 20.
                    weapons[row][entry] = new Weapon(variantTables[variantId][row][(entry * 11 + 1) + 1],
                            variantTables[variantId][row][(entry * 11 + 1) + 2],
                            variantTables[variantId][row][(entry * 11 + 1) + 3],
                            variantTables[variantId][row][(entry * 11 + 1) + 4],
                            variantTables[variantId][row][(entry * 11 + 1) + 5],
                            variantTables[variantId][row][(entry * 11 + 1) + 6],
                            variantTables[variantId][row][(entry * 11 + 1) + 7],
                            variantTables[variantId][row][(entry * 11 + 1) + 8],
                            variantTables[variantId][row][(entry * 11 + 1) + 9],
                            variantTables[variantId][row][(entry * 11 + 1) + 10],
                            variantTables[variantId][row][(entry * 11 + 1) + 11]);
                }

            }

            // Every row of the chosen variant table is decoded before this return, and
            // weaponTables is not touched.
            return weapons;
        }
    }

    /**
     * The constructor sets this field and the ten below it from one table entry: slots 0 to 10, in
     * declaration order.
     */
    public int frameId;
    public int sound;
    public int turnValue;
    public int moveDistance;
    /**
     * This is set from entry slot 4 and is true whenever that slot was nonzero.
     */
    public boolean stopFlag;
    public int cameraOffset;
    /**
     * This is set from entry slot 6 and is true whenever that slot was nonzero.
     */
    public boolean canAim;
    public int scriptIndex;
    public int viewportMode;
    public int sceneState;
    public int flags;
    /**
     * This field has three tables, indexed by weaponId. Each table is a list of rows, and each row
     * is an int array in the layout loadWeapons decodes. The field is public and not final, so
     * code that reassigns or edits it changes what later calls return.
     */
    public static int weaponTables[][][];
    /**
     * This field holds seventeen tables, indexed by variantId. They use the same row layout as
     * weaponTables and can be reassigned or edited in the same way.
     */
    public static int variantTables[][][];

    static  {
        // A static initializer runs once, when the class is initialized, so both tables are filled
        // before any call to loadWeapons can read them. In the first table, rows 0 and 12 hold the
        // same five entries. Each row still has its own array.
        weaponTables = (new int[][][]{
            {
                new int[] {
                    0, 5, 22, 0, 6, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 5, 0, 1, 1, 0,
                    0, 0, 0, 0, 24, 0, 40, 80, 1, 2,
                    0, 0, 1, 0, 0, 25, 0, 1, 1, 1,
                    1, 0, 1, 1, 0, 0, 26, 0, 16, 16,
                    1, 3, 0, 3, 2, 0, 0
                }, new int[] {
                    1, 1, 18, 0, 16, 0, 1, 1, 0, 1,
                    2, 0, 0
                }, new int[] {
                    2, 1, 19, 0, 0, 0, 1, 1, 0, 0,
                    2, 0, 0
                }, new int[] {
                    3, 1, 17, 0, 2, 1, 1, 1, 0, 1,
                    1, 0, 0
                }, new int[] {
                    4, 1, 16, 0, 40, 80, 1, 3, 0, 3,
                    2, 0, 0
                }, new int[] {
                    5, 1, 28, 0, 16, 0, 1, 3, 0, 3,
                    2, 0, 0
                }, new int[] {
                    6, 1, 51, 0, 1, 0, 1, 1, 0, 1,
                    2, 0, 0
                }, new int[] {
                    7, 1, 20, 0, 3, 0, 1, 1, 0, 0,
                    0, 0, 0
                }, new int[] {
                    8, 1, 30, 0, 0, 0, 1, 3, 0, 3,
                    2, 0, 0
                }, new int[] {
                    9, 1, 22, 0, 6, 0, 0, 1, 0, 0,
                    0, 0, 0
                }, new int[] {
                    10, 2, 22, 0, 6, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 5, 0, 1, 1, 0,
                    0, 0, 0, 0
                }, new int[] {
                    11, 3, 22, 0, 6, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 5, 0, 1, 1, 0,
                    0, 0, 0, 0, 24, 0, 40, 80, 1, 2,
                    0, 0, 1, 0, 0
                }, new int[] {
                    12, 5, 22, 0, 6, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 5, 0, 1, 1, 0,
                    0, 0, 0, 0, 24, 0, 40, 80, 1, 2,
                    0, 0, 1, 0, 0, 25, 0, 1, 1, 1,
                    1, 0, 1, 1, 0, 0, 26, 0, 16, 16,
                    1, 3, 0, 3, 2, 0, 0
                }, new int[] {
                    13, 2, 7, 0, 32, 0, 1, 1, 0, 0,
                    2, 0, 0, 8, 0, 32, 0, 1, 1, 0,
                    0, 2, 0, 0
                }
            }, {
                new int[] {
                    0, 5, 22, 0, 11, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 10, 0, 0, 1, 0,
                    0, 0, 0, 0, 24, 0, 16, 0, 1, 2,
                    0, 2, 2, 0, 0, 25, 0, 32, 0, 1,
                    2, 0, 0, 2, 0, 0, 26, 0, 32, 0,
                    1, 3, 0, 3, 2, 0, 0
                }, new int[] {
                    1, 1, 18, 0, 32, 0, 1, 2, 0, 2,
                    2, 0, 0
                }, new int[] {
                    2, 1, 19, 0, 0, 0, 1, 0, 0, 0,
                    1, 0, 0
                }, new int[] {
                    3, 1, 17, 0, 64, 0, 1, 1, 0, 1,
                    1, 0, 0
                }, new int[] {
                    4, 1, 16, 0, 32, 80, 1, 2, 0, 2,
                    2, 0, 0
                }, new int[] {
                    5, 1, 27, 0, 2, 0, 1, 1, 0, 1,
                    1, 0, 0
                }, new int[] {
                    6, 1, 22, 0, 11, 0, 0, 1, 0, 0,
                    0, 0, 0
                }, new int[] {
                    7, 2, 22, 0, 11, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 10, 0, 0, 1, 0,
                    0, 0, 0, 0
                }, new int[] {
                    8, 3, 22, 0, 11, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 10, 0, 0, 1, 0,
                    0, 0, 0, 0, 24, 0, 12, 0, 1, 1,
                    0, 0, 0, 0, 0
                }, new int[] {
                    9, 5, 22, 0, 11, 0, 0, 1, 0, 0,
                    0, 0, 0, 23, 0, 10, 0, 0, 1, 0,
                    0, 0, 0, 0, 24, 0, 16, 0, 1, 2,
                    0, 2, 2, 0, 0, 25, 0, 32, 0, 1,
                    2, 0, 0, 2, 0, 0, 26, 0, 32, 0,
                    1, 3, 0, 3, 2, 0, 0
                }, new int[] {
                    10, 2, 7, 0, 32, 0, 1, 1, 0, 0,
                    2, 0, 0, 8, 0, 32, 0, 1, 1, 0,
                    0, 2, 0, 0
                }, new int[] {
                    11, 1, 29, 0, 0, 0, 1, 3, 0, 3,
                    2, 0, 0
                }
            }, {
                new int[] {
                    0, 4, 22, 0, 18, 0, 0, 1, 0, 1,
                    1, 0, 0, 23, 0, 24, 0, 0, 1, 0,
                    1, 1, 0, 0, 24, 0, 40, 0, 0, 3,
                    0, 3, 2, 0, 0, 25, 0, 1, 1, 1,
                    1, 0, 1, 2, 0, 0
                }, new int[] {
                    1, 1, 18, 0, 16, 0, 1, 2, 0, 2,
                    2, 0, 0
                }, new int[] {
                    2, 1, 19, 0, 0, 0, 1, 0, 0, 0,
                    1, 0, 0
                }, new int[] {
                    3, 1, 17, 0, 1, 1, 0, 1, 0, 1,
                    2, 0, 0
                }, new int[] {
                    4, 1, 16, 0, 16, 16, 0, 3, 0, 3,
                    2, 0, 0
                }, new int[] {
                    5, 1, 22, 0, 18, 0, 0, 1, 0, 1,
                    1, 0, 0
                }, new int[] {
                    6, 2, 22, 0, 18, 0, 0, 1, 0, 1,
                    1, 0, 0, 23, 0, 24, 0, 0, 1, 0,
                    1, 1, 0, 0
                }, new int[] {
                    7, 3, 22, 0, 18, 0, 0, 1, 0, 1,
                    1, 0, 0, 23, 0, 24, 0, 0, 1, 0,
                    1, 1, 0, 0, 24, 0, 40, 0, 0, 3,
                    0, 3, 2, 0, 0
                }, new int[] {
                    8, 4, 22, 0, 18, 0, 0, 1, 0, 1,
                    1, 0, 0, 23, 0, 24, 0, 0, 1, 0,
                    1, 1, 0, 0, 24, 0, 40, 0, 0, 3,
                    0, 3, 2, 0, 0, 25, 0, 1, 1, 1,
                    1, 0, 1, 2, 0, 0
                }, new int[] {
                    9, 2, 7, 0, 32, 0, 1, 1, 0, 0,
                    2, 0, 0, 8, 0, 32, 0, 1, 1, 0,
                    0, 2, 0, 0
                }, new int[] {
                    10, 1, 26, 0, 2, 0, 1, 2, 0, 2,
                    2, 0, 0
                }, new int[] {
                    11, 1, 27, 0, 0, 0, 1, 1, 0, 1,
                    1, 0, 0
                }
            }
        });
        // The last five tables repeat the same two rows. Each is still a separate array, so
        // editing one of them leaves the others unchanged. The table at index 5 has a single row,
        // so loadWeapons returns an outer array of length 1 for it.
        variantTables = (new int[][][]{
            {
                new int[] {
                    0, 1, 12, 0, 0, 0, 0, 0, 1, 0,
                    0, 0, 0
                }, new int[] {
                    6, 2, 9, 3, 1, 1, 0, 0, 0, 80,
                    10, 0, 20, 10, 1, 1, 1, 0, 0, 1,
                    100, 10, 0, 20
                }
            }, {
                new int[] {
                    0, 1, 19, 0, 0, 0, 0, 0, 0, 10,
                    10, 0, 20
                }, new int[] {
                    7, 1, 18, 2, 1, 0, 0, 0, 0, 80,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 17, 0, 0, 0, 0, 0, 0, 10,
                    10, 0, 20
                }, new int[] {
                    10, 1, 16, 1, 1, 0, 0, 0, 0, 40,
                    5, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 18, 0, 0, 0, 0, 0, 0, 10,
                    10, 0, 20
                }, new int[] {
                    10, 1, 28, 1, 1, 0, 0, 0, 0, 40,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 16, 2, 2, 1, 1, 0, 0, 120,
                    20, 0, 35
                }, new int[] {
                    7, 1, 11, 1, 1, 1, 1, 0, 0, 120,
                    5, 0, 35
                }
            }, {
                new int[] {
                    0, 1, 19, 2, 0, 0, 0, 0, 1, 100,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 0, 0, 0, 0, 0, 0, 80,
                    15, 1, 20
                }, new int[] {
                    2, 2, 9, 0, 0, 0, 0, 0, 0, 80,
                    15, 1, 20, 9, 2, 0, 0, 0, 0, 0,
                    120, 15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 2, 1, 1, 1, 0, 0, 120,
                    20, 0, 35
                }, new int[] {
                    2, 1, 11, 1, 1, 0, 2, 0, 1, 65,
                    35, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 0, 0, 0, 0, 0, 1, 10,
                    10, 1, 20
                }, new int[] {
                    7, 1, 19, 2, 1, 0, 0, 0, 1, 80,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 0, 0, 0, 0, 0, 1, 10,
                    10, 1, 20
                }, new int[] {
                    8, 1, 27, 2, 1, 0, 0, 0, 1, 220,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 0, 0, 0, 0, 1, 65,
                    0, 1, 10
                }, new int[] {
                    12, 1, 23, 1, 1, 0, 1, 2, 1, 30,
                    0, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }, {
                new int[] {
                    0, 1, 9, 1, 1, 0, 1, 0, 1, 80,
                    30, 1, 20
                }, new int[] {
                    2, 1, 11, 2, 0, 1, 2, 0, 1, 60,
                    15, 1, 20
                }
            }
        });
    }
}
