/*
 * Aliases view ids used on several screens, each field copying the R.id of the same name except
 * rbDefault. It shares its simple name with res.ViewIds, so an import must pick the right package.
 */
package resources;

import io.calrerex.messenger.R;

/**
 * View ids of the splash, time-line, contract and asset-list screens; each field is the R.id of the same name.
 */
public final class ViewIds {
    /**
     * Names mix camelCase and snake_case because each mirrors its layout id exactly; renaming one
     * means renaming the XML id too.
     */
    public static final int btnSkip = R.id.btnSkip;
    public static final int btnUpdate = R.id.btnUpdate;
    public static final int cancelButton = R.id.cancelButton;
    public static final int chipsFlexbox = R.id.chipsFlexbox;
    public static final int confirmButton = R.id.confirmButton;
    public static final int delete = R.id.delete;
    public static final int ivKKLogo = R.id.ivKKLogo;
    public static final int leftCircle = R.id.leftCircle;
    public static final int ll_logo = R.id.ll_logo;
    public static final int messageText = R.id.messageText;
    public static final int nft_tab = R.id.nft_tab;
    public static final int progressBar = R.id.progressBar;
    /**
     * The only renamed alias: callers say rbDefault, yet the layout must declare rb_all, and
     * removing that XML id breaks this line at build time.
     */
    public static final int rbDefault = R.id.rb_all;   // the "all" segment, checked first
    public static final int readyContractButton = R.id.readyContractButton;
    public static final int recyclerView = R.id.recyclerView;
    public static final int rightCircle = R.id.rightCircle;
    public static final int segmentedGroup = R.id.segmentedGroup;
    public static final int tabs = R.id.tabs;
    public static final int titleText = R.id.titleText;
    public static final int token_tab = R.id.token_tab;
    public static final int toolbar = R.id.toolbar;
    public static final int topCircle = R.id.topCircle;
    public static final int tvEmptyList = R.id.tvEmptyList;
    public static final int tv_from = R.id.tv_from;
    public static final int tv_to = R.id.tv_to;
    public static final int tv_unitPrice = R.id.tv_unitPrice;
}
