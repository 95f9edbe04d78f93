package com.brinetec.ttslib;

/* A container holding a string and an integer, with a reference to BrinetecGui. */
class SelectionHolder {
    final BrinetecGui gui;
    public String text;
    public int count;

    public SelectionHolder(final BrinetecGui const_gui) {
        gui = const_gui;
        text = null;
        count = 0;
    }
}
