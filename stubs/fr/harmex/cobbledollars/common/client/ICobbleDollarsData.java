// Stand-in (stubs/) for CobbleDollars' player data interface, which the stand-in player implements.
package fr.harmex.cobbledollars.common.client;

public interface ICobbleDollarsData {
    int getCobbleDollars();

    void setCobbleDollars(int amount);
}
