/*
 * Stand-in for the updater's ProgramProperties, part of the maker's library that can't be had.
 * Written from this program's callers: the program's settings, as OptionsManager gives them.
 */
package ru.medsoftpro.updateProgs;

import java.util.Properties;

public interface ProgramProperties {

    Properties getUserProperties();

    Properties getProgrammProperties();
}
