package com.valtavo.fragments.constants;

/**
 * The role a fragment has in its screen, stored in its arguments by ordinal.
 */
public enum FragmentType {
    Parent;

    /**
     * An ordinal out of range gives Parent.
     */
    public static FragmentType getType(int type) {
        return type >= 0 && type < values().length ? values()[type] : Parent;
    }
}
