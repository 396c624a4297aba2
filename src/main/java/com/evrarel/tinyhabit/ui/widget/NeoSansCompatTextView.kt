package com.evrarel.tinyhabit.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A text view the layouts use (counts, dialog buttons); only layouts create it.
 * Callers use only TextView members; no font of its own is bundled, so it draws with the theme's font.
 */
class NeoSansCompatTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
