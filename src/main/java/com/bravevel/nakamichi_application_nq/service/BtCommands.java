package com.bravevel.nakamichi_application_nq.service;

/**
 * One link slot (a source channel and its target) and the link mode that the general pages set
 * for all slots: 0 unlinked, 1 copies source to target, 2 target to source.
 */
public class BtCommands {

    private static volatile int mode = 0;

    private final int source;
    private final int target;
    private final boolean active;

    public BtCommands(int source, int target, boolean active) {
        this.source = source;
        this.target = target;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getSource() {
        return source;
    }

    public int getTarget() {
        return target;
    }

    public static int getMode() {
        return mode;
    }

    public static void setLinkMode(int linkMode) {
        mode = linkMode;
    }

    public static boolean isLinked() {
        return mode != 0;
    }
}
