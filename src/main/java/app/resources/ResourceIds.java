/*
 * Holds fixed tables of integer ids as public static int arrays, plus public static int fields
 * whose values serve as positions into those arrays. Nothing here computes: every value comes from
 * a literal assigned during class initialization. The class is abstract and has only static
 * members, so callers reach everything as ResourceIds.name and never need an instance. No code
 * ties a position field to its array, so a position stays correct only while that array keeps the
 * same entries in the same order. The arrays are shared objects, so an element written through one
 * reference is seen by every other reader.
 */
package app.resources;

// Attribute id arrays of styled views, and the position of single attributes within those arrays.
public abstract class ResourceIds
{
	/**
	 * Read against res_styleable24, 7 selects the eighth entry, 2130968717. Positions start at
	 * zero, so the first of the 24 entries is at 0 and the last is at 23. If an entry were
	 * inserted at position 3 of that array, 7 would then yield 2130968716, the entry that now sits
	 * at 6, and nothing in this class would flag the shift.
	 */
	public static int val_styleable24_index7 = 7;
	/**
	 * Against the 42-entry res_styleable29 this gives 2130969053. The same id sits at position 5
	 * of res_styleable49, so a position has meaning only together with the array it was taken for.
	 */
	public static int val_styleable29_index32 = 32;
	/**
	 * In res_styleable49 this picks 2130969679. Fields exist for positions 0 to 12, 15 and 16 of
	 * that 17-entry array but none for 13 and 14, which hold 2130969659 and 2130969667.
	 */
	public static int val_styleable49_index15 = 15;
	/**
	 * res_styleable74[7] is 2130968688. Read against res_styleable49 instead, 7 yields 2130969091.
	 * The id 2130968688 itself sits at 2 in res_styleable49 and at 5 in res_styleable120, so a
	 * shared id does not share a position across arrays.
	 */
	public static int val_styleable74_index7 = 7;
	/**
	 * Every position of the ten-entry res_styleable120, 0 to 9, has a field, so its whole range is
	 * named. Position 6 selects 2130969037, which is also the lone entry of res_styleable46 and
	 * position 3 of res_styleable11.
	 */
	public static int val_styleable120_index6 = 6;
	/**
	 * 12 gives 2130969152. The last four entries of res_styleable130 (2130969152, 2130969161,
	 * 2130970143, 2130970198) also close res_styleable18 in the same order, but there 2130969267
	 * and 2130969360 sit between the second and third, so positions do not line up between the two
	 * arrays.
	 */
	public static int val_styleable130_index12 = 12;
	/**
	 * 47 gives 2130969186. Positions 43 to 46 hold 2130969175 to 2130969178 and 47 to 50 hold
	 * 2130969186 to 2130969189, so stepping from 46 to 47 jumps eight in value although the
	 * positions differ by one.
	 */
	public static int val_styleable132_index47 = 47;
	/**
	 * 8 gives 2130968718. Positions 4 to 12 of res_styleable24 hold a dense run from 2130968714 to
	 * 2130968723 with only 2130968719 absent. An off-by-one here therefore returns a plausible
	 * neighbouring id rather than failing.
	 */
	public static int val_styleable24_index8 = 8;
	public static int val_styleable29_index33 = 33;
	public static int val_styleable49_index16 = 16;
	public static int val_styleable74_index8 = 8;
	public static int val_styleable120_index7 = 7;
	/**
	 * res_styleable130 has 16 entries, so its valid positions are 0 to 15, and 14 gives
	 * 2130970143. Fields exist only for 0 to 10, 12 and 14, which leaves 11, 13 and 15 (16844165,
	 * 2130969161, 2130970198) with no named position.
	 */
	public static int val_styleable130_index14 = 14;
	public static int val_styleable132_index48 = 48;
	public static int val_styleable24_index9 = 9;
	public static int val_styleable29_index34 = 34;
	public static int val_styleable74_index9 = 9;
	/**
	 * res_styleable82 holds just 2130968763 and 2130970299, so only 0 and 1 are in range. Both ids
	 * also appear in res_styleable79, at positions 5 and 10, and res_styleable127 holds 2130970299
	 * alone at 0.
	 */
	public static int val_styleable82_index0 = 0;
	/**
	 * Fields cover every position 0 to 9 of the ten-entry res_styleable115, starting here with
	 * 2130968953. The entries rise by one except for a gap between 2130968957 and 2130968959, so
	 * position 5 holds 2130968959, not 2130968958.
	 */
	public static int val_styleable115_index0 = 0;
	public static int val_styleable120_index8 = 8;
	public static int val_styleable132_index49 = 49;
	public static int val_styleable24_index10 = 10;
	public static int val_styleable29_index35 = 35;
	/**
	 * res_styleable50 has exactly one entry, 2130968712, so 0 is its only valid position, and any
	 * other value read against it throws ArrayIndexOutOfBoundsException. The same id is also
	 * position 0 of the two-entry res_styleable48.
	 */
	public static int val_styleable50_index0 = 0;
	public static int val_styleable74_index10 = 10;
	public static int val_styleable82_index1 = 1;
	public static int val_styleable115_index1 = 1;
	public static int val_styleable120_index9 = 9;
	public static int val_styleable131_index0 = 0;
	public static int val_styleable132_index50 = 50;
	public static int val_styleable24_index11 = 11;
	public static int val_styleable29_index36 = 36;
	public static int val_styleable74_index11 = 11;
	public static int val_styleable115_index2 = 2;
	public static int val_styleable132_index51 = 51;
	public static int val_styleable24_index12 = 12;
	public static int val_styleable29_index37 = 37;
	public static int val_styleable74_index12 = 12;
	/**
	 * res_styleable83 is only the pair 2130969659 and 2130969667, so 0 selects 2130969659. The
	 * same pair recurs inside many other arrays, for example at 37 and 38 of res_styleable29 and
	 * at 62 and 63 of res_styleable132, so the pair's position depends on the array.
	 */
	public static int val_styleable83_index0 = 0;
	public static int val_styleable115_index3 = 3;
	/**
	 * res_styleable132 has 74 entries, at positions 0 to 73, and 0 holds 16842766. Fields here
	 * cover 0 to 61 and 64 to 73, so the two entries at 62 and 63 have no named position.
	 */
	public static int val_styleable132_index0 = 0;
	public static int val_styleable132_index52 = 52;
	/**
	 * res_styleable20 has 27 entries, and this class names every position from 0 to 26. Position 0
	 * holds 2130968660 and position 26, the last, holds 2130970305.
	 */
	public static int val_styleable20_index0 = 0;
	public static int val_styleable24_index13 = 13;
	public static int val_styleable29_index39 = 39;
	public static int val_styleable74_index13 = 13;
	public static int val_styleable83_index1 = 1;
	public static int val_styleable115_index4 = 4;
	public static int val_styleable132_index1 = 1;
	public static int val_styleable132_index53 = 53;
	public static int val_styleable20_index1 = 1;
	public static int val_styleable24_index14 = 14;
	public static int val_styleable29_index40 = 40;
	public static int val_styleable74_index14 = 14;
	public static int val_styleable115_index5 = 5;
	public static int val_styleable132_index2 = 2;
	public static int val_styleable132_index54 = 54;
	public static int val_styleable20_index2 = 2;
	public static int val_styleable24_index15 = 15;
	public static int val_styleable29_index41 = 41;
	/**
	 * Fields for 0, 1 and 2 together cover the whole three-entry res_styleable54, so these fields
	 * reach each of its entries once: 16843017, 16843264 and 2130969165.
	 */
	public static int val_styleable54_index0 = 0;
	public static int val_styleable74_index15 = 15;
	public static int val_styleable115_index6 = 6;
	public static int val_styleable132_index3 = 3;
	public static int val_styleable132_index55 = 55;
	public static int val_styleable20_index3 = 3;
	public static int val_styleable24_index16 = 16;
	public static int val_styleable54_index1 = 1;
	public static int val_styleable74_index16 = 16;
	/**
	 * res_styleable85 and res_styleable86 differ only at position 0 (16843958 against 16842804).
	 * They share 16844159 and 2130969360 at 1 and 2, so position 0 is the only one where the two
	 * arrays give different results.
	 */
	public static int val_styleable85_index0 = 0;
	public static int val_styleable115_index7 = 7;
	public static int val_styleable132_index4 = 4;
	public static int val_styleable132_index56 = 56;
	public static int val_styleable20_index4 = 4;
	public static int val_styleable24_index17 = 17;
	public static int val_styleable54_index2 = 2;
	/**
	 * Position 19 of res_styleable74 is 2130970087. Fields exist for 0 to 16 and 19 to 21 but not
	 * for 17 and 18, where the array holds 2130969659 and 2130969667. The last field, 21, reaches
	 * 2130970251, the final entry of the 22.
	 */
	public static int val_styleable74_index19 = 19;
	public static int val_styleable85_index1 = 1;
	public static int val_styleable115_index8 = 8;
	public static int val_styleable132_index5 = 5;
	public static int val_styleable132_index57 = 57;
	public static int val_styleable20_index5 = 5;
	public static int val_styleable24_index18 = 18;
	/**
	 * res_styleable31 holds 2130969216, 2130969218 and 2130969219, and 0 gives the first. The
	 * value between them, 2130969217, is not in this array but is at position 1 of
	 * res_styleable69.
	 */
	public static int val_styleable31_index0 = 0;
	public static int val_styleable74_index20 = 20;
	public static int val_styleable85_index2 = 2;
	public static int val_styleable115_index9 = 9;
	public static int val_styleable132_index6 = 6;
	public static int val_styleable132_index58 = 58;
	public static int val_styleable20_index6 = 6;
	public static int val_styleable24_index19 = 19;
	public static int val_styleable31_index1 = 1;
	public static int val_styleable74_index21 = 21;
	public static int val_styleable132_index7 = 7;
	public static int val_styleable132_index59 = 59;
	public static int val_styleable20_index7 = 7;
	public static int val_styleable24_index20 = 20;
	public static int val_styleable31_index2 = 2;
	/**
	 * Against res_styleable86, 0 yields 16842804, which also opens res_styleable17, 18, 29, 113,
	 * 114, 133 and 135. These arrays agree at position 0 but diverge afterwards: position 1 is
	 * 16844159 in res_styleable86 but 2130969051 in res_styleable133.
	 */
	public static int val_styleable86_index0 = 0;
	/**
	 * res_styleable129 holds 27 entries and fields cover all of 0 to 26. Positions 0 to 21 hold
	 * 2130970110 plus the position, but 2130970132 and 2130970135 are absent, so position 22 gives
	 * 2130970133 and 26 gives 2130970138.
	 */
	public static int val_styleable129_index0 = 0;
	public static int val_styleable132_index8 = 8;
	public static int val_styleable132_index60 = 60;
	public static int val_styleable20_index8 = 8;
	public static int val_styleable24_index21 = 21;
	/**
	 * res_styleable75 has four entries with a field for each of 0 to 3, and 0 gives 16842766. That
	 * id is also position 0 of res_styleable49, 89, 118 and 132, and position 1 of
	 * res_styleable90.
	 */
	public static int val_styleable75_index0 = 0;
	public static int val_styleable86_index1 = 1;
	/**
	 * Fields for res_styleable117 start at 2 and stop at 6. Positions 0, 1 and 7 of the
	 * eight-entry array (16843039, 16843040 and 2130969667) therefore have no field, and 2 here
	 * selects 16843840.
	 */
	public static int val_styleable117_index2 = 2;
	public static int val_styleable129_index1 = 1;
	public static int val_styleable132_index9 = 9;
	public static int val_styleable132_index61 = 61;
	public static int val_styleable20_index9 = 9;
	/**
	 * 23 is the last valid position of the 24-entry res_styleable24 and selects 2130969671. There
	 * is no field for 22, whose entry is 2130969667.
	 */
	public static int val_styleable24_index23 = 23;
	public static int val_styleable32_index0 = 0;
	public static int val_styleable75_index1 = 1;
	public static int val_styleable86_index2 = 2;
	public static int val_styleable117_index3 = 3;
	public static int val_styleable129_index2 = 2;
	public static int val_styleable132_index10 = 10;
	/**
	 * 64 selects 2130970068. Positions 64 to 70 hold consecutive ids, so position p in that run
	 * gives 2130970068 + (p - 64); for example, 70 gives 2130970074, while 71 jumps to 2130970100.
	 */
	public static int val_styleable132_index64 = 64;
	public static int val_styleable20_index10 = 10;
	public static int val_styleable32_index1 = 1;
	public static int val_styleable75_index2 = 2;
	public static int val_styleable117_index4 = 4;
	public static int val_styleable129_index3 = 3;
	public static int val_styleable132_index11 = 11;
	public static int val_styleable132_index65 = 65;
	public static int val_styleable20_index11 = 11;
	public static int val_styleable75_index3 = 3;
	public static int val_styleable117_index5 = 5;
	public static int val_styleable129_index4 = 4;
	public static int val_styleable132_index12 = 12;
	public static int val_styleable132_index66 = 66;
	public static int val_styleable20_index12 = 12;
	/**
	 * res_styleable33 holds 2130968838, 2130969417 and 2130969657, with fields for 0 to 2. Its
	 * middle id, 2130969417, is also the only entry of res_styleable107.
	 */
	public static int val_styleable33_index0 = 0;
	/**
	 * All five positions of res_styleable88 have fields, 0 to 4. Position 0 gives 2130969380 and
	 * position 4 gives 2130970237.
	 */
	public static int val_styleable88_index0 = 0;
	public static int val_styleable117_index6 = 6;
	public static int val_styleable129_index5 = 5;
	public static int val_styleable132_index13 = 13;
	public static int val_styleable132_index67 = 67;
	public static int val_styleable20_index13 = 13;
	public static int val_styleable33_index1 = 1;
	/**
	 * res_styleable76 has 11 entries. Fields here name 1 to 5 and 7 to 10, leaving 0 (16843277)
	 * and 6 (2130969518) unnamed. Position 1 is 2130968687, an id found at other positions
	 * elsewhere, such as 6 in res_styleable74.
	 */
	public static int val_styleable76_index1 = 1;
	public static int val_styleable88_index1 = 1;
	public static int val_styleable129_index6 = 6;
	public static int val_styleable132_index14 = 14;
	public static int val_styleable132_index68 = 68;
	public static int val_styleable20_index14 = 14;
	public static int val_styleable33_index2 = 2;
	public static int val_styleable76_index2 = 2;
	public static int val_styleable88_index2 = 2;
	/**
	 * res_styleable118 has 25 entries, and 0 gives 16842766. Fields cover 0 and 2 to 24, so
	 * position 1, holding 16842788, has none.
	 */
	public static int val_styleable118_index0 = 0;
	public static int val_styleable129_index7 = 7;
	public static int val_styleable132_index15 = 15;
	public static int val_styleable132_index69 = 69;
	public static int val_styleable20_index15 = 15;
	/**
	 * Fields for res_styleable29 skip positions 2 and 38, so 40 of its 42 entries have a named
	 * position. Position 0 here gives 16842804.
	 */
	public static int val_styleable29_index0 = 0;
	public static int val_styleable76_index3 = 3;
	public static int val_styleable88_index3 = 3;
	public static int val_styleable118_index2 = 2;
	public static int val_styleable129_index8 = 8;
	public static int val_styleable132_index16 = 16;
	public static int val_styleable132_index70 = 70;
	public static int val_styleable20_index16 = 16;
	public static int val_styleable29_index1 = 1;
	public static int val_styleable76_index4 = 4;
	public static int val_styleable88_index4 = 4;
	public static int val_styleable118_index3 = 3;
	public static int val_styleable129_index9 = 9;
	public static int val_styleable132_index17 = 17;
	public static int val_styleable132_index71 = 71;
	public static int val_styleable20_index17 = 17;
	/**
	 * 3 gives 16842923. Its neighbour at 2, 16842904, has no field in this class.
	 */
	public static int val_styleable29_index3 = 3;
	public static int val_styleable76_index5 = 5;
	public static int val_styleable118_index4 = 4;
	public static int val_styleable129_index10 = 10;
	public static int val_styleable132_index18 = 18;
	public static int val_styleable132_index72 = 72;
	public static int val_styleable20_index18 = 18;
	public static int val_styleable29_index4 = 4;
	public static int val_styleable76_index7 = 7;
	public static int val_styleable118_index5 = 5;
	public static int val_styleable129_index11 = 11;
	public static int val_styleable132_index19 = 19;
	public static int val_styleable132_index73 = 73;
	public static int val_styleable20_index19 = 19;
	public static int val_styleable29_index5 = 5;
	public static int val_styleable76_index8 = 8;
	public static int val_styleable118_index6 = 6;
	public static int val_styleable129_index12 = 12;
	public static int val_styleable132_index20 = 20;
	public static int val_styleable20_index20 = 20;
	public static int val_styleable29_index6 = 6;
	public static int val_styleable69_index0 = 0;
	public static int val_styleable76_index9 = 9;
	public static int val_styleable118_index7 = 7;
	public static int val_styleable129_index13 = 13;
	public static int val_styleable132_index21 = 21;
	/**
	 * res_styleable133 has three entries, and fields for 0, 1 and 2 name all of them. Position 0
	 * gives 16842804; positions 1 and 2 give 2130969051 and 2130969052.
	 */
	public static int val_styleable133_index0 = 0;
	public static int val_styleable20_index21 = 21;
	public static int val_styleable29_index7 = 7;
	public static int val_styleable69_index1 = 1;
	public static int val_styleable76_index10 = 10;
	public static int val_styleable118_index8 = 8;
	public static int val_styleable129_index14 = 14;
	public static int val_styleable132_index22 = 22;
	public static int val_styleable133_index1 = 1;
	public static int val_styleable20_index22 = 22;
	public static int val_styleable29_index8 = 8;
	public static int val_styleable118_index9 = 9;
	public static int val_styleable129_index15 = 15;
	public static int val_styleable132_index23 = 23;
	public static int val_styleable133_index2 = 2;
	public static int val_styleable20_index23 = 23;
	public static int val_styleable29_index9 = 9;
	/**
	 * Fields name all ten positions of res_styleable77. Position 0 gives 16843191, and 9, the
	 * last, gives 2130969255.
	 */
	public static int val_styleable77_index0 = 0;
	public static int val_styleable118_index10 = 10;
	public static int val_styleable129_index16 = 16;
	public static int val_styleable132_index24 = 24;
	public static int val_styleable20_index24 = 24;
	public static int val_styleable29_index10 = 10;
	/**
	 * res_styleable71 has five entries, with fields for 0 to 4. Positions 0 to 3 run 2130968680 to
	 * 2130968683, but position 4 is 2130968687, not 2130968684.
	 */
	public static int val_styleable71_index0 = 0;
	public static int val_styleable77_index1 = 1;
	public static int val_styleable118_index11 = 11;
	public static int val_styleable129_index17 = 17;
	public static int val_styleable132_index25 = 25;
	public static int val_styleable20_index25 = 25;
	public static int val_styleable29_index11 = 11;
	public static int val_styleable71_index1 = 1;
	public static int val_styleable77_index2 = 2;
	public static int val_styleable118_index12 = 12;
	public static int val_styleable129_index18 = 18;
	public static int val_styleable132_index26 = 26;
	/**
	 * res_styleable135 has eight entries with fields for 0 to 7. Position 0 gives 16842804 and 7
	 * gives 2130968687.
	 */
	public static int val_styleable135_index0 = 0;
	public static int val_styleable20_index26 = 26;
	public static int val_styleable29_index12 = 12;
	public static int val_styleable71_index2 = 2;
	public static int val_styleable77_index3 = 3;
	public static int val_styleable118_index13 = 13;
	public static int val_styleable129_index19 = 19;
	public static int val_styleable132_index27 = 27;
	public static int val_styleable135_index1 = 1;
	public static int val_styleable29_index13 = 13;
	public static int val_styleable71_index3 = 3;
	public static int val_styleable77_index4 = 4;
	public static int val_styleable118_index14 = 14;
	public static int val_styleable129_index20 = 20;
	public static int val_styleable132_index28 = 28;
	public static int val_styleable135_index2 = 2;
	/**
	 * Fields for res_styleable21 begin at 1, so position 0, holding 16843065, has none. Position 1
	 * gives 2130969179, and 8, the last, gives 2130970274.
	 */
	public static int val_styleable21_index1 = 1;
	public static int val_styleable29_index14 = 14;
	public static int val_styleable71_index4 = 4;
	public static int val_styleable77_index5 = 5;
	public static int val_styleable118_index15 = 15;
	public static int val_styleable129_index21 = 21;
	public static int val_styleable132_index29 = 29;
	public static int val_styleable135_index3 = 3;
	public static int val_styleable21_index2 = 2;
	public static int val_styleable29_index15 = 15;
	public static int val_styleable77_index6 = 6;
	public static int val_styleable118_index16 = 16;
	public static int val_styleable129_index22 = 22;
	public static int val_styleable132_index30 = 30;
	public static int val_styleable135_index4 = 4;
	public static int val_styleable21_index3 = 3;
	public static int val_styleable29_index16 = 16;
	/**
	 * res_styleable48 holds 2130968712 and 2130968713. Position 0 matches the single entry of
	 * res_styleable50, so reading either array at 0 gives the same id, while 1 is valid only for
	 * res_styleable48.
	 */
	public static int val_styleable48_index0 = 0;
	public static int val_styleable77_index7 = 7;
	public static int val_styleable118_index17 = 17;
	public static int val_styleable129_index23 = 23;
	public static int val_styleable132_index31 = 31;
	public static int val_styleable135_index5 = 5;
	/**
	 * res_styleable11 has nine entries with fields for 0 to 8. Position 0 gives 16842964, which
	 * also opens res_styleable74 and res_styleable140.
	 */
	public static int val_styleable11_index0 = 0;
	public static int val_styleable21_index4 = 4;
	public static int val_styleable29_index17 = 17;
	public static int val_styleable48_index1 = 1;
	/**
	 * res_styleable73 has seven entries with fields for 0 to 6. Positions 3 to 6 hold consecutive
	 * ids, so p there gives 2130969693 + p; for example, 6 gives 2130969699.
	 */
	public static int val_styleable73_index0 = 0;
	public static int val_styleable77_index8 = 8;
	public static int val_styleable118_index18 = 18;
	public static int val_styleable129_index24 = 24;
	public static int val_styleable132_index32 = 32;
	public static int val_styleable135_index6 = 6;
	public static int val_styleable11_index1 = 1;
	public static int val_styleable21_index5 = 5;
	public static int val_styleable29_index18 = 18;
	public static int val_styleable73_index1 = 1;
	public static int val_styleable77_index9 = 9;
	public static int val_styleable118_index19 = 19;
	public static int val_styleable129_index25 = 25;
	public static int val_styleable132_index33 = 33;
	public static int val_styleable135_index7 = 7;
	public static int val_styleable11_index2 = 2;
	public static int val_styleable21_index6 = 6;
	public static int val_styleable29_index19 = 19;
	public static int val_styleable49_index0 = 0;
	public static int val_styleable73_index2 = 2;
	public static int val_styleable118_index20 = 20;
	public static int val_styleable129_index26 = 26;
	public static int val_styleable132_index34 = 34;
	public static int val_styleable11_index3 = 3;
	public static int val_styleable21_index7 = 7;
	public static int val_styleable29_index20 = 20;
	public static int val_styleable49_index1 = 1;
	public static int val_styleable73_index3 = 3;
	public static int val_styleable118_index21 = 21;
	public static int val_styleable132_index35 = 35;
	public static int val_styleable11_index4 = 4;
	public static int val_styleable21_index8 = 8;
	public static int val_styleable29_index21 = 21;
	public static int val_styleable49_index2 = 2;
	public static int val_styleable73_index4 = 4;
	/**
	 * res_styleable79 has 11 entries, and its fields cover 0 to 4 and 6 to 10; position 5, which
	 * holds 2130968763, has none. Position 0 gives 16843015, which is also the first entry of
	 * res_styleable37.
	 */
	public static int val_styleable79_index0 = 0;
	public static int val_styleable118_index22 = 22;
	public static int val_styleable130_index0 = 0;
	public static int val_styleable132_index36 = 36;
	public static int val_styleable11_index5 = 5;
	public static int val_styleable29_index22 = 22;
	public static int val_styleable49_index3 = 3;
	public static int val_styleable73_index5 = 5;
	public static int val_styleable79_index1 = 1;
	/**
	 * res_styleable107 has a single entry, 2130969417, so 0 is its only valid position.
	 */
	public static int val_styleable107_index0 = 0;
	public static int val_styleable118_index23 = 23;
	public static int val_styleable130_index1 = 1;
	public static int val_styleable132_index37 = 37;
	public static int val_styleable11_index6 = 6;
	public static int val_styleable29_index23 = 23;
	public static int val_styleable49_index4 = 4;
	public static int val_styleable73_index6 = 6;
	public static int val_styleable79_index2 = 2;
	public static int val_styleable118_index24 = 24;
	public static int val_styleable130_index2 = 2;
	public static int val_styleable132_index38 = 38;
	public static int val_styleable11_index7 = 7;
	public static int val_styleable29_index24 = 24;
	public static int val_styleable49_index5 = 5;
	public static int val_styleable79_index3 = 3;
	/**
	 * res_styleable108 holds 2130969454 and 2130970303, and fields cover both positions.
	 */
	public static int val_styleable108_index0 = 0;
	public static int val_styleable130_index3 = 3;
	public static int val_styleable132_index39 = 39;
	public static int val_styleable11_index8 = 8;
	public static int val_styleable24_index0 = 0;
	public static int val_styleable29_index25 = 25;
	public static int val_styleable49_index6 = 6;
	public static int val_styleable74_index0 = 0;
	public static int val_styleable79_index4 = 4;
	public static int val_styleable108_index1 = 1;
	public static int val_styleable130_index4 = 4;
	public static int val_styleable132_index40 = 40;
	public static int val_styleable24_index1 = 1;
	public static int val_styleable29_index26 = 26;
	public static int val_styleable49_index7 = 7;
	public static int val_styleable74_index1 = 1;
	/**
	 * 6 gives 2130968790, the first named position after the unnamed gap at 5 in res_styleable79.
	 */
	public static int val_styleable79_index6 = 6;
	public static int val_styleable120_index0 = 0;
	public static int val_styleable130_index5 = 5;
	public static int val_styleable132_index41 = 41;
	public static int val_styleable24_index2 = 2;
	public static int val_styleable29_index27 = 27;
	public static int val_styleable49_index8 = 8;
	public static int val_styleable74_index2 = 2;
	public static int val_styleable79_index7 = 7;
	public static int val_styleable120_index1 = 1;
	public static int val_styleable130_index6 = 6;
	public static int val_styleable132_index42 = 42;
	/**
	 * res_styleable13 holds three consecutive ids, so position p gives 2130969351 + p for p from 0
	 * to 2.
	 */
	public static int val_styleable13_index0 = 0;
	public static int val_styleable24_index3 = 3;
	public static int val_styleable29_index28 = 28;
	public static int val_styleable49_index9 = 9;
	public static int val_styleable74_index3 = 3;
	public static int val_styleable79_index8 = 8;
	public static int val_styleable120_index2 = 2;
	public static int val_styleable130_index7 = 7;
	public static int val_styleable132_index43 = 43;
	public static int val_styleable13_index1 = 1;
	public static int val_styleable24_index4 = 4;
	public static int val_styleable29_index29 = 29;
	public static int val_styleable49_index10 = 10;
	public static int val_styleable74_index4 = 4;
	public static int val_styleable79_index9 = 9;
	public static int val_styleable120_index3 = 3;
	public static int val_styleable130_index8 = 8;
	public static int val_styleable132_index44 = 44;
	public static int val_styleable13_index2 = 2;
	public static int val_styleable24_index5 = 5;
	public static int val_styleable29_index30 = 30;
	public static int val_styleable49_index11 = 11;
	public static int val_styleable74_index5 = 5;
	public static int val_styleable79_index10 = 10;
	/**
	 * res_styleable112 has the single entry 2130968719, the same id that is missing from the run
	 * at positions 4 to 12 of res_styleable24.
	 */
	public static int val_styleable112_index0 = 0;
	public static int val_styleable120_index4 = 4;
	public static int val_styleable130_index9 = 9;
	public static int val_styleable132_index45 = 45;
	public static int val_styleable24_index6 = 6;
	public static int val_styleable29_index31 = 31;
	public static int val_styleable49_index12 = 12;
	public static int val_styleable74_index6 = 6;
	public static int val_styleable120_index5 = 5;
	public static int val_styleable130_index10 = 10;
	/**
	 * 46 gives 2130969178, the last of the run 2130969175 to 2130969178 at positions 43 to 46 of
	 * res_styleable132.
	 */
	public static int val_styleable132_index46 = 46;
	/**
	 * No val_styleable1 field exists, so none of this array's 29 positions (0 to 28) is named. Its
	 * values rise from 2130968677 at 0 to 2130970250 at 28.
	 */
	public static int[] res_styleable1 = { 2130968677, 2130968685, 2130968686, 2130968934, 2130968935, 2130968936, 2130968937,
	    2130968938, 2130968939, 2130968981, 2130969001, 2130969002, 2130969037, 2130969174, 2130969182, 2130969190,
	    2130969191, 2130969195, 2130969214, 2130969237, 2130969379, 2130969513, 2130969569, 2130969580, 2130969581,
	    2130970095, 2130970099, 2130970236, 2130970250 };
	/**
	 * A one-entry array whose only value, 16842931, is also position 0 of res_styleable43, 68 and
	 * 101.
	 */
	public static int[] res_styleable2 = { 16842931 };
	public static int[] res_styleable3 = { 16843071 };
	/**
	 * Empty, with length 0, so any indexed read throws ArrayIndexOutOfBoundsException and a loop
	 * over it runs zero times. res_styleable14 is empty too, but the two initializers create
	 * distinct objects, so comparing them with == is false.
	 */
	public static int[] res_styleable4 = {};
	/**
	 * Five of these six ids (2130968677, 2130968685, 2130969174, 2130970099, 2130970250) also
	 * appear in res_styleable1, at positions 0, 1, 13, 26 and 28. Only 2130968848, at position 2
	 * here, is absent from it.
	 */
	public static int[] res_styleable5 = { 2130968677, 2130968685, 2130968848, 2130969174, 2130970099, 2130970250 };
	public static int[] res_styleable6 = { 2130969064, 2130969220 };
	public static int[] res_styleable7 = { 16842994, 2130968756, 2130968759, 2130969367, 2130969368, 2130969509, 2130969682,
	    2130969700 };
	/**
	 * Holds the same six values in the same order as res_styleable123, but as a separate array
	 * object. A write into one leaves the other unchanged, and Arrays.equals on the pair is true
	 * while == is false.
	 */
	public static int[] res_styleable8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	public static int[] res_styleable9 = { 16842960, 16843161 };
	public static int[] res_styleable10 = { 16843161, 16843849, 16843850, 16843851 };
	public static int[] res_styleable11 = { 16842964, 16843919, 16844096, 2130969037, 2130969065, 2130969356, 2130969357, 2130969358,
	    2130970085 };
	public static int[] res_styleable12 = { 2130970076, 2130970077, 2130970081, 2130970082 };
	public static int[] res_styleable13 = { 2130969351, 2130969352, 2130969353 };
	public static int[] res_styleable14 = {};
	public static int[] res_styleable15 = { 16843033, 2130970065, 2130970233, 2130970234 };
	public static int[] res_styleable16 = { 16843074, 2130970226, 2130970227, 2130970228 };
	public static int[] res_styleable17 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	public static int[] res_styleable18 = { 16842804, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130969017,
	    2130969018, 2130969019, 2130969020, 2130969022, 2130969023, 2130969024, 2130969025, 2130969041, 2130969114,
	    2130969152, 2130969161, 2130969267, 2130969360, 2130970143, 2130970198 };
	/**
	 * The largest array here, with 127 entries, and no val_styleable19 field exists for it.
	 * Positions 2 to 14 hold consecutive values, so p gives 2130968576 + p; 2130968591 is then
	 * skipped, and position 15 holds 2130968592.
	 */
	public static int[] res_styleable19 = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
	    2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
	    2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
	    2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615,
	    2130968622, 2130968623, 2130968624, 2130968625, 2130968662, 2130968728, 2130968748, 2130968749, 2130968750,
	    2130968751, 2130968752, 2130968761, 2130968762, 2130968795, 2130968806, 2130968861, 2130968862, 2130968863,
	    2130968865, 2130968866, 2130968867, 2130968868, 2130968893, 2130968895, 2130968917, 2130968949, 2130968998,
	    2130968999, 2130969000, 2130969007, 2130969012, 2130969030, 2130969031, 2130969034, 2130969035, 2130969036,
	    2130969190, 2130969208, 2130969363, 2130969364, 2130969365, 2130969366, 2130969369, 2130969370, 2130969371,
	    2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969541, 2130969542, 2130969543,
	    2130969568, 2130969570, 2130969588, 2130969590, 2130969591, 2130969592, 2130969652, 2130969653, 2130969654,
	    2130969655, 2130970057, 2130970058, 2130970108, 2130970166, 2130970168, 2130970169, 2130970170, 2130970172,
	    2130970173, 2130970174, 2130970175, 2130970186, 2130970187, 2130970253, 2130970254, 2130970256, 2130970257,
	    2130970307, 2130970327, 2130970328, 2130970329, 2130970330, 2130970331, 2130970332, 2130970333, 2130970334,
	    2130970335, 2130970336 };
	/**
	 * Positions 7 to 17 run from 2130968695 to 2130968705 without gaps, so p in that range gives
	 * 2130968688 + p; for example, 10 gives 2130968698. The value 2130968694, between positions 6
	 * and 7, is absent.
	 */
	public static int[] res_styleable20 = { 2130968660, 2130968678, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693,
	    2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703,
	    2130968704, 2130968705, 2130969192, 2130969193, 2130969266, 2130969439, 2130969444, 2130969519, 2130969521,
	    2130970304, 2130970305 };
	public static int[] res_styleable21 = { 16843065, 2130969179, 2130969215, 2130969453, 2130969672, 2130969674, 2130970266,
	    2130970269, 2130970274 };
	public static int[] res_styleable22 = { 2130968621, 2130968687, 2130969037, 2130969083, 2130969084, 2130969085, 2130969086,
	    2130969087, 2130969088, 2130969089, 2130969183, 2130969449, 2130969512, 2130969533, 2130969535, 2130969536,
	    2130969604 };
	public static int[] res_styleable23 = { 16843072, 2130968924, 2130969231, 2130969659, 2130969667 };
	/**
	 * Positions 14 to 19 here hold the same six ids as positions 0 to 5 of res_styleable60, so
	 * res_styleable24[17] equals res_styleable60[3]. After that the two arrays part:
	 * res_styleable60 has 2130969538 at 6, while this array has 2130969540 at 20.
	 */
	public static int[] res_styleable24 = { 16843039, 16843040, 16843840, 2130968687, 2130968714, 2130968715, 2130968716, 2130968717,
	    2130968718, 2130968720, 2130968721, 2130968722, 2130968723, 2130969168, 2130969386, 2130969387, 2130969388,
	    2130969533, 2130969535, 2130969536, 2130969540, 2130969659, 2130969667, 2130969671 };
	public static int[] res_styleable25 = { 2130968628 };
	public static int[] res_styleable26 = { 2130969587, 2130969670 };
	public static int[] res_styleable27 = { 16843071, 16843072, 2130968772, 2130968773, 2130968774, 2130968776, 2130968777,
	    2130968778, 2130968940, 2130968941, 2130968943, 2130968944, 2130968946 };
	public static int[] res_styleable28 = { 16843016, 2130968792, 2130968793, 2130968794 };
	/**
	 * Positions 26 to 31 hold consecutive values 2130968842 to 2130968847, so p in that run reads
	 * 2130968816 + p; for example, val_styleable29_index29 yields 2130968845.
	 */
	public static int[] res_styleable29 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968798,
	    2130968799, 2130968803, 2130968804, 2130968807, 2130968808, 2130968809, 2130968811, 2130968812, 2130968813,
	    2130968814, 2130968815, 2130968816, 2130968817, 2130968822, 2130968823, 2130968824, 2130968826, 2130968841,
	    2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130969053, 2130969180, 2130969196,
	    2130969200, 2130969612, 2130969659, 2130969667, 2130969679, 2130970188, 2130970203 };
	public static int[] res_styleable30 = { 2130968797, 2130968818, 2130968819, 2130968820, 2130969656, 2130969701, 2130969702 };
	public static int[] res_styleable31 = { 2130969216, 2130969218, 2130969219 };
	public static int[] res_styleable32 = { 2130968837, 2130968840 };
	public static int[] res_styleable33 = { 2130968838, 2130969417, 2130969657 };
	public static int[] res_styleable34 = { 2130968852, 2130968853, 2130968854, 2130968947, 2130969067, 2130969068, 2130969069,
	    2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969082, 2130969163, 2130969443, 2130969641,
	    2130969643, 2130970086, 2130970236, 2130970238, 2130970239, 2130970246, 2130970249, 2130970252 };
	public static int[] res_styleable35 = { 2130969281, 2130969282 };
	public static int[] res_styleable36 = { 16843173, 16843551, 16844359, 2130968629, 2130969262 };
	public static int[] res_styleable37 = { 16843015, 2130968753, 2130968763, 2130968764 };
	/**
	 * 124 entries with no val_styleable38 field. Positions 55 to 100 hold the unbroken run
	 * 2130969283 to 2130969328, so p there gives 2130969228 + p. The same id 2130969283 is at 57
	 * in res_styleable39 and at 16 in res_styleable66.
	 */
	public static int[] res_styleable38 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
	    16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
	    16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
	    2130968709, 2130968710, 2130968711, 2130968791, 2130968929, 2130968930, 2130969016, 2130969132, 2130969133,
	    2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
	    2130969143, 2130969144, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969170, 2130969283,
	    2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
	    2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
	    2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
	    2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
	    2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
	    2130969330, 2130969331, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341,
	    2130969344, 2130969355, 2130969503, 2130969504, 2130969549, 2130969556, 2130969566, 2130969582, 2130969583,
	    2130969584, 2130970277, 2130970279, 2130970281, 2130970318 };
	/**
	 * 115 entries with no val_styleable39 field. Here 2130969283 is preceded by 2130969274 at 56,
	 * which pushes it to 57 and shifts every later shared id two places past its position in
	 * res_styleable38.
	 */
	public static int[] res_styleable39 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
	    16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
	    16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968709, 2130968710, 2130968711, 2130968791,
	    2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968926, 2130968929, 2130968930, 2130969132,
	    2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141,
	    2130969142, 2130969143, 2130969144, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969170,
	    2130969274, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
	    2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
	    2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
	    2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
	    2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
	    2130969327, 2130969328, 2130969330, 2130969331, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
	    2130969340, 2130969341, 2130969344, 2130969349, 2130969355 };
	public static int[] res_styleable40 = { 2130968932, 2130969562 };
	/**
	 * Places 2130969283 at position 59. Unlike res_styleable38, this array skips 2130969301 and
	 * 2130969324, so position 76 holds 2130969300 and 77 holds 2130969302.
	 */
	public static int[] res_styleable41 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
	    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
	    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
	    2130968633, 2130968636, 2130968709, 2130968710, 2130968711, 2130968791, 2130968925, 2130968929, 2130968930,
	    2130968997, 2130969016, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
	    2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969146, 2130969147, 2130969148,
	    2130969149, 2130969150, 2130969170, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
	    2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
	    2130969298, 2130969299, 2130969300, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
	    2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316,
	    2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969325, 2130969326,
	    2130969327, 2130969328, 2130969330, 2130969331, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
	    2130969340, 2130969341, 2130969344, 2130969355, 2130969503, 2130969504, 2130969549, 2130969556, 2130969566,
	    2130969584, 2130970279, 2130970281 };
	public static int[] res_styleable42 = { 2130969261, 2130970084 };
	public static int[] res_styleable43 = { 16842931, 2130969278, 2130969279, 2130969280, 2130969329, 2130969342, 2130969343 };
	public static int[] res_styleable44 = { 2130968659, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980,
	    2130968982, 2130968983, 2130968984, 2130969451 };
	public static int[] res_styleable45 = { 2130968656, 2130968657, 2130968706, 2130968860, 2130969021, 2130969167, 2130970056,
	    2130970210 };
	public static int[] res_styleable46 = { 2130969037 };
	public static int[] res_styleable47 = { 2130968851, 2130969037, 2130969075, 2130969076, 2130969180, 2130969679, 2130969692 };
	public static int[] res_styleable48 = { 2130968712, 2130968713 };
	/**
	 * Seventeen entries, from 16842766 at 0 to 2130970297 at 16. The unnamed positions 13 and 14
	 * hold the same 2130969659 and 2130969667 pair that makes up res_styleable83.
	 */
	public static int[] res_styleable49 = { 16842766, 2130968687, 2130968688, 2130968727, 2130969037, 2130969053, 2130969090,
	    2130969091, 2130969180, 2130969194, 2130969441, 2130969576, 2130969612, 2130969659, 2130969667, 2130969679,
	    2130970297 };
	public static int[] res_styleable50 = { 2130968712 };
	public static int[] res_styleable51 = { 2130969248, 2130969361 };
	public static int[] res_styleable52 = { 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159 };
	public static int[] res_styleable53 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969151, 2130969160, 2130969161,
	    2130969162, 2130970286 };
	public static int[] res_styleable54 = { 16843017, 16843264, 2130969165 };
	public static int[] res_styleable55 = { 16842755, 16842960, 16842961 };
	public static int[] res_styleable56 = { 16842755, 16842961 };
	public static int[] res_styleable57 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
	    16844049, 16844050, 16844051 };
	public static int[] res_styleable58 = { 16843173, 16844052 };
	public static int[] res_styleable59 = { 2130968631, 2130968724, 2130968746, 2130968948, 2130968970, 2130969209, 2130969210,
	    2130969211, 2130969212, 2130969530, 2130969614, 2130969620, 2130969636, 2130970320 };
	public static int[] res_styleable60 = { 2130969386, 2130969387, 2130969388, 2130969533, 2130969535, 2130969536, 2130969538,
	    2130969540 };
	public static int[] res_styleable61 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
	    16843560, 16843770, 16843840, 2130968974, 2130969166, 2130969503, 2130969505, 2130970277, 2130970279,
	    2130970281 };
	public static int[] res_styleable62 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
	    16843840, 2130968974, 2130969166, 2130969503, 2130969505, 2130970279, 2130970281, 2130970322, 2130970323,
	    2130970324, 2130970325, 2130970326 };
	public static int[] res_styleable63 = { 2130968974, 2130969016, 2130969166, 2130969259, 2130969505, 2130969549, 2130969551,
	    2130969552, 2130969553, 2130969554, 2130970050, 2130970279 };
	public static int[] res_styleable64 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
	    16843840, 2130968974, 2130969166, 2130969503, 2130969505, 2130970279, 2130970281, 2130970321, 2130970322,
	    2130970323, 2130970324, 2130970325 };
	public static int[] res_styleable65 = { 2130969166, 2130969505, 2130969506, 2130969507, 2130969522, 2130969524, 2130969525,
	    2130970283, 2130970284, 2130970285, 2130970315, 2130970316, 2130970317 };
	public static int[] res_styleable66 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
	    2130968709, 2130968710, 2130968711, 2130968791, 2130968929, 2130968930, 2130969170, 2130969283, 2130969284,
	    2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
	    2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
	    2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
	    2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969318, 2130969319, 2130969320, 2130969321,
	    2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969330, 2130969331,
	    2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969344, 2130969355,
	    2130969440, 2130969446, 2130969452, 2130969456 };
	public static int[] res_styleable67 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969002, 2130969010, 2130969447,
	    2130969678 };
	public static int[] res_styleable68 = { 16842931, 16842996, 16842997, 16843137 };
	public static int[] res_styleable69 = { 2130969213, 2130969217 };
	public static int[] res_styleable70 = { 16843436, 16843437 };
	public static int[] res_styleable71 = { 2130968680, 2130968681, 2130968682, 2130968683, 2130968687 };
	public static int[] res_styleable72 = { 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394 };
	public static int[] res_styleable73 = { 16843296, 16843916, 2130969029, 2130969696, 2130969697, 2130969698, 2130969699 };
	/**
	 * Positions 1 to 4 hold 16843191 to 16843194, the same four values that open res_styleable77
	 * at 0 to 3. So val_styleable74_index1 and val_styleable77_index0 read the same id from
	 * different arrays.
	 */
	public static int[] res_styleable74 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968687, 2130968688,
	    2130968958, 2130969037, 2130969195, 2130969197, 2130969198, 2130969199, 2130969201, 2130969202, 2130969612,
	    2130969659, 2130969667, 2130970087, 2130970088, 2130970251 };
	public static int[] res_styleable75 = { 16842766, 2130968796, 2130969656, 2130969702 };
	public static int[] res_styleable76 = { 16843277, 2130968687, 2130968985, 2130968986, 2130968987, 2130968988, 2130969518,
	    2130969589, 2130970337, 2130970338, 2130970339 };
	public static int[] res_styleable77 = { 16843191, 16843192, 16843193, 16843194, 2130969229, 2130969241, 2130969242, 2130969249,
	    2130969250, 2130969255 };
	public static int[] res_styleable78 = { 16843237, 2130968775, 2130968798, 2130968800, 2130968801, 2130968802, 2130968803,
	    2130969612, 2130969659, 2130969667, 2130970078, 2130970087, 2130970088 };
	public static int[] res_styleable79 = { 16843015, 2130968753, 2130968755, 2130968757, 2130968758, 2130968763, 2130968790,
	    2130968805, 2130969054, 2130969061, 2130970299 };
	public static int[] res_styleable80 = { 2130970079, 2130970080 };
	public static int[] res_styleable81 = { 2130969003, 2130969008, 2130969009, 2130969011, 2130969268 };
	public static int[] res_styleable82 = { 2130968763, 2130970299 };
	public static int[] res_styleable83 = { 2130969659, 2130969667 };
	public static int[] res_styleable84 = { 2130970213, 2130970214, 2130970215, 2130970216, 2130970270, 2130970271, 2130970272 };
	public static int[] res_styleable85 = { 16843958, 16844159, 2130969360 };
	public static int[] res_styleable86 = { 16842804, 16844159, 2130969360 };
	public static int[] res_styleable87 = { 2130968687, 2130968839, 2130969260 };
	public static int[] res_styleable88 = { 2130969380, 2130969382, 2130969512, 2130970096, 2130970237 };
	public static int[] res_styleable89 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	public static int[] res_styleable90 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
	    16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968933,
	    2130969201, 2130969202, 2130969520, 2130969673, 2130970259 };
	public static int[] res_styleable91 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969574,
	    2130970089 };
	public static int[] res_styleable92 = { 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462 };
	public static int[] res_styleable93 = { 2130968633, 2130968636, 2130969016, 2130969502, 2130969504, 2130969549, 2130969582,
	    2130969583, 2130969584, 2130970279 };
	public static int[] res_styleable94 = { 2130969523, 2130969526 };
	public static int[] res_styleable95 = { 2130968640, 2130968971, 2130969274, 2130969463, 2130969503, 2130969680 };
	public static int[] res_styleable96 = { 2130968989, 2130969275 };
	public static int[] res_styleable97 = { 2130970140, 2130970141, 2130970142 };
	public static int[] res_styleable98 = { 16843093, 16843097, 16843173, 2130969385, 2130969659 };
	public static int[] res_styleable99 = { 2130968614, 2130968687, 2130969037, 2130969227, 2130969228, 2130969233, 2130969234,
	    2130969238, 2130969239, 2130969240, 2130969252, 2130969253, 2130969254, 2130969255, 2130969265, 2130969448 };
	public static int[] res_styleable100 = { 2130969173, 2130969236, 2130969450, 2130969533, 2130969538, 2130969540, 2130969659,
	    2130969667 };
	public static int[] res_styleable101 = { 16842931, 16842964, 16842973, 16843039, 2130968730, 2130969008, 2130969009, 2130969027,
	    2130969037, 2130969173, 2130969228, 2130969230, 2130969232, 2130969233, 2130969234, 2130969235, 2130969240,
	    2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969251, 2130969253,
	    2130969255, 2130969256, 2130969448, 2130969659, 2130969667, 2130970090, 2130970091, 2130970092, 2130970093,
	    2130970260 };
	public static int[] res_styleable102 = { 2130968836, 2130970139 };
	public static int[] res_styleable103 = { 2130968661, 2130969013, 2130969014, 2130969015, 2130969359, 2130969436, 2130969445,
	    2130969508, 2130969516, 2130969528, 2130969613, 2130970060, 2130970061, 2130970062, 2130970063, 2130970064,
	    2130970261, 2130970262, 2130970263 };
	public static int[] res_styleable104 = { 16843126, 16843465, 2130969529 };
	public static int[] res_styleable105 = { 2130970075 };
	public static int[] res_styleable106 = { 16842972, 16843551, 2130969317, 2130969503, 2130970318 };
	public static int[] res_styleable107 = { 2130969417 };
	public static int[] res_styleable108 = { 2130969454, 2130970303 };
	public static int[] res_styleable109 = { 2130969532, 2130969539 };
	public static int[] res_styleable110 = { 16842948, 16842987, 16842993, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
	    2130969276, 2130969609, 2130970055, 2130970066 };
	public static int[] res_styleable111 = { 2130969221 };
	public static int[] res_styleable112 = { 2130968719 };
	public static int[] res_styleable113 = { 16842804, 16843087, 16843088, 2130968687, 2130968990, 2130968992, 2130969037, 2130969164,
	    2130969181, 2130969512, 2130970087, 2130970088, 2130970235 };
	public static int[] res_styleable114 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634,
	    2130968635, 2130968663, 2130968676, 2130968687, 2130968841, 2130968923, 2130968991, 2130969169, 2130969173,
	    2130969181, 2130969203, 2130969273, 2130969585, 2130969586, 2130969649, 2130969650, 2130969651, 2130970094,
	    2130970103, 2130970298, 2130970319 };
	public static int[] res_styleable115 = { 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960,
	    2130968961, 2130968962, 2130968963 };
	public static int[] res_styleable116 = { 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946,
	    2130969659, 2130969667, 2130970087, 2130970088 };
	public static int[] res_styleable117 = { 16843039, 16843040, 16843840, 2130968687, 2130968714, 2130968952, 2130969659, 2130969667 };
	public static int[] res_styleable118 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969171, 2130969172, 2130969263,
	    2130969264, 2130969455, 2130970211, 2130970212, 2130970217, 2130970218, 2130970219, 2130970223, 2130970224,
	    2130970225, 2130970229, 2130970230, 2130970231, 2130970266, 2130970267, 2130970268, 2130970273 };
	public static int[] res_styleable119 = { 2130970052, 2130970053, 2130970054 };
	public static int[] res_styleable120 = { 16843039, 2130968612, 2130968637, 2130968684, 2130968687, 2130968688, 2130969037,
	    2130969437, 2130969659, 2130969667 };
	public static int[] res_styleable121 = { 16842930, 16843126, 16843131, 16843362, 2130969569 };
	public static int[] res_styleable122 = { 16842960, 2130968931 };
	public static int[] res_styleable123 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * A one-entry array whose value, 16843161, is position 1 of res_styleable9 and position 0 of
	 * res_styleable10.
	 */
	public static int[] res_styleable124 = { 16843161 };
	public static int[] res_styleable125 = { 2130968993 };
	public static int[] res_styleable126 = { 16843044, 16843045, 16843074, 2130969681, 2130970059, 2130970106, 2130970107, 2130970109,
	    2130970220, 2130970221, 2130970222, 2130970265, 2130970275, 2130970276 };
	public static int[] res_styleable127 = { 2130970299 };
	public static int[] res_styleable128 = { 16842754, 16842994, 16843087 };
	public static int[] res_styleable129 = { 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116,
	    2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122, 2130970123, 2130970124, 2130970125,
	    2130970126, 2130970127, 2130970128, 2130970129, 2130970130, 2130970131, 2130970133, 2130970134, 2130970136,
	    2130970137, 2130970138 };
	public static int[] res_styleable130 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
	    16843108, 16843692, 16844165, 2130969152, 2130969161, 2130970143, 2130970198 };
	public static int[] res_styleable131 = { 2130970193 };
	/**
	 * Positions 7 to 17 hold 2130968735 to 2130968745 consecutively, so p in that run gives
	 * 2130968728 + p; for example, 12 gives 2130968740.
	 */
	public static int[] res_styleable132 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968735,
	    2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744,
	    2130968745, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968972, 2130968973,
	    2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969055,
	    2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969062, 2130969063, 2130969066, 2130969175,
	    2130969176, 2130969177, 2130969178, 2130969186, 2130969187, 2130969188, 2130969189, 2130969544, 2130969545,
	    2130969546, 2130969547, 2130969548, 2130969559, 2130969560, 2130969561, 2130969571, 2130969572, 2130969573,
	    2130969659, 2130969667, 2130970068, 2130970069, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074,
	    2130970100, 2130970101, 2130970102 };
	public static int[] res_styleable133 = { 16842804, 2130969051, 2130969052 };
	/**
	 * 30 entries with no val_styleable134 field. Positions 5 to 10 hold 2130968934 to 2130968939,
	 * the same run that res_styleable1 holds at 3 to 8.
	 */
	public static int[] res_styleable134 = { 16842927, 16843072, 2130968754, 2130968849, 2130968850, 2130968934, 2130968935,
	    2130968936, 2130968937, 2130968938, 2130968939, 2130969379, 2130969381, 2130969438, 2130969448, 2130969510,
	    2130969511, 2130969569, 2130970095, 2130970097, 2130970098, 2130970236, 2130970240, 2130970241, 2130970242,
	    2130970243, 2130970244, 2130970245, 2130970247, 2130970248 };
	public static int[] res_styleable135 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968687 };
	/**
	 * Each of its first 11 entries equals the entry one position later in res_styleable61, so
	 * res_styleable136[p] equals res_styleable61[p + 1] for p from 0 to 10. Position 11
	 * (2130970277) breaks the match, since res_styleable61 has 2130968974 at 12.
	 */
	public static int[] res_styleable136 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
	    16843770, 16843840, 2130970277 };
	public static int[] res_styleable137 = { 16842960, 2130968669, 2130968927, 2130968928, 2130969032, 2130969275, 2130969500,
	    2130969549, 2130970067, 2130970278, 2130970280 };
	/**
	 * Positions 1 to 4 hold 2130969600 to 2130969603, so p gives 2130969599 + p. The first entry,
	 * 2130968931, is also position 1 of res_styleable122.
	 */
	public static int[] res_styleable138 = { 2130968931, 2130969600, 2130969601, 2130969602, 2130969603 };
	public static int[] res_styleable139 = { 16842752, 16842970, 2130969534, 2130969537, 2130970209 };
	public static int[] res_styleable140 = { 16842964, 2130968687, 2130968688 };
	/**
	 * A single entry, 16842948, which is position 0 of res_styleable38, 39, 41, 66 and 110 and
	 * position 1 of res_styleable67.
	 */
	public static int[] res_styleable141 = { 16842948 };
	/**
	 * The final array has three entries. Its first, 16842960, also opens res_styleable9, 122 and
	 * 137 and is position 1 of res_styleable55.
	 */
	public static int[] res_styleable142 = { 16842960, 16842994, 16842995 };
}
