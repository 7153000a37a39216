package com.example.flan_rent;

import com.example.flan_rent.data.Config;

/**
 * Core mod systems that are ready before any server starts.
 */
public class FlanRentMod {
    public static void init() {
        Config.load();
    }
}
