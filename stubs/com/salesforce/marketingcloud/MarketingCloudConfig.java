// Stand-in for the Salesforce Marketing Cloud SDK: the config that init takes, holding the URL
// handler.
package com.salesforce.marketingcloud;

import android.content.Context;

public class MarketingCloudConfig {

    final UrlHandler urlHandler;

    private MarketingCloudConfig(UrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    public static class Builder {

        private UrlHandler urlHandler;

        public Builder setUrlHandler(UrlHandler urlHandler) {
            this.urlHandler = urlHandler;
            return this;
        }

        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(urlHandler);
        }
    }
}
