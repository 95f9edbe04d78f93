package com.brinetec.ttslib;

/* The engine selection result: the default engine's package and a status code, with a reference to BrinetecGui. */
class SelectionHolder {
    final BrinetecGui gui;
    public String defaultEngine;
    public int status;

    public SelectionHolder(final BrinetecGui iGui) {
        gui = iGui;
        defaultEngine = null;
        status = 0;
    }
}
