// Stand-in (stubs/) for Impactor's currency provider.
package net.impactdev.impactor.api.economy.currency;

public class CurrencyProvider {
    private final Currency primary = new Currency();

    public Currency primary() {
        return primary;
    }
}
