/*
 * Extends k_2 to create banner, interstitial and rewarded ads from one AdConfig built from the
 * game id. Each of c, e and f builds the matching ad object from that config, the request, d and
 * the caller's listener, then passes its load to l_2.a as a Runnable. Interstitial and rewarded
 * ads are put into b under the request's placement id once loaded. Banners load with a null
 * listener and are not stored.
 */
package unity.scar;

import model.AdLoadListener;
import model.AdRequest;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import ads.ScarBannerAd;
import ads.ScarInterstitialAd;
import ads.ScarRewardedAd;

import config.AdConfig;

import meta.RequestMetadata;

import signals.SignalCollector;

public class ScarAdapter extends k_2 implements f_2 {

    /**
     * Built once in the constructor and shared by the signal collector and every ad created here.
     */
    private AdConfig config;

    public ScarAdapter(d_2 listener, String gameId) {
        super(listener);
        config = new AdConfig(new RequestMetadata(gameId));
        // a is inherited from k_2 and set here to a collector using the same config.
        a = new SignalCollector(config);
    }

    @Override
    public void c(Context context, RelativeLayout bannerLayout, final AdRequest request, int width, int height, g_2 bannerAdapterListener) {
        final ScarBannerAd bannerAdapter = new ScarBannerAd(context, bannerLayout, config, request, width, height, d, bannerAdapterListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Passes null, so no load callback runs and the banner is never put into b.
                bannerAdapter.load(null);
            }
        });
    }

    @Override
    public void e(Context context, final AdRequest request, i_2 interstitialAdapterListener) {
        final ScarInterstitialAd interstitialAdapter = new ScarInterstitialAd(context, config, request, d, interstitialAdapterListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAdapter.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Stored only when onAdLoaded is called, so a request that never loads
                        // leaves nothing under its placement id.
                        ScarAdapter.this.b.put(request.getPlacementId(), interstitialAdapter);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, final AdRequest request, h_2 rewardedAdapterListener) {
        final ScarRewardedAd rewardedAdapter = new ScarRewardedAd(context, config, request, d, rewardedAdapterListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAdapter.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(request.getPlacementId(), rewardedAdapter);
                    }
                });
            }
        });
    }
}
