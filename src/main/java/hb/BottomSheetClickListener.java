package hb;

/**
 * Told when the wallet header's account row (lin_show) is tapped; the host opens its account sheet.
 */
public interface BottomSheetClickListener {
    void onClick();
}
