// Stand-in for the Salesforce Marketing Cloud SDK: the status that MarketingCloudSdk.init reports
// once the start has completed.
package com.salesforce.marketingcloud;

public class InitializationStatus {
}
