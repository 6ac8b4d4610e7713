// Stand-in for the ironSource mediation SDK (the mediation host, not rebuilt here): just the members
// the AppLovin adapter uses.
package com.ironsource.mediationsdk;

public abstract class AbstractAdapter {
    private final String provider_name;

    public AbstractAdapter(String provider_name) {
        this.provider_name = provider_name;
    }

    public String getProviderName() {
        return provider_name;
    }
}
