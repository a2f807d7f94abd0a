/*
 * Callbacks that the mediation classes invoke to report SDK initialization and ad events.
 * Interstitial and rewarded callbacks carry the provider id and unit id. The AdMob wrappers call
 * them from their SDK listener methods, and the close and load-failure callbacks come just before
 * the wrapper removes itself. Banner callbacks other than loaded also take a provider layout id.
 */
package com.midara.nativemediation;

public interface MediationEventHandler
{

    // Callback for initialization
    void OnInitializationFinished();

    // Callbacks for interstitial ads
    void OnInterstitialAdClicked(String providerName, String adUnitId);

    void OnInterstitialAdClosed(String providerName, String adUnitId);

    void OnInterstitialAdFailedToLoad(String providerName, String adUnitId);

    void OnInterstitialAdLeftApplication(String providerName, String adUnitId);

    void OnInterstitialAdLoaded(String providerName, String adUnitId);

    void OnInterstitialAdOpened(String providerName, String adUnitId);

    // Callbacks for rewarded ads
    void OnRewardedAdClosed(String providerName, String adUnitId);

    void OnRewardedAdCompleted(String providerName, String adUnitId);

    void OnRewardedAdFailedToLoad(String providerName, String adUnitId);

    void OnRewardedAdLeftApplication(String providerName, String adUnitId);

    void OnRewardedAdLoaded(String providerName, String adUnitId);

    /**
     * The AdMob rewarded wrapper calls this when the SDK grants a reward, without the reward's
     * type or amount.
     */
    void OnRewardedAdOnRewarded(String providerName, String adUnitId);

    void OnRewardedAdOpened(String providerName, String adUnitId);

    void OnRewardedAdStarted(String providerName, String adUnitId);

    // Callbacks for banner ads
    void OnBannerClicked(String providerName, String adUnitId, int providerLayoutId);

    void OnBannerClosed(String providerName, String adUnitId, int providerLayoutId);

    void OnBannerFailedToLoad(String providerName, String adUnitId, int providerLayoutId);

    /**
     * Unlike the other banner callbacks, this one has no provider layout id.
     */
    void OnBannerLoaded(String providerName, String adUnitId);

    void OnBannerOpened(String providerName, String adUnitId, int providerLayoutId);
}
