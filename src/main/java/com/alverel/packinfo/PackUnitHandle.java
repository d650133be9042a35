/*
 * Fetches PackInfo for a pack code, with a separate lookup for payout.
 */
package com.alverel.packinfo;

public interface PackUnitHandle {
    public PackInfo getPackInfo(String packCode);

    public PackInfo getPayoutPackInfo(String packCode);
}
