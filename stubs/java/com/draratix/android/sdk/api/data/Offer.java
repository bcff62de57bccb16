// Stand-in for the DraraTix network SDK's Offer (the SDK is not served): an offer's reward.
package com.draratix.android.sdk.api.data;

public class Offer {
    private final String rewardText;
    private final int rewardQuantity;

    public Offer(String rewardText, int rewardQuantity) {
        this.rewardText = rewardText;
        this.rewardQuantity = rewardQuantity;
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }
}
