package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's session answer (com.adjust.sdk:adjust-android is not served here),
 * with only the member the SDK reads; no session succeeds here (see Adjust).
 */
public class AdjustSessionSuccess {
    public String adid;
}
