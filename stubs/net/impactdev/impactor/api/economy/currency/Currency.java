// Stand-in (stubs/) for Impactor's currency: its symbol.
package net.impactdev.impactor.api.economy.currency;

import net.kyori.adventure.text.Component;

public class Currency {
    public Component symbol() {
        return Component.text("$");
    }
}
