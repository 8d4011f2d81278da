/*
 * Immutable country entry for the dialling-code picker: a display name, the dialling code that
 * CountryAdapter.filter also matches against, and a flag string shown before the name.
 */
package com.garvinor.magnum4d;

/**
 * A country in the dialling-code picker.
 */
public class Country {
    private final String name;
    private final String code;
    private final String flag;

    public Country(String name, String code, String flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    public String getName() { return name; }
    public String getCode() { return code; }
    public String getFlag() { return flag; }
}
