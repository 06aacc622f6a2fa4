/*
 * Holds a LanguageCode in a public field, set by the constructor.
 */
package com.torsario.level.multilang;

public class OnChangeLanguageEvent {

    public LanguageCode lang;

    public OnChangeLanguageEvent(LanguageCode lang) { this.lang = lang; }
}
