/*
 * Static lookup tables of sizes, frame layouts, frame extras and animation timing, shared as
 * interface constants by any implementing class such as BattleUnit. The fields are implicitly
 * public static final, so the array references are fixed but their elements can still be changed
 * by any holder.
 */
package app.battle;

public interface BattleTables
{
    /**
     * Fourteen entries; the second is the only one that differs from the rest.
     */
    int[] stepSizes = new int[] {
        4, 8, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4
    };

    /**
     * Fourteen rows of three values, built once when the interface is initialised.
     */
    int[][] pieceSizes = BattleTables.buildPieceSizes();

    static int[][] buildPieceSizes()
    {

        // The first five rows are separate array objects with equal values, so writing into one
        // row does not change the others.
        int[] row0 = new int[] { 160, 50, 0 };
        int[] row1 = new int[] { 160, 50, 0 };
        int[] row2 = new int[] { 160, 50, 0 };
        int[] row3 = new int[] { 160, 50, 0 };
        int[] row4 = new int[] { 160, 50, 0 };
        return new int[][] {
		    row0,
		    row1,
		    row2,
		    row3,
		    row4,
	
            { 160, 72, 32 }, 
            { 80, 32, 16 }, 
            { 160, 50, 16 }, 
            { 160, 50, 16 }, 
            { 160, 50, 16 }, 
            { 160, 50, 16 }, 
            { 160, 50, 16 }, 
	
            { 160, 50, 16 },
            { 160, 50, 16 }
        };
    }

    /**
     * Twenty-one rows of varying length: fourteen followed by a second group of seven.
     */
    int[][] frameLayouts = new int[][] {  {
            3, 4, 4, 4, 3, 3
        }, {
            13
        }, {
            3, 4
        }, {
            4, 4
        }, {
            4, 3
        }, {
            4, 4, 4, 4
        }, {
            4
        }, {
            4
        }, {
            5
        }, {
            5
        }, {
            5
        }, {
            5
        }, {
            4
        }, {
            4
        },
        
        {
                3, 4, 4, 4, 3, 3
            }, {
                13
            }, {
                3, 4
            }, {
                4, 3
            }, {
                4, 3
            }, {
                4, 3
            }, {
                4, 3
            }
        };

    /**
     * Twenty-one entries, each matching a frameLayouts row by index; empty arrays mean the row has
     * no extras.
     */
    int[][] frameExtras = new int[][] { new int[0], { 5, 4, 5 }, new int[0],  { 5, 5 }, new int[0], new int[0], { 5 }, new int[0],  { 5 }, { 5 }, {
            5
        }, {
            5
        }, {
            4, 5
        }, new int[0], new int[0], { 5, 4, 5 }, new int[0], { 5, 10 }, new int[0], { 5, 10 }, new int[0] };

    
    /**
     * animSpeeds and animOffsets each hold five entries, so they share one index range.
     */
    int[] animSpeeds = new int[] {
            8, 9, 6, 5,12
    };

    int[] animOffsets = new int[] {
        9, 9, 7, 6,11
    };

}
