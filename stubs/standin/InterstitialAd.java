/*
 * Stand-in for the interstitial ad service, which is not rebuilt here. It shows nothing and only
 * counts the ads that it was asked to show.
 */
package standin;

public class InterstitialAd {

    public int shown;

    public void show() {
        shown++;
    }
}
