// Stand-in (stubs/) for Lightman's Currency's CoinValue: an amount of the smallest coin.
package io.github.lightman314.lightmanscurrency.common.money;

public class CoinValue {
    private final long rawValue;

    public CoinValue(long rawValue) {
        this.rawValue = rawValue;
    }

    public long getRawValue() {
        return rawValue;
    }

    public String getString() {
        return rawValue + " coins";
    }
}
