/*
 * Holds the same 34 prefix-to-logo drawable ids as res.Drawables, named iconNNNNNN instead of
 * bankNNNNNN, plus iconDefault for R.drawable.bank_default, which matches no prefix. Every field
 * is a resource id generated by the Android build, so its int value has meaning only as an
 * argument to resource lookups, not as data to store or compare across builds. A logo added to one
 * table should be added to the other as well.
 */
package resources;

import io.calrerex.messenger.R;

/**
 * Bank logo for each card prefix (BIN), as drawable ids: iconNNNNNN is R.drawable.bank_NNNNNN.
 */
public final class BankIcons {
    /**
     * Example: a card number beginning 502806 maps to icon502806, the same R.drawable.bank_502806
     * as res.Drawables.bank502806.
     */
    public static final int icon502806 = R.drawable.bank_502806;
    public static final int icon502908 = R.drawable.bank_502908;
    public static final int icon502938 = R.drawable.bank_502938;
    public static final int icon504172 = R.drawable.bank_504172;
    public static final int icon505416 = R.drawable.bank_505416;
    public static final int icon505785 = R.drawable.bank_505785;
    public static final int icon505801 = R.drawable.bank_505801;
    public static final int icon505809 = R.drawable.bank_505809;
    public static final int icon589210 = R.drawable.bank_589210;
    public static final int icon589463 = R.drawable.bank_589463;
    public static final int icon603769 = R.drawable.bank_603769;
    public static final int icon603770 = R.drawable.bank_603770;
    public static final int icon603799 = R.drawable.bank_603799;
    public static final int icon606256 = R.drawable.bank_606256;
    public static final int icon606373 = R.drawable.bank_606373;
    public static final int icon610433 = R.drawable.bank_610433;
    public static final int icon621986 = R.drawable.bank_621986;
    public static final int icon622106 = R.drawable.bank_622106;
    public static final int icon627353 = R.drawable.bank_627353;
    public static final int icon627381 = R.drawable.bank_627381;
    public static final int icon627412 = R.drawable.bank_627412;
    public static final int icon627488 = R.drawable.bank_627488;
    public static final int icon627648 = R.drawable.bank_627648;
    public static final int icon627760 = R.drawable.bank_627760;
    public static final int icon627961 = R.drawable.bank_627961;
    public static final int icon628023 = R.drawable.bank_628023;
    public static final int icon628157 = R.drawable.bank_628157;
    public static final int icon636214 = R.drawable.bank_636214;
    public static final int icon636949 = R.drawable.bank_636949;
    public static final int icon639346 = R.drawable.bank_639346;
    public static final int icon639347 = R.drawable.bank_639347;
    public static final int icon639370 = R.drawable.bank_639370;
    public static final int icon639599 = R.drawable.bank_639599;
    public static final int icon639607 = R.drawable.bank_639607;
    /**
     * The only field not named after a prefix; nothing here picks it automatically, so a lookup
     * has to fall back to it on its own.
     */
    public static final int iconDefault = R.drawable.bank_default;
}
