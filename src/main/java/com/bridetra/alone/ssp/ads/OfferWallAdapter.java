/*
 * Drives one offer-wall ad unit through an InterstitialManager and turns its listener callbacks
 * into OfferWall events for Unity. The manager is created lazily on the first loadOfferWall, and
 * loading waits until its init finishes; at that point the adapter registers itself as the
 * listener and loads. Load and show run on the UI thread, while the ready, release and resume
 * calls run on the caller's thread.
 */
package com.bridetra.alone.ssp.ads;

public class OfferWallAdapter extends AdsSdkBase implements InterstitialAd.AdListener
{
    public OfferWallAdapter(String adUnitId)
    {
        super(adUnitId);
    }

    /**
     * Null until the first loadOfferWall task runs on the UI thread.
     */
    private InterstitialManager offerWall;

    public void loadOfferWall()
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(offerWall==null)
                {
                    offerWall =new InterstitialManager(getActivity(),adUnitId);
                    // The listener is attached and the first load started only once init reports
                    // back through this callback.
                    offerWall.setCallback(new Callback() {
                        @Override
                        public void onFinished() {
                            if (offerWall == null) {
                                return;
                            }
                            offerWall.setAdListener(OfferWallAdapter.this);
                            offerWall.load();
                        }
                    });
                    offerWall.init();
                }
                else
                {
                    // Later calls reuse the existing manager and just load again.
                    offerWall.load();
                }
            }
        });
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        EventType.OfferWallLoaded.Emit(ad.getAdUnitId());
    }

    @Override
    public void onAdFailed(InterstitialAd ad, AdErrorCode error) {
        EventType. OfferWallFailed.Emit(ad.getAdUnitId(),error.toString());
    }

    /**
     * This callback carries the reward, so it is forwarded as OfferWallReceivedReward with the
     * amount turned into text; for example, 50 becomes "50".
     */
    @Override
    public void onAdError(InterstitialAd ad, String currencyName, int amount) {
        EventType. OfferWallReceivedReward.Emit(ad.getAdUnitId(),currencyName,String.valueOf(amount));
    }

    @Override
    public void onAdClicked(InterstitialAd ad) {
        EventType. OfferWallClicked.Emit(ad.getAdUnitId());
    }

    /**
     * Returns false before the first load has created the manager.
     */
    public boolean isOfferWallReady()
    {
        if(offerWall==null)
        {
            return false;
        }
        return offerWall.isReady();
    }

    public void showOfferWall()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(offerWall!=null)
                {
                    offerWall.show();
                }
            }
        });
    }

    @Override
    public void onAdClosed(InterstitialAd ad) {
        EventType. OfferWallDismissed.Emit(ad.getAdUnitId());
    }

    public void releaseOfferWall()
    {
        if(this.offerWall!=null)
        {
            offerWall.onDestroy();
        }
    }

    @Override
    public void onAdShown(InterstitialAd ad) {
        EventType. OfferWallShown.Emit(ad.getAdUnitId(),ad.getAdViewId());
    }

    public void resumeOfferWall()
    {
        if(this.offerWall!=null)
        {
            offerWall.onResume();
        }
    }

}
