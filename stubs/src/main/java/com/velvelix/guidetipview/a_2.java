// Stand-in for the guide-tip library (com.velvelix.guidetipview; not served by any registry here),
// written from its one caller, HabitCardAdapter, under the names that caller uses.
// a_2: the dismiss listener.
package com.velvelix.guidetipview;

public interface a_2 {
    /**
     * Called once when the guide goes away, with the dismiss type that applied (for a dismiss
     * from code, b.a(null), the guide's own configured type).
     */
    void a(d guideViewDismissType);
}
