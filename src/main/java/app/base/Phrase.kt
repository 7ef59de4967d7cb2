package app.base

/**
 * A speaking topic's title or a phrase in the app's languages. The topics screen names the
 * languages by code (en, fr...), the phrases screen by name (english, french...): both name the
 * same values.
 */
class Phrase {
    /**
     * Every language starts as "", so a language that was never set reads as empty, not null.
     */
    var en = ""; var es = ""; var fr = ""; var pt = ""; var de = ""; var ar = ""; var tr = ""
    var vi = ""; var hi = ""; var it = ""; var nl = ""; var id = ""; var ja = ""; var ru = ""
    var ko = ""; var sv = ""; var fi = ""; var ro = ""; var th = ""; var bn = ""; var ms = ""
    var nb = ""; var cs = ""; var gr = ""; var da = ""; var uk = ""; var hu = ""; var po = ""; var cns = ""

    /**
     * Each named property delegates to the code field: setting english writes en, so the two
     * always read the same.
     */
    var english by this::en
    var spanish by this::es
    var french by this::fr
    var portuguese by this::pt
    var german by this::de
    var arabic by this::ar
    var turkish by this::tr
    var vietnamese by this::vi
    var hindi by this::hi
    var italian by this::it
    var dutch by this::nl
    var indonesian by this::id
    var japanese by this::ja
    var russian by this::ru
    var korean by this::ko
    var swedish by this::sv
    var finnish by this::fi
    var romanian by this::ro
    var thai by this::th
    var bengali by this::bn
    var malay by this::ms
    var norwegian by this::nb
    var czech by this::cs
    var greek by this::gr
    var danish by this::da
    var ukrainian by this::uk
    var hungarian by this::hu
    var polish by this::po
    var chinese by this::cns
}
