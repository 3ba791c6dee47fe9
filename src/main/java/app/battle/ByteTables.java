/*
 * Builds two read-by-index tables of byte rows once, during class initialization: groupTables
 * holds three groups of 81, 48 and 53 entries, and sectionTables holds fourteen sections of
 * between 7 and 37 entries. Each row starts zero-filled from new byte[n], so the static block only
 * has to write the nonzero cells, either one by one or as array literals. Both tables are
 * assembled in local arrays and stored into their fields only after the last entry is filled.
 * Because the JVM finishes static initialization before any other thread can use the class, a
 * reader sees only complete tables. Callers index as table[group or section][entry][row][cell] and
 * must stay within the sizes fixed here; an index past them throws ArrayIndexOutOfBoundsException.
 */
package app.battle;

/**
 * Static lookup tables; every entry holds two byte rows of equal length.
 */
public final class ByteTables {

    /**
     * Public, static and not final, so any code can replace the whole three-group array after
     * initialization, and readers then get whatever array was assigned last. Valid first indices
     * are 0 to 2.
     */
    public static byte[][][][] groupTables;

    /**
     * Final fixes only the reference. The nested arrays stay writable, so a store through
     * sectionTables[s][e][r][c] changes the table for every reader. Java requires the static block
     * to assign this field exactly once, and that assignment comes at the block's end.
     */
    public static final byte[][][][] sectionTables;

    static {
        // Three slots, one per group. Each slot gets its own separately allocated entry array
        // before groupTables is set.
        final byte[][][][] groups = new byte[3][][][];

        // 81 entries, indices 0 to 80, and each slot is assigned below in order, so none is left
        // null.
        final byte[][][] group0 = new byte[81][][];
        group0[0] = new byte[][] {new byte[12], new byte[12]};
        group0[1] = new byte[][] {new byte[6], new byte[6]};
        group0[2] = new byte[][] {new byte[4], new byte[4]};
        group0[3] = new byte[][] {new byte[3], new byte[3]};
        group0[4] = new byte[][] {new byte[5], new byte[5]};
        // Only cells 0 to 3 of row 1 are written, so cell 4 stays zero. Group 2 entry 4 instead
        // has four cells and sets all of them to -16.
        group0[4][1][0] = -16;
        group0[4][1][1] = -16;
        group0[4][1][2] = -16;
        group0[4][1][3] = -16;
        // This entry has a one-cell row literal. Groups 1 and 2 give entry 5 two cells, with -16
        // only in row 1 cell 0. Reading cell 1 here throws.
        group0[5] = new byte[][] {new byte[1], new byte[] {-16}};
        group0[6] = new byte[][] {new byte[12], new byte[12]};
        group0[7] = new byte[][] {new byte[10], new byte[10]};
        group0[8] = new byte[][] {new byte[8], new byte[8]};
        group0[9] = new byte[][] {new byte[4], new byte[4]};
        group0[10] = new byte[][] {new byte[5], new byte[5]};
        group0[11] = new byte[][] {new byte[17], new byte[17]};
        // The nonzero cells sit at 0, 2, 4, 6, 8 and 9 of a 17-cell row, and the odd cells before
        // 9 stay zero. Group 1 entry 11 puts the same values, 20, 30, 15, 15, 5 and 5, in cells 0
        // to 5 of an 8-cell row. Group 2 shifts them to cells 1 to 6.
        group0[11][0][0] = 20;
        group0[11][0][2] = 30;
        group0[11][0][4] = 15;
        group0[11][0][6] = 15;
        group0[11][0][8] = 5;
        group0[11][0][9] = 5;
        group0[12] = new byte[][] {new byte[6], new byte[6]};
        group0[13] = new byte[][] {new byte[4], new byte[4]};
        // All seven cells of row 0 are -12, and row 1 is seven zeros. Entry 14 of groups 1 and 2
        // repeats this exact pair in separate arrays.
        group0[14] = new byte[][] {new byte[] {-12, -12, -12, -12, -12, -12, -12}, new byte[7]};
        group0[15] = new byte[][] {new byte[1], new byte[1]};
        group0[16] = new byte[][] {new byte[8], new byte[8]};
        // Cells 4 to 7 of row 0 become -10, -2, -1 and -1. Cells 0 to 3 and all of row 1 stay
        // zero. Entry 24 holds identical values in its own array.
        group0[16][0][4] = -10;
        group0[16][0][5] = -2;
        group0[16][0][6] = -1;
        group0[16][0][7] = -1;
        // Every nonzero cell in this 19-cell row is 1 or -1. Cells 0 to 3, 8, 10, 13 and 18 stay
        // zero, and every other cell from 4 to 17 is set.
        group0[17] = new byte[][] {new byte[19], new byte[19]};
        group0[17][0][4] = 1;
        group0[17][0][5] = -1;
        group0[17][0][6] = 1;
        group0[17][0][7] = -1;
        group0[17][0][9] = 1;
        group0[17][0][11] = 1;
        group0[17][0][12] = -1;
        group0[17][0][14] = 1;
        group0[17][0][15] = -1;
        group0[17][0][16] = 1;
        group0[17][0][17] = -1;
        group0[18] = new byte[][] {new byte[7], new byte[7]};
        // Cells 3 to 5 get -8, -2 and -1. Cell 6 and all of row 1 remain zero.
        group0[18][0][3] = -8;
        group0[18][0][4] = -2;
        group0[18][0][5] = -1;
        group0[19] = new byte[][] {new byte[1], new byte[1]};
        group0[20] = new byte[][] {new byte[1], new byte[1]};
        group0[21] = new byte[][] {new byte[1], new byte[1]};
        group0[22] = new byte[][] {new byte[7], new byte[7]};
        // Row 0 repeats the run -4, -1, -1 twice, at cells 1 to 3 and again at cells 4 to 6, with
        // cell 0 left zero.
        group0[22][0][1] = -4;
        group0[22][0][2] = -1;
        group0[22][0][3] = -1;
        group0[22][0][4] = -4;
        group0[22][0][5] = -1;
        group0[22][0][6] = -1;
        group0[23] = new byte[][] {new byte[5], new byte[5]};
        // Cells 1, 2 and 4 are set while cells 0 and 3 stay zero, so row 0 reads 0, -6, -2, 0, -6.
        group0[23][0][1] = -6;
        group0[23][0][2] = -2;
        group0[23][0][4] = -6;
        group0[24] = new byte[][] {new byte[8], new byte[8]};
        // Same cells and values as entry 16, but stored in a distinct array, so a later write to
        // one entry does not reach the other.
        group0[24][0][4] = -10;
        group0[24][0][5] = -2;
        group0[24][0][6] = -1;
        group0[24][0][7] = -1;
        group0[25] = new byte[][] {new byte[13], new byte[13]};
        // Cells 3 to 6 and cells 8 to 11 alternate 1 and -1. Cells 0 to 2, 7 and 12 stay zero.
        group0[25][0][3] = 1;
        group0[25][0][4] = -1;
        group0[25][0][5] = 1;
        group0[25][0][6] = -1;
        group0[25][0][8] = 1;
        group0[25][0][9] = -1;
        group0[25][0][10] = 1;
        group0[25][0][11] = -1;
        group0[26] = new byte[][] {new byte[13], new byte[13]};
        // This entry writes both rows. Row 0 gets -8 in cells 3 to 6 and -16 in cells 7 to 9. Row
        // 1 gets -16 in cells 3 to 6, then 16, 16 and 32 in cells 7 to 9. Cells 0 to 2 and 10 to
        // 12 of both rows stay zero.
        group0[26][0][3] = -8;
        group0[26][0][4] = -8;
        group0[26][0][5] = -8;
        group0[26][0][6] = -8;
        group0[26][0][7] = -16;
        group0[26][0][8] = -16;
        group0[26][0][9] = -16;
        group0[26][1][3] = -16;
        group0[26][1][4] = -16;
        group0[26][1][5] = -16;
        group0[26][1][6] = -16;
        group0[26][1][7] = 16;
        group0[26][1][8] = 16;
        group0[26][1][9] = 32;
        group0[27] = new byte[][] {new byte[1], new byte[1]};
        group0[28] = new byte[][] {new byte[13], new byte[13]};
        // Row 0 is -16 across cells 3 to 10. Row 1 has -8 in cells 3 to 6, zero in cells 7 and 8,
        // and 16 in cells 9 and 10. Cells 11 and 12 of both rows stay zero.
        group0[28][0][3] = -16;
        group0[28][0][4] = -16;
        group0[28][0][5] = -16;
        group0[28][0][6] = -16;
        group0[28][0][7] = -16;
        group0[28][0][8] = -16;
        group0[28][0][9] = -16;
        group0[28][0][10] = -16;
        group0[28][1][3] = -8;
        group0[28][1][4] = -8;
        group0[28][1][5] = -8;
        group0[28][1][6] = -8;
        group0[28][1][9] = 16;
        group0[28][1][10] = 16;
        group0[29] = new byte[][] {new byte[1], new byte[1]};
        group0[30] = new byte[][] {new byte[11], new byte[11]};
        group0[31] = new byte[][] {new byte[30], new byte[30]};
        // Only the last two of the 30 cells are nonzero: cell 28 is -8 and cell 29 is -2.
        group0[31][0][28] = -8;
        group0[31][0][29] = -2;
        group0[32] = new byte[][] {new byte[11], new byte[11]};
        group0[33] = new byte[][] {new byte[7], new byte[7]};
        group0[34] = new byte[][] {new byte[2], new byte[2]};
        group0[35] = new byte[][] {new byte[1], new byte[1]};
        group0[36] = new byte[][] {new byte[2], new byte[2]};
        group0[37] = new byte[][] {new byte[2], new byte[2]};
        group0[38] = new byte[][] {new byte[4], new byte[4]};
        group0[39] = new byte[][] {new byte[1], new byte[1]};
        group0[40] = new byte[][] {new byte[1], new byte[1]};
        group0[41] = new byte[][] {new byte[1], new byte[1]};
        group0[42] = new byte[][] {new byte[1], new byte[1]};
        group0[43] = new byte[][] {new byte[1], new byte[1]};
        group0[44] = new byte[][] {new byte[1], new byte[1]};
        group0[45] = new byte[][] {new byte[1], new byte[1]};
        group0[46] = new byte[][] {new byte[1], new byte[1]};
        group0[47] = new byte[][] {new byte[7], new byte[7]};
        group0[48] = new byte[][] {new byte[1], new byte[1]};
        group0[49] = new byte[][] {new byte[3], new byte[3]};
        group0[50] = new byte[][] {new byte[1], new byte[1]};
        group0[51] = new byte[][] {new byte[29], new byte[29]};
        // A 29-cell row, laid out as follows. Cell 0 is -16. Cells 4 and 5 are -1 and 1. Cells 9
        // and 10 are -3 and 3. Cells 11 to 20 alternate -1 and 1, and cells 25 to 27 count down 3,
        // 2, 1. Cells 1 to 3, 6 to 8, 21 to 24 and 28 stay zero, as does all of row 1.
        group0[51][0][0] = -16;
        group0[51][0][4] = -1;
        group0[51][0][5] = 1;
        group0[51][0][9] = -3;
        group0[51][0][10] = 3;
        group0[51][0][11] = -1;
        group0[51][0][12] = 1;
        group0[51][0][13] = -1;
        group0[51][0][14] = 1;
        group0[51][0][15] = -1;
        group0[51][0][16] = 1;
        group0[51][0][17] = -1;
        group0[51][0][18] = 1;
        group0[51][0][19] = -1;
        group0[51][0][20] = 1;
        group0[51][0][25] = 3;
        group0[51][0][26] = 2;
        group0[51][0][27] = 1;
        group0[52] = new byte[][] {new byte[1], new byte[1]};
        group0[53] = new byte[][] {new byte[12], new byte[12]};
        group0[54] = new byte[][] {new byte[6], new byte[6]};
        group0[55] = new byte[][] {new byte[4], new byte[4]};
        group0[56] = new byte[][] {new byte[15], new byte[15]};
        group0[57] = new byte[][] {new byte[2], new byte[2]};
        group0[58] = new byte[][] {new byte[16], new byte[16]};
        group0[59] = new byte[][] {new byte[3], new byte[3]};
        group0[60] = new byte[][] {new byte[1], new byte[1]};
        group0[61] = new byte[][] {new byte[8], new byte[8]};
        group0[62] = new byte[][] {new byte[6], new byte[6]};
        group0[63] = new byte[][] {new byte[4], new byte[4]};
        group0[64] = new byte[][] {new byte[1], new byte[1]};
        group0[65] = new byte[][] {new byte[1], new byte[1]};
        group0[66] = new byte[][] {new byte[9], new byte[9]};
        group0[67] = new byte[][] {new byte[2], new byte[2]};
        group0[68] = new byte[][] {new byte[4], new byte[4]};
        group0[69] = new byte[][] {new byte[1], new byte[1]};
        group0[70] = new byte[][] {new byte[10], new byte[10]};
        group0[71] = new byte[][] {new byte[1], new byte[1]};
        group0[72] = new byte[][] {new byte[3], new byte[3]};
        group0[73] = new byte[][] {new byte[1], new byte[1]};
        group0[74] = new byte[][] {new byte[1], new byte[1]};
        group0[75] = new byte[][] {new byte[1], new byte[1]};
        group0[76] = new byte[][] {new byte[2], new byte[2]};
        group0[77] = new byte[][] {new byte[5], new byte[5]};
        group0[78] = new byte[][] {new byte[8], new byte[8]};
        // Cells 0 to 5 hold -20, -30, -15, -15, -5 and -5, which are the negatives of cells 0 to 5
        // of group 1 entry 11. Cells 6 and 7 stay zero.
        group0[78][0][0] = -20;
        group0[78][0][1] = -30;
        group0[78][0][2] = -15;
        group0[78][0][3] = -15;
        group0[78][0][4] = -5;
        group0[78][0][5] = -5;
        group0[79] = new byte[][] {new byte[1], new byte[1]};
        group0[80] = new byte[][] {new byte[6], new byte[6]};
        // Stored only into the local groups array; the public field receives it after all three
        // groups are filled.
        groups[0] = group0;

        // 48 entries, indices 0 to 47. Row lengths already differ from group 0 at entry 5 (two
        // cells here, one there) and entry 6 (6 cells versus 12). An entry index therefore does
        // not address rows of the same length in another group.
        final byte[][][] group1 = new byte[48][][];
        group1[0] = new byte[][] {new byte[12], new byte[12]};
        group1[1] = new byte[][] {new byte[6], new byte[6]};
        group1[2] = new byte[][] {new byte[4], new byte[4]};
        group1[3] = new byte[][] {new byte[3], new byte[3]};
        group1[4] = new byte[][] {new byte[5], new byte[5]};
        // Same four -16 cells in row 1 as group 0 entry 4, leaving cell 4 zero.
        group1[4][1][0] = -16;
        group1[4][1][1] = -16;
        group1[4][1][2] = -16;
        group1[4][1][3] = -16;
        // Two cells where group 0 has one; row 1 cell 1 stays zero.
        group1[5] = new byte[][] {new byte[2], new byte[2]};
        group1[5][1][0] = -16;
        group1[6] = new byte[][] {new byte[6], new byte[6]};
        group1[7] = new byte[][] {new byte[10], new byte[10]};
        group1[8] = new byte[][] {new byte[8], new byte[8]};
        group1[9] = new byte[][] {new byte[4], new byte[4]};
        group1[10] = new byte[][] {new byte[5], new byte[5]};
        group1[11] = new byte[][] {new byte[8], new byte[8]};
        // Here the six values are packed into cells 0 to 5, so cells 6 and 7 stay zero.
        group1[11][0][0] = 20;
        group1[11][0][1] = 30;
        group1[11][0][2] = 15;
        group1[11][0][3] = 15;
        group1[11][0][4] = 5;
        group1[11][0][5] = 5;
        group1[12] = new byte[][] {new byte[6], new byte[6]};
        group1[13] = new byte[][] {new byte[4], new byte[4]};
        group1[14] = new byte[][] {new byte[] {-12, -12, -12, -12, -12, -12, -12}, new byte[7]};
        group1[15] = new byte[][] {new byte[1], new byte[1]};
        group1[16] = new byte[][] {new byte[8], new byte[8]};
        // Cells 4 to 7 halve from -16 down to -2. Group 0 entry 16 uses -10, -2, -1 and -1 in the
        // same cells.
        group1[16][0][4] = -16;
        group1[16][0][5] = -8;
        group1[16][0][6] = -4;
        group1[16][0][7] = -2;
        group1[17] = new byte[][] {new byte[8], new byte[8]};
        // Cells 4 to 6 hold 6, 2 and 1, and cell 7 stays zero. Group 0 entry 17, by contrast, is a
        // 19-cell row of 1s and -1s.
        group1[17][0][4] = 6;
        group1[17][0][5] = 2;
        group1[17][0][6] = 1;
        group1[18] = new byte[][] {new byte[7], new byte[7]};
        // Cells 4 to 6 hold -16, -4 and -2, with cells 0 to 3 zero. Group 0 entry 18 starts its
        // run one cell earlier, at cell 3.
        group1[18][0][4] = -16;
        group1[18][0][5] = -4;
        group1[18][0][6] = -2;
        group1[19] = new byte[][] {new byte[1], new byte[1]};
        group1[20] = new byte[][] {new byte[1], new byte[1]};
        group1[21] = new byte[][] {new byte[1], new byte[1]};
        group1[22] = new byte[][] {new byte[11], new byte[11]};
        // The run -8, -2, -1 appears twice, at cells 2 to 4 and at cells 7 to 9. Cells 0, 1, 5, 6
        // and 10 stay zero.
        group1[22][0][2] = -8;
        group1[22][0][3] = -2;
        group1[22][0][4] = -1;
        group1[22][0][7] = -8;
        group1[22][0][8] = -2;
        group1[22][0][9] = -1;
        group1[23] = new byte[][] {new byte[5], new byte[5]};
        // Cells 2 and 3 hold -6 and -2; cells 0, 1 and 4 stay zero.
        group1[23][0][2] = -6;
        group1[23][0][3] = -2;
        group1[24] = new byte[][] {new byte[13], new byte[13]};
        // Cells 3 and 4 hold -10 and -2, and cell 10 alone holds -12. Cells 5 to 9, 11 and 12 stay
        // zero.
        group1[24][0][3] = -10;
        group1[24][0][4] = -2;
        group1[24][0][10] = -12;
        group1[25] = new byte[][] {new byte[8], new byte[8]};
        // Row 0 has two runs: -2, -1, -1 in cells 0 to 2, then -8, -3, -1 in cells 4 to 6. Cells 3
        // and 7 stay zero.
        group1[25][0][0] = -2;
        group1[25][0][1] = -1;
        group1[25][0][2] = -1;
        group1[25][0][4] = -8;
        group1[25][0][5] = -3;
        group1[25][0][6] = -1;
        group1[26] = new byte[][] {new byte[6], new byte[6]};
        // Cells 3 to 5 hold -10, -3 and -1, filling the back half of a six-cell row.
        group1[26][0][3] = -10;
        group1[26][0][4] = -3;
        group1[26][0][5] = -1;
        // The longest group 1 entry, 32 cells per row, and it holds no nonzero cell.
        group1[27] = new byte[][] {new byte[32], new byte[32]};
        group1[28] = new byte[][] {new byte[1], new byte[1]};
        group1[29] = new byte[][] {new byte[15], new byte[15]};
        group1[30] = new byte[][] {new byte[18], new byte[18]};
        // Odd cells 3 to 11 are -1, and cells 15 to 17 count down 3, 2, 1. Every other cell stays
        // zero.
        group1[30][0][3] = -1;
        group1[30][0][5] = -1;
        group1[30][0][7] = -1;
        group1[30][0][9] = -1;
        group1[30][0][11] = -1;
        group1[30][0][15] = 3;
        group1[30][0][16] = 2;
        group1[30][0][17] = 1;
        group1[31] = new byte[][] {new byte[6], new byte[6]};
        group1[32] = new byte[][] {new byte[1], new byte[1]};
        group1[33] = new byte[][] {new byte[2], new byte[2]};
        group1[34] = new byte[][] {new byte[1], new byte[1]};
        group1[35] = new byte[][] {new byte[1], new byte[1]};
        group1[36] = new byte[][] {new byte[1], new byte[1]};
        group1[37] = new byte[][] {new byte[3], new byte[3]};
        group1[38] = new byte[][] {new byte[1], new byte[1]};
        group1[39] = new byte[][] {new byte[1], new byte[1]};
        group1[40] = new byte[][] {new byte[1], new byte[1]};
        group1[41] = new byte[][] {new byte[4], new byte[4]};
        group1[42] = new byte[][] {new byte[8], new byte[8]};
        group1[43] = new byte[][] {new byte[3], new byte[3]};
        group1[44] = new byte[][] {new byte[1], new byte[1]};
        group1[45] = new byte[][] {new byte[1], new byte[1]};
        group1[46] = new byte[][] {new byte[1], new byte[1]};
        group1[47] = new byte[][] {new byte[6], new byte[6]};
        groups[1] = group1;

        // 53 entries, indices 0 to 52. Entry 0 has 6 cells and entry 1 has 12, the reverse of
        // groups 0 and 1.
        final byte[][][] group2 = new byte[53][][];
        group2[0] = new byte[][] {new byte[6], new byte[6]};
        group2[1] = new byte[][] {new byte[12], new byte[12]};
        group2[2] = new byte[][] {new byte[4], new byte[4]};
        group2[3] = new byte[][] {new byte[1], new byte[1]};
        // Row 1 is given as a literal with all four cells set to -16.
        group2[4] = new byte[][] {new byte[4], new byte[] {-16, -16, -16, -16}};
        group2[5] = new byte[][] {new byte[2], new byte[2]};
        // Matches group 1 entry 5: two cells, with -16 only in row 1 cell 0.
        group2[5][1][0] = -16;
        group2[6] = new byte[][] {new byte[12], new byte[12]};
        group2[7] = new byte[][] {new byte[10], new byte[10]};
        group2[8] = new byte[][] {new byte[8], new byte[8]};
        group2[9] = new byte[][] {new byte[4], new byte[4]};
        group2[10] = new byte[][] {new byte[5], new byte[5]};
        group2[11] = new byte[][] {new byte[8], new byte[8]};
        // Cells 0 and 7 stay zero, and the six values sit in cells 1 to 6.
        group2[11][0][1] = 20;
        group2[11][0][2] = 30;
        group2[11][0][3] = 15;
        group2[11][0][4] = 15;
        group2[11][0][5] = 5;
        group2[11][0][6] = 5;
        group2[12] = new byte[][] {new byte[6], new byte[6]};
        // One cell, where groups 0 and 1 give entry 13 four cells.
        group2[13] = new byte[][] {new byte[1], new byte[1]};
        group2[14] = new byte[][] {new byte[] {-12, -12, -12, -12, -12, -12, -12}, new byte[7]};
        group2[15] = new byte[][] {new byte[1], new byte[1]};
        group2[16] = new byte[][] {new byte[9], new byte[9]};
        // Cells 6 to 8 hold -8, -2 and -1 at the end of a nine-cell row.
        group2[16][0][6] = -8;
        group2[16][0][7] = -2;
        group2[16][0][8] = -1;
        group2[17] = new byte[][] {new byte[10], new byte[10]};
        // Only cells 1, 3, 7 and 9 are -1; cell 5 and the even cells stay zero.
        group2[17][0][1] = -1;
        group2[17][0][3] = -1;
        group2[17][0][7] = -1;
        group2[17][0][9] = -1;
        group2[18] = new byte[][] {new byte[10], new byte[10]};
        // Cells 4 to 7 hold -8, -3, -2 and -1; cells 8 and 9 stay zero.
        group2[18][0][4] = -8;
        group2[18][0][5] = -3;
        group2[18][0][6] = -2;
        group2[18][0][7] = -1;
        group2[19] = new byte[][] {new byte[1], new byte[1]};
        group2[20] = new byte[][] {new byte[1], new byte[1]};
        group2[21] = new byte[][] {new byte[1], new byte[1]};
        group2[22] = new byte[][] {new byte[9], new byte[9]};
        // Cells 4 to 6 hold -10, -4 and -2, leaving cells 7 and 8 zero.
        group2[22][0][4] = -10;
        group2[22][0][5] = -4;
        group2[22][0][6] = -2;
        group2[23] = new byte[][] {new byte[6], new byte[6]};
        // Cells 1 to 3 halve from -12 down to -3.
        group2[23][0][1] = -12;
        group2[23][0][2] = -6;
        group2[23][0][3] = -3;
        group2[24] = new byte[][] {new byte[7], new byte[7]};
        // Cells 4 to 6 hold -8, -2 and -1, the same run that group 0 entry 18 places at cells 3 to
        // 5.
        group2[24][0][4] = -8;
        group2[24][0][5] = -2;
        group2[24][0][6] = -1;
        group2[25] = new byte[][] {new byte[12], new byte[12]};
        // Cells 2, 4, 7, 9 and 11 hold -16, -6, -4, -2 and -1; the cells between them stay zero.
        group2[25][0][2] = -16;
        group2[25][0][4] = -6;
        group2[25][0][7] = -4;
        group2[25][0][9] = -2;
        group2[25][0][11] = -1;
        group2[26] = new byte[][] {new byte[30], new byte[30]};
        // A 30-cell row laid out as follows. Cells 3 to 6 and the even cells 8 to 12 hold -2. Cell
        // 17 holds -10 and cell 19 holds -2. The odd cells 21 to 25 hold -1. All other cells stay
        // zero.
        group2[26][0][3] = -2;
        group2[26][0][4] = -2;
        group2[26][0][5] = -2;
        group2[26][0][6] = -2;
        group2[26][0][8] = -2;
        group2[26][0][10] = -2;
        group2[26][0][12] = -2;
        group2[26][0][17] = -10;
        group2[26][0][19] = -2;
        group2[26][0][21] = -1;
        group2[26][0][23] = -1;
        group2[26][0][25] = -1;
        group2[27] = new byte[][] {new byte[11], new byte[11]};
        group2[28] = new byte[][] {new byte[1], new byte[1]};
        group2[29] = new byte[][] {new byte[25], new byte[25]};
        // Cells 7 to 18 alternate -1 and 1, and cells 19 and 20 are both 1. Cell 22 is -15 and
        // cell 23 is -1. Cells 0 to 6, 21 and 24 stay zero.
        group2[29][0][7] = -1;
        group2[29][0][8] = 1;
        group2[29][0][9] = -1;
        group2[29][0][10] = 1;
        group2[29][0][11] = -1;
        group2[29][0][12] = 1;
        group2[29][0][13] = -1;
        group2[29][0][14] = 1;
        group2[29][0][15] = -1;
        group2[29][0][16] = 1;
        group2[29][0][17] = -1;
        group2[29][0][18] = 1;
        group2[29][0][19] = 1;
        group2[29][0][20] = 1;
        group2[29][0][22] = -15;
        group2[29][0][23] = -1;
        group2[30] = new byte[][] {new byte[6], new byte[6]};
        // Only cell 2 of the six is set.
        group2[30][0][2] = -1;
        group2[31] = new byte[][] {new byte[1], new byte[1]};
        group2[32] = new byte[][] {new byte[2], new byte[2]};
        group2[33] = new byte[][] {new byte[1], new byte[1]};
        group2[34] = new byte[][] {new byte[1], new byte[1]};
        group2[35] = new byte[][] {new byte[1], new byte[1]};
        group2[36] = new byte[][] {new byte[1], new byte[1]};
        group2[37] = new byte[][] {new byte[1], new byte[1]};
        group2[38] = new byte[][] {new byte[1], new byte[1]};
        group2[39] = new byte[][] {new byte[4], new byte[4]};
        group2[40] = new byte[][] {new byte[1], new byte[1]};
        group2[41] = new byte[][] {new byte[1], new byte[1]};
        group2[42] = new byte[][] {new byte[1], new byte[1]};
        group2[43] = new byte[][] {new byte[11], new byte[11]};
        // Cell 3 is -3 and the odd cells 5 to 9 are -1. The rest of the eleven cells stay zero.
        group2[43][0][3] = -3;
        group2[43][0][5] = -1;
        group2[43][0][7] = -1;
        group2[43][0][9] = -1;
        // Row 0 alternates -1 and 1 across all six cells, given as a literal; row 1 is zero.
        group2[44] = new byte[][] {new byte[] {-1, 1, -1, 1, -1, 1}, new byte[6]};
        group2[45] = new byte[][] {new byte[8], new byte[8]};
        group2[46] = new byte[][] {new byte[1], new byte[1]};
        group2[47] = new byte[][] {new byte[3], new byte[3]};
        group2[48] = new byte[][] {new byte[1], new byte[1]};
        group2[49] = new byte[][] {new byte[1], new byte[1]};
        group2[50] = new byte[][] {new byte[1], new byte[1]};
        group2[51] = new byte[][] {new byte[1], new byte[1]};
        group2[52] = new byte[][] {new byte[1], new byte[1]};
        groups[2] = group2;
        // Assigned once every group is built, so any read of groupTables after class
        // initialization sees all three groups.
        groupTables = groups;

        // Fourteen sections, indices 0 to 13, whose sizes vary: 24 entries in section 0, 37 in
        // section 5 and as few as 7 in section 3.
        final byte[][][][] sections = new byte[14][][][];

        // 24 entries; only entries 13 and 14 hold nonzero cells.
        final byte[][][] section0 = new byte[24][][];
        section0[0] = new byte[][] {new byte[11], new byte[11]};
        section0[1] = new byte[][] {new byte[12], new byte[12]};
        section0[2] = new byte[][] {new byte[5], new byte[5]};
        section0[3] = new byte[][] {new byte[15], new byte[15]};
        section0[4] = new byte[][] {new byte[12], new byte[12]};
        section0[5] = new byte[][] {new byte[12], new byte[12]};
        section0[6] = new byte[][] {new byte[4], new byte[4]};
        section0[7] = new byte[][] {new byte[7], new byte[7]};
        section0[8] = new byte[][] {new byte[8], new byte[8]};
        section0[9] = new byte[][] {new byte[2], new byte[2]};
        section0[10] = new byte[][] {new byte[4], new byte[4]};
        section0[11] = new byte[][] {new byte[6], new byte[6]};
        section0[12] = new byte[][] {new byte[6], new byte[6]};
        section0[13] = new byte[][] {new byte[7], new byte[7]};
        // Cells 1 to 3 hold -10, -5 and -2; cells 4 to 6 stay zero.
        section0[13][0][1] = -10;
        section0[13][0][2] = -5;
        section0[13][0][3] = -2;
        section0[14] = new byte[][] {new byte[15], new byte[15]};
        // Cell 5 is -5, and cells 6 to 8 and 11 are -1. Cells 0 to 4, 9, 10 and 12 to 14 stay
        // zero.
        section0[14][0][5] = -5;
        section0[14][0][6] = -1;
        section0[14][0][7] = -1;
        section0[14][0][8] = -1;
        section0[14][0][11] = -1;
        section0[15] = new byte[][] {new byte[9], new byte[9]};
        section0[16] = new byte[][] {new byte[11], new byte[11]};
        section0[17] = new byte[][] {new byte[12], new byte[12]};
        section0[18] = new byte[][] {new byte[5], new byte[5]};
        section0[19] = new byte[][] {new byte[6], new byte[6]};
        section0[20] = new byte[][] {new byte[6], new byte[6]};
        section0[21] = new byte[][] {new byte[5], new byte[5]};
        section0[22] = new byte[][] {new byte[7], new byte[7]};
        section0[23] = new byte[][] {new byte[4], new byte[4]};
        sections[0] = section0;

        // Built with one nested array initializer rather than per-slot statements. All 16 entries
        // are zero except entry 4, whose row 0 is five -16 cells.
        sections[1] = new byte[][][] {{new byte[12], new byte[12]}, {new byte[6], new byte[6]}, {new byte[10], new byte[10]},
            {new byte[12], new byte[12]}, {{-16, -16, -16, -16, -16}, new byte[5]}, {new byte[6], new byte[6]},
            {new byte[4], new byte[4]}, {new byte[6], new byte[6]}, {new byte[2], new byte[2]},
            {new byte[13], new byte[13]}, {new byte[2], new byte[2]}, {new byte[10], new byte[10]},
            {new byte[6], new byte[6]}, {new byte[12], new byte[12]}, {new byte[1], new byte[1]},
            {new byte[3], new byte[3]}};
        // 11 entries, all zero-filled.
        sections[2] = new byte[][][] {{new byte[12], new byte[12]}, {new byte[12], new byte[12]}, {new byte[6], new byte[6]},
            {new byte[14], new byte[14]}, {new byte[17], new byte[17]}, {new byte[4], new byte[4]},
            {new byte[2], new byte[2]}, {new byte[1], new byte[1]}, {new byte[4], new byte[4]},
            {new byte[12], new byte[12]}, {new byte[12], new byte[12]}};
        // 7 entries, all zero-filled.
        sections[3] = new byte[][][] {{new byte[4], new byte[4]}, {new byte[10], new byte[10]}, {new byte[14], new byte[14]},
            {new byte[11], new byte[11]}, {new byte[4], new byte[4]}, {new byte[2], new byte[2]},
            {new byte[1], new byte[1]}};
        // 22 entries, all zero-filled; entry 3 is the longest at 27 cells.
        sections[4] = new byte[][][] {{new byte[4], new byte[4]}, {new byte[6], new byte[6]}, {new byte[6], new byte[6]},
            {new byte[27], new byte[27]}, {new byte[6], new byte[6]}, {new byte[6], new byte[6]},
            {new byte[6], new byte[6]}, {new byte[11], new byte[11]}, {new byte[12], new byte[12]},
            {new byte[3], new byte[3]}, {new byte[5], new byte[5]}, {new byte[1], new byte[1]},
            {new byte[2], new byte[2]}, {new byte[4], new byte[4]}, {new byte[6], new byte[6]},
            {new byte[6], new byte[6]}, {new byte[2], new byte[2]}, {new byte[9], new byte[9]},
            {new byte[6], new byte[6]}, {new byte[12], new byte[12]}, {new byte[1], new byte[1]},
            {new byte[2], new byte[2]}};

        // 37 entries, the largest section. Nonzero cells appear only in entries 17, 18, 26 and 36.
        final byte[][][] section5 = new byte[37][][];
        section5[0] = new byte[][] {new byte[4], new byte[4]};
        section5[1] = new byte[][] {new byte[4], new byte[4]};
        section5[2] = new byte[][] {new byte[6], new byte[6]};
        section5[3] = new byte[][] {new byte[6], new byte[6]};
        section5[4] = new byte[][] {new byte[4], new byte[4]};
        section5[5] = new byte[][] {new byte[11], new byte[11]};
        section5[6] = new byte[][] {new byte[2], new byte[2]};
        section5[7] = new byte[][] {new byte[4], new byte[4]};
        section5[8] = new byte[][] {new byte[4], new byte[4]};
        section5[9] = new byte[][] {new byte[1], new byte[1]};
        section5[10] = new byte[][] {new byte[15], new byte[15]};
        section5[11] = new byte[][] {new byte[1], new byte[1]};
        section5[12] = new byte[][] {new byte[5], new byte[5]};
        section5[13] = new byte[][] {new byte[2], new byte[2]};
        section5[14] = new byte[][] {new byte[4], new byte[4]};
        section5[15] = new byte[][] {new byte[4], new byte[4]};
        section5[16] = new byte[][] {new byte[4], new byte[4]};
        section5[17] = new byte[][] {new byte[9], new byte[9]};
        // Row 0 cells 0 to 4 become -50, 10, 10, 10, 20, and row 1 cells 0 to 4 become -60, 10,
        // 10, 10, 30. Cells 5 to 8 of both rows stay zero. The same nine-cell entry reappears in
        // sections 6, 8, 10 and 12, while sections 7 and 13 store these values as five-cell
        // literals. Row length for this pair therefore differs by section.
        section5[17][0][0] = -50;
        section5[17][0][1] = 10;
        section5[17][0][2] = 10;
        section5[17][0][3] = 10;
        section5[17][0][4] = 20;
        section5[17][1][0] = -60;
        section5[17][1][1] = 10;
        section5[17][1][2] = 10;
        section5[17][1][3] = 10;
        section5[17][1][4] = 30;
        // Row 0 is the literal 8, 8, 8, 16, 16, 4, 2, 2, 2, filling all nine cells.
        section5[18] = new byte[][] {new byte[] {8, 8, 8, 16, 16, 4, 2, 2, 2}, new byte[9]};
        section5[19] = new byte[][] {new byte[9], new byte[9]};
        section5[20] = new byte[][] {new byte[3], new byte[3]};
        section5[21] = new byte[][] {new byte[3], new byte[3]};
        section5[22] = new byte[][] {new byte[4], new byte[4]};
        section5[23] = new byte[][] {new byte[6], new byte[6]};
        section5[24] = new byte[][] {new byte[5], new byte[5]};
        section5[25] = new byte[][] {new byte[2], new byte[2]};
        section5[26] = new byte[][] {new byte[9], new byte[9]};
        // Row 0 cells 0 to 7 hold -8, -8, -8, -16, -20, -4, -2 and -2; cell 8 stays zero.
        section5[26][0][0] = -8;
        section5[26][0][1] = -8;
        section5[26][0][2] = -8;
        section5[26][0][3] = -16;
        section5[26][0][4] = -20;
        section5[26][0][5] = -4;
        section5[26][0][6] = -2;
        section5[26][0][7] = -2;
        section5[27] = new byte[][] {new byte[4], new byte[4]};
        section5[28] = new byte[][] {new byte[1], new byte[1]};
        section5[29] = new byte[][] {new byte[2], new byte[2]};
        section5[30] = new byte[][] {new byte[4], new byte[4]};
        section5[31] = new byte[][] {new byte[6], new byte[6]};
        section5[32] = new byte[][] {new byte[4], new byte[4]};
        section5[33] = new byte[][] {new byte[6], new byte[6]};
        section5[34] = new byte[][] {new byte[4], new byte[4]};
        section5[35] = new byte[][] {new byte[11], new byte[11]};
        section5[36] = new byte[][] {new byte[9], new byte[9]};
        // Cells 0 to 7 hold 8, 8, 8, 16, 20, 4, 2 and 2, the negatives of entry 26's row 0, with
        // cell 8 zero. It differs from entry 18's literal at cell 4 (20 versus 16) and at cell 8
        // (0 versus 2).
        section5[36][0][0] = 8;
        section5[36][0][1] = 8;
        section5[36][0][2] = 8;
        section5[36][0][3] = 16;
        section5[36][0][4] = 20;
        section5[36][0][5] = 4;
        section5[36][0][6] = 2;
        section5[36][0][7] = 2;
        sections[5] = section5;

        // 16 entries. Section 12 is built with the same lengths and values but from separate
        // arrays, so a change to one is not seen in the other.
        final byte[][][] section6 = new byte[16][][];
        section6[0] = new byte[][] {new byte[5], new byte[5]};
        section6[1] = new byte[][] {new byte[5], new byte[5]};
        section6[2] = new byte[][] {new byte[4], new byte[4]};
        section6[3] = new byte[][] {new byte[2], new byte[2]};
        section6[4] = new byte[][] {new byte[8], new byte[8]};
        section6[5] = new byte[][] {new byte[5], new byte[5]};
        // Cells 1 to 3 are -8 and cell 4 is -16, with cell 0 zero.
        section6[5][0][1] = -8;
        section6[5][0][2] = -8;
        section6[5][0][3] = -8;
        section6[5][0][4] = -16;
        section6[6] = new byte[][] {new byte[6], new byte[6]};
        section6[7] = new byte[][] {new byte[5], new byte[5]};
        section6[8] = new byte[][] {new byte[5], new byte[5]};
        section6[9] = new byte[][] {new byte[1], new byte[1]};
        section6[10] = new byte[][] {new byte[9], new byte[9]};
        // Same two rows as section 5 entry 17, cells 5 to 8 zero.
        section6[10][0][0] = -50;
        section6[10][0][1] = 10;
        section6[10][0][2] = 10;
        section6[10][0][3] = 10;
        section6[10][0][4] = 20;
        section6[10][1][0] = -60;
        section6[10][1][1] = 10;
        section6[10][1][2] = 10;
        section6[10][1][3] = 10;
        section6[10][1][4] = 30;
        section6[11] = new byte[][] {new byte[9], new byte[9]};
        // Same values as section 5 entry 36, with cell 8 zero.
        section6[11][0][0] = 8;
        section6[11][0][1] = 8;
        section6[11][0][2] = 8;
        section6[11][0][3] = 16;
        section6[11][0][4] = 20;
        section6[11][0][5] = 4;
        section6[11][0][6] = 2;
        section6[11][0][7] = 2;
        section6[12] = new byte[][] {new byte[5], new byte[5]};
        section6[13] = new byte[][] {new byte[4], new byte[4]};
        section6[14] = new byte[][] {new byte[5], new byte[5]};
        section6[15] = new byte[][] {new byte[5], new byte[5]};
        sections[6] = section6;

        // 14 entries; section 13 repeats this layout value for value in its own arrays.
        final byte[][][] section7 = new byte[14][][];
        section7[0] = new byte[][] {new byte[4], new byte[4]};
        section7[1] = new byte[][] {new byte[4], new byte[4]};
        section7[2] = new byte[][] {new byte[5], new byte[5]};
        // Only row 1 cell 0 is set, to -2; row 0 stays zero.
        section7[2][1][0] = -2;
        section7[3] = new byte[][] {new byte[7], new byte[7]};
        section7[4] = new byte[][] {new byte[6], new byte[6]};
        section7[5] = new byte[][] {new byte[5], new byte[5]};
        section7[6] = new byte[][] {new byte[4], new byte[4]};
        section7[7] = new byte[][] {new byte[5], new byte[5]};
        section7[8] = new byte[][] {new byte[4], new byte[4]};
        section7[9] = new byte[][] {new byte[1], new byte[1]};
        section7[10] = new byte[][] {new byte[1], new byte[1]};
        section7[11] = new byte[][] {new byte[4], new byte[4]};
        // Five-cell literals carrying the values that sections 5, 6, 8, 10 and 12 place in cells 0
        // to 4 of a nine-cell entry.
        section7[12] = new byte[][] {new byte[] {-50, 10, 10, 10, 20}, new byte[] {-60, 10, 10, 10, 30}};
        // The same nine-cell literal as section 5 entry 18.
        section7[13] = new byte[][] {new byte[] {8, 8, 8, 16, 16, 4, 2, 2, 2}, new byte[9]};
        sections[7] = section7;

        // 11 entries. Section 10 repeats them at indices 0 to 10 and adds two more.
        final byte[][][] section8 = new byte[11][][];
        section8[0] = new byte[][] {new byte[4], new byte[4]};
        section8[1] = new byte[][] {new byte[6], new byte[6]};
        section8[2] = new byte[][] {new byte[5], new byte[5]};
        section8[3] = new byte[][] {new byte[5], new byte[5]};
        // Nine-cell literal, same values as section 5 entry 18.
        section8[4] = new byte[][] {new byte[] {8, 8, 8, 16, 16, 4, 2, 2, 2}, new byte[9]};
        section8[5] = new byte[][] {new byte[5], new byte[5]};
        section8[6] = new byte[][] {new byte[1], new byte[1]};
        section8[7] = new byte[][] {new byte[11], new byte[11]};
        section8[8] = new byte[][] {new byte[9], new byte[9]};
        // Same rows as section 5 entry 17.
        section8[8][0][0] = -50;
        section8[8][0][1] = 10;
        section8[8][0][2] = 10;
        section8[8][0][3] = 10;
        section8[8][0][4] = 20;
        section8[8][1][0] = -60;
        section8[8][1][1] = 10;
        section8[8][1][2] = 10;
        section8[8][1][3] = 10;
        section8[8][1][4] = 30;
        section8[9] = new byte[][] {new byte[9], new byte[9]};
        // Cells 0 to 4 are all 8 here, followed by 4, 2 and 2, with cell 8 zero. Section 5 entry
        // 36 instead has 16 and 20 at cells 3 and 4.
        section8[9][0][0] = 8;
        section8[9][0][1] = 8;
        section8[9][0][2] = 8;
        section8[9][0][3] = 8;
        section8[9][0][4] = 8;
        section8[9][0][5] = 4;
        section8[9][0][6] = 2;
        section8[9][0][7] = 2;
        section8[10] = new byte[][] {new byte[2], new byte[2]};
        sections[8] = section8;

        // 10 entries. Entry 8 is a ten-cell literal, 8, 8, 8, 16, 16, 16, 4, 2, 2, 2, one cell
        // longer than the nine-cell variant in other sections. Section 11 has the same content.
        sections[9] = new byte[][][] {{new byte[5], new byte[5]}, {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[10], new byte[10]}, {new byte[10], new byte[10]}, {new byte[5], new byte[5]},
            {new byte[6], new byte[6]}, {new byte[1], new byte[1]},
            {{8, 8, 8, 16, 16, 16, 4, 2, 2, 2}, new byte[10]}, {new byte[3], new byte[3]}};

        // 13 entries. Indices 0 to 10 match section 8, and entries 11 and 12 add zero-filled rows
        // of 4 and 6 cells.
        final byte[][][] section10 = new byte[13][][];
        section10[0] = new byte[][] {new byte[4], new byte[4]};
        section10[1] = new byte[][] {new byte[6], new byte[6]};
        section10[2] = new byte[][] {new byte[5], new byte[5]};
        section10[3] = new byte[][] {new byte[5], new byte[5]};
        // Literal row, as in section 8 entry 4.
        section10[4] = new byte[][] {new byte[] {8, 8, 8, 16, 16, 4, 2, 2, 2}, new byte[9]};
        section10[5] = new byte[][] {new byte[5], new byte[5]};
        section10[6] = new byte[][] {new byte[1], new byte[1]};
        section10[7] = new byte[][] {new byte[11], new byte[11]};
        section10[8] = new byte[][] {new byte[9], new byte[9]};
        section10[8][0][0] = -50;
        section10[8][0][1] = 10;
        section10[8][0][2] = 10;
        section10[8][0][3] = 10;
        section10[8][0][4] = 20;
        section10[8][1][0] = -60;
        section10[8][1][1] = 10;
        section10[8][1][2] = 10;
        section10[8][1][3] = 10;
        section10[8][1][4] = 30;
        section10[9] = new byte[][] {new byte[9], new byte[9]};
        // Matches section 8 entry 9, with 8 in cells 0 to 4.
        section10[9][0][0] = 8;
        section10[9][0][1] = 8;
        section10[9][0][2] = 8;
        section10[9][0][3] = 8;
        section10[9][0][4] = 8;
        section10[9][0][5] = 4;
        section10[9][0][6] = 2;
        section10[9][0][7] = 2;
        section10[10] = new byte[][] {new byte[2], new byte[2]};
        section10[11] = new byte[][] {new byte[4], new byte[4]};
        section10[12] = new byte[][] {new byte[6], new byte[6]};
        sections[10] = section10;

        // Same shapes and values as section 9, built as a fresh array literal.
        sections[11] = new byte[][][] {{new byte[5], new byte[5]}, {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[10], new byte[10]}, {new byte[10], new byte[10]}, {new byte[5], new byte[5]},
            {new byte[6], new byte[6]}, {new byte[1], new byte[1]},
            {{8, 8, 8, 16, 16, 16, 4, 2, 2, 2}, new byte[10]}, {new byte[3], new byte[3]}};

        // Mirrors section 6 entry for entry.
        final byte[][][] section12 = new byte[16][][];
        section12[0] = new byte[][] {new byte[5], new byte[5]};
        section12[1] = new byte[][] {new byte[5], new byte[5]};
        section12[2] = new byte[][] {new byte[4], new byte[4]};
        section12[3] = new byte[][] {new byte[2], new byte[2]};
        section12[4] = new byte[][] {new byte[8], new byte[8]};
        section12[5] = new byte[][] {new byte[5], new byte[5]};
        // Cells 1 to 4 hold -8, -8, -8 and -16, as in section 6 entry 5.
        section12[5][0][1] = -8;
        section12[5][0][2] = -8;
        section12[5][0][3] = -8;
        section12[5][0][4] = -16;
        section12[6] = new byte[][] {new byte[6], new byte[6]};
        section12[7] = new byte[][] {new byte[5], new byte[5]};
        section12[8] = new byte[][] {new byte[5], new byte[5]};
        section12[9] = new byte[][] {new byte[1], new byte[1]};
        section12[10] = new byte[][] {new byte[9], new byte[9]};
        // Same two rows as section 6 entry 10.
        section12[10][0][0] = -50;
        section12[10][0][1] = 10;
        section12[10][0][2] = 10;
        section12[10][0][3] = 10;
        section12[10][0][4] = 20;
        section12[10][1][0] = -60;
        section12[10][1][1] = 10;
        section12[10][1][2] = 10;
        section12[10][1][3] = 10;
        section12[10][1][4] = 30;
        section12[11] = new byte[][] {new byte[9], new byte[9]};
        section12[11][0][0] = 8;
        section12[11][0][1] = 8;
        section12[11][0][2] = 8;
        section12[11][0][3] = 16;
        section12[11][0][4] = 20;
        section12[11][0][5] = 4;
        section12[11][0][6] = 2;
        section12[11][0][7] = 2;
        section12[12] = new byte[][] {new byte[5], new byte[5]};
        section12[13] = new byte[][] {new byte[4], new byte[4]};
        section12[14] = new byte[][] {new byte[5], new byte[5]};
        section12[15] = new byte[][] {new byte[5], new byte[5]};
        sections[12] = section12;

        // Mirrors section 7, including the -2 in entry 2's row 1 and the five-cell literals in
        // entry 12.
        final byte[][][] section13 = new byte[14][][];
        section13[0] = new byte[][] {new byte[4], new byte[4]};
        section13[1] = new byte[][] {new byte[4], new byte[4]};
        section13[2] = new byte[][] {new byte[5], new byte[5]};
        section13[2][1][0] = -2;
        section13[3] = new byte[][] {new byte[7], new byte[7]};
        section13[4] = new byte[][] {new byte[6], new byte[6]};
        section13[5] = new byte[][] {new byte[5], new byte[5]};
        section13[6] = new byte[][] {new byte[4], new byte[4]};
        section13[7] = new byte[][] {new byte[5], new byte[5]};
        section13[8] = new byte[][] {new byte[4], new byte[4]};
        section13[9] = new byte[][] {new byte[1], new byte[1]};
        section13[10] = new byte[][] {new byte[1], new byte[1]};
        section13[11] = new byte[][] {new byte[4], new byte[4]};
        section13[12] = new byte[][] {new byte[] {-50, 10, 10, 10, 20}, new byte[] {-60, 10, 10, 10, 30}};
        section13[13] = new byte[][] {new byte[] {8, 8, 8, 16, 16, 4, 2, 2, 2}, new byte[9]};
        sections[13] = section13;
        // The final field gets its single assignment here, after all fourteen sections are in
        // place.
        sectionTables = sections;
    }

}
