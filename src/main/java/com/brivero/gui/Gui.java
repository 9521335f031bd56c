package com.brivero.gui;

public class Gui {
    public static class ListItem {
    }
}
