/*
 * Lazily created shared instance that holds at most one pending DeepLinkDataModel. One caller
 * stores a link with setDeeplink. Later code tests haveNewDeepLink, reads the link with
 * getDeeplink and drops it with clearDeepLink, so each stored link can be handled once.
 */
package io.calrerex.messenger.models;

public class DeepLinkManagerCalrerex {

    public static DeepLinkManagerCalrerex deepLinkManagerCalrerex;

    private DeepLinkManagerCalrerex() {
    }

    public static DeepLinkManagerCalrerex getInstance() {
        if (deepLinkManagerCalrerex == null) {
            deepLinkManagerCalrerex = new DeepLinkManagerCalrerex();
        }
        return deepLinkManagerCalrerex;

    }

    private DeepLinkDataModel newDeeplink;


    public void clearDeepLink() {
        newDeeplink = null;
    }

    public boolean haveNewDeepLink() {
        return newDeeplink != null;
    }


    public DeepLinkDataModel getDeeplink() {
        return newDeeplink;
    }

    /**
     * Passing null here has the same effect as clearDeepLink: haveNewDeepLink then returns false.
     */
    public void setDeeplink(DeepLinkDataModel newDeeplink) {
        this.newDeeplink = newDeeplink;
    }

}
