package com.mopub.mobileads;

/**
 * Stand-in for the AdColony mediation adapter (com.mopub.mediation:adcolony), which no registry
 * serves here. MainActivity only names this class as a mediated network; MoPub logs and skips a
 * network whose class is no adapter configuration, so the SDK starts without AdColony.
 */
public class AdColonyAdapterConfiguration {
}
