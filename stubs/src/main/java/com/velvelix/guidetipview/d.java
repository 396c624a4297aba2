// Stand-in for the guide-tip library (com.velvelix.guidetipview; not served by any registry here),
// written from its one caller, HabitCardAdapter, under the names that caller uses.
// d: how a shown guide is dismissed by the user.
package com.velvelix.guidetipview;

public enum d {
    /** A tap inside the highlighted target dismisses the guide; taps elsewhere are swallowed. */
    DISMISS_IN_HIGH_LIGHT_AREA,
    /** A tap anywhere on the guide dismisses it. */
    AUTO_DISMISS
}
