/*
 * Holds only static data: int arrays of numeric ids, and int constants that are zero-based
 * positions inside those arrays. There are no methods, and nothing is computed at run time beyond
 * building the arrays once when the class initializes. The int constants have literal
 * initializers, so they are compile-time constants that javac copies into every class that reads
 * them, while the array fields are read at run time. A position means something only when paired
 * with the array it was chosen for: the same id sits at different positions in different arrays,
 * and many constants share one value. Every non-empty array lists its ids in strictly ascending
 * order, so inserting or removing an id shifts the position of each later entry.
 */
package app.resources;

// Attribute id arrays for styled views, with the indices of single attributes inside them.
@SuppressWarnings("all")
final public class ResourceIds {

    /**
     * Has 29 ids, so valid positions run from 0 to 28. The id 2130968994 here at position 12 also
     * appears in nine other arrays, at positions 3 (k), 1 (R), 0 (Y1), 1 (Z1), 4 (i2), 9 (m3), 1
     * (l5), 8 (B5) and 6 (n6). That spread is why a position constant cannot be reused across
     * arrays even when it names the same id.
     */
    public static final int[] STYLEABLE_a = new int[]{
            2130968648,
            2130968655,
            2130968656,
            2130968881,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130968886,
            2130968924,
            2130968949,
            2130968950,
            2130968994,
            2130969119,
            2130969126,
            2130969137,
            2130969138,
            2130969142,
            2130969160,
            2130969197,
            2130969342,
            2130969525,
            2130969594,
            2130969616,
            2130969617,
            2130969776,
            2130969780,
            2130969930,
            2130969943
    };
    /**
     * Has a single id, so 0 is its only valid position. The same id is also at position 0 of
     * STYLEABLE_V1, STYLEABLE_Z2 and STYLEABLE_B5.
     */
    public static final int[] STYLEABLE_b = new int[]{
            16842931
    };
    /**
     * Has a single id, which also appears at position 0 of STYLEABLE_E0.
     */
    public static final int[] STYLEABLE_c = new int[]{
            16843071
    };
    /**
     * Has length 0, so reading any position, including 0, throws ArrayIndexOutOfBoundsException.
     * No position constant in this class can be valid for it, and a loop over it runs zero times.
     */
    public static final int[] STYLEABLE_d = new int[]{
    };
    /**
     * Its six ids are all drawn from both bands used in this class, and four of them also appear
     * in STYLEABLE_a at other positions. Positions 0 and 1 match STYLEABLE_a's 0 and 1, but its 3,
     * 4 and 5 are at STYLEABLE_a's 13, 26 and 28. Position 2 (2130968819) does not occur in
     * STYLEABLE_a.
     */
    public static final int[] STYLEABLE_e = new int[]{
            2130968648,
            2130968655,
            2130968819,
            2130969119,
            2130969780,
            2130969943
    };
    /**
     * Position constants start here. Each must be at least 0 and below the length of the array it
     * is used with. For example, 18 works with STYLEABLE_a (29 entries) but would throw on
     * STYLEABLE_e (6 entries). Because these are compile-time constants, changing one takes effect
     * in another class only after that class is recompiled.
     */
    public static final int INDEX_A0 = 18;
    public static final int INDEX_A1 = 3;
    public static final int INDEX_A3 = 13;
    public static final int INDEX_A4 = 0;
    public static final int INDEX_B1 = 4;
    public static final int INDEX_B2 = 0;
    public static final int INDEX_B3 = 14;
    public static final int INDEX_B4 = 1;
    /**
     * A0, C0 and INDEX_B0 (declared far below, next to STYLEABLE_m3) read 18, 20 and 19. Where a
     * constant is declared in the file has no effect on its value or on which array it fits.
     */
    public static final int INDEX_C0 = 20;
    public static final int INDEX_C1 = 5;
    public static final int INDEX_C2 = 1;
    public static final int INDEX_C3 = 15;
    public static final int INDEX_F0 = 3;
    public static final int INDEX_F3 = 20;
    /**
     * G1 and G2 both hold 0, and more constants below repeat 0, 1 and 2. Values are not unique, so
     * a value alone cannot tell which constant, or which array, was meant.
     */
    public static final int INDEX_G1 = 0;
    public static final int INDEX_G2 = 0;
    public static final int INDEX_D1 = 6;
    public static final int INDEX_D3 = 16;
    public static final int INDEX_D4 = 0;
    public static final int INDEX_D6 = 0;
    public static final int INDEX_E3 = 19;
    public static final int INDEX_E4 = 1;
    public static final int INDEX_F6 = 0;
    public static final int INDEX_G4 = 0;
    public static final int INDEX_G6 = 1;
    /**
     * The constants A7 through Z7, then a8 through z8, then A8 through M8 step by one from 0 to
     * 66, though their declarations are interleaved with other names. The top value 66 fits only
     * the six arrays with at least 67 entries: STYLEABLE_C, Q1, R1, T1, X2 and z7.
     */
    public static final int INDEX_A7 = 0;
    public static final int INDEX_A8 = 52;
    public static final int INDEX_B7 = 1;
    public static final int INDEX_B8 = 53;
    public static final int INDEX_C7 = 2;
    public static final int INDEX_C8 = 54;
    public static final int INDEX_D7 = 3;
    public static final int INDEX_D8 = 55;
    public static final int INDEX_E7 = 4;
    public static final int INDEX_E8 = 56;
    public static final int INDEX_F7 = 5;
    /**
     * F8 jumps from E8's 56 to 59. Positions 57 and 58 are not named by this run, so F8 through M8
     * (59 to 66) are not contiguous with the lower values.
     */
    public static final int INDEX_F8 = 59;
    public static final int INDEX_G7 = 6;
    public static final int INDEX_G8 = 60;
    /**
     * H0 through Z0 run from 0 to 18 in letter order, one step per letter, across nineteen
     * constants scattered between other names.
     */
    public static final int INDEX_H0 = 0;
    public static final int INDEX_H1 = 1;
    /**
     * H2 and I2 read 1 and 2, while B2, C2 and G2 read 0, 1 and 0. Constants with the same
     * trailing digit do not form one unbroken sequence.
     */
    public static final int INDEX_H2 = 1;
    public static final int INDEX_H3 = 0;
    public static final int INDEX_H4 = 1;
    public static final int INDEX_H6 = 2;
    public static final int INDEX_H7 = 7;
    public static final int INDEX_H8 = 61;
    public static final int INDEX_I0 = 1;
    public static final int INDEX_I2 = 2;
    public static final int INDEX_I3 = 1;
    public static final int INDEX_I4 = 2;
    public static final int INDEX_I5 = 0;
    public static final int INDEX_I7 = 8;
    public static final int INDEX_I8 = 62;
    public static final int INDEX_J0 = 2;
    public static final int INDEX_J1 = 0;
    public static final int INDEX_J3 = 2;
    public static final int INDEX_J7 = 9;
    public static final int INDEX_J8 = 63;
    public static final int INDEX_K0 = 3;
    public static final int INDEX_K1 = 1;
    public static final int INDEX_K4 = 0;
    public static final int INDEX_K6 = 1;
    public static final int INDEX_K7 = 10;
    public static final int INDEX_K8 = 64;
    public static final int INDEX_L0 = 4;
    public static final int INDEX_L1 = 2;
    public static final int INDEX_L3 = 1;
    public static final int INDEX_L4 = 1;
    public static final int INDEX_L6 = 2;
    public static final int INDEX_L7 = 11;
    public static final int INDEX_L8 = 65;
    public static final int INDEX_M0 = 5;
    public static final int INDEX_M3 = 2;
    public static final int INDEX_M4 = 2;
    public static final int INDEX_M6 = 3;
    public static final int INDEX_M7 = 12;
    public static final int INDEX_M8 = 66;
    public static final int INDEX_N0 = 6;
    public static final int INDEX_N3 = 3;
    public static final int INDEX_N6 = 4;
    public static final int INDEX_N7 = 13;
    public static final int INDEX_O0 = 7;
    public static final int INDEX_O3 = 4;
    public static final int INDEX_O4 = 0;
    /**
     * O5 and R5 both hold 0. R5 through Z5 then climb one per letter to Z5's 8, so nine constants
     * cover positions 0 to 8.
     */
    public static final int INDEX_O5 = 0;
    public static final int INDEX_O6 = 5;
    public static final int INDEX_O7 = 14;
    public static final int INDEX_O8 = 0;
    public static final int INDEX_P0 = 8;
    public static final int INDEX_P2 = 3;
    /**
     * L3 through S3 read 1, 2, 3, 4, then 6, 7, 8, 9. Position 5 is skipped between O3 and P3,
     * while H3, I3 and J3 separately read 0, 1 and 2.
     */
    public static final int INDEX_P3 = 6;
    public static final int INDEX_P4 = 1;
    public static final int INDEX_P6 = 6;
    public static final int INDEX_P7 = 15;
    public static final int INDEX_P8 = 1;
    public static final int INDEX_Q0 = 9;
    public static final int INDEX_Q2 = 4;
    public static final int INDEX_Q3 = 7;
    public static final int INDEX_Q7 = 16;
    public static final int INDEX_Q8 = 2;
    public static final int INDEX_R0 = 10;
    public static final int INDEX_R2 = 5;
    public static final int INDEX_R3 = 8;
    /**
     * R4 through V4 read 0 to 4 in letter order. R4 and S4 are declared a few lines before T4, U4
     * and V4, which shows again that declaration order is not value order.
     */
    public static final int INDEX_R4 = 0;
    public static final int INDEX_R5 = 0;
    public static final int INDEX_R7 = 17;
    public static final int INDEX_S0 = 11;
    public static final int INDEX_S3 = 9;
    public static final int INDEX_S4 = 1;
    public static final int INDEX_S5 = 1;
    /**
     * S6's 9 continues the sequence K6=1, L6=2, ... P6=6, then INDEX_Q6=7 and INDEX_R6=8, both
     * declared elsewhere in the file, and it runs on to Z6=16.
     */
    public static final int INDEX_S6 = 9;
    public static final int INDEX_S7 = 18;
    public static final int INDEX_T0 = 12;
    public static final int INDEX_T4 = 2;
    public static final int INDEX_T5 = 2;
    public static final int INDEX_T6 = 10;
    public static final int INDEX_T7 = 19;
    public static final int INDEX_T8 = 0;
    public static final int INDEX_U0 = 13;
    /**
     * U3 through Z3 run from 0 to 5, one per letter. The earlier A3 through F3 instead read 13,
     * 14, 15, 16, then 19 and 20, skipping 17 and 18.
     */
    public static final int INDEX_U3 = 0;
    public static final int INDEX_U4 = 3;
    public static final int INDEX_U5 = 3;
    public static final int INDEX_U6 = 11;
    public static final int INDEX_U7 = 20;
    public static final int INDEX_U8 = 1;
    public static final int INDEX_V0 = 14;
    public static final int INDEX_V3 = 1;
    public static final int INDEX_V4 = 4;
    public static final int INDEX_V5 = 4;
    public static final int INDEX_V6 = 12;
    public static final int INDEX_V7 = 21;
    public static final int INDEX_V8 = 2;
    public static final int INDEX_W0 = 15;
    public static final int INDEX_W3 = 2;
    public static final int INDEX_W5 = 5;
    public static final int INDEX_W6 = 13;
    public static final int INDEX_W7 = 22;
    public static final int INDEX_W8 = 3;
    public static final int INDEX_X0 = 16;
    public static final int INDEX_X3 = 3;
    public static final int INDEX_X5 = 6;
    public static final int INDEX_X6 = 14;
    public static final int INDEX_X7 = 23;
    public static final int INDEX_X8 = 4;
    public static final int INDEX_Y0 = 17;
    public static final int INDEX_Y3 = 4;
    public static final int INDEX_Y5 = 7;
    public static final int INDEX_Y6 = 15;
    public static final int INDEX_Y7 = 24;
    public static final int INDEX_Y8 = 5;
    public static final int INDEX_Z0 = 18;
    public static final int INDEX_Z3 = 5;
    public static final int INDEX_Z5 = 8;
    public static final int INDEX_Z6 = 16;
    public static final int INDEX_Z7 = 25;
    public static final int INDEX_Z8 = 6;
    /**
     * a0 through d0 read 8 to 11, while f0 and g0 restart at 0 and 1. Lowercase names ending in 0
     * therefore belong to more than one separate sequence.
     */
    public static final int INDEX_a0 = 8;
    /**
     * a1 through v1 rise by one from 19 to 41 with one gap. s1 is 37 and t1 is 39, so position 38
     * has no constant in this run.
     */
    public static final int INDEX_a1 = 19;
    /**
     * a2 is 0 and b2 is 2, so position 1 is skipped. c2 through e2 then continue with 3, 4 and 5.
     */
    public static final int INDEX_a2 = 0;
    /**
     * a4 through d4 read 6 to 9. f4 restarts at 0 and climbs to m4's 7, n4 jumps to 11, and o4 is
     * 12, leaving 8, 9 and 10 unnamed in that stretch.
     */
    public static final int INDEX_a4 = 6;
    public static final int INDEX_a6 = 9;
    /**
     * a7 through i7 read 17 to 25. This is a separate lowercase run from the one that restarts at
     * 0 with k7.
     */
    public static final int INDEX_a7 = 17;
    public static final int INDEX_a8 = 26;
    public static final int INDEX_a9 = 7;
    public static final int INDEX_b0 = 9;
    public static final int INDEX_b1 = 20;
    public static final int INDEX_b2 = 2;
    public static final int INDEX_b4 = 7;
    public static final int INDEX_b7 = 18;
    public static final int INDEX_b8 = 27;
    public static final int INDEX_c0 = 10;
    public static final int INDEX_c1 = 21;
    public static final int INDEX_c2 = 3;
    public static final int INDEX_c4 = 8;
    /**
     * c6 through i6 read 0 to 6, then j6 jumps to 9 and k6 is 10. Positions 7 and 8 are skipped in
     * this run, and the sequence o6 through v6 starts again at 0.
     */
    public static final int INDEX_c6 = 0;
    public static final int INDEX_c7 = 19;
    public static final int INDEX_c8 = 28;
    public static final int INDEX_d0 = 11;
    public static final int INDEX_d1 = 22;
    public static final int INDEX_d2 = 4;
    /**
     * d3 through g3 read 0 to 3, j3 through l3 restart at 0 to 2, and n3 restarts again at 0.
     * Equal trailing digits do not imply one shared array.
     */
    public static final int INDEX_d3 = 0;
    public static final int INDEX_d4 = 9;
    public static final int INDEX_d6 = 1;
    public static final int INDEX_d7 = 20;
    public static final int INDEX_d8 = 29;
    public static final int INDEX_e1 = 23;
    public static final int INDEX_e2 = 5;
    public static final int INDEX_e3 = 1;
    public static final int INDEX_e6 = 2;
    public static final int INDEX_e7 = 21;
    public static final int INDEX_e8 = 30;
    public static final int INDEX_f0 = 0;
    public static final int INDEX_f1 = 24;
    public static final int INDEX_f3 = 2;
    public static final int INDEX_f4 = 0;
    public static final int INDEX_f6 = 3;
    public static final int INDEX_f7 = 22;
    public static final int INDEX_f8 = 31;
    public static final int INDEX_g0 = 1;
    public static final int INDEX_g1 = 25;
    public static final int INDEX_g2 = 0;
    public static final int INDEX_g3 = 3;
    public static final int INDEX_g4 = 1;
    public static final int INDEX_g5 = 0;
    public static final int INDEX_g6 = 4;
    public static final int INDEX_g7 = 23;
    public static final int INDEX_g8 = 32;
    public static final int INDEX_h1 = 26;
    public static final int INDEX_h2 = 1;
    public static final int INDEX_h4 = 2;
    public static final int INDEX_h5 = 1;
    public static final int INDEX_h6 = 5;
    public static final int INDEX_h7 = 24;
    public static final int INDEX_h8 = 33;
    /**
     * i0 through z0 rise by one from 0 to 17, eighteen constants in letter order, interleaved with
     * runs for other digits.
     */
    public static final int INDEX_i0 = 0;
    public static final int INDEX_i1 = 27;
    public static final int INDEX_i4 = 3;
    public static final int INDEX_i5 = 2;
    public static final int INDEX_i6 = 6;
    public static final int INDEX_i7 = 25;
    public static final int INDEX_i8 = 34;
    public static final int INDEX_j0 = 1;
    public static final int INDEX_j1 = 28;
    public static final int INDEX_j2 = 0;
    public static final int INDEX_j3 = 0;
    public static final int INDEX_j4 = 4;
    public static final int INDEX_j5 = 3;
    public static final int INDEX_j6 = 9;
    public static final int INDEX_j8 = 35;
    public static final int INDEX_k0 = 2;
    public static final int INDEX_k1 = 29;
    public static final int INDEX_k2 = 1;
    public static final int INDEX_k3 = 1;
    public static final int INDEX_k4 = 5;
    public static final int INDEX_k5 = 4;
    public static final int INDEX_k6 = 10;
    /**
     * k7 restarts at 0 and climbs by one through u7's 10. v7 is 12 and w7 is 14, so 11 and 13 are
     * skipped. y7 later restarts at 0 again.
     */
    public static final int INDEX_k7 = 0;
    public static final int INDEX_k8 = 36;
    public static final int INDEX_l0 = 3;
    public static final int INDEX_l1 = 30;
    public static final int INDEX_l2 = 2;
    public static final int INDEX_l3 = 2;
    public static final int INDEX_l4 = 6;
    public static final int INDEX_l7 = 1;
    public static final int INDEX_l8 = 37;
    public static final int INDEX_m0 = 4;
    public static final int INDEX_m1 = 31;
    public static final int INDEX_m2 = 3;
    public static final int INDEX_m4 = 7;
    /**
     * m5 through z5 read 0 to 13, one per letter, fourteen constants in all. g5 through k5
     * separately cover 0 to 4.
     */
    public static final int INDEX_m5 = 0;
    public static final int INDEX_m7 = 2;
    public static final int INDEX_m8 = 38;
    public static final int INDEX_n0 = 5;
    public static final int INDEX_n1 = 32;
    public static final int INDEX_n2 = 4;
    /**
     * n3 through z3 form a run from 0 to 12 across thirteen letters.
     */
    public static final int INDEX_n3 = 0;
    /**
     * n4 is 11, not 8. The lowercase 4-run goes ... l4=6, m4=7, n4=11, o4=12, and q4, u4 later
     * restart at 0.
     */
    public static final int INDEX_n4 = 11;
    public static final int INDEX_n5 = 1;
    public static final int INDEX_n7 = 3;
    public static final int INDEX_n8 = 39;
    public static final int INDEX_o0 = 6;
    public static final int INDEX_o1 = 33;
    public static final int INDEX_o2 = 5;
    public static final int INDEX_o3 = 1;
    public static final int INDEX_o4 = 12;
    public static final int INDEX_o5 = 2;
    public static final int INDEX_o6 = 0;
    public static final int INDEX_o7 = 4;
    public static final int INDEX_o8 = 40;
    public static final int INDEX_p0 = 7;
    public static final int INDEX_p1 = 34;
    public static final int INDEX_p2 = 6;
    public static final int INDEX_p3 = 2;
    public static final int INDEX_p5 = 3;
    public static final int INDEX_p6 = 1;
    public static final int INDEX_p7 = 5;
    public static final int INDEX_p8 = 41;
    public static final int INDEX_q0 = 8;
    public static final int INDEX_q1 = 35;
    public static final int INDEX_q2 = 7;
    public static final int INDEX_q3 = 3;
    public static final int INDEX_q4 = 0;
    public static final int INDEX_q5 = 4;
    public static final int INDEX_q6 = 2;
    public static final int INDEX_q7 = 6;
    public static final int INDEX_q8 = 42;
    public static final int INDEX_r0 = 9;
    public static final int INDEX_r1 = 36;
    public static final int INDEX_r2 = 8;
    public static final int INDEX_r3 = 4;
    public static final int INDEX_r4 = 1;
    public static final int INDEX_r5 = 5;
    public static final int INDEX_r6 = 3;
    public static final int INDEX_r7 = 7;
    public static final int INDEX_r8 = 43;
    public static final int INDEX_s0 = 10;
    public static final int INDEX_s1 = 37;
    public static final int INDEX_s2 = 9;
    public static final int INDEX_s3 = 5;
    public static final int INDEX_s4 = 2;
    public static final int INDEX_s5 = 6;
    public static final int INDEX_s6 = 4;
    public static final int INDEX_s7 = 8;
    public static final int INDEX_s8 = 44;
    public static final int INDEX_t0 = 11;
    /**
     * t1 is 39, the value that leaves 38 unnamed in the a1 through v1 run.
     */
    public static final int INDEX_t1 = 39;
    public static final int INDEX_t2 = 10;
    public static final int INDEX_t3 = 6;
    public static final int INDEX_t5 = 7;
    public static final int INDEX_t6 = 5;
    public static final int INDEX_t7 = 9;
    public static final int INDEX_t8 = 45;
    public static final int INDEX_u0 = 12;
    public static final int INDEX_u1 = 40;
    public static final int INDEX_u2 = 11;
    public static final int INDEX_u3 = 7;
    public static final int INDEX_u4 = 0;
    public static final int INDEX_u5 = 8;
    public static final int INDEX_u6 = 6;
    public static final int INDEX_u7 = 10;
    public static final int INDEX_u8 = 46;
    public static final int INDEX_v0 = 13;
    public static final int INDEX_v1 = 41;
    public static final int INDEX_v2 = 12;
    public static final int INDEX_v3 = 8;
    public static final int INDEX_v4 = 1;
    public static final int INDEX_v5 = 9;
    public static final int INDEX_v6 = 7;
    /**
     * v7 is 12 and w7 below is 14. Whatever array they index must therefore have at least 15
     * entries.
     */
    public static final int INDEX_v7 = 12;
    public static final int INDEX_v8 = 47;
    public static final int INDEX_w0 = 14;
    /**
     * w2 is 15 after v2's 12, so 13 and 14 have no lowercase 2-constant. x2 then continues with
     * 16, and z2 restarts at 0.
     */
    public static final int INDEX_w2 = 15;
    public static final int INDEX_w3 = 9;
    public static final int INDEX_w4 = 2;
    public static final int INDEX_w5 = 10;
    public static final int INDEX_w7 = 14;
    public static final int INDEX_w8 = 48;
    public static final int INDEX_x0 = 15;
    /**
     * x1, y1 and z1 read 0, 1 and 2. The uppercase A1 through D1 above read 3 to 6, so by value
     * these seven form one 0-to-6 sequence.
     */
    public static final int INDEX_x1 = 0;
    public static final int INDEX_x2 = 16;
    public static final int INDEX_x3 = 10;
    public static final int INDEX_x4 = 3;
    public static final int INDEX_x5 = 11;
    public static final int INDEX_x8 = 49;
    public static final int INDEX_y0 = 16;
    public static final int INDEX_y1 = 1;
    public static final int INDEX_y3 = 11;
    public static final int INDEX_y4 = 4;
    public static final int INDEX_y5 = 12;
    /**
     * y7 restarts at 0, independent of the k7 through w7 run just above it.
     */
    public static final int INDEX_y7 = 0;
    public static final int INDEX_y8 = 50;
    public static final int INDEX_z0 = 17;
    public static final int INDEX_z1 = 2;
    public static final int INDEX_z2 = 0;
    public static final int INDEX_z3 = 12;
    public static final int INDEX_z5 = 13;
    public static final int INDEX_z8 = 51;
    /**
     * E through P are twelve single-letter constants holding 0 to 11 in letter order. The highest,
     * 11, needs an array of at least 12 entries.
     */
    public static final int INDEX_E = 0;
    public static final int INDEX_F = 1;
    public static final int INDEX_G = 2;
    public static final int INDEX_H = 3;
    public static final int INDEX_I = 4;
    public static final int INDEX_J = 5;
    public static final int INDEX_K = 6;
    public static final int INDEX_L = 7;
    public static final int INDEX_M = 8;
    public static final int INDEX_N = 9;
    public static final int INDEX_O = 10;
    public static final int INDEX_P = 11;
    /**
     * S through Z are eight constants holding 0 to 7, so any array they index needs at least 8
     * entries.
     */
    public static final int INDEX_S = 0;
    public static final int INDEX_T = 1;
    public static final int INDEX_U = 2;
    public static final int INDEX_V = 3;
    public static final int INDEX_W = 4;
    public static final int INDEX_X = 5;
    public static final int INDEX_Y = 6;
    public static final int INDEX_Z = 7;
    /**
     * l through s are eight constants holding 0 to 7, repeating the same values as S through Z.
     */
    public static final int INDEX_l = 0;
    public static final int INDEX_m = 1;
    public static final int INDEX_n = 2;
    public static final int INDEX_o = 3;
    public static final int INDEX_p = 4;
    public static final int INDEX_q = 5;
    public static final int INDEX_r = 6;
    public static final int INDEX_s = 7;
    /**
     * v, w and x hold 0, 1 and 2, the shortest single-letter run. They fit any array of three or
     * more entries.
     */
    public static final int INDEX_v = 0;
    public static final int INDEX_w = 1;
    public static final int INDEX_x = 2;
    /**
     * Two ids, positions 0 and 1, both in the higher numeric band. Neither id appears in any other
     * array here.
     */
    public static final int[] STYLEABLE_f = new int[]{
            2130969020,
            2130969167
    };
    /**
     * Its first id, 16842994, is also position 1 of STYLEABLE_h9 and of STYLEABLE_E6. The
     * remaining seven are higher-band ids.
     */
    public static final int[] STYLEABLE_g = new int[]{
            16842994,
            2130968706,
            2130968707,
            2130969331,
            2130969332,
            2130969521,
            2130969733,
            2130969737
    };
    /**
     * Holds the same six ids in the same order as STYLEABLE_y6. The two initializers create two
     * distinct array objects, so they compare unequal with == and writing into one leaves the
     * other unchanged.
     */
    public static final int[] STYLEABLE_h = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * 16843161 sits at position 1 here but at position 0 in STYLEABLE_j and STYLEABLE_z6.
     */
    public static final int[] STYLEABLE_i = new int[]{
            16842960,
            16843161
    };
    public static final int[] STYLEABLE_j = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Three lower-band ids come first, then 2130968994 at position 3 and four more higher-band
     * ids. This follows from the ascending order.
     */
    public static final int[] STYLEABLE_k = new int[]{
            16842964,
            16843919,
            16844096,
            2130968994,
            2130969022,
            2130969321,
            2130969322,
            2130969766
    };
    /**
     * Four ids, 2130969760, 761, 763 and 764, skipping 2130969762, which instead sits at position
     * 10 of STYLEABLE_e4.
     */
    public static final int[] STYLEABLE_t = new int[]{
            2130969760,
            2130969761,
            2130969763,
            2130969764
    };
    /**
     * Three consecutive ids, 2130969315 through 2130969317, at positions 0 to 2.
     */
    public static final int[] STYLEABLE_u = new int[]{
            2130969315,
            2130969316,
            2130969317
    };
    public static final int[] STYLEABLE_y = new int[]{
            16843033,
            2130969751,
            2130969928,
            2130969929
    };
    /**
     * One lower-band id, then three consecutive higher-band ids, 2130969914 to 2130969916, at
     * positions 1 to 3.
     */
    public static final int[] STYLEABLE_z = new int[]{
            16843074,
            2130969914,
            2130969915,
            2130969916
    };
    /**
     * All seven entries come from the lower numeric band, from 16842804 up to 16843667.
     */
    public static final int[] STYLEABLE_A = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * Has 22 entries. After the lower-band id at position 0, positions 1 to 5 hold the consecutive
     * ids 2130968641 through 2130968645.
     */
    public static final int[] STYLEABLE_B = new int[]{
            16842804,
            2130968641,
            2130968642,
            2130968643,
            2130968644,
            2130968645,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130968998,
            2130969051,
            2130969088,
            2130969097,
            2130969241,
            2130969324,
            2130969847,
            2130969897
    };
    /**
     * The largest array in the class, with 127 entries at positions 0 to 126. Two lower-band ids
     * come first, and the last id, 2130969999, is at 126. Every position constant here, the
     * highest being 66, is within its bounds.
     */
    public static final int[] STYLEABLE_C = new int[]{
            16842839,
            16842926,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968613,
            2130968615,
            2130968616,
            2130968617,
            2130968618,
            2130968638,
            2130968681,
            2130968699,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130968709,
            2130968710,
            2130968769,
            2130968779,
            2130968833,
            2130968834,
            2130968835,
            2130968837,
            2130968838,
            2130968839,
            2130968840,
            2130968857,
            2130968859,
            2130968870,
            2130968896,
            2130968940,
            2130968945,
            2130968946,
            2130968955,
            2130968960,
            2130968982,
            2130968983,
            2130968987,
            2130968988,
            2130968990,
            2130969137,
            2130969158,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969570,
            2130969571,
            2130969572,
            2130969593,
            2130969595,
            2130969621,
            2130969623,
            2130969624,
            2130969625,
            2130969686,
            2130969689,
            2130969691,
            2130969692,
            2130969748,
            2130969749,
            2130969810,
            2130969870,
            2130969872,
            2130969873,
            2130969874,
            2130969876,
            2130969877,
            2130969878,
            2130969879,
            2130969886,
            2130969887,
            2130969945,
            2130969946,
            2130969948,
            2130969949,
            2130969979,
            2130969990,
            2130969991,
            2130969992,
            2130969993,
            2130969994,
            2130969995,
            2130969996,
            2130969997,
            2130969998,
            2130969999
    };
    /**
     * Has 12 higher-band ids, so valid positions are 0 to 11.
     */
    public static final int[] STYLEABLE_D = new int[]{
            2130968649,
            2130968659,
            2130968660,
            2130968662,
            2130968663,
            2130968664,
            2130969139,
            2130969140,
            2130969392,
            2130969547,
            2130969977,
            2130969978
    };
    public static final int[] STYLEABLE_Q = new int[]{
            16843065,
            2130969124,
            2130969161,
            2130969407,
            2130969722,
            2130969724,
            2130969957,
            2130969960,
            2130969962
    };
    /**
     * Its ids 2130969563, 565 and 566 at positions 9, 10 and 11 also appear in STYLEABLE_h0 at 16
     * to 18 and in STYLEABLE_O2 at 3 to 5. The same id needs a different position constant in each
     * array.
     */
    public static final int[] STYLEABLE_R = new int[]{
            2130968657,
            2130968994,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969127,
            2130969524,
            2130969563,
            2130969565,
            2130969566
    };
    /**
     * Its first id, 16843072, is also position 1 of STYLEABLE_E0 and STYLEABLE_R8.
     */
    public static final int[] STYLEABLE_e0 = new int[]{
            16843072,
            2130969191
    };
    /**
     * Has 22 entries. Positions 13 to 19 repeat all seven ids of STYLEABLE_O2 in order, so O2's
     * position k equals this array's k+13; for example, O2's 0 (2130969348) is here at 13.
     * Positions 20 and 21 hold the pair that makes up STYLEABLE_C4.
     */
    public static final int[] STYLEABLE_h0 = new int[]{
            16843039,
            16843040,
            16843840,
            2130968657,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968675,
            2130968677,
            2130968678,
            2130968679,
            2130969113,
            2130969348,
            2130969349,
            2130969350,
            2130969563,
            2130969565,
            2130969566,
            2130969569,
            2130969695,
            2130969698
    };
    /**
     * J6 is 0 and Q6 is 7, the latter filling the gap between P6=6 and INDEX_R6=8. Declaring them
     * here, away from the other 6-suffixed names, changes nothing about their values.
     */
    public static final int INDEX_J6 = 0;
    public static final int INDEX_Q6 = 7;
    /**
     * Single-entry array whose only valid position is 0.
     */
    public static final int[] STYLEABLE_D0 = new int[]{
            2130968624
    };
    /**
     * Has 13 entries. Positions 8 to 12 hold five of the seven consecutive ids in STYLEABLE_b6
     * (2130968887 through 893), lacking 889 and 892. The positions therefore differ: 890 is at 10
     * here and at 3 in b6.
     */
    public static final int[] STYLEABLE_E0 = new int[]{
            16843071,
            16843072,
            2130968713,
            2130968714,
            2130968715,
            2130968717,
            2130968718,
            2130968719,
            2130968887,
            2130968888,
            2130968890,
            2130968891,
            2130968893
    };
    /**
     * Has 42 entries, positions 0 to 41. Seven lower-band ids lead. The C4 pair, 2130969695 and
     * 2130969698, sits at positions 37 and 38.
     */
    public static final int[] STYLEABLE_G0 = new int[]{
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968772,
            2130968773,
            2130968777,
            2130968778,
            2130968780,
            2130968781,
            2130968782,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968789,
            2130968790,
            2130968795,
            2130968796,
            2130968797,
            2130968799,
            2130968812,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130969010,
            2130969125,
            2130969145,
            2130969151,
            2130969635,
            2130969695,
            2130969698,
            2130969729,
            2130969888,
            2130969899
    };
    /**
     * Seven ids. 2130969693 and 2130969740 at positions 4 and 6 also appear in STYLEABLE_G3 at
     * positions 1 and 2.
     */
    public static final int[] STYLEABLE_w1 = new int[]{
            2130968771,
            2130968791,
            2130968792,
            2130968793,
            2130969693,
            2130969738,
            2130969740
    };
    public static final int[] STYLEABLE_E1 = new int[]{
            2130969162,
            2130969164,
            2130969165
    };
    public static final int[] STYLEABLE_F1 = new int[]{
            2130968808,
            2130968811
    };
    /**
     * Its position 1, 2130969380, is the single entry of STYLEABLE_H5.
     */
    public static final int[] STYLEABLE_I1 = new int[]{
            2130968809,
            2130969380,
            2130969694
    };
    /**
     * Has 23 higher-band ids, positions 0 to 22. Eight consecutive ids, 2130969024 through 031,
     * occupy positions 4 to 11.
     */
    public static final int[] STYLEABLE_M1 = new int[]{
            2130968824,
            2130968825,
            2130968826,
            2130968894,
            2130969024,
            2130969025,
            2130969026,
            2130969027,
            2130969028,
            2130969029,
            2130969030,
            2130969031,
            2130969038,
            2130969100,
            2130969397,
            2130969674,
            2130969676,
            2130969767,
            2130969930,
            2130969932,
            2130969933,
            2130969940,
            2130969944
    };
    public static final int[] STYLEABLE_N1 = new int[]{
            2130969251,
            2130969252
    };
    /**
     * Three lower-band ids then two higher-band ones. Its first id, 16843173, is also first in
     * STYLEABLE_M2 and third in STYLEABLE_f5.
     */
    public static final int[] STYLEABLE_O1 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968625,
            2130969236
    };
    /**
     * Position 2, 2130968711, is also position 0 of STYLEABLE_p4 and STYLEABLE_z4.
     */
    public static final int[] STYLEABLE_P1 = new int[]{
            16843015,
            2130968704,
            2130968711,
            2130968712
    };
    /**
     * Has 109 entries, positions 0 to 108. STYLEABLE_T1 matches it through position 12, then
     * inserts two ids. From there on a shared id sits two places later in T1; for example,
     * 16843551 is at 13 here and at 15 in T1. The last entry, 2130969981, is absent from T1.
     */
    public static final int[] STYLEABLE_Q1 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968630,
            2130968666,
            2130968667,
            2130968668,
            2130968743,
            2130968877,
            2130968969,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969296,
            2130969297,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969433,
            2130969434,
            2130969578,
            2130969587,
            2130969966,
            2130969968,
            2130969981
    };
    /**
     * Has 90 entries, positions 0 to 89. It shares most of its long run of consecutive higher-band
     * ids with STYLEABLE_Q1, T1 and X2, but at different offsets because each array has a
     * different number of entries before that run.
     */
    public static final int[] STYLEABLE_R1 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843840,
            2130968666,
            2130968667,
            2130968668,
            2130968743,
            2130968874,
            2130968877,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969244,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969296,
            2130969297,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969313
    };
    public static final int[] STYLEABLE_S1 = new int[]{
            2130968879,
            2130969591
    };
    /**
     * Has 111 entries, the second largest after STYLEABLE_C. It contains 2130968939 between 877
     * and 969, which STYLEABLE_Q1 lacks, and it ends at 2130969968.
     */
    public static final int[] STYLEABLE_T1 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968630,
            2130968666,
            2130968667,
            2130968668,
            2130968743,
            2130968877,
            2130968939,
            2130968969,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969296,
            2130969297,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969433,
            2130969434,
            2130969578,
            2130969587,
            2130969966,
            2130969968
    };
    public static final int[] STYLEABLE_U1 = new int[]{
            2130969225,
            2130969765
    };
    /**
     * Its position 0 holds the same id as the single entry of STYLEABLE_b. The six higher-band ids
     * follow at positions 1 to 6.
     */
    public static final int[] STYLEABLE_V1 = new int[]{
            16842931,
            2130969248,
            2130969249,
            2130969250,
            2130969295,
            2130969307,
            2130969308
    };
    public static final int[] STYLEABLE_W1 = new int[]{
            2130968637,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130968923,
            2130968925,
            2130968926
    };
    public static final int[] STYLEABLE_X1 = new int[]{
            2130968635,
            2130968636,
            2130968665,
            2130968832,
            2130968974,
            2130969112,
            2130969747,
            2130969902
    };
    public static final int[] STYLEABLE_Y1 = new int[]{
            2130968994
    };
    /**
     * 2130968994 is at position 1 here and is the sole entry of STYLEABLE_Y1.
     */
    public static final int[] STYLEABLE_Z1 = new int[]{
            2130968823,
            2130968994,
            2130969032,
            2130969125,
            2130969729,
            2130969734
    };
    /**
     * Two ids. Its position 0 is the only entry of STYLEABLE_y2, so position 0 addresses the same
     * id in both, but position 1 exists only here.
     */
    public static final int[] STYLEABLE_f2 = new int[]{
            2130968669,
            2130968670
    };
    /**
     * Has 17 entries, positions 0 to 16. 2130968994 is at 4, and the C4 pair is at 13 and 14.
     */
    public static final int[] STYLEABLE_i2 = new int[]{
            16842766,
            2130968657,
            2130968658,
            2130968680,
            2130968994,
            2130969010,
            2130969044,
            2130969045,
            2130969125,
            2130969141,
            2130969395,
            2130969615,
            2130969635,
            2130969695,
            2130969698,
            2130969729,
            2130969974
    };
    public static final int[] STYLEABLE_y2 = new int[]{
            2130968669
    };
    public static final int[] STYLEABLE_A2 = new int[]{
            2130969208,
            2130969325
    };
    /**
     * Seven consecutive ids, 2130969089 through 2130969095, so position k holds 2130969089 + k.
     */
    public static final int[] STYLEABLE_D2 = new int[]{
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095
    };
    public static final int[] STYLEABLE_E2 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969087,
            2130969096,
            2130969097,
            2130969098,
            2130969973
    };
    public static final int[] STYLEABLE_F2 = new int[]{
            16843017,
            16843264,
            2130969101
    };
    /**
     * Three lower-band ids. STYLEABLE_K2 is this array without its middle entry, so 16842961 is at
     * 2 here but at 1 in K2.
     */
    public static final int[] STYLEABLE_J2 = new int[]{
            16842755,
            16842960,
            16842961
    };
    public static final int[] STYLEABLE_K2 = new int[]{
            16842755,
            16842961
    };
    /**
     * Twelve lower-band ids only, positions 0 to 11.
     */
    public static final int[] STYLEABLE_L2 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] STYLEABLE_M2 = new int[]{
            16843173,
            16844052
    };
    public static final int[] STYLEABLE_N2 = new int[]{
            2130968627,
            2130968698,
            2130968895,
            2130968915,
            2130969561,
            2130969648,
            2130969649,
            2130969650,
            2130969983
    };
    /**
     * Seven ids, all repeated in STYLEABLE_h0 at positions 13 to 19, as traced there.
     */
    public static final int[] STYLEABLE_O2 = new int[]{
            2130969348,
            2130969349,
            2130969350,
            2130969563,
            2130969565,
            2130969566,
            2130969569
    };
    /**
     * Has 18 entries. STYLEABLE_b9 equals positions 1 to 11 of this array, so b9's position k is
     * position k+1 here. STYLEABLE_T2 drops positions 1 and 2 of this array, so 2130968917 is at
     * 12 here but at 10 in T2.
     */
    public static final int[] STYLEABLE_S2 = new int[]{
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968917,
            2130969108,
            2130969433,
            2130969435,
            2130969966,
            2130969968
    };
    /**
     * Has 20 entries. It shares positions 0 to 15 with STYLEABLE_V2. The last four differ by one
     * step: this array ends 985, 986, 987, 988 where V2 ends 984, 985, 986, 987, so 2130969985 is
     * at 16 here and at 17 there.
     */
    public static final int[] STYLEABLE_T2 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968917,
            2130969108,
            2130969433,
            2130969435,
            2130969966,
            2130969968,
            2130969985,
            2130969986,
            2130969987,
            2130969988
    };
    public static final int[] STYLEABLE_U2 = new int[]{
            2130968917,
            2130968969,
            2130969108,
            2130969221,
            2130969435,
            2130969578,
            2130969580,
            2130969581,
            2130969582,
            2130969583,
            2130969741,
            2130969966
    };
    /**
     * Has 20 entries and begins like STYLEABLE_T2; see that array for how their final four
     * positions line up.
     */
    public static final int[] STYLEABLE_V2 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968917,
            2130969108,
            2130969433,
            2130969435,
            2130969966,
            2130969968,
            2130969984,
            2130969985,
            2130969986,
            2130969987
    };
    public static final int[] STYLEABLE_W2 = new int[]{
            2130969108,
            2130969435,
            2130969436,
            2130969437,
            2130969552,
            2130969554,
            2130969555,
            2130969970,
            2130969971,
            2130969972
    };
    /**
     * Has 67 entries, so valid positions are 0 to 66, matching the highest position constant. Its
     * consecutive run from 2130969253 lacks 2130969284, which STYLEABLE_Q1 includes. Ids after
     * that point are therefore one place earlier here than a contiguous run would put them.
     */
    public static final int[] STYLEABLE_X2 = new int[]{
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968666,
            2130968667,
            2130968668,
            2130968743,
            2130968877,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969296,
            2130969297,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969394,
            2130969399,
            2130969406,
            2130969410
    };
    public static final int[] STYLEABLE_Y2 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968950,
            2130968958,
            2130969400,
            2130969728
    };
    /**
     * Four lower-band ids. Position 0 is the same id as the single entry of STYLEABLE_b.
     */
    public static final int[] STYLEABLE_Z2 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
    };
    public static final int[] STYLEABLE_a3 = new int[]{
            2130969159,
            2130969163
    };
    public static final int[] STYLEABLE_b3 = new int[]{
            16843436,
            16843437
    };
    public static final int[] STYLEABLE_c3 = new int[]{
            2130968650,
            2130968651,
            2130968652,
            2130968653
    };
    public static final int[] STYLEABLE_h3 = new int[]{
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357
    };
    public static final int[] STYLEABLE_i3 = new int[]{
            16843296,
            2130969735,
            2130969736
    };
    /**
     * B0 is 19, sitting by value between A0's 18 and C0's 20 even though it is declared here, far
     * from both.
     */
    public static final int INDEX_B0 = 19;
    /**
     * Has 21 entries, positions 0 to 20. Position 8 holds 2130968903, the id that STYLEABLE_Q5
     * skips, and positions 1 to 4 are the first four entries of STYLEABLE_T3.
     */
    public static final int[] STYLEABLE_m3 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968657,
            2130968658,
            2130968903,
            2130968994,
            2130969142,
            2130969147,
            2130969148,
            2130969149,
            2130969153,
            2130969154,
            2130969635,
            2130969695,
            2130969698,
            2130969768,
            2130969769
    };
    public static final int[] STYLEABLE_G3 = new int[]{
            2130968770,
            2130969693,
            2130969740
    };
    /**
     * Its last entry, 2130970002, is the largest id in the class. It is still below
     * Integer.MAX_VALUE, 2147483647, so every literal here fits an int without overflow.
     */
    public static final int[] STYLEABLE_K3 = new int[]{
            16843277,
            2130968928,
            2130968929,
            2130968930,
            2130968931,
            2130969531,
            2130969622,
            2130970000,
            2130970001,
            2130970002
    };
    /**
     * Positions 0 to 3 equal STYLEABLE_m3's positions 1 to 4, so the same ids need constants one
     * lower here.
     */
    public static final int[] STYLEABLE_T3 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969189,
            2130969201,
            2130969202,
            2130969209,
            2130969210,
            2130969214
    };
    /**
     * Has 13 entries. Position 10, 2130969762, is the id missing from STYLEABLE_t.
     */
    public static final int[] STYLEABLE_e4 = new int[]{
            16843237,
            2130968716,
            2130968772,
            2130968774,
            2130968775,
            2130968776,
            2130968777,
            2130969635,
            2130969695,
            2130969698,
            2130969762,
            2130969768,
            2130969769
    };
    /**
     * Three ids. STYLEABLE_z4 is this array without position 1, and STYLEABLE_C6 holds only its
     * last id, 2130969975. That id is at 2 here, 1 in z4 and 0 in C6.
     */
    public static final int[] STYLEABLE_p4 = new int[]{
            2130968711,
            2130968741,
            2130969975
    };
    public static final int[] STYLEABLE_t4 = new int[]{
            2130968951,
            2130968956,
            2130968957,
            2130968959,
            2130969242
    };
    public static final int[] STYLEABLE_z4 = new int[]{
            2130968711,
            2130969975
    };
    /**
     * The pair 2130969695 and 2130969698 recurs in many arrays at other positions, for example 20
     * and 21 in STYLEABLE_h0 and 37 and 38 in STYLEABLE_G0.
     */
    public static final int[] STYLEABLE_C4 = new int[]{
            2130969695,
            2130969698
    };
    /**
     * Differs from STYLEABLE_J4 only at position 0. Positions 1 and 2 hold the same two ids in
     * both.
     */
    public static final int[] STYLEABLE_F4 = new int[]{
            16843958,
            16844159,
            2130969324
    };
    public static final int[] STYLEABLE_J4 = new int[]{
            16842804,
            16844159,
            2130969324
    };
    public static final int[] STYLEABLE_N4 = new int[]{
            2130968810,
            2130969223
    };
    public static final int[] STYLEABLE_Q4 = new int[]{
            2130969343,
            2130969345,
            2130969524,
            2130969777,
            2130969931
    };
    public static final int[] STYLEABLE_W4 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * Has 23 entries, thirteen lower-band ids followed by ten higher-band ones, positions 0 to 22.
     */
    public static final int[] STYLEABLE_X4 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968590,
            2130968610,
            2130968612,
            2130968626,
            2130968880,
            2130969153,
            2130969154,
            2130969551,
            2130969723,
            2130969951
    };
    public static final int[] STYLEABLE_Y4 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969614,
            2130969770
    };
    public static final int[] STYLEABLE_Z4 = new int[]{
            2130969411,
            2130969412,
            2130969413,
            2130969414,
            2130969415,
            2130969416
    };
    public static final int[] STYLEABLE_a5 = new int[]{
            2130968630,
            2130968969,
            2130969432,
            2130969434,
            2130969578,
            2130969966
    };
    public static final int[] STYLEABLE_b5 = new int[]{
            2130969553,
            2130969556
    };
    public static final int[] STYLEABLE_c5 = new int[]{
            2130968633,
            2130968916,
            2130969244,
            2130969418,
            2130969433,
            2130969730
    };
    public static final int[] STYLEABLE_d5 = new int[]{
            2130968932,
            2130969245
    };
    public static final int[] STYLEABLE_e5 = new int[]{
            2130969843,
            2130969844,
            2130969845
    };
    public static final int[] STYLEABLE_f5 = new int[]{
            16843093,
            16843097,
            16843173,
            2130969347,
            2130969695
    };
    public static final int[] STYLEABLE_l5 = new int[]{
            2130968657,
            2130968994,
            2130969187,
            2130969188,
            2130969193,
            2130969194,
            2130969198,
            2130969199,
            2130969200,
            2130969212,
            2130969213,
            2130969214,
            2130969240,
            2130969401
    };
    public static final int[] STYLEABLE_A5 = new int[]{
            2130969118,
            2130969196,
            2130969402,
            2130969563,
            2130969569
    };
    /**
     * Has 35 entries, positions 0 to 34. Position 0 matches STYLEABLE_b's sole id, and position 8
     * holds 2130968994.
     */
    public static final int[] STYLEABLE_B5 = new int[]{
            16842931,
            16842964,
            16842973,
            16843039,
            2130968683,
            2130968956,
            2130968957,
            2130968980,
            2130968994,
            2130969118,
            2130969188,
            2130969190,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969211,
            2130969214,
            2130969215,
            2130969401,
            2130969695,
            2130969698,
            2130969771,
            2130969772,
            2130969773,
            2130969774,
            2130969952
    };
    public static final int[] STYLEABLE_C5 = new int[]{
            2130968807,
            2130969842
    };
    public static final int[] STYLEABLE_D5 = new int[]{
            2130968965,
            2130968967,
            2130968968,
            2130969323,
            2130969389,
            2130969398,
            2130969438,
            2130969529,
            2130969557,
            2130969953,
            2130969954,
            2130969955
    };
    public static final int[] STYLEABLE_E5 = new int[]{
            16843126,
            16843465,
            2130969560
    };
    public static final int[] STYLEABLE_F5 = new int[]{
            2130969759
    };
    public static final int[] STYLEABLE_G5 = new int[]{
            16842972,
            16843551,
            2130969284,
            2130969433,
            2130969981
    };
    public static final int[] STYLEABLE_H5 = new int[]{
            2130969380
    };
    public static final int[] STYLEABLE_J5 = new int[]{
            2130969408,
            2130969976
    };
    public static final int[] STYLEABLE_K5 = new int[]{
            2130969562,
            2130969568
    };
    public static final int[] STYLEABLE_L5 = new int[]{
            16842948,
            16842987,
            16842993,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969246,
            2130969631,
            2130969746,
            2130969752
    };
    public static final int[] STYLEABLE_M5 = new int[]{
            2130969170
    };
    public static final int[] STYLEABLE_N5 = new int[]{
            2130968676
    };
    public static final int[] STYLEABLE_P5 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968812,
            2130968873,
            2130968933,
            2130969115,
            2130969155,
            2130969243,
            2130969618,
            2130969619,
            2130969684,
            2130969685,
            2130969775,
            2130969802,
            2130969982
    };
    /**
     * Ten ids from 2130968898 to 2130968908 with 2130968903 skipped. Positions 5 to 9 therefore
     * hold 904 to 908 rather than 903 to 907.
     */
    public static final int[] STYLEABLE_Q5 = new int[]{
            2130968898,
            2130968899,
            2130968900,
            2130968901,
            2130968902,
            2130968904,
            2130968905,
            2130968906,
            2130968907,
            2130968908
    };
    /**
     * Has 11 entries. Positions 0 to 6 are the consecutive ids 2130968887 to 893, five of which
     * also appear in STYLEABLE_E0.
     */
    public static final int[] STYLEABLE_b6 = new int[]{
            2130968887,
            2130968888,
            2130968889,
            2130968890,
            2130968891,
            2130968892,
            2130968893,
            2130969695,
            2130969698,
            2130969768,
            2130969769
    };
    public static final int[] STYLEABLE_l6 = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969116,
            2130969117,
            2130969238,
            2130969239,
            2130969903,
            2130969904,
            2130969905,
            2130969906,
            2130969907,
            2130969911,
            2130969912,
            2130969913,
            2130969917,
            2130969957,
            2130969958,
            2130969959,
            2130969961
    };
    public static final int[] STYLEABLE_m6 = new int[]{
            2130969743,
            2130969744,
            2130969745
    };
    public static final int[] STYLEABLE_n6 = new int[]{
            16843039,
            2130968611,
            2130968631,
            2130968654,
            2130968657,
            2130968658,
            2130968994,
            2130969390
    };
    public static final int[] STYLEABLE_w6 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969594
    };
    public static final int[] STYLEABLE_x6 = new int[]{
            16842960,
            2130968878
    };
    /**
     * Same six ids, in the same order, as STYLEABLE_h. Each position constant gives the same id in
     * both arrays, but they remain separate objects.
     */
    public static final int[] STYLEABLE_y6 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    public static final int[] STYLEABLE_z6 = new int[]{
            16843161
    };
    public static final int[] STYLEABLE_A6 = new int[]{
            2130968934
    };
    public static final int[] STYLEABLE_B6 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969732,
            2130969750,
            2130969806,
            2130969807,
            2130969811,
            2130969908,
            2130969909,
            2130969910,
            2130969956,
            2130969963,
            2130969964
    };
    public static final int[] STYLEABLE_C6 = new int[]{
            2130969975
    };
    public static final int[] STYLEABLE_E6 = new int[]{
            16842754,
            16842994,
            16843087
    };
    /**
     * Has 26 entries covering 2130969814 to 2130969841 except 836 and 838. Up to 835, position k
     * holds 2130969814 + k; after that the entries shift by one and then by two.
     */
    public static final int[] STYLEABLE_I6 = new int[]{
            2130969814,
            2130969815,
            2130969816,
            2130969817,
            2130969818,
            2130969819,
            2130969820,
            2130969821,
            2130969822,
            2130969823,
            2130969824,
            2130969825,
            2130969826,
            2130969827,
            2130969828,
            2130969829,
            2130969830,
            2130969831,
            2130969832,
            2130969833,
            2130969834,
            2130969835,
            2130969837,
            2130969839,
            2130969840,
            2130969841
    };
    /**
     * R6 is 8, one past INDEX_Q6's 7, which completes the K6 through Z6 run from 1 to 16.
     */
    public static final int INDEX_R6 = 8;
    public static final int[] STYLEABLE_j7 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969088,
            2130969097,
            2130969847,
            2130969897
    };
    public static final int[] STYLEABLE_x7 = new int[]{
            2130969892
    };
    /**
     * Has 67 entries, positions 0 to 66, the same length as STYLEABLE_X2. The C4 pair sits at
     * positions 57 and 58.
     */
    public static final int[] STYLEABLE_z7 = new int[]{
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968687,
            2130968688,
            2130968689,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968697,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130969002,
            2130969003,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969023,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969131,
            2130969133,
            2130969135,
            2130969136,
            2130969573,
            2130969574,
            2130969575,
            2130969576,
            2130969577,
            2130969588,
            2130969589,
            2130969590,
            2130969611,
            2130969612,
            2130969613,
            2130969695,
            2130969698,
            2130969754,
            2130969755,
            2130969756,
            2130969757,
            2130969758,
            2130969798,
            2130969799,
            2130969800
    };
    public static final int[] STYLEABLE_N8 = new int[]{
            16842804,
            2130969008,
            2130969009
    };
    /**
     * Has 30 entries. Positions 5 to 10 hold the same six consecutive ids as STYLEABLE_a's
     * positions 3 to 8, so a shared id is two places later here.
     */
    public static final int[] STYLEABLE_R8 = new int[]{
            16842927,
            16843072,
            2130968705,
            2130968820,
            2130968822,
            2130968881,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130968886,
            2130969342,
            2130969344,
            2130969391,
            2130969401,
            2130969522,
            2130969523,
            2130969594,
            2130969776,
            2130969778,
            2130969779,
            2130969930,
            2130969934,
            2130969935,
            2130969936,
            2130969937,
            2130969938,
            2130969939,
            2130969941,
            2130969942
    };
    public static final int[] STYLEABLE_S8 = new int[]{
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968657
    };
    /**
     * Eleven lower-band ids, equal to STYLEABLE_S2's positions 1 to 11.
     */
    public static final int[] STYLEABLE_b9 = new int[]{
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840
    };
    public static final int[] STYLEABLE_c9 = new int[]{
            16842960,
            2130968646,
            2130968875,
            2130968876,
            2130968985,
            2130969245,
            2130969430,
            2130969578,
            2130969753,
            2130969965,
            2130969967
    };
    /**
     * Position 0, 2130968878, is also position 1 of STYLEABLE_x6. Positions 1 to 4 are
     * consecutive, 2130969627 to 630.
     */
    public static final int[] STYLEABLE_d9 = new int[]{
            2130968878,
            2130969627,
            2130969628,
            2130969629,
            2130969630
    };
    /**
     * Its position 0, 16842752, is the smallest id in any array in this class.
     */
    public static final int[] STYLEABLE_e9 = new int[]{
            16842752,
            16842970,
            2130969564,
            2130969567,
            2130969900
    };
    /**
     * One lower-band id followed by 2130968657 and 658, which also sit at positions 4 and 5 of
     * STYLEABLE_n6.
     */
    public static final int[] STYLEABLE_f9 = new int[]{
            16842964,
            2130968657,
            2130968658
    };
    /**
     * Its single id, 16842948, is also position 0 of STYLEABLE_Q1, R1, T1, X2 and L5, and position
     * 1 of STYLEABLE_Y2.
     */
    public static final int[] STYLEABLE_g9 = new int[]{
            16842948
    };
    /**
     * Three lower-band ids. Position 1, 16842994, is the first entry of STYLEABLE_g.
     */
    public static final int[] STYLEABLE_h9 = new int[]{
            16842960,
            16842994,
            16842995
    };
}
