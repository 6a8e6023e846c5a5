/*
 * Holds one drawable resource id per six-digit card prefix, each field pointing at
 * R.drawable.bank_ with the same digits, for 34 entries in ascending prefix order.
 * resources.BankIcons lists the same 34 prefixes and ids under icon names and adds a bank_default
 * entry, which this class lacks, so code using this table has no fallback here for an unknown
 * prefix. A new logo needs an entry in both classes to keep them in step.
 */
package res;

import io.calrerex.messenger.R;

/**
 * Bank logo for each card prefix (BIN), as drawable ids: bankNNNNNN is R.drawable.bank_NNNNNN.
 */
public final class Drawables {
    /**
     * Example: a card number beginning 502806 corresponds to bank502806, which is
     * R.drawable.bank_502806.
     */
    public static final int bank502806 = R.drawable.bank_502806;
    public static final int bank502908 = R.drawable.bank_502908;
    public static final int bank502938 = R.drawable.bank_502938;
    public static final int bank504172 = R.drawable.bank_504172;
    public static final int bank505416 = R.drawable.bank_505416;
    public static final int bank505785 = R.drawable.bank_505785;
    public static final int bank505801 = R.drawable.bank_505801;
    public static final int bank505809 = R.drawable.bank_505809;
    public static final int bank589210 = R.drawable.bank_589210;
    public static final int bank589463 = R.drawable.bank_589463;
    public static final int bank603769 = R.drawable.bank_603769;
    public static final int bank603770 = R.drawable.bank_603770;
    public static final int bank603799 = R.drawable.bank_603799;
    public static final int bank606256 = R.drawable.bank_606256;
    public static final int bank606373 = R.drawable.bank_606373;
    public static final int bank610433 = R.drawable.bank_610433;
    public static final int bank621986 = R.drawable.bank_621986;
    public static final int bank622106 = R.drawable.bank_622106;
    public static final int bank627353 = R.drawable.bank_627353;
    public static final int bank627381 = R.drawable.bank_627381;
    public static final int bank627412 = R.drawable.bank_627412;
    public static final int bank627488 = R.drawable.bank_627488;
    public static final int bank627648 = R.drawable.bank_627648;
    public static final int bank627760 = R.drawable.bank_627760;
    public static final int bank627961 = R.drawable.bank_627961;
    public static final int bank628023 = R.drawable.bank_628023;
    public static final int bank628157 = R.drawable.bank_628157;
    public static final int bank636214 = R.drawable.bank_636214;
    public static final int bank636949 = R.drawable.bank_636949;
    public static final int bank639346 = R.drawable.bank_639346;
    public static final int bank639347 = R.drawable.bank_639347;
    public static final int bank639370 = R.drawable.bank_639370;
    public static final int bank639599 = R.drawable.bank_639599;
    /**
     * Highest prefix; keeping the ascending order makes the two tables easy to compare line by
     * line.
     */
    public static final int bank639607 = R.drawable.bank_639607;
}
